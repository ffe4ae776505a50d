package evvavik.data.fromat;

/**
 * Card area, 20 bytes at NFC block 10 / I2C 0x28: [reply] card id (10 ASCII) then the holder's
 * name (10 bytes Big5). Bit 7 of the id's first byte set: the last 10 bytes hold a second card id.
 */
public class CardFormat {
    private boolean isValided = false;
    private boolean iscard_id_2;
    private String card_id;
    private String card_id_2;
    private String name = "";

    public CardFormat(byte[] buf) {
        if (buf == null || buf.length < 21 || (buf[0] != 0 && buf[0] != 2)) return;
        iscard_id_2 = (buf[1] & 0x80) != 0;
        byte[] t = buf.clone();
        t[1] &= 0x7F;
        card_id = MemRecord.id(MemRecord.text(t, 1, 10, "US-ASCII"));
        if (iscard_id_2) {
            card_id_2 = MemRecord.id(MemRecord.text(buf, 11, 10, "US-ASCII"));
        } else {
            name = MemRecord.text(buf, 11, 10, "Big5");
        }
        isValided = card_id != null && (!iscard_id_2 || card_id_2 != null);
    }

    public boolean isValided() {
        return isValided;
    }

    public String getCard_id() {
        return card_id;
    }

    public String getName() {
        return name;
    }

    public boolean isIscard_id_2() {
        return iscard_id_2;
    }

    public String getCard_id_2() {
        return card_id_2;
    }
}
