package evvavik.ui.transfer;

public class KdDttTransfer extends TransferPage {
}
