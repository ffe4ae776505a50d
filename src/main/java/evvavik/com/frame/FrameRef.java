package evvavik.com.frame;

/**
 * Frame layout reference points, [orientation 0 portrait 480x800 / 1 landscape 800x480][point][x, y]:
 * 0 title bar origin, 1 title bar width and height, 2 list origin, 3 list end (bottom-right).
 */
public class FrameRef {
    public static final int[][][] BackGroundWH = {
            {{0, 0}, {480, 56}, {0, 140}, {480, 600}},
            {{0, 0}, {800, 56}, {0, 140}, {560, 480}}
    };
}
