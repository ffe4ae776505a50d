/*
 * Keeps one USB serial reader in static fields that are shared across calls. initial() registers
 * the permission receiver, stores the USB and vibrator services and looks for a supported device.
 * requestPermission() asks the system for access. connect() opens the device, wraps it as a serial
 * device and passes it to the reader's activation step. close() releases both handles and clears
 * the flags. Because mUsbManager and context are only set by initial(), it must run before
 * requestPermission() or connect().
 */
package evvavik.com.usb;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.felhr.usbserial.UsbSerialDevice;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.nfc.Helper;

public class UsbRef {

    public static final String TAG = UsbRef.class.getSimpleName();
    public static final String ACTION_USB_PERMISSION = "evvavik.com.usb.USB_PERMISSION";
    protected static UsbDevice mUsbDevice;
    protected static UsbManager mUsbManager;
    protected static Vibrator mVibrator;
    protected static UsbDeviceConnection mUsbConnection;
    private static Context context;
    public static final int REQUEST_USB_PERMISSION = 133;
    public static String debugMsg;
    /**
     * Becomes true only when connect() ends with a successful reader activation. While it is true,
     * initial() returns at once and requestPermission() does nothing.
     */
    public static boolean isConnecting;
    public static boolean isUsbDeviceAttached;
    /**
     * Set by requestPermission() and cleared only by close(), so the permission dialog is
     * requested once per close() cycle.
     */
    private static boolean isPermissionRequestDialogShowing;

    enum DEVICE_TYPE {
        OUREADER,
    }

    public static void initial(Context ctx){
        if(isConnecting){ return; }

        // Registers the receiver when no context is stored yet or the application context has
        // changed, so repeated calls from the same application do not register it twice.
        if (context == null || context.getApplicationContext() != ctx.getApplicationContext()) {
            // the answers of the permission dialog go to the reader, once for the application
            ContextCompat.registerReceiver(ctx.getApplicationContext(), UsbReader.permissionReceiver,
                    new IntentFilter(ACTION_USB_PERMISSION), ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        mUsbManager = (UsbManager)ctx.getSystemService(Context.USB_SERVICE);
        mVibrator = (Vibrator)ctx.getSystemService(Context.VIBRATOR_SERVICE);
        context = ctx;

        // If several supported devices are attached, the last one in map order becomes mUsbDevice.
        // The attached flag is never reset to false here.
        for (UsbDevice usbDevice : mUsbManager.getDeviceList().values()) {
            if (UsbBasic.isSupportedDevice(usbDevice) != null) {
                mUsbDevice = usbDevice;
                isUsbDeviceAttached = true;
            }
        }
    }

    public static void requestPermission() {
        if (isUsbDeviceAttached && !isConnecting && !isPermissionRequestDialogShowing) {

            // setPackage limits the broadcast to this application, which matches the receiver
            // registered as not exported. FLAG_MUTABLE lets the system add the device and grant
            // result extras to the intent.
            PendingIntent mPermissionIntent =
                    PendingIntent.getBroadcast(context, REQUEST_USB_PERMISSION, new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

            // Permission is requested for every attached device, not only supported ones
            for(UsbDevice usbDevice: mUsbManager.getDeviceList().values()){
                // After the loop, mUsbDevice is the last listed device, which may be an
                // unsupported one. In that case connect() with no arguments returns false.
                mUsbDevice = usbDevice;
                mUsbManager.requestPermission(mUsbDevice, mPermissionIntent);
                isPermissionRequestDialogShowing = true;
            }
        }
    }

    /**
     * Connects to the device last stored by initial() or requestPermission().
     */
    public static boolean connect(){
        if( UsbBasic.isSupportedDevice(mUsbDevice) != null){
            return connect(mUsbDevice);
        }
        return false;
    }

    public static boolean connect(UsbDevice usbDevice) {

        boolean ret = false;
        DEVICE_TYPE type;
        if ((type = UsbBasic.isSupportedDevice(usbDevice)) == null) {
            isConnecting = false;
            return false;
        }

        if (usbDevice == null) {
            mUsbConnection = null;
            Log.d(TAG, "Cannot find the UsbDevice.");
            isConnecting = false;
            return false;
        }

        mUsbDevice = usbDevice;

        // openDevice returns null when the device cannot be opened, for example without granted
        // permission.
        UsbDeviceConnection connection = mUsbManager.openDevice(mUsbDevice);

        if (connection == null) {
            Log.d(TAG, "Cannot establish the connection.");
            isConnecting = false;
            return false;
        }

        mUsbConnection = connection;

        // createUsbSerialDevice may return null when no serial driver matches the device, which
        // the next check covers.
        UsbBasic.mUsbSerial = UsbSerialDevice.createUsbSerialDevice(mUsbDevice, mUsbConnection);

        if(UsbBasic.mUsbSerial != null && UsbBasic.mUsbSerial.open()){
            switch (type){
                case OUREADER:
                    ret = UsbReader.activateOUReader(usbDevice);
            }
            // isConnecting follows the activation result. If activation fails, the opened
            // connection stays in mUsbConnection until close().
            isConnecting = ret;
            return ret;
        }else{
            Log.d(TAG, "Cannot create UsbSerialDevice.");
            isConnecting = false;
            return false;
        }
    }

    /**
     * Closes the serial device and the connection and clears all three flags, so initial() and
     * requestPermission() can run again afterwards.
     */
    public static void close(){
        if(UsbBasic.mUsbSerial != null){
            UsbBasic.mUsbSerial.close();
            UsbBasic.mUsbSerial = null;
        }
        if(mUsbConnection != null){
            mUsbConnection.close();
            mUsbConnection = null;
        }
        isConnecting = false;
        isUsbDeviceAttached = false;
        isPermissionRequestDialogShowing = false;
    }

    /**
     * Static helpers and the serial handle, shared with the reader code in the same package.
     */
    public static class UsbBasic{
        protected static boolean isReadyToWrite = true;
        protected static UsbSerialDevice mUsbSerial;

        protected static DEVICE_TYPE isSupportedDevice(UsbDevice usbDevice) {
            if (UsbReader.isOUReader(usbDevice)) {
                return DEVICE_TYPE.OUREADER;
            }
            return null;
        }

        /**
         * Synchronized on the class, so writes from different threads do not interleave. Each call
         * clears isReadyToWrite. Without a serial device it returns false and sends nothing.
         */
        protected static synchronized boolean write(byte[] data) {
            if (mUsbSerial != null) {
                mUsbSerial.write(data);
                isReadyToWrite = false;
                return true;
            }
            return false;
        }

        protected static void toast(final String msg) {
            // Posts to the UI thread of the static activity, so this can be called from serial
            // callback threads.
            EvvaVikActivity.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(EvvaVikActivity.activity, msg, Toast.LENGTH_LONG).show();
                }
            });
        }

        /**
         * Returns the bytes from start up to but not including end. For example, start 1 and end 3
         * give array[1] and array[2]. If the range runs past the array, the result is null.
         */
        protected static byte[] subBytes(byte[] array, int start, int end){

            try{
                // When start equals end the result is an empty array.
                int len = end - start;
                byte[] sub = new byte[len];
                for(int i = 0; i< len; i++){
                    sub[i] = array[i + start];
                }
                return sub;
            }catch (ArrayIndexOutOfBoundsException aioobe){
            }
            return null;
        }

        /**
         * Compares b1 with the slice b2[start, end).
         */
        protected static boolean isBufferEqual(byte[] b1, byte[] b2, int start, int end){
            return isBufferEqual(b1, subBytes(b2, start, end));
        }

        protected static boolean isBufferEqual(byte[] b1, byte[] b2){
            // Compares the two arrays through their hex string forms.
            return Helper.getHexStr(b1).equals(Helper.getHexStr(b2));
        }
    }
}
