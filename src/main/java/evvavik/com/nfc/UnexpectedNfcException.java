package evvavik.com.nfc;

/** Thrown by tag reads when the tag answers in a way the reader cannot handle. */
public class UnexpectedNfcException extends Exception {
}
