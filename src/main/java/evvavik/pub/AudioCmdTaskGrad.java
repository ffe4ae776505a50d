/*
 * Builds one command frame from the COMMAND when the task is constructed, then doInBackground
 * encodes it with AudioFrame into 16-bit PCM and plays it once through a new AudioTrack on the
 * music stream. The frame is fixed before execute runs, so any shared state it depends on is read
 * at construction time.
 */
package evvavik.pub;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.AsyncTask;

import java.util.Calendar;

import evvavik.COMMAND;
import evvavik.ou21010518.SharedPrefsUtil;

/** Plays one audio-jack command to the device, as an AudioFrame on the music stream. */
public class AudioCmdTaskGrad extends AsyncTask<Integer, Void, Void> {
    private final int[] frame;

    public AudioCmdTaskGrad(Context context, Resources resources, AudioManager audioManager, COMMAND command) {
        switch (command) {
            case READMEMORY:
                frame = new int[]{AudioFrame.READ_ALL};
                break;
            case ReadspecificMemory:
                // the slot being re-read is carried in LOSTMEMORY[9]
                frame = new int[]{AudioFrame.READ_SLOT, SharedPrefsUtil.LOSTMEMORY[9]};
                break;
            // Every other command sends the phone's current clock.
            default: {
                Calendar c = Calendar.getInstance();
                // Calendar.MONTH is zero-based, hence the +1; subtracting 2000 gives the two-digit
                // year byte, and encode keeps only the low 8 bits of each value.
                frame = new int[]{AudioFrame.TIME, c.get(Calendar.YEAR) - 2000, c.get(Calendar.MONTH) + 1,
                        c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
                        c.get(Calendar.SECOND)};
                break;
            }
        }
    }

    @Override
    protected Void doInBackground(Integer... params) {
        byte[] pcm = AudioFrame.pcm(AudioFrame.encode(frame));
        // The buffer is sized to the whole PCM array, so the single write below holds the complete
        // frame.
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, AudioFrame.RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, pcm.length, AudioTrack.MODE_STREAM);
        try {
            track.play();
            track.write(pcm, 0, pcm.length);
            // In stream mode, stop lets the samples already written finish playing.
            track.stop();
        } finally {
            // Released in finally so the native track is freed even when play or write throws.
            track.release();
        }
        return null;
    }
}
