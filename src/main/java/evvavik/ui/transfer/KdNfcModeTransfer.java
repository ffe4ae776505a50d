package evvavik.ui.transfer;

public class KdNfcModeTransfer extends TransferPage {
}
