package evvavik.kp;

/** Marker of the classes that drive the KP (blood-pressure) device; the callers use no member of it. */
public interface KP_Interface {
}
