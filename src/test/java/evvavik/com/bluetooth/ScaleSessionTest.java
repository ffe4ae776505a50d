package evvavik.com.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Vector;

import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.Host;
import evvavik.com.mainpage.ProductRef;
import evvavik.misc.SaveResult;
import evvavik.pub.DataBank;
import evvavik.pub.User;
import evvavik.ui.history.KbHistory;

/**
 * Job 3: a scale found by the scan gets the user's profile, its weight shows on the scale's measure
 * screen, and the session's reading is stored as the scale history reads it. Devices with no measure
 * page (the station; the watch hub in WatchHubSessionTest) keep their screen on connection.
 */
@RunWith(RobolectricTestRunner.class)
public class ScaleSessionTest {

    @Test
    public void profileIsSentAndWeightShows() {
        EvvaVikActivity a = BleHost.start();
        User u = new User();
        u.setPosition(ProductRef.userId);
        u.setType(User.TYPE_MANUAL);
        u.setFirstName("Ann");
        u.setGender(User.GENDER_FEMALE);
        u.setYearOfBirth("1984");
        u.setMonthOfBirth("01");
        u.setDayOfBirth("01");
        u.setHeight(165);
        assertTrue(u.save(a));
        int age = User.load(a, ProductRef.userId).getAge();

        ScaleStandIn scale = new ScaleStandIn("KB-8001", "00:11:22:33:80:01", false);
        scale.weight = 623;
        assertTrue(BleHost.connect(scale));
        assertTrue(BleHost.run(() -> ProductRef.Weight == 623, 20));
        assertArrayEquals(new byte[]{0x21, 0x10, 0x01, 1, (byte) age, (byte) 165}, scale.profile);
        // the scale's measure screen is built and shows the weight
        Host.frame(a, null);
        assertEquals(PID.KB.ordinal(), ProductRef.select_type);
        assertEquals(SCREEN_TYPE.MEASURE.ordinal(), ProductRef.pre_screen_type);
        BleHost.end(scale);

        Vector<DataBank> rows = KbHistory.readScale(a, SaveResult.dbName(PID.KB) + ProductRef.userId, false);
        assertEquals(1, rows.size());
        assertEquals(623, rows.get(0).getWeight(), 0);
        assertEquals(229, rows.get(0).getBmi(), 0); // 62.3 kg / 1.65² m
        assertEquals(0, rows.get(0).getFat(), 0);
    }

    /** The station has no measure page: its connection leaves the screen as it was. */
    @Test
    public void stationConnectKeepsTheScreen() {
        EvvaVikActivity a = BleHost.start();
        Kp7800StandIn station = new Kp7800StandIn("00:11:22:33:78:01");
        assertTrue(BleHost.connect(station));
        Host.frame(a, null);
        assertEquals(SCREEN_TYPE.PRODUCT.ordinal(), ProductRef.pre_screen_type);
        BleHost.end(station);
    }
}
