package evvavik.ui.transfer;

/**
 * Settings of a bath thermometer (KD NFC/CBT with the liquid sensor), first screen: the sensor
 * type (a tap steps it), the °C/°F scale, and the bath's own settings (INIT_SETTING_INSIDE).
 */
public class KdNfcModeTransfer extends KdTransfer {

	@Override
	protected ITEM[] items() {
		return new ITEM[]{ITEM.SENSOR, ITEM.UNIT, ITEM.BATH};
	}
}
