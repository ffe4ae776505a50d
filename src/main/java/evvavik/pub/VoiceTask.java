/*
 * Plays a queue of voice clips on the ring stream in the background after a start delay, using a
 * resource-id list for English and a URI-path list for every other stored language. onPreExecute
 * clears the shared ProductRef stop flags and creates the Handler on the starting thread.
 * doInBackground waits, reads the language, starts a 100 ms loop that calls tweakVolume, rewrites
 * the queue for some CBT modes and plays each clip to its end. Playback stops early when the
 * activity stops or VoiceTaskStop is raised, and onPostExecute sets VoiceTaskStop, which also ends
 * the volume loop.
 */
package evvavik.pub;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.evvavik.dev.R;

import java.io.IOException;

import evvavik.LANGUAGE;
import evvavik.PID;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.ou21010518.SharedPrefsUtil;

public class VoiceTask extends AsyncTask<Integer, Integer, Void> {

    private static final String TAG = "VoiceTask";
    /**
     * Created in onPreExecute, so the volume runnable runs on the thread that started the task,
     * not on the worker thread.
     */
    Handler handler;
    /**
     * Queue of raw resource ids for the English branch; a 0 entry ends it, and the CBT editing
     * below rewrites this same array in place, so the caller's array changes too.
     */
    private int[] mPlaylistResId;
    /**
     * Queue of URI strings for all other languages; a null entry ends it, and it is edited in
     * place the same way.
     */
    private String[] mPlaylistPath;
    private Context mContext;


    public VoiceTask(Context context, int[] Resid, String[] Path) {
        this.mContext = context;
        mPlaylistResId = Resid;
        mPlaylistPath = Path;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Both flags are cleared before the worker starts; together they gate the repeating volume
        // runnable, and VoiceTaskStop also cuts off a playing clip.
        ProductRef.m_keep_running = false;
        ProductRef.VoiceTaskStop = false;
        handler = new Handler();

    }

    @Override
    protected Void doInBackground(Integer... params) {
        // params[0] is the start delay in milliseconds; it also decides whether a clip may be cut
        // short, since the stop checks below apply only when it is above 10.
        SystemClock.sleep(params[0]);
        LANGUAGE lang = LANGUAGE.ENIGISH;
        int language = lang.ordinal();

        // Hospital products keep one language setting, others keep one per user under a key
        // suffixed with ProductRef.userId; English is the fallback when nothing is stored.
        switch (PID.values()[ProductRef.select_type]) {
            case HOSPITAL:
                language = SharedPrefsUtil.getValue(mContext, "hospital_language", lang.ordinal());
                break;
            default:
                language = SharedPrefsUtil.getValue(mContext, "language" + ProductRef.userId, lang.ordinal());
                break;
        }
        // Re-posts itself every 100 ms while neither m_keep_running nor VoiceTaskStop is set, so
        // it runs across all clips and stops once onPostExecute sets VoiceTaskStop.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tweakVolume();
                if (!(ProductRef.m_keep_running) && !(ProductRef.VoiceTaskStop))
                    handler.postDelayed(this, 100);
            }
        }, 100);

        Log.i(TAG, "LANGUAGE: " + LANGUAGE.values()[language].toString());

        // English plays mPlaylistResId; every other language plays mPlaylistPath.
        switch (LANGUAGE.values()[language]) {
            case ENIGISH: {

                MediaPlayer mediaPlayer = null;

                // 將語音陣列播放完畢
                if (ProductRef.KdRfcType > 0 && KdRef.getProduct().equals(KdRef.PRODUCT.CBT) && !mContext.getPackageName().contains("CBT")) {
                    // This editing happens only for a CBT product with a nonzero KdRfcType whose
                    // package name lacks "CBT"; the mode decides how the queue is rewritten, and
                    // other modes leave it as it is.
                    switch (KdRef.MODE.values()[ProductRef.KdRfcType]) {
                        case ANIMMAL:
                            // In ANIMMAL mode the queue becomes the 8 s beep alone when
                            // AlarmBeep8s is set, and nothing plays otherwise; clearing the flag
                            // here also keeps the append below from adding a second beep.
                            if (ProductRef.AlarmBeep8s) {
                                ProductRef.AlarmBeep8s = false;
                                int i = 0;
                                while (i < mPlaylistResId.length && mPlaylistResId[i] != 0) {
                                    mPlaylistResId[i] = 0;
                                    i++;
                                }
                                mPlaylistResId[0] = R.raw.beeper_emergency_call_8s;
                            } else return null;
                            break;
                        case LIQUID:
                        case AMBIENT:
                            // Drops the first clip by shifting the filled entries left, e.g. [a,
                            // b, c, 0] becomes [b, c, 0, 0]; in a full array the last slot takes
                            // 0.
                            for (int i = 0; i < mPlaylistResId.length && mPlaylistResId[i] != 0; i++)
                                mPlaylistResId[i] = i + 1 < mPlaylistResId.length ? mPlaylistResId[i + 1] : 0;
                            break;
                    }

                    // Appends the beep in the first empty slot; a queue with no 0 entry gets no
                    // beep.
                    if (ProductRef.AlarmBeep8s && ProductRef.KdRFCAlarmEnable) {
                        ProductRef.AlarmBeep8s = false;
                        for (int i = 0; i < mPlaylistResId.length; i++) {
                            if (mPlaylistResId[i] == 0) {
                                mPlaylistResId[i] = R.raw.beeper_emergency_call_8s;
                                break;
                            }
                        }
                    }
                }
                // Clips play one after another, and the first 0 ends the queue.
                for (int resId : mPlaylistResId) {

                    if (resId == 0) {
                        break;
                    }


                    try {
                        Log.i(TAG, "Play Voice: " + mContext.getResources().getResourceName(resId));

                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                        // The clip is addressed by an android.resource URI built from its resource
                        // entry name.
                        mediaPlayer.setDataSource(mContext.getApplicationContext(), Uri.parse("android.resource://" + mContext.getPackageName() + "/raw/" + mContext.getResources().getResourceEntryName(resId)));
                        // Cleared before each English clip, so a stop raised between two clips
                        // does not carry into the next one.
                        ProductRef.VoiceTaskStop = false;
                        mediaPlayer.prepare();
                        mediaPlayer.start();

                        // Busy-waits on isPlaying, holding the worker for the length of each clip;
                        // since the stop check needs params[0] above 10, a task started with a
                        // shorter delay plays its queue to the end.
                        while (mediaPlayer.isPlaying()) {
                            if ((ProductRef.isActRunning == false || ProductRef.VoiceTaskStop == true) && params[0] > 10) {
                                // The player is nulled after release so the finally block does not
                                // release it again; returning here still leads to onPostExecute.
                                mediaPlayer.stop();
                                mediaPlayer.reset();
                                mediaPlayer.release();
                                mediaPlayer = null;
                                return null;
                            }
                        }

                    } catch (IllegalArgumentException | SecurityException | IllegalStateException
                            | Resources.NotFoundException | IOException e) {
                        // A clip that cannot be loaded or played is logged and the loop moves on
                        // to the next one.
                        e.printStackTrace();
                    } finally {
                        // Each player is released after its clip, so only one MediaPlayer exists
                        // at a time.
                        if (mediaPlayer != null) {
                            mediaPlayer.reset();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                    }
                }
                break;
            }

            default: {

                MediaPlayer mediaPlayer = null;

                // 將語音路徑陣列播放完畢
                if (ProductRef.KdRfcType > 0 && KdRef.getProduct().equals(KdRef.PRODUCT.CBT) && !mContext.getPackageName().contains("CBT")) {
                    // Same queue editing as the English branch, with null in place of 0 and the
                    // beep given as an android.resource URI string.
                    switch (KdRef.MODE.values()[ProductRef.KdRfcType]) {
                        case ANIMMAL:
                            if (ProductRef.AlarmBeep8s) {
                                ProductRef.AlarmBeep8s = false;
                                int i = 0;
                                while (i < mPlaylistPath.length && mPlaylistPath[i] != null) {
                                    mPlaylistPath[i] = null;
                                    i++;
                                }
                                mPlaylistPath[0] = "android.resource://" + mContext.getPackageName() + "/raw/" + mContext.getResources().getResourceEntryName(R.raw.beeper_emergency_call_8s);
                            } else return null;
                            break;
                        case LIQUID:
                        case AMBIENT:
                            for (int i = 0; i < mPlaylistPath.length && mPlaylistPath[i] != null; i++)
                                mPlaylistPath[i] = i + 1 < mPlaylistPath.length ? mPlaylistPath[i + 1] : null;
                            break;
                    }

                    if (ProductRef.AlarmBeep8s && ProductRef.KdRFCAlarmEnable) {
                        ProductRef.AlarmBeep8s = false;
                        for (int i = 0; i < mPlaylistPath.length; i++) {
                            if (mPlaylistPath[i] == null) {
                                mPlaylistPath[i] = "android.resource://" + mContext.getPackageName() + "/raw/" + mContext.getResources().getResourceEntryName(R.raw.beeper_emergency_call_8s);
                                break;
                            }
                        }
                    }
                }
                // Each path is parsed as a URI and played like the English clips, ending at the
                // first null.
                for (String path : mPlaylistPath) {

                    if (path == null) {
                        break;
                    }

                    Uri uri = Uri.parse(path);
                    Log.i(TAG, "Play Voice: " + uri);

                    try {
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                        mediaPlayer.setDataSource(mContext.getApplicationContext(), uri);
                        mediaPlayer.prepare();
                        mediaPlayer.start();

                        while (mediaPlayer.isPlaying()) {
                            // This branch does not clear VoiceTaskStop before each clip, so a stop
                            // raised between clips ends the next one when params[0] is above 10.
                            if ((ProductRef.isActRunning == false || ProductRef.VoiceTaskStop == true) && params[0] > 10) {
                                mediaPlayer.stop();
                                mediaPlayer.reset();
                                mediaPlayer.release();
                                mediaPlayer = null;
                                return null;
                            }
                        }

                    } catch (IllegalArgumentException | SecurityException | IllegalStateException
                            | IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (mediaPlayer != null) {
                            mediaPlayer.reset();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                    }
                }
                break;
            }
        }


        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        // Ends the repeating volume runnable and marks voice playback as done for other code
        // reading ProductRef; it runs after a full queue, an early stop or the ANIMMAL return
        // alike.
        ProductRef.VoiceTaskStop = true;

        ProductRef.voiceMode = true;

    }


    /**
     * Moves the ring volume one step and back so it ends at its starting level: at level 1 it
     * raises first so it never passes through 0, elsewhere it lowers first so a step at the
     * maximum is not lost to clamping, and level 0 is left alone.
     */
    private void tweakVolume() {
        AudioManager am = (AudioManager) mContext
                .getSystemService(Context.AUDIO_SERVICE);

        if (am.getStreamVolume(AudioManager.STREAM_RING) == 0) {

        } else if ((am.getStreamVolume(AudioManager.STREAM_RING)) == 1) {
            am.adjustStreamVolume(AudioManager.STREAM_RING,
                    AudioManager.ADJUST_RAISE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            am.adjustStreamVolume(AudioManager.STREAM_RING,
                    AudioManager.ADJUST_LOWER, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        } else {
            am.adjustStreamVolume(AudioManager.STREAM_RING,
                    AudioManager.ADJUST_LOWER, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            am.adjustStreamVolume(AudioManager.STREAM_RING,
                    AudioManager.ADJUST_RAISE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }
    }
}
