/*
 * Fills a static 24-byte buffer with device initialisation settings, each setter writing fixed
 * offsets. Bytes 0–5 hold the date, 6 a flag, 7 the user, 8–15 alarm and temperature pairs, 16–19
 * the command block, 22 a device code and 23 option bits. Several setters write the same bytes
 * (8–16 and 23), so the last call wins and call order matters. setData swaps in a caller's array
 * and getData hands out the same array the setters write to.
 */
package evvavik.data.fromat;

import java.util.Date;
import java.util.Locale;

import evvavik.PID;
import evvavik.com.mainpage.ProductRef;

/**
 * Byte array format for device initialisation data
 *
 */

public class InitFormat {

	/**
	 * Shared by all callers and never reset here, so bits from an earlier setup remain until
	 * overwritten.
	 */
	private static byte[] data=new byte[24];
	
	public static void setData(byte[] data){
		InitFormat.data = data;
	}
	
	public static byte[] getData(){
		return data;
	}
	
	//Use 6 byte
	public static void setDate(Date date){
		// getYear counts from 1900, so subtracting 100 gives years since 2000 (124 becomes 24).
		// getMonth is zero-based, hence the +1.
		data[0] = (byte)(date.getYear()-100);
		data[1] = (byte)(date.getMonth()+1);
		data[2] = (byte)(date.getDate());
		data[3] = (byte)(date.getHours());
		data[4] = (byte)(date.getMinutes());
		data[5] = (byte)(date.getSeconds());
	}
	
	public static void setStatus(int status){
		System.out.println("init status ?? "+status);
		
		// Status bit 7 becomes 0 or 1 in byte 6. Bits 3 to 0 set bit 7 of bytes 8, 10, 12 and 14,
		// so call this after the setters that fill those bytes.
		data[6] = (byte)((status&0x80)==0x80?1:0);
		data[8] = (byte)((status&0x08)==0x08?data[8]|0x80:data[8]);
		data[10] = (byte)((status&0x04)==0x04?data[10]|0x80:data[10]);
		data[12] = (byte)((status&0x02)==0x02?data[12]|0x80:data[12]);
		data[14] = (byte)((status&0x01)==0x01?data[14]|0x80:data[14]);
		System.out.println("data[6]  ?? "+data[6]);
	}
	
	public static void setStatus(){
		// Overwrites all of byte 23 with 0x0A, wiping any unit, rotate or left bits set before it.
		data[23] = (byte)0x0A;
	}
	
	//Use 2 bytes
	public static void setAlarm_1(int high,int low){
		data[8] = (byte)high;
		data[9] = (byte)low;
	}
	
	//use 2 byte
	public static void setFeverAlarm(int v){
		// Big-endian split: 3700 gives bytes 14 and 116.
		data[8] = (byte)(v/256);
		data[9] = (byte)(v%256);
	}
	
	
	//Use 2 bytes
	public static void setAlarm_2(int high,int low){
		data[10] = (byte)high;
		data[11] = (byte)low;
	}
	
	public static void setAlarm(int alarm, int low,boolean tc){
		// When tc is true, the alarm value gets bit 7 set in byte 10.
		data[10] = (byte)(tc?(alarm|0x80):alarm);
		data[11] = (byte)low;
	}
	
	//Use 2 bytes
	public static void setAlarm_3(int value,int status){
		data[12] = (byte)value;
		data[13] = (byte)status;
	}
	
	//Use 2 bytes
	public static void setAlarm_4(int value,int status){
		data[14] = (byte)value;
		data[15] = (byte)status;
	}
	
	//Use 1 byte
	public static void setCurent_user(int user){
		data[7] = (byte) user;
	}
	
	public static void setTempUnit(Boolean b){
		// Clears bit 0 when b is true and sets it when false. A null argument throws
		// NullPointerException on unboxing.
		data[23] = (byte)(b!=true?(data[23]|0x01):(data[23]&0xFE));
		System.out.println(b+"setTempUnit "+data[23]);
	}

	public static void setUnit(boolean flag){
		data[23] = (byte)(flag!=true?(data[23]|0x01):(data[23]&0xFE));
		System.out.println(flag+"setTempUnit "+data[23]);
	}


	public static void setRotate(boolean flag){
		data[23] = (byte)(flag==true?(data[23]|0x04):(data[23]&0xFB));
	}
	
	public static void setLeft(boolean flag){
		data[23] = (byte)(flag==true?(data[23]|0x02):(data[23]&0xFD));
		// Bit 7 of byte 23 is set on every call, whatever the flag.
		data[23] |= (1<<7);
		System.out.println(flag+"setLeft "+data[23]);
	}

	public static void setDevice(PID pid){
		switch (pid){
			case KP:
				data[22]=0X10;
				break;
			case KD:
				data[22]=0X30;
				break;
			default:
				data[22]=0x00;
				break;

		}
	}

	public static void setCmd(byte cmd){
		data[16] = cmd;

		if(cmd== (byte)0x99){
			// Command 0x99 replaces all of byte 23 with 0 or 1 from ProductRef.Scale, discarding
			// earlier option bits.
			data[23] = (byte)((ProductRef.Scale)?0x00:0x01);
		}
	}

	public static byte[] getCmdBlock(){
		byte[] block = new byte[4];
		// The command block is bytes 16 to 19 of the buffer.
		System.arraycopy(data, 16, block, 0, 4);
		return block;
	}



	public static void setOriginalTemperatureAlarm(byte[] t){
		// Skips t[0] and copies the rest from offset 8, so a 9-byte array fills bytes 8 to 15.
		System.arraycopy(t,1,data,8,t.length-1);
	}
	public static void setLowTemperatureAlarm(float lowtemp){
		// Rounds to one decimal through text, then scales to hundredths: 37.26 becomes "37.3",
		// then 3730, stored as 0x0E and 0x92.
		int lowtemperature = Math.round(Float.parseFloat(String.format(Locale.US, "%.1f", lowtemp)) * 100);
		data[8] = (byte) (lowtemperature >> 8);
		data[9] = (byte) (lowtemperature & 0xFF);
	}

	public static void setHighTemperatureAlarm(float hightemp){
		int hightemperature = Math.round(Float.parseFloat(String.format(Locale.US, "%.1f", hightemp)) * 100);
		data[10] = (byte) (hightemperature >> 8);
		data[11] = (byte) (hightemperature & 0xFF);

	}

	public static void enableBlueBacklight(boolean enable){
		if (enable){
			// Bits 0 to 3 of byte 12 are the blue, red and green backlights and the alarm, set via
			// powers of two.
			data[12] = (byte)(data[12] |(int)(Math.pow(2, 0)));
		}else{
			data[12] &= ~(1<<0);
		}
	}

	public static void enableRedBacklight(boolean enable){
		if (enable){
			data[12] = (byte)(data[12] |(int)(Math.pow(2, 1)));
		}else{
			data[12]&=~(1<<1);
		}
	}

	public static void enableGreenBacklight(boolean enable){
		if (enable){
			data[12] = (byte)(data[12] | (int)(Math.pow(2, 2)));
		}else{
			data[12]&=~(1<<2);
		}
	}

	public static void enableAlarm(boolean enable){
		if (enable){
			data[12] = (byte)(data[12] | (int)(Math.pow(2, 3)));
		}else{
			data[12]&=~(1<<3);
		}
	}
	public static void setKdPID(int pid){
		if (pid == 3){
			// pid 3 replaces all of byte 12 with 0x17, overriding the backlight and alarm bits.
			// Other values clear only bit 4.
			data[12] = 0x17;
		}else{
			data[12]&=~(1<<4);
		}
	}
	
	public static void setTurnOff(int powerbyte, final int screentype){

		// Byte 16 is also the command byte from setCmd, so whichever of the two runs later decides
		// its value.
		data[13] = 5;
		if (screentype == 3){
			data[14] = 2;
			data[15] = 10;
			data[16] = 20;
		}else{
			data[14] = (byte)powerbyte;
			data[15] = 3;
			data[16] = 7;
		}
	}

	public static void setTurnOffTemp(float turnofftemp){
		// Same one-decimal rounding and big-endian split as the alarm setters, stored in bytes 17
		// and 18.
		int turnoffemperature = Math.round(Float.parseFloat(String.format(Locale.US, "%.1f", turnofftemp)) * 100);
		data[17] = (byte) (turnoffemperature >> 8);
		data[18] = (byte) (turnoffemperature & 0xFF);
	}
}
