package evvavik.com.wheel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvavik.dev.databinding.WheelTextItemBinding;

/** Base of the wheel adapters: item count, the text of each item and its view (wheel_text_item). */
public abstract class AbstractWheelTextAdapter {
    protected Context context;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    public abstract CharSequence getItemText(int index);

    public abstract int getItemsCount();

    /** The view of item index, reusing convertView when it is an item view. */
    public View getItem(int index, View convertView, ViewGroup parent) {
        WheelTextItemBinding item = convertView == null
                ? WheelTextItemBinding.inflate(LayoutInflater.from(context), parent, false)
                : WheelTextItemBinding.bind(convertView);
        item.text.setText(getItemText(index));
        return item.getRoot();
    }
}
