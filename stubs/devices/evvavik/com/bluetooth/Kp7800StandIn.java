// Stand-in: the KP-7800 hospital station, version 1, 2 or 3, on the I2C bridge. It
// holds its identity and flags at 0x80 (0x9v; byte 1: 0x80 card in, 0x40 sync
// pending, 0x20 init done, 0x10 profile, 0x08 KP reading; byte 2: 0x80 blank card in), its serial
// number at 0x78, the client id at 0x36, the pointer block at 0x6C, 15-word profile slots from
// word 0x30 (version 1): ROC id, card id, name, birthday, measure day with the reading flags, and
// the KP reading at word 10; a blank card's 12-character id at 0xB4, and the card maker's buffer at
// 8000, which command 12 then 13 at 0x64 writes to the blank card.
package evvavik.com.bluetooth;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** A hospital station that takes patient cards, keeps the readings measured offline and makes cards. */
public class Kp7800StandIn extends I2cBridgeStandIn {
    /** What the card maker wrote on the blank card, or null. */
    public byte[] madeCard;
    /** Whether a card is in: the station's own flag, which a write of the status block does not change. */
    private boolean cardIn;

    public Kp7800StandIn(String address) {
        this(address, 1);
    }

    public Kp7800StandIn(String address, int version) {
        super("KP-7800", address);
        put(0x80, 0x90 | version, 0, 0, 0, 1, 0, 0, 0, 1);
        put(0x78, 0x12, 0x34, 0xab, 0xcd);
    }

    /** The station keeps its own card flag through a status write, and answers the init block at 0x54 by raising its init flag. */
    @Override
    protected void written(int addr, byte[] data) {
        if (addr == 0x80) {
            mem[0x81] = (byte) (cardIn ? mem[0x81] | 0x80 : mem[0x81] & ~0x80);
        }
        if (addr == 0x54 && data.length == 24) {
            mem[0x81] |= 0x20;
        }
        if (addr == 0x64 && data[0] == 13) {
            madeCard = Arrays.copyOfRange(mem, 8000, 8064);
        }
    }

    /** The client id the station was set up with, three bytes printed as two digits each (91, 36, 0: "913600"). */
    public void clientId(int a, int b, int c) {
        put(0x36, a, b, c);
    }

    /** A patient's card with a blood-pressure reading, in profile slot s. */
    public void slot(int s, String card, String rocDigits, int sys, int dia, int pulse) {
        int at = (0x30 + s * 15) * 4;
        put(at, 'A' | 0x80, '1');
        for (int i = 0; i < 4; i++) {
            mem[at + 2 + i] = (byte) Integer.parseInt(rocDigits.substring(2 * i, 2 * i + 2), 16);
        }
        byte[] id = card.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(id, 0, mem, at + 8, id.length);
        put(at + 20, 'L', 'e', 'e');
        byte[] birthday = "19800102".getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(birthday, 0, mem, at + 28, 8);
        put(at + 36, 24, 3, 10, 0x08);
        put(at + 40, 9, 30, sys, dia, pulse);
    }

    /** The card in slot s goes in with its profile and reading pending. */
    public void insertCard(int s) {
        put(0x6C, 0, 0, 0, 0, 0, s);
        cardIn = true;
        mem[0x81] |= 0x80 | 0x10 | 0x08;
    }

    public void removeCard() {
        cardIn = false;
        mem[0x81] &= ~0x80;
    }

    /** Slots from..to-1 hold readings measured while no phone was connected. */
    public void pendingSync(int from, int to) {
        put(0x6C, 0, from, 0, to, 0, 0);
        mem[0x81] |= 0x40;
    }

    /** A blank card goes into the card maker: its id (group code and number) at 0xB4, flag 0x80 in byte 2. */
    public void blankCard(String id) {
        byte[] b = id.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(b, 0, mem, 0xB4, b.length);
        mem[0x82] |= 0x80;
    }
}
