package evvavik.ui.transfer;

public class KiTransfer extends TransferPage {
}
