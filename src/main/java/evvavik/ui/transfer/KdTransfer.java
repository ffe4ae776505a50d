package evvavik.ui.transfer;

public class KdTransfer extends TransferPage {
}
