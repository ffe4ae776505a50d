package evvavik.misc;

/** A Taiwan national id such as "A123456789": one letter, then nine digits whose last one is a check digit. */
public class RocID {
    /** Code of each first letter A..Z (A is 10, I is 34, O is 35, ...). */
    private static final int[] LETTER = {10, 11, 12, 13, 14, 15, 16, 17, 34, 18, 19, 20, 21,
            22, 35, 23, 24, 25, 26, 27, 28, 29, 32, 30, 31, 33};
    private final String id;

    public RocID(String id) {
        this.id = id == null ? "" : id.trim().toUpperCase();
    }

    /** Format and check digit; the second character may be 1, 2, 8, 9 or, on older resident ids, A to D. */
    public boolean isValid() {
        if (!id.matches("[A-Z][12389A-D][0-9]{8}")) return false;
        int code = LETTER[id.charAt(0) - 'A'];
        char c1 = id.charAt(1);
        int second = Character.isDigit(c1) ? c1 - '0' : LETTER[c1 - 'A'] % 10;
        int sum = code / 10 + code % 10 * 9 + second * 8;
        for (int i = 2; i < 10; i++) {
            sum += (id.charAt(i) - '0') * (i == 9 ? 1 : 9 - i);
        }
        return sum % 10 == 0;
    }

    /** The id as a tag's card area holds it (CardFormat): its ASCII characters. */
    public byte[] toInt() {
        return id.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
    }

    /** The id with its 4th to 7th characters hidden: "A123456789" → "A12****789". */
    public String MaskString() {
        if (id.length() < 7) return id;
        return id.substring(0, 3) + "****" + id.substring(7);
    }
}
