package evvavik.ui.delete;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.Vector;

import evvavik.pub.DataBank;

/** Row adapter of a delete list: one checkbox row per record in data. */
public abstract class DeleteAdaper extends BaseAdapter {

    protected Vector<DataBank> data;

    public DeleteAdaper(Context context, Vector<DataBank> data) {
        this.data = data;
    }
}
