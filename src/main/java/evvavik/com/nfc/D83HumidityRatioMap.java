package evvavik.com.nfc;

/** One row of an RFC humidity table: relative humidity (%) and its Vr/Hw ratio. */
public class D83HumidityRatioMap {
    public final int HumidityKdformatRFC;
    public final double ratioKdformatRFC;

    public D83HumidityRatioMap(int humidity, double ratio) {
        HumidityKdformatRFC = humidity;
        ratioKdformatRFC = ratio;
    }
}
