package evvavik.ou21010518;

/** Position of a record in a device's memory; callers only declare fields of this type. */
public class MemoryIndex {
}
