package evvavik.ui.transfer;

public class KpDentistTransfer extends TransferPage {
}
