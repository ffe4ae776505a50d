package evvavik.kp;

/** Moves the KP pressure wave on screen while waveLoop is set; the animation comes with the audio-jack issue. */
public class WaveMoveTask {
    public static boolean waveLoop;
}
