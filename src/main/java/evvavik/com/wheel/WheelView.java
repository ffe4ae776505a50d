/*
 * A View that draws up to three adapter items stacked in thirds of its height, with the current
 * item in the middle. It reuses one item view, measuring, laying out and drawing it once for each
 * slot. Touch drags turn vertical distance into whole item steps and pass them to setCurrentItem,
 * which clamps the index and tells the single listener.
 */
package evvavik.com.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Scrolling number wheel (selectday_layout): the current item in the middle, its neighbours above
 * and below. Dragging up or down by one item's height moves to the next or previous item.
 */
public class WheelView extends View {

    /** Told each time the current item changes. */
    public interface OnWheelChangedListener {
        void onChanged(WheelView wheel, int oldValue, int newValue);
    }

    private AbstractWheelTextAdapter adapter;
    private int currentItem;
    private OnWheelChangedListener listener;
    /**
     * The one view the adapter reuses for every slot drawn.
     */
    private View itemView;
    /**
     * Y where the drag last counted a step; leftover distance below one item carries on.
     */
    private float lastY;

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        this.adapter = adapter;
        // Resets to the first item without telling the listener.
        currentItem = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Moves to index (kept within the items) and tells the listener. */
    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0)
            return;
        // With 12 items, 15 becomes 11 and -2 becomes 0.
        index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
        int old = currentItem;
        currentItem = index;
        // The listener hears only real changes, not a clamp that ends on the same item.
        if (old != index && listener != null)
            listener.onChanged(this, old, index);
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        // Replaces any earlier listener; only one is kept.
        this.listener = listener;
    }

    private int itemHeight() {
        // At least 1, so onTouchEvent never divides by zero before the view has a height.
        return Math.max(1, getHeight() / 3);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter == null)
            return;
        int h = itemHeight();
        // i of -1, 0 and 1 draws into slots 0, 1 and 2; neighbours past either end are skipped,
        // leaving their slot blank.
        for (int i = -1; i <= 1; i++) {
            int index = currentItem + i;
            if (index < 0 || index >= adapter.getItemsCount())
                continue;
            itemView = adapter.getItem(index, itemView, null);
            // The item view is never added as a child, so it must be measured and laid out here
            // before draw.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
            itemView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            itemView.layout(0, 0, getWidth(), h);
            canvas.save();
            canvas.translate(0, (i + 1) * h);
            itemView.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // With height 300 the item is 100; dragging up from 500 to 270 gives 2.3, cast to
                // 2 steps forward, and lastY becomes 300. Dragging down gives negative steps.
                int steps = (int) ((lastY - event.getY()) / itemHeight());
                if (steps != 0) {
                    lastY -= steps * itemHeight();
                    setCurrentItem(currentItem + steps);
                }
                break;
        }
        // Returning true keeps move and up events coming after the down.
        return true;
    }
}
