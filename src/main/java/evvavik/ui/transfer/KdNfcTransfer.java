package evvavik.ui.transfer;

/**
 * The bath thermometer's own settings (INIT_SETTING_INSIDE): the rows KdCbtTransfer shows for the
 * liquid sensor (making and serving temperatures, next serving, disinfection).
 */
public class KdNfcTransfer extends KdCbtTransfer {
}
