/*
 * Drives EvvaVikActivity.resultSpeaker for a blood-pressure result in German and checks the exact
 * sequence of clips handed to MediaPlayer. The media-info provider records each data source and
 * gives it 20 ms, so playback moves forward as the main looper is idled. The German pack is
 * written as five small WAV files under OtherLangItem.packDir. The pack has no clip for 70, so the
 * expected list ends with the app's raw "silence" resource in its place. The loop runs until every
 * clip has played and ProductRef.VoiceTaskStop is set.
 */
package evvavik.misc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import evvavik.LANGUAGE;
import evvavik.STATUS;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.Evvavik;
import evvavik.com.mainpage.Host;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.ui.language.OtherLangItem;

/** A blood-pressure result spoken in German from its pack; the pack's missing clip is the silent one. */
@RunWith(RobolectricTestRunner.class)
public class SpeakVoiceTest {

    @Test
    public void resultIsSpokenInTheChosenLanguage() throws Exception {
        // Every clip the players are given plays for 20 ms.
        final List<DataSource> played = Collections.synchronizedList(new ArrayList<DataSource>());
        // The provider is called once for each source a player is given, so the list keeps the
        // order in which clips were queued.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(ds);
            return new ShadowMediaPlayer.MediaInfo(20, 0);
        });
        EvvaVikActivity a = Host.start(480, 800);
        Rect kp = Evvavik.buttomRccts[0];
        // Touching the first product icon selects blood pressure; the frame then draws that
        // product's screen.
        Host.touch(a, kp.centerX(), kp.centerY());
        Host.frame(a, null);

        // the German pack as a download leaves it, without a clip for 70
        File pack = OtherLangItem.packDir(a, 2);
        pack.mkdirs();
        List<DataSource> expected = new ArrayList<DataSource>();
        for (String clip : new String[]{"systolic", "120", "diastolic", "80", "pulse"}) {
            File f = new File(pack, clip + ".wav");
            // Only the file's path reaches the shadow player; the provider, not these bytes, sets
            // the duration.
            Files.write(f.toPath(), new byte[]{'R', 'I', 'F', 'F'});
            // The expected source is built from Uri.fromFile, the same way the app must build it,
            // so that DataSource equality can match.
            expected.add(DataSource.toDataSource(Uri.fromFile(f).toString()));
        }
        expected.add(DataSource.toDataSource("android.resource://" + a.getPackageName() + "/raw/silence"));
        SharedPrefsUtil.putValue(a, "language0", LANGUAGE.DEUTSCH.ordinal());
        ProductRef.Systolic = 120;
        ProductRef.Diastolic = 80;
        ProductRef.Pulse = 70;

        a.resultSpeaker(STATUS.VOICE_RESULT);
        // Each round advances the main looper by 10 ms and then sleeps 5 ms of real time, so work
        // running outside the looper can catch up; after 400 rounds the assert below decides.
        for (int i = 0; i < 400 && !(played.size() >= expected.size() && ProductRef.VoiceTaskStop); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        // List equality checks both order and count, so an extra, repeated or reordered clip fails
        // the test.
        assertEquals(expected, played);
    }
}
