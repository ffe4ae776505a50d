/*
 * Decodes one raw device record into a temperature reading, its date, and type, unit, data-format,
 * digital and without-date flags, which callers read through getters. Each constructor handles one
 * byte layout. Most of them expect at least 9 bytes: a header in byte 0, date and minute in bytes
 * 1 to 5, a flag byte in 6 and the temperature in 7 and 8. They differ in the required header, the
 * byte order and where the date comes from. Three constructors read the shared ProductRef.ndef.
 * When it equals "225", they replace the record date with the current time, set
 * ProductRef.select_type and force the reading valid.
 */
package evvavik.data.fromat;

import android.util.Log;

import java.util.Arrays;
import java.util.Date;

import evvavik.PID;
import evvavik.com.mainpage.ProductRef;
import evvavik.com.nfc.Helper;
import evvavik.ou21010518.EPromInfo;

public class KdFormat {
   public boolean isValided() {
      return isValided;
   }

   public void setValided(boolean isValided) {
      this.isValided = isValided;
   }

   private boolean isValided = false;
   /**
    * Defaults to true, so a constructor that never reads the flag byte reports a digital reading.
    */
   private boolean isDigtal = true;

   public boolean isDigtal() {
      return isDigtal;
   }

   public void setDigtal(boolean isDigtal) {
      this.isDigtal = isDigtal;
   }
   /**
    * Set from bit 7 of the minute byte; no constructor here changes how it builds the date based
    * on this flag.
    */
   private boolean withoutDate;

   public boolean isWithoutDate() {
      return withoutDate;
   }

   public void setWithoutDate(boolean withoutDate) {
      this.withoutDate = withoutDate;
   }

   private boolean isNegative;
   private long measuredAt;

   public void setMeasuredAt(long measuredAt) {
      this.measuredAt = measuredAt;
   }

   public void setNegative(boolean negative) {
      isNegative = negative;
   }
   public boolean isNegative(){
      return isNegative;
   }

   /**
    * Raw integer as decoded from the record; no scaling or unit conversion is applied, whatever
    * unitC holds.
    */
   private int temperature = 0;

   public int getTemperature() {
      return temperature;
   }

   public long getMeasuredAt(){
      return measuredAt;
   }

   public void setTemperature(int temperature) {
      if (unitC) {
         this.temperature = temperature;
      } else {
         this.temperature = temperature;
      }
   }

   private int type = 0;
   private String cid = "";
   private boolean unitC = false;
   private int dataFormat = 0;

   public boolean isUnitC() {
      return unitC;
   }

   public void setUnitC(boolean unitC) {
      this.unitC = unitC;
   }

   public int getType() {
      return type;
   }

   public void setType(int type) {
      this.type = type;
   }

   private Date date = new Date();

   public Date getDate() {
      return date;
   }

   public void setDate(Date date) {
      this.date = date;
   }

   public void setCid(String cid) {
      this.cid = cid;
   }

   public String getCID() {
      return cid;
   }

   public int getDataFormat() {
      return dataFormat;
   }

   public void setDataFormat(int dataFormat) {
      this.dataFormat = dataFormat;
   }

   /**
    * buf must hold at least 9 bytes; a shorter buffer throws ArrayIndexOutOfBoundsException while
    * reading the flag or temperature bytes.
    */
   public KdFormat(byte[] buf) {
      Log.d("Curry2481", "data: " + Helper.getHexStr(buf));
      int[] buf2 = new int[buf.length];
      for (int i = 0; i < buf.length; i++) {
         buf2[i] = buf[i] & 0xff;
         System.out.println(i + " " + buf2[i]);
      }
      Date date = new Date();
      date.setDate(1); // so the month set next does not roll over from today's day
      date.setYear(buf2[1] + 100);
      date.setMonth(buf2[2] - 1);
      date.setDate(buf2[3]);
      date.setHours(buf2[4]);
      date.setMinutes(buf2[5] & 0x7F);

      // Flag byte 6 holds the type in its low nibble and the data format (0 to 3) in bits 5-6. Bit
      // 4 clear means digital and bit 7 clear means Celsius. Example: 0x95 gives type 5, format 0,
      // not digital and not Celsius.
      setType(buf2[6] & 0xF);
      setUnitC((buf2[6] & 0x80) == 0x00);
      setDataFormat((buf2[6] & 0x60) >> 5);
      setDigtal((buf2[6] & 0x10) == 0x00);
      setWithoutDate((buf2[5] & 0x80) == 0x80);

      // && binds tighter than ||, so the record is invalid when bytes 7 and 8 are both 0x00 or
      // both 0xFF, or when the header byte is not 0x00.
      if ((buf2[7] == buf2[8]) && (buf2[8] == 0 || buf2[8] == 0xFF) || buf2[0] != 0x00) {
         setValided(false);
      } else {
         setValided(true);
      }
      System.out.println("ndef ");
      // When ndef is "225", the current time replaces the record date, the bytes are read
      // big-endian and the reading is forced valid, overriding the check above. Otherwise byte 8
      // is the high byte. Example: bytes 7-8 of 0x0E, 0x42 give 3650 in the first case and 16910
      // in the second.
      if (ProductRef.ndef.equals("225")) {
         ProductRef.select_type = PID.KD.ordinal();
         setDate(new Date(System.currentTimeMillis()));
         setTemperature(buf2[7] * 256 + buf2[8]);
         setValided(true);
      }else{
         setDate(date);
         setTemperature(buf2[8] * 256 + buf2[7]);
      }
   }

   /**
    * Reads a 15-bit temperature from two bytes, from bytes 1-2 when the buffer has 3 bytes and
    * from bytes 0-1 otherwise. Validity, date and flags are never set, so isValided stays false.
    * Example: 0x2D, 0x8E give type 1 and temperature 0x0E*256+0x2D = 3629.
    */
   public KdFormat(byte[] buf, int mode) {
      int[] buf2 = new int[buf.length];
      for (int i = 0; i < buf.length; i++) {
         buf2[i] = buf[i] & 0xff;
      }
      // the top bit of the high byte holds the type, the rest the temperature
      if (buf.length == 3) {
         setType(buf2[2] >> 7 & 1);
         setTemperature((buf2[2] & 0x7F) * 256 + buf2[1]);
      } else {
         setType(buf2[1] >> 7 & 1);
         setTemperature((buf2[1] & 0x7F) * 256 + buf2[0]);
      }
   }

   /**
    * Uses the same layout and validity check as the one-argument constructor. Here the date falls
    * back to the current time when the year byte is 0x00 or 0xFF, and epromInfo alone chooses the
    * byte order.
    */
   public KdFormat(byte[] buf, EPromInfo epromInfo) {
      Log.d("Curry2160", "KdFormat: " + Helper.getHexStr(buf));
      int[] buf2 = new int[buf.length];
      for (int i = 0; i < buf.length; i++) {
         buf2[i] = buf[i] & 0xff;
         System.out.println(i + " " + buf2[i]);
      }
      Date date = new Date();
      date.setDate(1); // so the month set next does not roll over from today's day
      date.setYear(buf2[1] + 100);
      date.setMonth(buf2[2] - 1);
      date.setDate(buf2[3]);
      date.setHours(buf2[4]);
      date.setMinutes(buf2[5] & 0x7F);

      setType(buf2[6] & 0xF);
      setUnitC((buf2[6] & 0x80) == 0x00);
      setDataFormat((buf2[6] & 0x60) >> 5);
      Log.d("Curry2160", "getDataFormat: " + getDataFormat());
      Log.d("Curry2160", "KdFormat: " + Helper.getHexStr(buf));
      setDigtal((buf2[6] & 0x10) == 0x00);
      setWithoutDate((buf2[5] & 0x80) == 0x80);

      if ((buf2[7] == buf2[8]) && (buf2[8] == 0 || buf2[8] == 0xFF) || buf2[0] != 0x00) {
         setValided(false);
      } else {
         setValided(true);
      }
      System.out.println("ndef ");
      if (buf2[1] == 0x00 || buf2[1] == 0xFF) {
         ProductRef.select_type = PID.KD.ordinal();
         setDate(new Date(System.currentTimeMillis()));
      } else {
         setDate(date);
      }
      Log.d("Curry2160", "isBigEndian: " + epromInfo.isBigEndian());
      if (epromInfo.isBigEndian()) {
         setTemperature(buf2[7] * 256 + buf2[8]);
      } else {
         setTemperature(buf2[8] * 256 + buf2[7]);
      }
   }

   /**
    * A null model throws.
    */
   public KdFormat(byte[] buf, String model)  //for KD-2105
   {
      // Any other model returns at once, leaving the object invalid and every other field at its
      // default.
      if (!model.equals("KD-2105")) {
         setValided(false);
         return;
      }

      if (buf == null) {
         setValided(false);
         return;
      }
      int[] buf2 = new int[buf.length];
      for (int i = 0; i < buf.length; i++) {
         buf2[i] = buf[i] & 0xff;

      }
      System.out.println("******* " + Arrays.toString(buf2));
      Date date = new Date();
      // A year byte of 0xFF leaves the date at the current time, seconds included; otherwise
      // seconds are zeroed.
      if (buf2[1] != 0xFF) {
         date.setDate(1); // so the month set next does not roll over from today's day
         date.setYear(buf2[1] + 100);
         date.setMonth(buf2[2] - 1);
         date.setDate(buf2[3]);
         date.setHours(buf2[4]);
         date.setMinutes(buf2[5] & 0x7F);
         date.setSeconds(0);
      }
      setType(buf2[6] & 0xF);
      setUnitC((buf2[6] & 0x80) == 0x00);
      setDataFormat((buf2[6] & 0x60) >> 5);
      setDigtal((buf2[6] & 0x10) == 0x00);
      setWithoutDate((buf2[5] & 0x80) == 0x80);
      setDate(date);
      // Bit 7 of byte 7 is a sign flag, and the stored temperature is the magnitude only. Example:
      // 0x8E, 0x2D give negative true and 14*256+45 = 3629.
      setNegative((buf2[7] & 0x80) == 0x80);

      // The header must be 0x02, as in the isBigEndian constructor, while the other dated layouts
      // expect 0x00. The sign bit still takes part in the equality test.
      if ((buf2[7] == buf2[8]) && (buf2[8] == 0 || buf2[8] == 0xFF) || buf2[0] != 0x02) {
         setValided(false);
      } else {
         setValided(true);
      }
      setTemperature((buf2[7] & 0x7F) * 256 + buf2[8]);
   }

   /**
    * buf is the record; only byte 2 of buf2 is read, and its bit 7 sets the unit in place of bit 7
    * of the record's flag byte.
    */
   public KdFormat(byte[] buf, byte[] buf2, int flag)
   {
      int[] buf3 = new int[buf.length];
      for (int i = 0; i < buf.length; i++) {
         buf3[i] = buf[i] & 0xff;
         System.out.println("KdFormat2202: buf[" + i + "] = " + buf3[i]);
      }
      int[] buf2h = new int[buf2.length];
      for (int i = 0; i < buf2.length; i++) {
         buf2h[i] = buf2[i] & 0xff;
         System.out.println("KdFormat: buflh[" + i + "] = " + buf2h[i]);
      }
      if (buf2h[2] == 225) {
         buf2h[2] = 146;  // 225 is read as 146
      }
      setUnitC((buf2h[2] & 0x80) == 0x00);
      setDataFormat((buf3[6] & 0x60) >> 5);
      setDigtal((buf3[6] & 0x10) == 0x00);

      Date date = new Date();
      date.setDate(1); // so the month set next does not roll over from today's day
      date.setYear(buf3[1] + 100);
      date.setMonth(buf3[2] - 1);
      date.setDate(buf3[3]);
      date.setHours(buf3[4]);
      date.setMinutes(buf3[5] & 0x7F);
      setType(buf3[6] & 0xF);
      setWithoutDate((buf3[5] & 0x80) == 0x80);

      if ((buf3[8] == buf3[7]) && (buf3[7] == 0 || buf3[7] == 0xFF) || buf3[0] != 0x00) {
         setValided(false);
      } else {
         setValided(true);
      }

      System.out.println("ndef ");
      // The byte order is the reverse of the one-argument constructor: with ndef "225" byte 8 is
      // the high byte, otherwise byte 7 is.
      if (ProductRef.ndef.equals("225")) {
         ProductRef.select_type = PID.KD.ordinal();
         setDate(new Date(System.currentTimeMillis()));
         setTemperature(buf3[8] * 256 + buf3[7]);
         setValided(true);
      }else{
         setDate(date);
         setTemperature(buf3[7] * 256 + buf3[8]);
      }
   }

   /**
    * Same as the three-argument variant except that no byte of buf2 is remapped; buf2 needs at
    * least 3 bytes and buf at least 9.
    */
   public KdFormat(byte[] buf, byte[] buf2)
   {
      int len = buf.length;
      int[] buf3 = new int[len];
      for (int i = 0; i < buf.length; i++) {
         buf3[i] = buf[i] & 0xff;
         System.out.println("KdFormat: buf[" + i + "] = " + buf3[i]);
      }
      int len2 = buf2.length;
      int[] buf2h = new int[len2];
      for (int i = 0; i < buf2.length; i++) {
         buf2h[i] = buf2[i] & 0xff;
         System.out.println("KdFormat: buflh[" + i + "] = " + buf2h[i]);
      }
      System.out.println("KdFormat: buf.length = " + len + ", buflh.length = " + len2);

      setUnitC((buf2h[2] & 0x80) == 0x00);
      setDataFormat((buf3[6] & 0x60) >> 5);
      setDigtal((buf3[6] & 0x10) == 0x00);

      Date date = new Date();
      date.setDate(1); // so the month set next does not roll over from today's day
      date.setYear(buf3[1] + 100);
      date.setMonth(buf3[2] - 1);
      date.setDate(buf3[3]);
      date.setHours(buf3[4]);
      date.setMinutes(buf3[5] & 0x7F);

      System.out.println("KdFormat: date = " + date);

      setType(buf3[6] & 0xF);
      setWithoutDate((buf3[5] & 0x80) == 0x80);

      if ((buf3[7] == buf3[8]) && (buf3[8] == 0 || buf3[8] == 0xFF) || buf3[0] != 0x00) {
         setValided(false);
      } else {
         setValided(true);
      }

      System.out.println("KdFormat: ndef ");
      // Here ndef "225" reads big-endian and the dated path reads little-endian, matching the
      // one-argument constructor.
      if (ProductRef.ndef.equals("225")) {
         ProductRef.select_type = PID.KD.ordinal();
         setDate(new Date(System.currentTimeMillis()));
         setTemperature(buf3[7] * 256 + buf3[8]);
         setValided(true);
      }else{
         System.out.println("KdFormat: ndef is not equal to 225");
         setDate(date);
         setTemperature(buf3[8] * 256 + buf3[7]);
      }
   }

   /**
    * Like the KD-2105 layout without the sign bit: the header must be 0x02, and a year byte of
    * 0xFF keeps the current time as the date.
    */
   public KdFormat(byte[] buf, boolean isBigEndian)
   {
      if (buf == null) {
         setValided(false);
         return;
      }
      int[] buf3 = new int[buf.length];
      for (int i = 0; i < buf.length; i++) {
         buf3[i] = buf[i] & 0xff;
      }
      System.out.println("*******1 " + Arrays.toString(buf3));
      Date date = new Date();
      if (buf3[1] != 0xFF) {
         date.setDate(1); // so the month set next does not roll over from today's day
         date.setYear(buf3[1] + 100);
         date.setMonth(buf3[2] - 1);
         date.setDate(buf3[3]);
         date.setHours(buf3[4]);
         date.setMinutes(buf3[5] & 0x7F);
         date.setSeconds(0);
      }
      setType(buf3[6] & 0xF);
      setUnitC((buf3[6] & 0x80) == 0x00);
      setDataFormat((buf3[6] & 0x60) >> 5);
      setDigtal((buf3[6] & 0x10) == 0x00);
      setWithoutDate((buf3[5] & 0x80) == 0x80);
      setDate(date);

      if ((buf3[7] == buf3[8]) && (buf3[8] == 0 || buf3[8] == 0xFF) || buf3[0] != 0x02) {
         setValided(false);
      } else {
         setValided(true);
      }

      // Byte 8 is the high byte: bytes 7-8 of 0x42, 0x0E give 0x0E*256+0x42 = 3650.
      setTemperature(buf3[8] * 256 + buf3[7]);
   }
}
