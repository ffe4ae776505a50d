package evvavik.misc;

import android.content.Context;

import java.io.File;

/** Private folder that downloaded voice clips are saved to and played from. */
public class SaveFile {
    private final Context context;

    public SaveFile(Context context) {
        this.context = context;
    }

    /** Creates the folder when missing and returns its path. */
    public String toRaw() {
        File dir = new File(context.getFilesDir(), "raw");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
