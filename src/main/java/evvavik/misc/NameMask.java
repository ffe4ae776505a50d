/*
 * Masks the name once, at construction, and keeps the result for toString.
 */
package evvavik.misc;

/** A name shown with its middle hidden: "王小明" → "王*明", "Bo" → "B*". */
public class NameMask {
    private final String masked;

    public NameMask(String name) {
        if (name == null || name.length() < 2) {
            masked = name == null ? "" : name;
        } else {
            StringBuilder sb = new StringBuilder(name.substring(0, 1));
            for (int i = 2; i < name.length(); i++) sb.append('*');
            // A two-character name has its second character starred too, since keeping both would
            // hide nothing: "Bo" → "B*".
            sb.append(name.length() == 2 ? "*" : name.substring(name.length() - 1));
            masked = sb.toString();
        }
    }

    @Override
    public String toString() {
        return masked;
    }
}
