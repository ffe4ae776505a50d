package evvavik.misc;

import android.content.Context;
import android.net.Uri;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.evvavik.dev.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import evvavik.LANGUAGE;
import evvavik.PID;
import evvavik.STATUS;
import evvavik.com.frame.UiListFrame;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.VoiceTask;
import evvavik.ui.language.Language;
import evvavik.ui.language.OtherLangItem;

/**
 * Voice prompts. On the app's side send asks the service to speak (Message.what a VOICE_* STATUS,
 * arg1 the LANGUAGE, arg2 the PID); on the service's side play names the clips of the prompt (for
 * a result, its words and numbers) and hands them to a VoiceTask: English from the app's raw
 * clips, other languages from the files of the language's pack. A clip that is missing is the
 * short silent clip raw/silence.
 */
public class SpeakVoice {
    private final Context context;

    public SpeakVoice(Context context) {
        this.context = context;
    }

    public void send(Messenger service, STATUS status) throws RemoteException {
        sendWithDDC(service, status, ProductRef.select_type);
    }

    /** Same, for a reading taken from the hospital station for product pid (PID ordinal). */
    public void sendWithDDC(Messenger service, STATUS status, int pid) throws RemoteException {
        if (!ProductRef.voiceStatus || service == null)
            return;
        UiListFrame.isSpeaking = true;
        int lang = SharedPrefsUtil.getValue(context, Language.languageKey(), LANGUAGE.ENIGISH.ordinal());
        service.send(Message.obtain(null, status.ordinal(), lang, pid));
    }

    /** The service's side: speaks the prompt of a VOICE_* message; VOICE_STOP ends the one playing. */
    public void play(Message msg) {
        List<String> clips = new ArrayList<String>();
        switch (STATUS.values()[msg.what]) {
            case VOICE_STOP:
                ProductRef.VoiceTaskStop = true;
                return;
            case VOICE_LANG_SET:
                clips.add("language");
                break;
            case VOICE_RESULT_AGO:
                clips.add("before");
                // and the reading, as for VOICE_RESULT
            case VOICE_RESULT:
                resultClips(clips, msg.arg2);
                break;
            case VOICE_ERR:
                clips.add("error");
                break;
            case VOICE_RELAX:
                clips.add("relax");
                break;
            default:
                return;
        }
        int pack;
        if (msg.arg1 < LANGUAGE.OTHER.ordinal())
            pack = context.getResources().getIntArray(R.array.CONTRTY_ID)[msg.arg1];
        else if (msg.what == STATUS.VOICE_LANG_SET.ordinal())
            pack = msg.arg2;
        else
            pack = SharedPrefsUtil.getValue(context, "other_language" + ProductRef.userId, -1);
        File dir = OtherLangItem.packDir(context, pack);
        String silence = "android.resource://" + context.getPackageName() + "/raw/silence";
        // One slot more than the clips for the CBT alarm beep, and the 0 / null that ends the list.
        int[] resIds = new int[clips.size() + 2];
        String[] paths = new String[clips.size() + 2];
        for (int i = 0; i < clips.size(); i++) {
            int id = context.getResources().getIdentifier(clips.get(i), "raw", context.getPackageName());
            resIds[i] = id != 0 ? id : R.raw.silence;
            File clip = new File(dir, clips.get(i) + ".wav");
            paths[i] = clip.isFile() ? Uri.fromFile(clip).toString() : silence;
        }
        new VoiceTask(context, resIds, paths).execute(100);
    }

    /** The words and numbers of the current reading of product pid. */
    private static void resultClips(List<String> clips, int pid) {
        switch (PID.values()[pid]) {
            case KP:
                clips.add("systolic");
                clips.add(String.valueOf(ProductRef.Systolic));
                clips.add("diastolic");
                clips.add(String.valueOf(ProductRef.Diastolic));
                clips.add("pulse");
                clips.add(String.valueOf(ProductRef.Pulse));
                break;
            case KI:
            case KD:
            case KE: {
                // tenths of a degree: Celsius in Systolic, Fahrenheit in Diastolic
                int t = ProductRef.Scale ? ProductRef.Systolic : ProductRef.Diastolic;
                clips.add("temperature");
                clips.add(String.valueOf(t / 10));
                clips.add("point");
                clips.add(String.valueOf(t % 10));
                clips.add(ProductRef.Scale ? "celsius" : "fahrenheit");
                break;
            }
            default:
                clips.add("result");
                clips.add(String.valueOf(ProductRef.Systolic));
                break;
        }
    }
}
