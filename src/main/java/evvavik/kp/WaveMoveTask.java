package evvavik.kp;

import evvavik.com.mainpage.ProductRef;

/**
 * Moves the KP pressure wave on screen while waveLoop is set: every STEP_MS the wave shifts one
 * place and takes the current cuff pressure at its end.
 */
public class WaveMoveTask implements Runnable {
    public static boolean waveLoop;
    /** The cuff pressures shown, oldest first. */
    public static final int[] wave = new int[100];
    static final int STEP_MS = 40;

    public void run() {
        while (waveLoop) {
            synchronized (wave) {
                System.arraycopy(wave, 1, wave, 0, wave.length - 1);
                wave[wave.length - 1] = ProductRef.value_pressure;
            }
            try {
                Thread.sleep(STEP_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
