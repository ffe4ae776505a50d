// Stand-in for the USB "OU reader" device: it answers the serial frames of evvavik.com.usb.UsbReader
// ([0x02][command][length][payload]) from a TagMemory in its field, in 64-byte USB packets.
package standin.usb;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import standin.nfc.TagMemory;

public class OUReaderDevice {
    /** Where the device's packets go (the host's bulk IN endpoint). */
    public interface Sink {
        void write(byte[] packet);
    }

    private static final int PACKET = 64;
    private final InputStream fromHost;
    private final Sink toHost;
    private TagMemory tag;
    private boolean active;
    private boolean armed;

    public OUReaderDevice(InputStream fromHost, Sink toHost) {
        this.fromHost = fromHost;
        this.toHost = toHost;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        }, "OUReaderDevice");
        t.setDaemon(true);
        t.start();
    }

    /** A tag comes into the reader's field; an active reader reports it. */
    public synchronized void place(TagMemory tag) {
        this.tag = tag;
        report();
    }

    private void report() {
        if (active && armed && tag != null) {
            armed = false;
            send('N', new byte[]{0});
        }
    }

    private void send(int command, byte[] payload) {
        byte[] frame = new byte[3 + payload.length];
        frame[0] = 0x02;
        frame[1] = (byte) command;
        frame[2] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 3, payload.length);
        for (int at = 0; at < frame.length; at += PACKET) {
            toHost.write(Arrays.copyOf(Arrays.copyOfRange(frame, at, Math.min(frame.length, at + PACKET)), PACKET));
        }
    }

    private int next() throws IOException {
        while (true) {
            // polled, as a device polls its endpoint: a blocking pipe read would wait for the host
            // thread that wrote last, which may have ended
            if (fromHost.available() > 0) return fromHost.read();
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
    }

    private void serve() {
        try {
            while (true) {
                if (next() != 0x02) continue;
                int command = next();
                byte[] payload = new byte[next()];
                for (int i = 0; i < payload.length; i++) {
                    payload[i] = (byte) next();
                }
                answer(command, payload);
            }
        } catch (IOException e) {
        }
    }

    private synchronized void answer(int command, byte[] payload) {
        switch (command) {
            case 'A':
                active = true;
                armed = true;
                send('A', new byte[]{0});
                report();
                break;
            case 'T':
                byte[] reply;
                try {
                    reply = tag == null ? new byte[0] : tag.transceive(payload);
                } catch (IOException e) {
                    reply = new byte[0];
                }
                send('T', reply);
                break;
            case 'R':
                armed = true;
                break;
        }
    }
}
