package evvavik.data.fromat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.nio.charset.Charset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import evvavik.com.sqlite.DdcRecord;
import evvavik.com.sqlite.HealthCard;
import evvavik.misc.SaveResult;

/** Health cards: a version-2 station slot stored for the upload, and the card maker's image. */
@RunWith(RobolectricTestRunner.class)
public class HealthCardTest {

    private static void put(byte[] slot, int off, String s, String cs) {
        byte[] t = s.getBytes(Charset.forName(cs));
        System.arraycopy(t, 0, slot, off, t.length);
    }

    @Test
    public void versionTwoSlotKeepsItsHolderForTheUpload() {
        Context context = RuntimeEnvironment.getApplication();
        // member id 0-7, card id 8-19, name block 20-59 (first, last, country, sex, height), birthday 60-63
        byte[] slot = new byte[68];
        put(slot, 0, "M0000042", "US-ASCII");
        put(slot, 8, "TWN001AB1234", "US-ASCII");
        put(slot, 20, "Mei", "UTF-8");
        put(slot, 36, "Lin", "UTF-8");
        put(slot, 52, "TWN", "US-ASCII");
        slot[55] = 2;
        slot[56] = (byte) 158;
        System.arraycopy(Bytes.of(0x19, 0x87, 0x12, 0x05, 24, 3, 10, 0), 0, slot, 60, 8);
        Kp7800FormatV2 p = new Kp7800FormatV2();
        p.setMemberId(Bytes.reply(slot, 0, 8), 8);
        p.setCardId(Bytes.reply(slot, 8, 12), 12);
        p.setName(Bytes.reply(slot, 20, 40));
        p.setBirthday(Bytes.reply(slot, 60, 4));
        p.setMeasureday(Bytes.reply(slot, 64, 4));

        new SaveResult(context).Data(p);
        DdcRecord r = DdcRecord.findAll(context).get(0);
        assertEquals("TWN001AB1234", r.getUniqueKey(context));
        assertEquals("LinMei", r.getName(context));
        // what the upload task sends to look the holder up
        HealthCard card = (HealthCard) r.getCard(context);
        assertEquals(2, card.getGender());
        assertEquals(158, card.getHeight());
        assertEquals("1987-12-05", card.getBirthday());
    }

    @Test
    public void cardMakerRefusesAProfileWithoutItsHolder() {
        // the station fills only these; no card image may be written
        MakeCardFormat profile = new MakeCardFormat();
        profile.setUserid("M0000042");
        profile.setCountry("TWN");
        profile.setGroup("TWN001");
        profile.setSn("AB1234");
        Kp7800MakerFormat maker = new Kp7800MakerFormat();
        assertFalse(maker.setCardBytes(profile));
        assertNull(maker.getCardBytes());
    }
}
