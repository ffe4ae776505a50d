/*
 * Shows the photo files saved for the date in ProductRef.resultDate as a list of two pictures per
 * row, each captioned with its last-modified time. initData must run before the list is shown: it
 * fills the file list from UiListFrame.mParentPath, getCount turns its size into a row count, and
 * getView loads, scales and binds the two files of each row. Tapping a picture stores that file in
 * the static saveFile and filePath and switches ProductRef.screen_type to the photo save screen.
 */
package evvavik.ui.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvavik.dev.R;

import dccoucare.main.main.fragments.OUFragment;
import dccoucare.main.main.misc.Helper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import evvavik.SCREEN_TYPE;
import evvavik.com.frame.UiListFrame;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SurfaceDrawActivity;

public class PhotoAdapter extends BaseAdapter implements View.OnClickListener {
    private final String TAG = "PhotoAdapter";
    /**
     * Whole rows and the leftover single file, recomputed on each getCount call and read back in
     * getView.
     */
    int picLen1 = 0;
    int picLen2 = 0;
    private LayoutInflater mInflater;
    private Context mContext;
    private ArrayList<File> data = new ArrayList<File>();
    /**
     * Static, so the screen opened by a tap can read the chosen file.
     */
    public static File saveFile;
    private int itemHigh;
    private int itemWidth;
    public static String filePath = "";

    public PhotoAdapter(Context context, int frameH) {
        Log.d(TAG, "start");
        // Each row is a third of the frame height and each picture half of
        // SurfaceDrawActivity.frameW; LoadPhoto scales every picture to exactly this size.
        itemHigh = frameH / 3;
        itemWidth = SurfaceDrawActivity.frameW / 2;
        mContext = context;
        mInflater = LayoutInflater.from(context);

        OUFragment.lockScreenOrientation(EvvaVikActivity.activity);
    }

    public void initData() {
        // Starts from an empty list, so a missing date, a missing folder or an error leaves no
        // photos.
        data.clear();
        Log.d(TAG, "resultDate: " + ProductRef.resultDate);
        try {
            if (ProductRef.resultDate != null) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                // Parsing only checks the format, and a mismatch throws into the catch below; the
                // name prefix is then the three dash-separated parts joined without dashes.
                Date date = simpleDateFormat.parse(ProductRef.resultDate);
                Log.d(TAG, "getYear : " + date.getYear());
                Log.d(TAG, "getMonth: " + date.getMonth());
                Log.d(TAG, "getDate : " + date.getDate());
                String[] dataSplit = ProductRef.resultDate.split("-");
                String dateStr = dataSplit[0] + dataSplit[1] + dataSplit[2];
                Log.d(TAG, "dateStr: " + dateStr);

                File mFile = new File(UiListFrame.mParentPath);

                if (mFile.exists() && mFile.listFiles().length > 0) {

                    for (File photoFile : mFile.listFiles()) {
                        String strName = photoFile.getName();
                        String dateInName[] = strName.split("_");
                        Log.d(TAG, "toString: " + Arrays.toString(dateInName));
                        Log.d(TAG, "name: " + strName);
                        Log.d(TAG, "dateInName: " + dateInName[0]);
                        // A file is kept only when its name splits on "_" into exactly three parts
                        // whose first part is that prefix.
                        if (dateInName[0].equals(dateStr) && dateInName.length == 3) {
                            Log.d(TAG, "Find: " + dateInName[0]);
                            data.add(photoFile);
                        }

                    }
                }
            }

        } catch (Exception ex) {
            // Any exception is only logged; files added before it stay in the list.
            Log.d(TAG, "Exception: " + ex);
            ex.printStackTrace();
        }
    }

    public int getCount() {
        // Each row holds two files, so the count rounds up, e.g. 5 files give 2 + 1 = 3 rows.
        picLen1 = data.size() / 2;
        picLen2 = data.size() % 2;

        Log.d(TAG, "picLen1: " + picLen1 + ", picLen2: " + picLen2);

        return picLen1 + picLen2;
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // New rows inflate the layout and cache their views in a ViewHolder; recycled rows take it
        // back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.photo_list_item, null);
            holder.Pic1 = (ImageView) convertView.findViewById(R.id.picture1);
            holder.Pic2 = (ImageView) convertView.findViewById(R.id.picture2);

            holder.date1 = (TextView) convertView.findViewById(R.id.date1);
            holder.date2 = (TextView) convertView.findViewById(R.id.date2);
            holder.date1.setTextSize(15);
            holder.date2.setTextSize(15);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Row position shows files 2 * position and 2 * position + 1.
        File photoFile1 = data.get(position * 2);
        Date d1 = new Date(photoFile1.lastModified());
        Bitmap bit1 = LoadPhoto(photoFile1);
        holder.Pic1.setImageBitmap(Helper.getRotatedBitmap(bit1, 90));
        // The view id is set to the file index so onClick can find the file from the tapped view.
        holder.Pic1.setId(position * 2);
        holder.Pic1.setOnClickListener(this);
        holder.date1.setText(simpleDateFormat.format(d1));
        // a reused row keeps no second photo of the row it showed before
        holder.Pic2.setImageDrawable(null);
        holder.Pic2.setOnClickListener(null);
        holder.date2.setText("");

        // With an even count every row has a second file; with a single file only the first
        // picture is filled.
        if (data.size() > 1 && (picLen1 != position || picLen2 != 0)) {
            int second = (position * 2) + 1;


            // With an odd count the last row has no second file, e.g. 5 files give second = 5, which
            // is skipped.
            if (second < data.size()) {
                File photoFile2 = data.get(second);
                Date d2 = new Date(photoFile2.lastModified());
                Bitmap bit2 = LoadPhoto(photoFile2);
                holder.Pic2.setImageBitmap(Helper.getRotatedBitmap(bit2, 90));
                holder.Pic2.setId(second);
                holder.Pic2.setOnClickListener(this);
                holder.date2.setText(simpleDateFormat.format(d2));
            }

        }


        // The minimum height fits about three rows per frame; the row itself is not clickable, so
        // taps reach the two pictures.
        convertView.setMinimumHeight(itemHigh);
        convertView.setClickable(false);
        convertView.setFocusable(true);

        return convertView;
    }

    public void onClick(View v) {

        Log.d(TAG, "ID: " + v.getId());
        int tmpId = v.getId();
        // The id is the file index set in getView, not the row position.
        saveFile = data.get(tmpId);
        filePath = saveFile.getPath();

        // Changing screen_type moves on to the photo save screen, and the static fields carry the
        // selection there.
        ProductRef.screen_type = SCREEN_TYPE.PHOTO_SAVE.ordinal();
    }

    private Bitmap LoadPhoto(File photoFile) {
        // Each axis is scaled on its own to fill itemWidth by itemHigh, so aspect ratio is not
        // kept; e.g. a 1000 by 2000 image in a 500 by 400 cell scales by 0.5 and 0.2.
        Bitmap bitmap = BitmapFactory.decodeFile(photoFile.getPath());
        // 得到bitmap的真实大小
        int bitWidth = bitmap.getWidth();
        int bitHigh = bitmap.getHeight();

        // 得到图片缩放参数
        float scaleW = (float) itemWidth / bitWidth;
        float scaleH = (float) itemHigh / bitHigh;

        // matrix类可以根据输出的操作，对原始数据进行调整
        // 此处可以理解为一个调整的工具
        Matrix matrix = new Matrix();
        // 对x轴进行伸缩处理
        // 对y轴进行伸缩处理
        matrix.postScale(scaleW, scaleH);
        // 对图片原数据进行变化
        // 返回值为一个新的图片对象
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);

        return bitmap;
    }

    /**
     * Holds the two pictures and captions of a row so recycled rows skip findViewById.
     */
    private class ViewHolder {
        ImageView Pic1;
        ImageView Pic2;
        TextView date1;
        TextView date2;
    }
}
