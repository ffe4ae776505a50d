package evvavik.data.fromat;

import java.nio.charset.Charset;

/**
 * Card image for the card maker (written at I2C 8000), 64 bytes laid out as the first 64 of a
 * Kp7800FormatV2 slot: member id 0-7, group + NFC code 8-19, first name 20-35, last name 36-51,
 * country 52-54, sex 55, height 56 (cm), birthday 60-63 (BCD yyyyMMdd).
 */
public class Kp7800MakerFormat {
    private byte[] card;

    /** False, leaving the image as it was, when the profile does not fit a card. */
    public boolean setCardBytes(MakeCardFormat info) {
        byte[] c = new byte[64];
        String first = info.getFirstName() == null ? "" : info.getFirstName();
        String last = info.getLastName() == null ? "" : info.getLastName();
        String group = info.getGroup();
        String sn = info.getSn();
        String birth = info.getBirthdayIsoStr();
        int height;
        try {
            height = Integer.parseInt(info.getHeight(), 10);
        } catch (NumberFormatException e) {
            return false;
        }
        if (first.isEmpty() && last.isEmpty() || group == null || group.length() != 6
                || sn == null || sn.length() != 6 || info.getCountry() == null
                || info.getSex() < 0 || info.getSex() > 2 || height < 1 || height > 255
                || birth == null || !birth.matches("[0-9]{4}-[0-9]{2}-[0-9]{2}")
                || MemRecord.toDate(Integer.parseInt(birth.substring(0, 4)) - 2000,
                        Integer.parseInt(birth.substring(5, 7)), Integer.parseInt(birth.substring(8)), 0, 0) == null
                || !put(c, 0, 8, info.getUserid(), "US-ASCII") || !put(c, 8, 12, group + sn, "US-ASCII")
                || !put(c, 20, 16, first, "UTF-8") || !put(c, 36, 16, last, "UTF-8")
                || !put(c, 52, 3, info.getCountry(), "US-ASCII")) {
            return false;
        }
        c[55] = (byte) info.getSex();
        c[56] = (byte) height;
        String d = birth.replace("-", "");
        for (int i = 0; i < 4; i++) {
            c[60 + i] = (byte) Integer.parseInt(d.substring(2 * i, 2 * i + 2), 16);
        }
        card = c;
        return true;
    }

    public byte[] getCardBytes() {
        return card;
    }

    /** s (null = empty) into len bytes at off, zero padded; false when it does not fit. */
    private static boolean put(byte[] c, int off, int len, String s, String charset) {
        byte[] t = s == null ? new byte[0] : s.getBytes(Charset.forName(charset));
        if (t.length > len) return false;
        System.arraycopy(t, 0, c, off, t.length);
        return true;
    }
}
