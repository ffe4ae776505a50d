/*
 * Supplies the text for each row of a numeric wheel. The row count is the inclusive range minValue
 * to maxValue. The rule that turns a row index into text depends on the global screen type, a
 * stored setting and an optional pickerType. The result is formatted with the optional format
 * string.
 */
package evvavik.com.wheel;

import android.content.Context;
import android.util.Log;

import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;

/**
 * Numeric Wheel adapter.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

	public static final int DEFAULT_MAX_VALUE = 9;
	
	private static final int DEFAULT_MIN_VALUE = 0;




	private int minValue;

	private int maxValue;

	private String format;

	private String pickerType;
	

	public NumericWheelAdapter(Context context) {
		this(context, DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
	}
	

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, null);
	}
	

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		super(context);
		
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	/**
	 * pickerType is only consulted when none of the screen-specific branches in getItemText match.
	 */
	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format, String pickerType){
		this(context, minValue, maxValue, format);
		this.pickerType = pickerType;
	}
	
	@Override
	public CharSequence getItemText(int index) {
		Log.d("CurryCount", "index: " + index);
		if (index >= 0 && index < getItemsCount()) {
			int value = 0;

			if ((SharedPrefsUtil.KPCID2 .equals("Jiamei") || SharedPrefsUtil.KPCID2 .equals("dentist"))
					&& (ProductRef.screen_type == SCREEN_TYPE.DENTIST.ordinal() || ProductRef.screen_type == SCREEN_TYPE.KIDENY.ordinal())){
				// the first two items count up from minValue, the rest are multiples of 5
				if (index == 0 || index == 1){
					// With minValue 0, indexes 0, 1, 2 and 3 give 0, 1, 5 and 10.
					value = minValue + index;
				} else {
					value  = ( index- 1 ) * 5 ;
				}
			}else if (ProductRef.screen_type == SCREEN_TYPE.TREND_LINE.ordinal()){

				// Trend rows come straight from the shared array and skip the format string.
				return SharedPrefsUtil.MATDATE_TREND[index];

			}else if (ProductRef.screen_type == SCREEN_TYPE.PHOTO_SETTING.ordinal()){
				return Integer.toString(index + 1);
			}else {
				if(this.pickerType == null) {
					value = minValue + index;
				}else{
					switch (this.pickerType){
						case "Disinfection":{
							// Index 0 gives 5 and index 2 gives 15.
							value = (index + 1) * 5;
							break;
						}
						// Any other pickerType counts up from maxValue, so maxValue 9 and index 2
						// give 11.
						default:value = maxValue + index;
					}
				}
			}

			// The format receives the int value, so "%02d" turns 5 into "05".
			return format != null ? String.format(format, value) : Integer.toString(value);
		}
		return null;
	}

	
	@Override
	public int getItemsCount() {
		// Inclusive count: 0 to 9 gives 10 rows.
		return maxValue - minValue + 1;
	}
}
