package evvavik.ui.transfer;

public class KgTransfer extends TransferPage {
}
