package evvavik.ui.transfer;

public class KpKidenyTransfer extends TransferPage {
}
