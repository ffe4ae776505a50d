package evvavik.data.fromat;

/**
 * Profile slot of the hospital station, versions 2 and 3 (health cards), 22 words: member id
 * 8 B (ASCII), card id 12 B (group code 6 + NFC code 6, ASCII), name block 40 B (first name 16 B,
 * last name 16 B, both UTF-8, country code 3 B, sex, height), birthday 4 B (BCD yyyyMMdd), measure
 * day 4 B, then the four readings as in version 1. Its first 64 bytes are the card image that
 * Kp7800MakerFormat writes.
 */
public class Kp7800FormatV2 extends Kp7800Format {
    private String memberId;
    private String firstName;
    private String lastName;
    private String contryCode;
    private int gender;
    private int height;

    public void setMemberId(byte[] b, int n) {
        memberId = MemRecord.text(payload(b, n), 0, n, "US-ASCII");
    }

    public String getMemberId() {
        return memberId;
    }

    public String getGroupCode() {
        return getCardId() == null ? null : getCardId().substring(0, Math.min(6, getCardId().length()));
    }

    public String getNfcCode() {
        return getCardId() == null || getCardId().length() < 6 ? null : getCardId().substring(6);
    }

    /** the 40-byte name block (a LongRead reply) */
    public void setName(byte[] b) {
        byte[] p = payload(b, 40);
        firstName = MemRecord.text(p, 0, 16, "UTF-8");
        lastName = MemRecord.text(p, 16, 16, "UTF-8");
        contryCode = MemRecord.text(p, 32, 3, "US-ASCII");
        gender = p[35];
        height = p[36] & 0xFF;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getContryCode() {
        return contryCode;
    }

    /** 1 male, 2 female, 0 unknown */
    public int getGender() {
        return gender;
    }

    /** centimetres */
    public int getHeight() {
        return height;
    }

    public void setBirthday(byte[] b) {
        birthday = String.format("%02x%02x-%02x-%02x", b[1], b[2], b[3], b[4]);
    }

    public void setMeasureday(byte[] b) {
        setMeasureday(b, 4);
    }
}
