/*
 * Shows one list row with three tappable round pictures and lets the user pick one of them. Each
 * picture is cropped to a circle by toRoundBitmap and set inside a colored disc. The chosen CIRCLE
 * lives in circleType, and getView draws that picture larger than the other two. onClick sets
 * circleType from the tapped view's id and asks the adapter given to setAdapter to redraw.
 * SavePhoto then adds the chosen name to the photo file at UiListFrame.mPath and sets the screen
 * type to MAIN; setAdapter has to run before the first tap.
 */
package evvavik.ui.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evvavik.dev.R;

import dccoucare.main.main.fragments.OUFragment;

import java.io.File;

import evvavik.SCREEN_TYPE;
import evvavik.com.frame.UiListFrame;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;

public class ShowSaliva extends BaseAdapter implements View.OnClickListener {

    /**
     * Ordinals double as view ids: getView gives the three pictures ids 1 to 3 and onClick maps an
     * id back with values()[id]. Empty (0) is never given to a picture and would fall to the no-op
     * default.
     */
    public enum CIRCLE {
        Empty,
        Transition,
        Ovulation,
        Infertility
    }

    /**
     * Starts as Infertility, so before any tap the third picture is the enlarged one.
     */
    private CIRCLE circleType = CIRCLE.Infertility;
    private LayoutInflater mInflater;
    /**
     * A single entry, so the list has exactly one row, which holds all three pictures.
     */
    private String[] Data = {"ShowSaliva"};
    private Context mContext;
    /**
     * Adapter refreshed after each tap; it stays null until setAdapter runs, so a tap before that
     * call fails inside onClick.
     */
    private ShowSaliva mShowSaliva;
    /**
     * Used only as the row's minimum height and width in getView.
     */
    private int height;
    private int width;

    private class ViewHolder {
        ImageView type1;
        ImageView type2;
        ImageView type3;
    }

    public ShowSaliva(Context context, int width, int height) {
        this.width = width;
        this.height = height;
        mContext = context;
        mInflater = LayoutInflater.from(context);
        OUFragment.lockScreenOrientation(EvvaVikActivity.activity);
    }

    public int getCount() {
        return Data.length;
    }

    public Object getItem(int position) {
        return Data[position];
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Rebuilds all three pictures on every call: each resource is decoded, scaled, cropped round
     * and framed again, so each redraw after a tap decodes the three images afresh.
     */
    public View getView(final int position, View view, ViewGroup parent) {

        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.showsaliva_layout, null);

            holder.type1 = view.findViewById(R.id.CameraType1);
            holder.type2 = view.findViewById(R.id.CameraType2);
            holder.type3 = view.findViewById(R.id.CameraType3);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The selected circle is drawn at full scale, the others at 80%
        double scale = 0.4;


        BitmapFactory.Options optionsB = new BitmapFactory.Options();
        // RGB_565 uses half the memory of ARGB_8888 per pixel but has no alpha; the transparent
        // corners come later from toRoundBitmap's ARGB_8888 output.
        optionsB.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmapB = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.follicularphase, optionsB);

        Bitmap scaledbmp;
        BitmapDrawable bmpDraw;
        Matrix matrix = new Matrix();
        // With scale 0.4 the chosen picture is drawn at 0.4 of its decoded size and each other one
        // at 0.4 × 0.8 = 0.32.
        if(circleType==CIRCLE.Transition)
            matrix.postScale((float)scale,(float)scale);
        else
            matrix.postScale((float)(scale*0.8),(float)(scale*0.8));
        scaledbmp = Bitmap.createBitmap(bitmapB, 0, 0, bitmapB.getWidth(), bitmapB.getHeight(), matrix, true);
        scaledbmp = toRoundBitmap(scaledbmp);
        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        // Frame is 100 px larger on each axis; e.g. a 500×400 image scaled by 0.4 becomes 200×160,
        // toRoundBitmap trims it to 160×160, and the frame is 260×260.
        Bitmap bmp = Bitmap.createBitmap(scaledbmp.getWidth()+100, scaledbmp.getHeight()+100, conf);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();
        paint.setColor(Color.YELLOW);
        // Height serves for both center coordinates because toRoundBitmap always returns a square;
        // in the example the disc has center 130 and radius 130, filling the frame.
        canvas.drawCircle((scaledbmp.getHeight()+100)/2, (scaledbmp.getHeight()+100)/2, (scaledbmp.getHeight()+100)/2, paint);
        // Offset 50 centers the round picture in the frame, leaving a 50 px colored ring around
        // it.
        canvas.drawBitmap(scaledbmp, 50, 50, paint);
        bmpDraw = new BitmapDrawable(bmp);
        holder.type1.setImageDrawable(bmpDraw);
        // The id is the CIRCLE ordinal that onClick reads back.
        holder.type1.setId(CIRCLE.Transition.ordinal());
        holder.type1.setOnClickListener(this);

        // Type2
        BitmapFactory.Options optionsC = new BitmapFactory.Options();
        optionsC.inPreferredConfig = Bitmap.Config.RGB_565;
        // Same steps as the first picture, on a red disc, enlarged only when Ovulation is chosen.
        Bitmap bitmapC = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ovulation, optionsC);

        Bitmap scaledbmp2;
        BitmapDrawable bmpDraw2;
        Matrix matrix2 = new Matrix();
        if(circleType==CIRCLE.Ovulation)
            matrix2.postScale((float)scale,(float)scale);
        else
            matrix2.postScale((float)(scale*0.8),(float)(scale*0.8));
        scaledbmp2 = Bitmap.createBitmap(bitmapC, 0, 0, bitmapC.getWidth(), bitmapC.getHeight(), matrix2, true);
        scaledbmp2 = toRoundBitmap(scaledbmp2);
        Bitmap bmp2 = Bitmap.createBitmap(scaledbmp2.getWidth()+100, scaledbmp2.getHeight()+100, conf);
        Canvas canvas2 = new Canvas(bmp2);
        Paint paint2 = new Paint();
        paint2.setColor(Color.RED);
        canvas2.drawCircle((scaledbmp2.getHeight()+100)/2, (scaledbmp2.getHeight()+100)/2, (scaledbmp2.getHeight()+100)/2, paint2);
        canvas2.drawBitmap(scaledbmp2, 50, 50, paint2);
        bmpDraw2 = new BitmapDrawable(bmp2);
        holder.type2.setImageDrawable(bmpDraw2);
        holder.type2.setId(CIRCLE.Ovulation.ordinal());
        holder.type2.setOnClickListener(this);

        // Type3
        BitmapFactory.Options optionsD = new BitmapFactory.Options();
        optionsD.inPreferredConfig = Bitmap.Config.RGB_565;
        // Same steps again, on a disc of a fixed ARGB color, enlarged only when Infertility is
        // chosen.
        Bitmap bitmapD = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.lutealphase, optionsD);

        Bitmap scaledbmp3;
        BitmapDrawable bmpDraw3;
        Matrix matrix3 = new Matrix();
        if(circleType==CIRCLE.Infertility)
            matrix3.postScale((float)scale,(float)scale);
        else
            matrix3.postScale((float)(scale*0.8),(float)(scale*0.8));
        scaledbmp3 = Bitmap.createBitmap(bitmapD, 0, 0, bitmapD.getWidth(), bitmapD.getHeight(), matrix3, true);
        scaledbmp3 = toRoundBitmap(scaledbmp3);
        Bitmap bmp3 = Bitmap.createBitmap(scaledbmp3.getWidth()+100, scaledbmp3.getHeight()+100, conf);
        Canvas canvas3 = new Canvas(bmp3);
        Paint paint3 = new Paint();
        paint3.setColor(-16729344);
        canvas3.drawCircle((scaledbmp3.getHeight()+100)/2, (scaledbmp3.getHeight()+100)/2, (scaledbmp3.getHeight()+100)/2, paint3);
        canvas3.drawBitmap(scaledbmp3, 50, 50, paint3);
        bmpDraw3 = new BitmapDrawable(bmp3);
        holder.type3.setImageDrawable(bmpDraw3);
        holder.type3.setId(CIRCLE.Infertility.ordinal());
        holder.type3.setOnClickListener(this);

        view.setMinimumHeight(this.height);
        view.setMinimumWidth(this.width);
        view.setClickable(false);
        view.setFocusable(true);
        return view;
    }
    /** The chosen circle, which SavePhoto writes into the file name. */
    public CIRCLE getCircle() {
        return circleType;
    }

    /**
     * Stores the adapter that onClick refreshes and redraws it at once.
     */
    public void setAdapter(ShowSaliva showsaliva){
        mShowSaliva = showsaliva;
        mShowSaliva.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Each matched case stores the tapped choice and redraws, so on the next getView the
        // tapped picture becomes the enlarged one.
        int id = v.getId();
        CIRCLE circleId = CIRCLE.values()[id];
        switch (circleId) {
            case Infertility:
                circleType = CIRCLE.Infertility;
                mShowSaliva.notifyDataSetChanged();
                break;
            case Transition:
                circleType = CIRCLE.Transition;
                mShowSaliva.notifyDataSetChanged();
                break;
            case Ovulation:
                circleType = CIRCLE.Ovulation;
                mShowSaliva.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * Crops to a square and masks it to a circle: a wide image keeps its horizontal center, a tall
     * or square one keeps its top square. E.g. 300×200 gives clip 50, source (50,0)-(250,200), a
     * 200×200 output and corner radius 100, which turns the rounded rectangle into a full circle.
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float roundPx;
        float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
        if (width <= height) {
            // Integer division: an odd side of 201 gives a radius of 100.
            roundPx = width / 2;

            left = 0;
            top = 0;
            right = width;
            bottom = width;

            height = width;

            dst_left = 0;
            dst_top = 0;
            dst_right = width;
            dst_bottom = width;
        } else {
            roundPx = height / 2;

            float clip = (width - height) / 2;

            left = clip;
            right = width - clip;
            top = 0;
            bottom = height;
            width = height;

            dst_left = 0;
            dst_top = 0;
            dst_right = height;
            dst_bottom = height;
        }

        Bitmap output = Bitmap.createBitmap(width,
                height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
        final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
        final RectF rectF = new RectF(dst);

        paint.setAntiAlias(true);

        // Clears the output to fully transparent so everything outside the circle stays empty.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);

        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps the bitmap's pixels only where the mask was drawn, so only the mask's
        // coverage matters and its gray color never shows.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }

    /**
     * Inserts '_' and the chosen circle name before the part after the first dot, in the same
     * folder: IMG1.jpg with Ovulation becomes IMG1_Ovulation.jpg.
     */
    public void SavePhoto() {
        try {
        String circleName = circleType.toString();
            Log.d("SavePhoto","mPath: "+UiListFrame.mPath);
            File oldFile = new File(UiListFrame.mPath);
            // A missing file is skipped without a log of the cause; renameTo's result is only
            // logged, so a failed rename keeps the old name.
            if(oldFile.exists()) {
                String fileName = oldFile.getName();
                String parentPath = oldFile.getParent();
                // A name with no dot yields a single element, so extension[1] throws and the catch
                // below only logs it.
                String[] extension = fileName.split("\\.");
                String name = parentPath+"/"+extension[0]+'_'+circleName+'.'+extension[1];
                Log.d("SavePhoto","name: "+name);
                Log.d("SavePhoto","Parent: "+parentPath);
                File newFile = new File(name);
                boolean isrenameTo = oldFile.renameTo(newFile);
                Log.d("SavePhoto","renameFile: "+newFile.getName());
                Log.d("SavePhoto","isrenameTo: "+isrenameTo);
                Log.d("SavePhoto","getPath: "+newFile.getPath());
            }

        } catch (Exception e) {
            Log.d("SavePhoto","Exception:"+e);
        }

        // Runs after the try in every case, so the screen type becomes MAIN whether or not the
        // rename happened.
        ProductRef.screen_type = SCREEN_TYPE.MAIN.ordinal();
    }
}
