package evvavik.com.nfc;

/** Outcome of a memory read from a tag: an NFCV ordinal and whether to speak the result. */
public class ReadDataResult {
    private int result;
    private boolean speak;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public boolean isSpeak() {
        return speak;
    }

    public void setSpeak(boolean speak) {
        this.speak = speak;
    }
}
