package evvavik.ui.transfer;

/** DENTIST screen of the blood-pressure product: the same settings as the KIDENY screen. */
public class KpDentistTransfer extends KpKidenyTransfer {
}
