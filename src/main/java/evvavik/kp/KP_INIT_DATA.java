package evvavik.kp;

/** Marker of the KP set-up screens' base; the callers use no member of it. */
public interface KP_INIT_DATA {
}
