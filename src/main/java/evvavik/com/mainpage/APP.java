package evvavik.com.mainpage;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

import com.evvavik.dev.R;

/**
 * Layout constants of the app frame and the audio helpers. Positions are in the 480x800 portrait
 * (row 0) or 800x480 landscape (row 1) reference space; callers scale them to the surface.
 */
public class APP {
    /** Main-screen view positions [orientation][0..4][x,y]. */
    public static final int[][][] mainPos = {
            {{170, 150}, {40, 420}, {260, 420}, {40, 560}, {260, 560}},
            {{100, 120}, {380, 120}, {560, 120}, {100, 280}, {300, 280}}};
    /**
     * Function-bar button positions [orientation][0..4][x,y]: a row along the bottom in portrait, a
     * column at the right edge in landscape, where the list (FrameRef) runs to the bottom.
     */
    public static final int[][][] functionPos = {
            {{24, 729}, {114, 729}, {204, 729}, {294, 729}, {384, 729}},
            {{720, 66}, {720, 148}, {720, 230}, {720, 312}, {720, 394}}};
    public static final int[][] versionPOS = {{10, 790}, {10, 470}};
    public static final int[][] titlePOS = {{240, 40}, {400, 40}};
    /** Title image and user image sizes {w, h}. */
    public static final int[] titleImg = {160, 48};
    public static final int[] userImg = {40, 40};
    /** Product icons of the picker; index 0 is KP (ProductRef.func.id.KP). */
    public static final int[] iconItem_1 = {R.drawable.main_kp, R.drawable.main_kd, R.drawable.main_kd122,
            R.drawable.main_dtt, R.drawable.main_ki};
    /** KdRef.MODE ordinal the KD screens use; taken from the stored mode at start. */
    public static int selsectModeForKD;

    private static int savedRingVolume = -1;

    /** Saves the ring (voice) volume once and mutes it, e.g. while a measurement runs. */
    public static synchronized void SetRingMute(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (savedRingVolume < 0) {
            savedRingVolume = am.getStreamVolume(AudioManager.STREAM_RING);
        }
        try {
            am.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
        } catch (SecurityException e) {
            // muting the ringer is refused while Do Not Disturb is on without policy access
        }
    }

    /** Puts back the ring volume saved by SetRingMute; nothing if none is saved. */
    public static synchronized void RestoreRingVolume(Context context) {
        if (savedRingVolume < 0) {
            return;
        }
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        try {
            am.setStreamVolume(AudioManager.STREAM_RING, savedRingVolume, 0);
        } catch (SecurityException e) {
        }
        savedRingVolume = -1;
    }

    /** On leaving the app: restores a muted ring volume and the default volume-key stream. */
    public static void RestoreStreamVolume(Activity activity) {
        RestoreRingVolume(activity);
        activity.setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
    }
}
