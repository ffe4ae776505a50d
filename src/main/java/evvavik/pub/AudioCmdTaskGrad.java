package evvavik.pub;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.AsyncTask;

import evvavik.COMMAND;

/** Plays one audio-jack command to the device; the tone output comes with the audio-jack issue. */
public class AudioCmdTaskGrad extends AsyncTask<Integer, Void, Void> {
    public AudioCmdTaskGrad(Context context, Resources resources, AudioManager audioManager, COMMAND command) {
    }

    @Override
    protected Void doInBackground(Integer... params) {
        return null;
    }
}
