package evvavik.data.fromat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The card maker's image, read back as a health card and as a version-2 station slot. */
public class HealthCardTest {

    private static MakeCardFormat profile() {
        MakeCardFormat p = new MakeCardFormat();
        p.setUserid("M0000042");
        p.setGroup("TWN001");
        p.setSn("AB1234");
        p.setFirstName("Mei");
        p.setLastName("Lin");
        p.setCountry("TWN");
        p.setSex(2);
        p.setHeight("158");
        p.setBirthdayIsoStr("1987-12-05");
        return p;
    }

    @Test
    public void cardImageReadsBack() {
        Kp7800MakerFormat maker = new Kp7800MakerFormat();
        assertTrue(maker.setCardBytes(profile()));
        byte[] card = maker.getCardBytes();

        HealthCardFormat h = new HealthCardFormat(card);
        assertEquals("Mei", h.getFirstName());
        assertEquals("Lin", h.getLastName());
        assertEquals("TWN", h.getCountry());
        assertEquals("TWN001", h.getGroup());
        assertEquals("AB1234", h.getSn());
        assertEquals("1987", h.getYearOfBirth());
        assertEquals("12", h.getMonthOfBirth());
        assertEquals("05", h.getDayOfBirth());
        assertEquals("158", h.getHeight());
        assertEquals(2, h.getGender());

        Kp7800FormatV2 slot = new Kp7800FormatV2();
        slot.setMemberId(Bytes.reply(card, 0, 8), 8);
        slot.setCardId(Bytes.reply(card, 8, 12), 12);
        slot.setName(Bytes.reply(card, 20, 40));
        slot.setBirthday(Bytes.reply(card, 60, 4));
        assertEquals("M0000042", slot.getMemberId());
        assertEquals("TWN001", slot.getGroupCode());
        assertEquals("AB1234", slot.getNfcCode());
        assertEquals("Mei", slot.getFirstName());
        assertEquals("Lin", slot.getLastName());
        assertEquals("TWN", slot.getContryCode());
        assertEquals("1987-12-05", slot.getBirthday());
    }

    @Test
    public void refusesProfileThatDoesNotFitACard() {
        Kp7800MakerFormat maker = new Kp7800MakerFormat();
        assertTrue(maker.setCardBytes(profile()));
        byte[] before = maker.getCardBytes();

        MakeCardFormat longName = profile();
        longName.setFirstName("Maximiliana-Theodora");
        MakeCardFormat noSuchDay = profile();
        noSuchDay.setBirthdayIsoStr("1987-02-30");
        MakeCardFormat noHeight = profile();
        noHeight.setHeight("");
        assertFalse(maker.setCardBytes(longName));
        assertFalse(maker.setCardBytes(noSuchDay));
        assertFalse(maker.setCardBytes(noHeight));
        assertArrayEquals(before, maker.getCardBytes());
    }
}
