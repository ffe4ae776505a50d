/*
 * Walks from a fresh activity to the voice-language list and checks that picking a language
 * downloads its pack, unpacks it into the pack folder and records the choice in preferences. The
 * pack is served by a LangPackServer on the port of the app's own pack URL. Other tests cover the
 * same flow through the other-language index and the error when there is no network. Downloads
 * finish off the main thread, so waitFor polls a condition while idling the main looper. The first
 * serve call creates the server, which the whole class then shares, and the dialog is cancelled
 * after each test.
 */
package evvavik.ui.language;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.evvavik.dev.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import evvavik.LANGUAGE;
import evvavik.SCREEN_TYPE;
import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.Evvavik;
import evvavik.com.mainpage.Host;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.POP;
import langserver.LangPackServer;

/** The voice-language list: a pack downloaded from the list or from the other-language index, and no network. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
    /**
     * A fresh folder for each test holds the files that each pack is built from.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /** One server for the class: a stopped server's port is free again only some time later. */
    private static LangPackServer server;
    private EvvaVikActivity a;
    /**
     * Written into every served clip and compared byte for byte after the download.
     */
    private final byte[] clip = {'R', 'I', 'F', 'F', 1, 2, 3};

    @Before
    public void listsInStep() {
        // the screens load their lists in an AsyncTask: run it in step with the frames, so that
        // the settings list cannot land after the language list
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void closeDialog() {
        // MyDialog keeps its views in static fields; cancelling after each test keeps one test's
        // dialog out of the next.
        MyDialog.cancel();
    }

    @AfterClass
    public static void stop() {
        if (server != null)
            server.stop();
    }

    @Test
    public void pickedLanguageIsDownloadedAndListed() throws Exception {
        ListView list = openLanguages();
        assertEquals("Deutsch", text(list, LANGUAGE.DEUTSCH.ordinal()));
        serve(2, "language.wav");

        // Row 2 is Deutsch, whose pack serve(2, ...) placed on the server; the click first asks
        // with DOWNLOAD_LANG, and OK starts the download.
        list.performItemClick(Host.row(list, 2), 2, 2);
        assertEquals(POP.DOWNLOAD_LANG.ordinal(), ProductRef.errCode);
        MyDialog.btnOK.performClick();
        waitFor(() -> ProductRef.refashScreen);
        assertArrayEquals(clip, Files.readAllBytes(new File(OtherLangItem.packDir(a, 2), "language.wav").toPath()));
        // language0 stores the chosen row, 2.
        assertEquals(2, SharedPrefsUtil.getValue(a, "language0", 0));
        Host.frame(a, null);
        waitFor(() -> text(list, 2).length() > "Deutsch".length());
        assertEquals("Deutsch \u2014 downloaded \u2014 in use", text(list, 2));
    }

    @Test
    public void otherLanguageComesFromTheIndex() throws Exception {
        ListView list = openLanguages();
        // serve creates the server on first use, so it must run before server.pack and
        // server.other.
        serve(2, "language.wav");
        server.pack("/lang/it.zip", tmp.getRoot());
        server.other(105, "Italiano", "/lang/it.zip");

        // Row 5 opens the other-language screen, which then lists the index's single entry, 105
        // Italiano.
        list.performItemClick(Host.row(list, 5), 5, 5);
        waitFor(() -> ProductRef.screen_type == SCREEN_TYPE.OTHER_LANGUAGE.ordinal());
        Host.frame(a, null);
        waitFor(() -> list.getAdapter().getCount() == 1);
        Host.row(list, 0).performClick();
        assertEquals("Italiano", a.itemLanguage.getLanguage());
        MyDialog.btnOK.performClick();
        waitFor(() -> new File(OtherLangItem.packDir(a, 105), "language.wav").isFile() && ProductRef.refashScreen);
        assertEquals(LANGUAGE.OTHER.ordinal(), SharedPrefsUtil.getValue(a, "language0", 0));
        assertEquals(105, SharedPrefsUtil.getValue(a, "other_language0", 0));
    }

    @Test
    public void withoutNetworkTheListSaysSo() throws Exception {
        ListView list = openLanguages();
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network, the first pick fails at once with INTERNET_ERR.
        shadowOf(cm).setActiveNetworkInfo(null);
        list.performItemClick(Host.row(list, 1), 1, 1);
        assertEquals(POP.INTERNET_ERR.ordinal(), ProductRef.errCode);
        assertEquals("INTERNET ERR", MyDialog.msgTxt.getText().toString());
    }

    /** From the start: the KP product, its settings, the phone settings and the language list. */
    private ListView openLanguages() throws InterruptedException {
        a = Host.start(480, 800);
        Rect kp = Evvavik.buttomRccts[0];
        Host.touch(a, kp.centerX(), kp.centerY());
        Host.frame(a, null);
        for (int button : new int[]{R.drawable.func_setting, R.drawable.func_phone_set, R.drawable.func_language}) {
            a.findViewById(button).performClick();
            Host.frame(a, null);
        }
        ListView list = a.getListView();
        // The list loads in the background and is ready once it has one row per LANGUAGE value.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == LANGUAGE.values().length);
        return list;
    }

    /** The pack of CONTRTY_URI[i] on the stand-in server, holding the given clips. */
    private void serve(int i, String... clips) throws Exception {
        for (String name : clips)
            Files.write(new File(tmp.getRoot(), name).toPath(), clip);
        // The URL comes from the app's CONTRTY_URI array, so the server's path and port match what
        // the app requests.
        URI uri = URI.create(a.getResources().getStringArray(R.array.CONTRTY_URI)[i]);
        // Only the first call creates the server, on that URI's port; later calls add packs to it
        // under their own paths.
        if (server == null)
            server = new LangPackServer(uri.getPort());
        server.pack(uri.getPath(), tmp.getRoot());
    }

    private static String text(ListView list, int position) {
        return ((TextView) Host.row(list, position)).getText().toString();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of 25 ms, about 5 s, idling the main looper each round so posted
        // results run; the final check decides the outcome.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(true, done.getAsBoolean());
    }
}
