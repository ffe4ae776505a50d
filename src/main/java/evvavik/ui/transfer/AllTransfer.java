package evvavik.ui.transfer;

public class AllTransfer extends TransferPage {
}
