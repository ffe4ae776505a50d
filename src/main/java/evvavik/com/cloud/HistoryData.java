package evvavik.com.cloud;

/** One record to upload, as a fixed number of text values. */
public class HistoryData {
    private final String[] values;

    public HistoryData(int size) {
        values = new String[size];
    }

    public void setValue(int index, String value) {
        values[index] = value;
    }
}
