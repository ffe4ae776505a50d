package evvavik;

/** Voice languages; the ordinal is the language list row and the stored preference. */
public enum LANGUAGE {
    ENIGISH, CHINESE, DEUTSCH, FRANCE, SPANISH, OTHER
}
