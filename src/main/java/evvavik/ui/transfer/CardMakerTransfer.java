package evvavik.ui.transfer;

public class CardMakerTransfer extends TransferPage {
}
