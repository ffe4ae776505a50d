package jackdevice;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import evvavik.pub.AudioFrame;

/**
 * Stand-in for a KP, KI, KG or KD (DTT) device on the headset jack, for runs without the
 * hardware. It is plugged in with the headset broadcast; under Robolectric the test hands the
 * AudioTrack data the phone plays to hear() and lets the AudioRecord read its answer with
 * read(). It speaks AudioFrame: it answers READMEMORY, ReadspecificMemory and SYNCHRONIZEDTIME,
 * sends "ready" about once a second while idle (with "clock not set" for a DTT whose clock was
 * never set), and keeps its readings as stored records, stamped with its own clock.
 */
public class JackDevice {
    public enum Kind { KP, KI, KG, KD, DTT }

    private final Kind kind;
    /** Stored records: yy mm dd hh mi flag v0 v1 (KP: yy mm dd hh mi sys dia pulse). */
    private final List<int[]> records = new ArrayList<int[]>();
    private final LinkedList<short[]> out = new LinkedList<short[]>();
    private final AudioFrame.Decoder ear = new AudioFrame.Decoder();
    /** Device time minus phone time, in ms; a DTT starts on 1 January 2000 with no clock set. */
    private long clockOffset;
    private boolean clockSet;
    private int lostSlot;
    private long lastSent;
    private int timeCommands;

    public JackDevice(Kind kind) {
        this.kind = kind;
        clockSet = kind != Kind.DTT;
        if (!clockSet) {
            Calendar c = Calendar.getInstance();
            c.set(2000, Calendar.JANUARY, 1, 0, 0, 0);
            clockOffset = c.getTimeInMillis() - System.currentTimeMillis();
        }
    }

    public void plug(Context context) {
        context.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1)
                .putExtra("microphone", 1));
    }

    public void unplug(Context context) {
        context.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
    }

    /** A stored record, made now by the device's clock. */
    public synchronized void store(int... values) {
        records.add(record(values));
    }

    /** A slot (from 1) whose frame is damaged in every READMEMORY answer. */
    public synchronized void loseSlot(int slot) {
        lostSlot = slot;
    }

    /** The cuff pressures of a blood-pressure measurement under way. */
    public synchronized void press(int... pressures) {
        for (int p : pressures)
            send(AudioFrame.PRESSURE, p >> 8, p & 0xFF);
    }

    /**
     * A measurement: KP systolic, diastolic, pulse; KI/KD a temperature in 0.01 °C; KG glucose
     * in mg/dL and the meal mark. The reading is sent and stored.
     */
    public synchronized void measure(int... values) {
        int[] r = record(values);
        records.add(r);
        int[] f = new int[9];
        System.arraycopy(r, 0, f, 1, 8);
        send(f);
    }

    /** How many SYNCHRONIZEDTIME commands it was given. */
    public synchronized int timeCommands() {
        return timeCommands;
    }

    /** The date of the device's clock now, as yy mm dd hh mi. */
    public synchronized int[] clock() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis() + clockOffset);
        return new int[]{c.get(Calendar.YEAR) - 2000, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)};
    }

    /** PCM bytes the phone played to the jack. */
    public synchronized void hear(byte[] pcm) {
        short[] s = AudioFrame.samples(pcm, pcm.length);
        ear.feed(s, s.length);
        for (int[] cmd : ear.frames)
            if (cmd != null)
                answer(cmd);
        ear.frames.clear();
    }

    /** Fills buf with what the device puts on the jack: its frames, else silence. */
    public int read(short[] buf, int off, int n) {
        short[] next;
        synchronized (this) {
            if (out.isEmpty() && System.currentTimeMillis() - lastSent >= 1000) {
                send(AudioFrame.READY);
                if (!clockSet)
                    send(AudioFrame.NO_CLOCK);
            }
            next = out.poll();
        }
        if (next == null) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            next = new short[0];
        }
        int len = Math.min(n, next.length);
        System.arraycopy(next, 0, buf, off, len);
        if (len < next.length) {
            short[] rest = new short[next.length - len];
            System.arraycopy(next, len, rest, 0, rest.length);
            synchronized (this) {
                out.addFirst(rest);
            }
        }
        for (int i = off + len; i < off + n; i++)
            buf[i] = 0;
        return n;
    }

    private void answer(int[] cmd) {
        switch (cmd[0]) {
            case AudioFrame.READ_ALL:
                send(AudioFrame.COUNT, records.size());
                for (int slot = 1; slot <= records.size(); slot++) {
                    short[] s = AudioFrame.encode(stored(slot));
                    if (slot == lostSlot)
                        s[s.length - AudioFrame.GAP - AudioFrame.BIT / 2] *= -1;
                    out.add(s);
                }
                break;
            case AudioFrame.READ_SLOT:
                if (cmd[1] >= 1 && cmd[1] <= records.size())
                    send(stored(cmd[1]));
                break;
            case AudioFrame.TIME: {
                timeCommands++;
                Calendar c = Calendar.getInstance();
                c.set(2000 + cmd[1], cmd[2] - 1, cmd[3], cmd[4], cmd[5], cmd[6]);
                clockOffset = c.getTimeInMillis() - System.currentTimeMillis();
                clockSet = true;
                send(AudioFrame.TIME, AudioFrame.TIME, 0, 0);
                break;
            }
            default:
                return;
        }
        send(AudioFrame.READY);
    }

    private int[] stored(int slot) {
        int[] f = new int[10];
        f[0] = AudioFrame.RECORD;
        System.arraycopy(records.get(slot - 1), 0, f, 1, 8);
        f[9] = slot;
        return f;
    }

    private int[] record(int... v) {
        int[] r = new int[8];
        System.arraycopy(clock(), 0, r, 0, 5);
        switch (kind) {
            case KP:
                r[5] = v[0] & 0xFF;
                r[6] = v[1];
                r[7] = v[2];
                break;
            case KG:
                r[5] = v.length > 1 ? v[1] : 0;
                r[6] = v[0] & 0xFF;
                r[7] = v[0] >> 8;
                break;
            default:
                r[6] = v[0] & 0xFF;
                r[7] = v[0] >> 8;
                break;
        }
        return r;
    }

    private void send(int... frame) {
        out.add(AudioFrame.encode(frame));
        lastSent = System.currentTimeMillis();
    }
}
