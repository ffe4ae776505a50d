package evvavik.ui.transfer;

/**
 * KIDENY screen of the blood-pressure product: when the device restarts a measurement after an
 * error (ProductRef.KIDNEY_RESTART, 0 = never), and the pressure unit.
 */
public class KpKidenyTransfer extends KpTransfer {

	public KpKidenyTransfer() {
		items = new INIT_ITEM[]{INIT_ITEM.RESTART, INIT_ITEM.UNIT};
	}
}
