package evvavik.data.fromat;

import evvavik.com.mainpage.ProductRef;

/**
 * KD-2220 live reading, I2C 0x50 (12 bytes): [reply 0x02] then the current temperature,
 * big-endian in 0.01 °C (as Kd1290Format). A good reading goes to the display values.
 */
public class Kd2220Format {

    public Kd2220Format(byte[] buf) {
        if (buf == null || buf.length < 3 || buf[0] != 2) return;
        int hi = buf[1] & 0xFF;
        int lo = buf[2] & 0xFF;
        if (hi == lo && (hi == 0 || hi == 0xFF)) return;
        int c = hi << 8 | lo;
        // display values are in 0.1 degree
        ProductRef.Systolic = c / 10;
        ProductRef.Diastolic = (Math.round(c * 9 / 5f) + 3200) / 10;
        ProductRef.refashScreen = true;
    }
}
