package evvavik.ui.language;

import android.content.Context;

import java.io.File;

/** A voice-prompt language pack to download: its name, URL and type id. */
public class OtherLangItem {
    private String language;
    private String url;
    private int langType;

    /** Where the clips of pack langType are kept: files/raw/&lt;langType&gt;/&lt;clip&gt;.wav. */
    public static File packDir(Context context, int langType) {
        return new File(context.getExternalFilesDir(null), "raw/" + langType);
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getLangType() {
        return langType;
    }

    public void setLangType(int langType) {
        this.langType = langType;
    }
}
