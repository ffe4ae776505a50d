package evvavik.com.wheel;

import android.content.Context;

/** Base of the wheel adapters: item count and the text of each item. */
public abstract class AbstractWheelTextAdapter {
    protected Context context;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    public abstract CharSequence getItemText(int index);

    public abstract int getItemsCount();
}
