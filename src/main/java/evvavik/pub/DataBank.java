package evvavik.pub;

/**
 * One resultdata row as the list pages show it. The constructors copy their arrays, since the pages
 * reuse one array for every row.
 */
public class DataBank {

    public enum TYPE {
        DEFAULT
    }

    private final String date;
    private final String time;
    private final int id, systonic, diastonic, heartrate, ipd;
    /** Photo file name of a saliva row, or the ROC id of a hospital patient row. */
    private String uid;
    private String cid;
    private int index, count;
    /** Scale rows: tenths, packed 16 bits each (systonic: weight, bmi, fat; diastonic: visfat, bone, water; ipd: muscle, bmr). */
    private long[] body = new long[8];

    /** values: id, systonic, diastonic, heartrate, ipd (further entries are not kept). */
    public DataBank(String[] dateTime, int[] values, TYPE type) {
        date = dateTime[0];
        time = dateTime[1];
        id = values[0];
        systonic = values[1];
        diastonic = values[2];
        heartrate = values[3];
        ipd = values[4];
    }

    public DataBank(String[] dateTime, int[] values, String uid) {
        this(dateTime, values, TYPE.DEFAULT);
        this.uid = uid;
    }

    /** Scale row; values: id, year, month, day, hour, minute, second, systonic, diastonic, ipd. */
    public DataBank(String[] dateTime, double[] values, boolean scale) {
        this(dateTime, new int[]{(int) values[0], 0, 0, 0, 0}, TYPE.DEFAULT);
        for (int i = 0; i < 8; i++) {
            body[i] = ((long) values[7 + i / 3] >> (16 * (i % 3))) & 0xFFFF;
        }
    }

    public String getDate() { return date; }
    public String getTime() { return time; }
    public int getId() { return id; }
    public int getSystonic() { return systonic; }
    public int getDiastonic() { return diastonic; }
    public int getHeartrate() { return heartrate; }
    public int getIpd() { return ipd; }
    public String getUid() { return uid; }
    public String getUserName() { return uid; }
    public String getCid() { return cid; }
    public void setCid(String cid) { this.cid = cid; }
    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }

    public double getWeight() { return body[0]; }
    public double getBmi() { return body[1]; }
    public double getFat() { return body[2]; }
    public double getVisfat() { return body[3]; }
    public double getBone() { return body[4]; }
    public double getWater() { return body[5]; }
    public double getMuscle() { return body[6]; }
    public double getBmr() { return body[7]; }
}
