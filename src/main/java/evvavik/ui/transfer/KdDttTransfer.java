package evvavik.ui.transfer;

/** DTT thermometer settings: the KdTransfer rows. */
public class KdDttTransfer extends KdTransfer {
}
