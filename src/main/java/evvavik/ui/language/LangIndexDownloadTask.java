package evvavik.ui.language;

import android.content.Context;
import android.os.AsyncTask;

/** Fetches the index of other voice languages; downloads nothing yet. */
public class LangIndexDownloadTask extends AsyncTask<Context, Void, Void> {

    @Override
    protected Void doInBackground(Context... contexts) {
        return null;
    }
}
