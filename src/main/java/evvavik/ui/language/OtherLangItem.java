package evvavik.ui.language;

/** A voice-prompt language pack to download: its name, URL and type id. */
public class OtherLangItem {
    private String language;
    private String url;
    private int langType;

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLangType(int langType) {
        this.langType = langType;
    }
}
