package evvavik.ui.transfer;

public class KeTransfer extends TransferPage {
}
