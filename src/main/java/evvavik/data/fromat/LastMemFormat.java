package evvavik.data.fromat;

import evvavik.ou21010518.EPromInfo;

/**
 * Last-memory pointers, the 20 bytes from address 108 (NFC blocks 27-31, I2C 0x6C + 0x78): ten
 * [count, index] pairs for slots 1-6 (users; KP users on the KW-3910, slot 1 = KP on the OU
 * watch), 7 KD, 8 KI, 9 KG, 10 KS. The index is the ring position, bit 7 set once it wrapped.
 */
public class LastMemFormat {
    private final byte[] buf = new byte[20];
    private boolean isValided = false;
    private final int user;

    /** NFC-V reply of blocks 27-31: [flags] + 20 bytes; a null read throws, which the caller retries. */
    public LastMemFormat(byte[] data, EPromInfo device) {
        user = device.getCurUser();
        if (data[0] != 0 || data.length < 21) return;
        System.arraycopy(data, 1, buf, 0, 20);
        isValided = true;
    }

    /** I2C replies of 0x6C (12 bytes) and 0x78 (8 bytes), each behind the reply code 0x02. */
    public LastMemFormat(byte[] header, byte[] tail, EPromInfo device) {
        user = device.getCurUser();
        if (header == null || tail == null || header.length < 13 || tail.length < 9
                || header[0] != 2 || tail[0] != 2) return;
        System.arraycopy(header, 1, buf, 0, 12);
        System.arraycopy(tail, 1, buf, 12, 8);
        isValided = true;
    }

    public boolean isValided() {
        return isValided;
    }

    private int count(int slot) {
        return buf[2 * (slot - 1)] & 0xFF;
    }

    private int index() {
        return buf[2 * (user - 1) + 1] & 0xFF;
    }

    /** records of the current user */
    public int getPointer() {
        return count(user);
    }

    public int getPointer4KP() {
        return count(1);
    }

    public int getPointer4KpUser(int i) {
        return count(i + 1);
    }

    public int getPointer4KD() {
        return count(7);
    }

    public int getPointer4KI() {
        return count(8);
    }

    public int getPointer4KG() {
        return count(9);
    }

    public int getPointer4KS() {
        return count(10);
    }

    /** ring position of the current user: the oldest record once the ring is full */
    public int getPointer4KD2070() {
        return index() & 0x7F;
    }

    public int getCurrent4BBT() {
        return index() & 0x7F;
    }

    /** nonzero once the current user's ring has wrapped */
    public int getLastMemory4BBT() {
        return index() & 0x80;
    }

    public void clearUserData(int slot) {
        buf[2 * (slot - 1)] = 0;
        buf[2 * (slot - 1) + 1] = 0;
    }

    /** clears the slot and gives the bytes to write back at 108 */
    public byte[] getclearUserData(int slot) {
        clearUserData(slot);
        return buf;
    }

    public byte[] getData() {
        return buf;
    }

    public byte[] getBuf() {
        return buf;
    }

    public void setBuf(int i, byte value) {
        buf[i] = value;
    }
}
