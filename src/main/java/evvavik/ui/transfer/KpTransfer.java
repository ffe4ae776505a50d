package evvavik.ui.transfer;

public class KpTransfer extends TransferPage {
}
