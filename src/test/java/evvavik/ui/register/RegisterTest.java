/*
 * Walks the registration flow of EvvaVikActivity against a local RegServer: the privacy page, the
 * nine-row form filled through dialogs, then registering and confirming the e-mail. Progress is
 * read from the static ProductRef.errCode, which names the popup now shown. The tests poll it with
 * await because the server's answers come back while the main looper is idled.
 */
package evvavik.ui.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.evvavik.dev.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.function.BooleanSupplier;

import evvavik.SCREEN_TYPE;
import evvavik.com.frame.MyDialog;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.Evvavik;
import evvavik.com.mainpage.Host;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.POP;
import regserver.RegServer;

/** Registration from the options menu: privacy statement, the form, register, confirm the e-mail. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private RegServer server;
    private EvvaVikActivity a;

    @Before
    public void setUp() throws Exception {
        // The port is fixed, so the server is stopped after each test, letting the next setUp open
        // it again.
        server = new RegServer(8093);
        // ProductRef fields are static and outlive a test, so these flags are reset before the
        // activity starts.
        ProductRef.getRegAcount = false;
        ProductRef.had_show_server_errmsg = false;
        ProductRef.isLiteVersion = true;
        // The screens load their lists in an AsyncTask; run it in place.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        a = Host.start(480, 800);
        // Touching the first bottom button opens that product's screens before any menu is used.
        Host.touch(a, Evvavik.buttomRccts[0].centerX(), Evvavik.buttomRccts[0].centerY());
        Host.frame(a, null);
    }

    @After
    public void tearDown() {
        // MyDialog is held statically, so any open dialog is dismissed before the next test.
        MyDialog.cancel();
        server.stop();
    }

    @Test
    public void registersAndConfirms() {
        fillForm();
        // Choosing the model stores it in shared preferences before anything is sent.
        assertEquals("OU-2001AN", SharedPrefsUtil.getValue(a, SharedPrefsUtil.REG_PRODUCT_MODEL, null));
        okButton().performClick();
        // The first OK sends the form, and the server keeps its fields for the address.
        await(() -> ProductRef.errCode == POP.CHECK_EMAIL.ordinal());
        assertEquals("Lee", server.user("ann@example.com").get("last_name"));
        MyDialog.btnOK.performClick();   // not confirmed yet: offer to send the e-mail again
        await(() -> ProductRef.errCode == POP.RESEND_EMAIL.ordinal());
        MyDialog.btnOK.performClick();
        await(() -> ProductRef.errCode == POP.CHECK_EMAIL.ordinal());
        // Both the registration and the resend sent a mail.
        assertEquals(2, server.mailsSent("ann@example.com"));
        server.confirm("ann@example.com");
        MyDialog.btnOK.performClick();
        // Once the address is confirmed, OK reports the update and the app leaves the lite
        // version.
        await(() -> ProductRef.errCode == POP.UPDATA_OK.ordinal());
        assertFalse(ProductRef.isLiteVersion);
    }

    @Test
    public void registeredAddressIsQueriedAndReported() {
        fillForm();
        okButton().performClick();
        await(() -> ProductRef.errCode == POP.CHECK_EMAIL.ordinal());
        server.confirm("ann@example.com");

        // Another phone: the form is filled from the server, and the address cannot register again.
        SharedPrefsUtil.putValue(a, SharedPrefsUtil.REG_FIRST_NAME, null);
        // Typing the address makes the app query the server, which fills in the first name cleared
        // above.
        type(0, "ann@example.com");
        await(() -> "Ann".equals(SharedPrefsUtil.getValue(a, SharedPrefsUtil.REG_FIRST_NAME, null)));
        // errCode is cleared so the wait below cannot pass on the value left from the first
        // registration.
        ProductRef.errCode = 0;
        okButton().performClick();
        await(() -> ProductRef.errCode == POP.CHECK_EMAIL.ordinal());
        // The count stays at one: the already registered address gets no second mail.
        assertEquals(1, server.mailsSent("ann@example.com"));
    }

    @Test
    public void serverDownIsReportedOnceAndKeepsOkOff() {
        // The server is stopped before the form opens, so the address lookup fails.
        server.stop();
        openForm();
        type(0, "ann@example.com");
        await(() -> ProductRef.errCode == POP.CHECK_EVVAVIK.ordinal());
        assertTrue(ProductRef.had_show_server_errmsg);
        Host.frame(a, null);
        // After a fresh frame, OK is still not clickable.
        assertFalse(okButton().isClickable());
    }

    /** The user name's menu, row Registration, agree to the privacy statement, OK. */
    private void openForm() {
        assertTrue(a.findViewById(R.id.userName).hasOnClickListeners());   // it opens the menu
        // Item 6 of the options menu is Registration.
        shadowOf(a).clickMenuItem(6);
        Host.frame(a, null);
        assertEquals(SCREEN_TYPE.PRIVACY_PAGE.ordinal(), ProductRef.pre_screen_type);
        assertFalse(okButton().isClickable());
        a.findViewById(R.id.checkBox).performClick();
        Host.frame(a, null);
        assertTrue(okButton().isClickable());
        okButton().performClick();
        Host.frame(a, null);
        // The form's list loads in an AsyncTask, so this waits for an adapter with all nine rows.
        await(() -> a.getListView().getAdapter() != null && a.getListView().getAdapter().getCount() == 9);
    }

    /** The form for a new address: OK stays off until the last required field (the model) is in. */
    private void fillForm() {
        openForm();
        type(0, "ann@example.com");
        await(() -> ProductRef.getRegAcount);   // the server knows no registration: 404
        type(1, "Ann");
        type(2, "Lee");
        type(4, "Taiwan");
        type(8, "2026-12-01");
        assertFalse(okButton().isClickable());
        // The model row asks the server for models and shows them in the DEVICE_MODEL popup.
        a.getListView().performItemClick(null, 6, 6);   // model: asked from the server
        await(() -> ProductRef.errCode == POP.DEVICE_MODEL.ordinal());
        // OK on that popup takes the offered model, and OK on the form becomes clickable.
        MyDialog.btnOK.performClick();
        Host.frame(a, null);
        assertTrue(okButton().isClickable());
    }

    /** Taps form row and types text into its dialog. */
    private void type(int row, String text) {
        // A null view is enough here, since the row click only opens the shared MyDialog whose
        // views are used next.
        a.getListView().performItemClick(null, row, row);
        ((EditText) ((ViewGroup) MyDialog.msgTxt.getParent()).getChildAt(2)).setText(text);
        MyDialog.btnOK.performClick();
        Host.frame(a, null);
    }

    private android.view.View okButton() {
        return a.findViewById(R.drawable.func_ok);
    }

    private static void await(BooleanSupplier done) {
        // Up to 250 rounds of 20 ms, about five seconds, each running pending main-thread work
        // before checking again.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
            }
        }
        // The final check makes a timeout fail the test instead of passing silently.
        assertTrue(done.getAsBoolean());
    }
}
