package evvavik.com.nfc;

/** One row of an RFC thermistor table: temperature (°C) and its Lw/Hw ratio. */
public class D83TemperatureRatioMap {
    public final int temperatureKdformatRFC;
    public final double ratioKdformatRFC;

    public D83TemperatureRatioMap(int temperature, double ratio) {
        temperatureKdformatRFC = temperature;
        ratioKdformatRFC = ratio;
    }
}
