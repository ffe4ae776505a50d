/*
 * Checks that the KD thermometer's advanced-display choice is kept. openAdvancedBox goes from the
 * picker through the settings to the display screen. It expects exactly one row and returns that
 * row's checkbox. The test unchecks the box and then sets ProductRef.isAdvanced back to true by
 * hand. When the screen is opened again, the box is unchecked and the field is false. This shows
 * that the screen restores the choice from its own stored setting and not from the static field.
 */
package evvavik.com.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.widget.CheckBox;
import android.widget.ListView;

import com.evvavik.dev.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.Evvavik;
import evvavik.com.mainpage.Host;
import evvavik.com.mainpage.ProductRef;

/** The display settings of the KD thermometer, opened from its settings screen. */
@RunWith(RobolectricTestRunner.class)
public class DisplaySettingsTest {

    private static CheckBox openAdvancedBox() {
        // Runs the screens' database tasks inline, so the list is filled before it is read.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        EvvaVikActivity a = Host.start(480, 800);
        Rect kd = Evvavik.buttomRccts[1];
        Host.touch(a, kd.centerX(), kd.centerY());
        Host.frame(a, null);
        a.findViewById(R.drawable.func_setting).performClick();
        Host.frame(a, null);
        a.findViewById(R.drawable.func_display).performClick();
        Host.frame(a, null);
        assertEquals(SCREEN_TYPE.DISPLAY.ordinal(), ProductRef.pre_screen_type);
        ListView list = a.getListView();
        assertEquals(1, list.getAdapter().getCount());
        // The checkbox comes from a view the adapter makes for row 0.
        return list.getAdapter().getView(0, null, list).findViewById(R.id.checkBoxSelect);
    }

    @Test
    public void advancedDisplayChangeIsKept() {
        CheckBox advanced = openAdvancedBox();
        assertTrue(advanced.isChecked());
        advanced.performClick();
        assertFalse(ProductRef.isAdvanced);

        ProductRef.isAdvanced = true;
        assertFalse(openAdvancedBox().isChecked());
        assertFalse(ProductRef.isAdvanced);
    }
}
