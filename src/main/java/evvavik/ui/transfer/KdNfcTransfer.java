package evvavik.ui.transfer;

public class KdNfcTransfer extends TransferPage {
}
