package evvavik.com.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseBooleanArray;

import com.evvavik.dev.R;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import evvavik.NFCV;
import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.STATUS;
import evvavik.TASK_RESULT;
import evvavik.com.cloud.ConnectServer;
import evvavik.com.cloud.DDCToCloudTask;
import evvavik.com.cloud.GlobalConnectServer;
import evvavik.com.frame.MyDialog;
import evvavik.com.frame.UiListFrame;
import evvavik.com.gson.CardInfo;
import evvavik.com.gson.CardInfoRes;
import evvavik.com.gson.ReportMakeCardReq;
import evvavik.com.mainpage.APP;
import evvavik.com.mainpage.ProductRef;
import evvavik.com.nfc.Helper;
import evvavik.com.nfc.ST;
import evvavik.com.sqlite.DdcRecord;
import evvavik.data.fromat.CardFormat;
import evvavik.data.fromat.InitFormat;
import evvavik.data.fromat.Kd2220Format;
import evvavik.data.fromat.Kd2280Format;
import evvavik.data.fromat.Kp7800Format;
import evvavik.data.fromat.Kp7800FormatV2;
import evvavik.data.fromat.Kp7800MakerFormat;
import evvavik.data.fromat.LastMemFormat;
import evvavik.data.fromat.TimeSetFormat;
import evvavik.hospital.HospitalRef;
import evvavik.kd.KdRef;
import evvavik.kp.KP_Interface;
import evvavik.misc.RayCRC;
import evvavik.misc.SaveResult;
import evvavik.misc.SpeakVoice;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.NFC_Interface;
import evvavik.pub.OUDigitalList;
import evvavik.pub.User;

/**
 * Runs one BLE session on a background thread; the branch is picked by product and device name:
 * scale, UART or I2C. Each branch loops while ProductRef.stillReading is set and acts on
 * ProductRef.nfcCmdStatus, which other code can change between passes. Progress values are Byte
 * arrays whose first element is an NFCV ordinal.
 */
public class BLE4STRealtimeTask1 extends AsyncTask<Void, Byte, TASK_RESULT> implements NFC_Interface, KP_Interface {
    private static final String TAG;
    /**
     * Static, so the profile outlives this task. The next connection compares it with the card
     * then inserted and either keeps it or saves it before replacing it.
     */
    private static Kp7800Format hospitalData;
    private static Kp7800FormatV2 hospitalDataV2;
    private ConnectivityManager cm;
    UiListFrame context;
    private Handler mHandler;
    BluetoothDevice bleDevice;
    Messenger mServiceMessenger;
    /**
     * Set from the EEPROM block on the I2C path only.
     */
    EPromInfoBLE device = null;
    CardFormat cardInfo;
    int type_mode;
    String CID = null;
    /**
     * Passed to sendCmd2Device and used in the init-command choice; this method never changes it.
     */
    boolean isReadMem = true;
    boolean isTaskErr = false;
    byte[] data = null;
    int err = 0;
    String readMSg;
    /**
     * Holds only an eight-digit lowercase hex string, otherwise null; it is stamped on every
     * hospital record read during sync.
     */
    private String mDccSn = null;
    // KP uart
    long nextMili = 0;
    boolean bat = false;
    /**
     * Idle UART timers in wall-clock milliseconds: nextMili gates the 200 ms idle poll, nextMili2
     * the 3 s battery steps, and nextMili4 the user-number request.
     */
    long nextMili2 = 0;
    long nextMili4 = 0;
    /**
     * batCount counts battery steps up to 17; first counts the initial EEPROM requests up to 10.
     */
    int batCount = 0;
    int first = 0;

    /**
     * Returns null on a normal end and on most failures. TIMEOUT_AND_RECONNECT comes only from the
     * hospital path, when a device read or write keeps failing.
     */
    @Override
    protected TASK_RESULT doInBackground(Void... params) {
        // Scale path: it loops until ProductRef.stillReading is cleared.
        if (ProductRef.curPID == PID.KB) {           //Baby Scale   KB
            if (bleDevice.getName().equals("VScale")) {
                // Profile command defaults are gender byte 0, age 30 and 0xAA in the last byte.
                // The user's values replace them only when in range.
                byte[] cmd = {0x10, 0x01, (byte) 0, (byte) 30, (byte) 0xAA};
                do {
                    // vscaleStatus 0 sends a read every 250 ms. Status 1 sends the profile once,
                    // waits 1380 ms and falls back to 0.
                    switch (ProductRef.vscaleStatus) {
                        case 0:
                            VscaleCmd.Read(mServiceMessenger);
                            SystemClock.sleep(250);
                            break;
                        case 1:
                            User p = User.load(context, ProductRef.userId);
                            if (p.getGender() == 1 || p.getGender() == 2) {
                                // Gender 1 or 2 is sent as 0 or 1; any other value keeps the
                                // default.
                                cmd[2] = (byte) (p.getGender() - 1);
                            }

                            // Ages outside 5 to 90 keep the default of 30.
                            if ((p.getAge() < 5) || (p.getAge() > 90)) {

                            } else {
                                cmd[3] = (byte) p.getAge();
                            }


                            // Heights outside 50 to 250 keep the default byte. Heights above 127
                            // go out as their low eight bits through the byte cast, so 180 is sent
                            // as 0xB4.
                            if ((p.getHeightCm() < 50) || (p.getHeightCm() > 250)) {

                            } else {
                                cmd[4] = (byte) p.getHeightCm();
                            }

                            VscaleCmd.WriteNoRespond(mServiceMessenger, cmd);
                            SystemClock.sleep(1380);
                            ProductRef.vscaleStatus = 0;
                            break;
                    }
                } while (ProductRef.stillReading);
            } else {     // Original KB
                // The profile command must be accepted before weight polling starts. Polling then
                // repeats every 200 ms until a write fails or reading stops.
                byte[] uid = {0x21, 0x10, 0x01, 0x00, 0x1E, (byte) 0xAA};
                byte[] weight = {0x20};
                User p = User.load(context, ProductRef.userId);
                if (p.getGender() == 1 || p.getGender() == 2) {
                    uid[3] = (byte) (p.getGender() - 1);
                }

                if ((p.getAge() < 5) || (p.getAge() > 90)) {

                } else {
                    uid[4] = (byte) p.getAge();
                }


                if ((p.getHeightCm() < 50) || (p.getHeightCm() > 250)) {

                } else {
                    uid[5] = (byte) p.getHeightCm();
                }
                Log.i("kavor1", String.format("%2x %2x %2x", uid[3], uid[4], uid[5]));
                if (VscaleCmd.Write(mServiceMessenger, uid)) {
                    while ((ProductRef.stillReading) && VscaleCmd.Write(mServiceMessenger, weight)) {
                        SystemClock.sleep(200);
                    }
                }
            }
        } else if (!bleDevice.getName().equals("KP-7800") && bleDevice.getName().contains("KP")) {
            Log.i("kavor", "UART MODE");
            ProductRef.bleInterface = 1;
            ProductRef.curPID = PID.KP;
            ProductRef.isBLE = true;
            Date d = new Date();

            int cmd[] = context.getResources().getIntArray(R.array.UartSetTimeCmd);
            // Date.getYear counts from 1900, so subtracting 99 sends the year counted from 1999.
            // getMonth is zero-based, hence the +1. Slots 1 to 7 of the resource array are
            // overwritten and slot 0 is kept.
            cmd[1] = d.getYear() - 99;
            cmd[2] = d.getMonth() + 1;
            cmd[3] = d.getDate();
            cmd[4] = d.getHours();
            cmd[5] = d.getMinutes();
            cmd[6] = d.getSeconds();
            cmd[7] = ProductRef.ALARM_ON_OFF;

            UartCmd.Write(mServiceMessenger, new RayCRC((byte) 3, context.getResources().getIntArray(R.array.UartStopCmd)).getCmd());
            UartCmd.Write(mServiceMessenger, new RayCRC((byte) 3, cmd).getCmd());
            Log.i("Hospital 2","------");
            byte[]  ws=null;
            boolean isUartSucess = false;
            int kp7800_errcont = 0;
            do {
                // State machine on ProductRef.nfcCmdStatus; the value is used as an index into
                // NFC_STATUS and must stay in range.
                switch (NFC_Interface.NFC_STATUS.values()[ProductRef.nfcCmdStatus]) {
                    case WRITE_UID_TO_DEVICE:
                        break;
                    case START_MEASRUE:
                        // bat arms the batCount sequence, which runs in the idle branch after this
                        // measurement.
                        bat = true;
                        ProductRef.value_pressure = 0;
                        // Up to three stop commands, 100 ms apart, go out first. A reply whose
                        // second byte is 0x31 ends the retries early; a null bleRecData counts as
                        // no reply.
                        for (int i = 0; i < 3; i++) {
                            UartCmd.Write(mServiceMessenger, new RayCRC((byte) 3, context.getResources().getIntArray(R.array.UartStopCmd)).getCmd());
                            SystemClock.sleep(100);
                            if (ProductRef.getUARTData) {
                                if ((ProductRef.bleRecData != null) && (ProductRef.bleRecData[1] == 0x31)) {
                                    ProductRef.getUARTData = false;
                                    break;
                                }
                                ProductRef.getUARTData = false;
                            }
                        }
                        Log.i("BLE UART", "---reset uart cmdsend");
                        UartCmd.Reset(mServiceMessenger);
                        SystemClock.sleep(10);
                        Log.i("BLE UART", "---uart cmdsend");
                        // Up to ten start commands, 50 ms apart, until a reply whose second byte
                        // is 0x32 arrives.
                        for (int i = 0; i < 10; i++) {
                            UartCmd.Write(mServiceMessenger, new RayCRC((byte) 3, context.getResources().getIntArray(R.array.UartStartCmd)).getCmd());
                            SystemClock.sleep(50);
                            if (ProductRef.getUARTData) {
                                if (ProductRef.bleRecData[1] == 0x32) {
                                    ProductRef.getUARTData = false;
                                    break;
                                }
                                ProductRef.getUARTData = false;
                            }
                        }
                        Log.i("BLE UART", "uart cmdsend");
                        // Each named model gets its own settle time before the buffer is read: 10
                        // s, 5 s, or 2 s for any other name. With no device name there is no wait.
                        if (ProductRef.deviceName != null) {
                          if (ProductRef.deviceName.equals("KP-7660")) {
                                SystemClock.sleep(10000);
                           } else if (ProductRef.deviceName.equals("KP-7590")){
                               SystemClock.sleep(5000);
                          } else {
                              SystemClock.sleep(2000);
                          }
                        }
                        // With testUARTBus false, the idle branch stops sending reset and EEPROM
                        // commands while the measurement runs.
                        ProductRef.testUARTBus = false;
                        ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.READ_P_BUFFER.ordinal();
                        break;
                    case STOP_MEASURE:
                        // A stop returns to IDEL and the main screen and re-enables the bus test
                        // before the emergency stop is reported.
                        UartCmd.Write(mServiceMessenger, new RayCRC((byte) 3, context.getResources().getIntArray(R.array.UartStopCmd)).getCmd());
                        UartCmd.Reset(mServiceMessenger);
                        ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                        ProductRef.screen_type = SCREEN_TYPE.MAIN.ordinal();
                        ProductRef.testUARTBus = true;
                        publishProgress(new Byte[]{(byte) NFCV.BPM_EMERGENCY_STOP.ordinal()});
                        break;
                    case READ_P_BUFFER:
                        MyDialog.cancel();
                        if (ProductRef.getUARTData) {
                           byte[] tmpi = null;
                            // ws holds the bytes the previous read left unparsed. With none, only
                            // the 20 new bytes are scanned. Otherwise the new frame is appended
                            // behind them, so a frame split across two reads is still found.
                            if(ws==null){
                                tmpi=new byte[20];
                                try {
                                    System.arraycopy(ProductRef.bleRecData,0,tmpi,0,20);
                                } catch (Exception e) {
                                    Log.i("BLE UART","ERROR 1");
                                }
                            }else{
                                tmpi=new byte[ws.length+20];
                                byte xs[]=new byte[ws.length];
                                for(int i=0;i<ws.length;i++) xs[i]=0;
                                try {
                                    System.arraycopy(ws,0,tmpi,0,ws.length);
                                    // append the new frame behind the bytes kept from the previous read
                                    System.arraycopy(ProductRef.bleRecData,0,tmpi,ws.length,20);
                                } catch (Exception e) {
                                    Log.i("BLE UART","2");
                                }
                                String xtext="";
                                for(int i=0;i<tmpi.length;i++){
                                    xtext+=String.format("%2x ",tmpi[i]);
                                }
                                Log.i("BLE UART",xtext);
                            }
                            // Scan state: lastPos ends on the last byte consumed by a recognised
                            // frame. Everything from there on is the tail that may be carried into
                            // the next read.
                            int lastPos=0;
                            for (int i = 0; i < tmpi.length; i++) {
                                // Pressure frames are three bytes: a 0xfe or 0xfd header, a value
                                // byte, then a byte below 2. The bounds test keeps i+2 inside the
                                // buffer. A 0xfe straight after the header moves the scan on by
                                // one, so a run of header bytes is not read as a value.
                                if(((tmpi[i]== (byte)0xfe)||(tmpi[i] == (byte)0xfd))&& ( (i+2 < tmpi.length)&&(tmpi[i+2] < (byte)0x02))){
                                    if(tmpi[i+1] == (byte)0xfe)  continue;
                                    int val= (((tmpi[i + 2] & 0xff) * 255) + 255)&tmpi[i + 1];
                                    // A zero value keeps the last accepted pressure. The first
                                    // accepted value must be under 301. After that a value is also
                                    // required to be within 20 of the current one, so a single
                                    // jump such as 120 to 180 is ignored.
                                    if (val==0) val=ProductRef.value_pressure;
                                    if (ProductRef.value_pressure == 0){
                                       if (val < 301)
                                           ProductRef.value_pressure = val;
                                    } else{
                                       if((Math.abs(ProductRef.value_pressure - val) < 20) && (val < 301))
                                           ProductRef.value_pressure = val;
                                    }
                                    // The frame's last byte becomes lastPos, and the loop's own
                                    // i++ steps past it.
                                    i=i + 2;
                                    lastPos=i;
                                   continue;
                               }
                               // Result frames are eleven bytes that start with 0x2d or 0x2a and
                               // hold 0x41 at offset 6. wq sums all eleven bytes as unsigned
                               // values. A 0x2d frame is accepted when the sum is a multiple of
                               // 256, a 0x2a frame when it is a multiple of 64.
                               if(((tmpi[i]==(byte)0x2d)||(tmpi[i]==(byte)0x2a))&&( (i+10 < tmpi.length)&&(tmpi[i+6]==(byte)0x41))) {
                                    int wq=0;
                                    for(int j=0;j<11;j++)
                                       wq+=(tmpi[i+j]&0xff);
                                    Log.i("BLE UART","Checksum == "+wq);
                                    // isUartSucess lets only the first good result through. The
                                    // idle branch clears it one second later, so a result that
                                    // shows up again in carried bytes is published once.
                                    if (!isUartSucess) {
                                        if (((wq & 0xff) == 0) && (tmpi[i] == (byte)0x2d)) {
                                            // In a 0x2d frame the fields are whole bytes: systolic
                                            // at 1, diastolic at 2, pulse at 4. The device's own
                                            // month, day, hour and minute are at 9, 3, 5 and 7.
                                            // Byte 8 holds the IPD flag in bit 0 (clear means IPD)
                                            // and temperatureF in bits 1 to 7. A temperature above
                                            // 38 counts as present.
                                            ProductRef.Systolic = (tmpi[i+1] & 0xff);
                                            ProductRef.Diastolic = (tmpi[i+2] & 0xff);
                                            ProductRef.Pulse = (tmpi[i+4] & 0xff);
                                            ProductRef.IPD = (tmpi[i+8] & (byte) 0x01) != 0 ?
                                                    false : true;
                                            ProductRef.temperatureF = (tmpi[i+8] >> 1) & 0x7f;
                                            ProductRef.haveTemp = (ProductRef.temperatureF > 38);
                                            ProductRef.tempMonth = (tmpi[i+9] & 0xff);
                                            ProductRef.tempDate = (tmpi[i+3] & 0xff);
                                            ProductRef.tempHour = (tmpi[i+5] & 0xff);
                                            ProductRef.tempMinute = (tmpi[i+7] & 0xff);
                                            Log.i("BLE UART","Checksum OK "+isUartSucess);
                                            isUartSucess = true;
                                            Log.i("BLE UART","2D INTO GetRESULT ");
                                            publishProgress(
                                                    new Byte[] {(byte) NFCV.GET_RESULT.ordinal(),
                                                            ProductRef.IPD ? (byte) 0x80 : 0,
                                                            tmpi[i+1],tmpi[i+2],tmpi[i+4]});
                                            ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                                        } else if (((wq & 0x3f) == 0) && (tmpi[i] == (byte)0x2a)) {
                                            // A 0x2a frame packs each value into low nibbles.
                                            // Systolic takes bit 4 of byte 3 as a 256 step, the
                                            // low nibble of byte 3 as its high nibble and the low
                                            // nibble of byte 4 as its low nibble. Bytes 0x12 and
                                            // 0x05 give 256 + 0x20 + 5 = 293.
                                            ProductRef.Systolic = ((tmpi[i+3] & 0x10) != 0 ? 1 : 0) * 256 +
                                                    ((tmpi[i+3] & 0x0f) << 4) +
                                                    (tmpi[i+4]&0x0f);
                                            // Diastolic, pulse and temperatureF are built the same
                                            // way from byte pairs 5/7, 8/9 and 1/2. Only three
                                            // bits of byte 1 go into the temperature, because its
                                            // bit 3 is the IPD flag.
                                            ProductRef.Diastolic = ((tmpi[i+5] & 0x0f) << 4) +
                                                    (tmpi[i+7]&0x0f);
                                            ProductRef.Pulse = ((tmpi[i+8] & 0x0f) << 4) +
                                                    (tmpi[i+9]&0x0f);
                                            ProductRef.temperatureF =
                                                    ((tmpi[i+1] & 0x07) << 4) +
                                                            (tmpi[i+2]&0x0f);
                                            ProductRef.IPD = (tmpi[i+1] & 0x08) != 0 ? true : false;
                                            ProductRef.haveTemp =
                                                    (ProductRef.temperatureF > 38);
                                            // For this frame type the month, day, hour and minute
                                            // come from the phone's clock at decode time; none are
                                            // read from the frame.
                                            Date da= new Date();
                                            System.out.println("**********2nd way" + da);

                                            ProductRef.tempMonth =
                                                    (da.getMonth() + 1);
                                            ProductRef.tempDate =
                                                    da.getDate();
                                            ProductRef.tempHour =
                                                    da.getHours();
                                            ProductRef.tempMinute =
                                                    da.getMinutes();
                                            Log.i("BLE UART","2A INTO GetRESULT ");
                                            publishProgress(
                                                    new Byte[] {(byte) NFCV.GET_RESULT.ordinal(),
                                                            ProductRef.IPD ? (byte) 0x80 : 0,
                                                            (byte) ProductRef.Systolic,
                                                            (byte) ProductRef.Diastolic,
                                                            (byte) ProductRef.Pulse});
                                            ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                                            isUartSucess = true;
                                        }
                                    }
                                    i+=8;
                                    lastPos=i;
                                }
                           }
                            byte[] remain;
                            // The tail from lastPos is carried to the next read when it holds 1 to
                            // 80 bytes; otherwise it is dropped. If no frame is found lastPos
                            // stays 0, so the carry grows 20, 40, 60, 80 and is discarded when it
                            // would reach 100.
                            if(((tmpi.length-lastPos)!=0) && (tmpi.length-lastPos<=80)) {
                                remain=new byte[tmpi.length-lastPos];
                                System.arraycopy(tmpi, lastPos, remain, 0, tmpi.length - lastPos);
                            } else {
                                remain = null;
                            }
                            // Clearing getUARTData marks this frame as consumed; the next pass
                            // waits for a new one in bleRecData.
                            ProductRef.getUARTData = false;
                            ws=remain;

                        } else {
                            // With no new frame, modules without isGen2BTModule are asked for 20
                            // bytes explicitly. After more than 15 passes in a row with no data,
                            // the UART is reset, the screen returns to main, the state to IDEL,
                            // and the idle bus test resumes.
                            if (!ProductRef.isGen2BTModule)
                                UartCmd.Read(mServiceMessenger, 20);
                            if (ProductRef.bleRecData == null){
                               kp7800_errcont++;
                                if (kp7800_errcont > 15) {
                                    UartCmd.Reset(mServiceMessenger);
                                    ProductRef.screen_type = SCREEN_TYPE.MAIN.ordinal();
                                    ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                                    UartCmd.Reset(mServiceMessenger);
                                    ProductRef.testUARTBus = true;
                                }
                            } else {
                                kp7800_errcont = 0;
                            }
                        }
                        break;
                    default:
                        // After a published result the idle branch waits one second, re-enables
                        // the bus test and clears isUartSucess, so the next measurement can
                        // publish.
                        if (isUartSucess) {
                            ProductRef.testUARTBus = true;
                            SystemClock.sleep(1000);
                            isUartSucess = false;
                        } else if (ProductRef.testUARTBus) {
                            // The idle poll runs at most once per 200 ms. Each of the first ten
                            // passes sends a reset and an EEPROM read and pushes nextMili4 two
                            // seconds ahead. The user-number request therefore starts no earlier
                            // than two seconds after the tenth pass.
                            if (System.currentTimeMillis() > nextMili) {

                                nextMili = System.currentTimeMillis() + 200;
                                if (first < 10) {
                                    UartCmd.Reset(mServiceMessenger);
                                    UartCmd.Write(mServiceMessenger, new RayCRC((byte) 3, context.getResources().getIntArray(R.array.UartReadEepromcmd)).getCmd());
                                    first++;
                                    nextMili4 =System.currentTimeMillis() + 2000;
                                }
                                if (System.currentTimeMillis() > nextMili4) {
                                   // For this model the user-number command then repeats every 10
                                   // s.
                                   if  ((ProductRef.deviceName != null) &&(ProductRef.deviceName.equals("KP-6520"))){
                                        nextMili4 =System.currentTimeMillis() + 10000;
                                        UartCmd.Reset(mServiceMessenger);
                                        UartCmd.Write(mServiceMessenger, new RayCRC((byte) 3, context.getResources().getIntArray(R.array.UartUserNumberCmd)).getCmd());
                                   }
                                }

                                // Battery sequence for the same model: batCount steps every 3 s
                                // while bat is set. Step 15 (about 45 s) sends stop, step 16
                                // resets and asks for the user number, and step 17 clears bat and
                                // the count.
                                if ((ProductRef.deviceName != null) && (bat) &&((ProductRef.deviceName.equals("KP-6520")))) {
                                    if (System.currentTimeMillis() > nextMili2) {
                                        batCount++;
                                        nextMili2 = System.currentTimeMillis() + 3000;
                                        if (batCount == 15) {
                                            UartCmd.Write(mServiceMessenger, new RayCRC((byte) 3, context.getResources().getIntArray(R.array.UartStopCmd)).getCmd());
                                        } else if (batCount == 16) {
                                            UartCmd.Reset(mServiceMessenger);
                                            UartCmd.Write(mServiceMessenger, new RayCRC((byte) 3, context.getResources().getIntArray(R.array.UartUserNumberCmd)).getCmd());
                                        }
                                        if(batCount >= 17){
                                            bat = false;
                                            batCount = 0;
                                        }
                                    }
                                }

                                // A non-null reply only means data arrived; the scan below works
                                // on the first 20 bytes of bleRecData.
                                byte[] uartData = UartCmd.Read(mServiceMessenger, 20, (byte) 0x00);
                                if (uartData != null) {
                                    ProductRef.curPID = PID.KP;
                                    SystemClock.sleep(100);
                                    try {
                                        uartData = new byte[20];
                                        System.arraycopy(ProductRef.bleRecData, 0,
                                                uartData, 0, uartData.length);

                                        // Here a pressure header must be followed by another
                                        // header three bytes later. The 0xfe and 0xfd headers
                                        // compare as -2 and -3 in signed form. Values from 1 to
                                        // 300 update the pressure and re-enable speech.
                                        for (int i = 0; i < uartData.length - 2; i++) {
                                            if ((uartData[i] == -2 || uartData[i] == -3)
                                                    && (uartData[i + 3] == -2 || uartData[i + 3] == -3)) {
                                                int value = (((uartData[i + 2] & 0xff) * 255) + 255) & uartData[i + 1];
                                                if (value < 301 && value > 0) {
                                                    ProductRef.value_pressure = value;
                                                    UiListFrame.isSpeaking=false;
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        // a frame reaching past the buffer ends the scan
                                    }
                                }
                            }
                            // Carried bytes are dropped while idle, so they never join the first
                            // frame of the next measurement.
                            ws = null;
                        }
                        break;
                }
            } while (ProductRef.stillReading);
        } else {
            // I2C path: power is switched on here and switched off after the device switch
            // completes.
            Log.i("kavor", "IIC MODE");
            I2CCmd.readLong(mServiceMessenger, 0x54, 20);
            I2CCmd.setPowerOn(mServiceMessenger, true);
            switch (bleDevice.getName()) {
                case "KD-2220": {
                    Log.i("KD-2220", "IN kd2220");
                    do {
                        byte[] data = I2CCmd.Read(mServiceMessenger, 0x50, 12);

                        Kd2220Format d2220 = new Kd2220Format(data);

                        SystemClock.sleep(5000);
                    } while (ProductRef.stillReading);
                    break;
                }

                case "KD-2280":

                 // Only BLE_READ_MEMORY acts here; any other state just sleeps 100 ms per pass.
                 ProductRef.curPID = PID.KD;
                 ProductRef.isBLE = true;
                 while (ProductRef.stillReading) {
                     switch (NFC_Interface.NFC_STATUS.values()[ProductRef.nfcCmdStatus]) {
                          case BLE_READ_MEMORY:
                              ProductRef.isTransfer=true;
                              publishProgress(new Byte[]{(byte) NFCV.BLE_SCAN1.ordinal()});
                              Log.d(TAG, "Start read temperature unit");
                              byte[] bData;
                              Kd2280Format kd2280;
                              int p;
                              boolean isFilled= false;

                              // Register 0x6 bit 0x04 selects the unit; when it is set Scale is
                              // true and the log shows C. A failed read ends the task with a retry
                              // prompt.
                              bData = I2CCmd.readNew(mServiceMessenger, 0x6, 1);
                              if (bData == null) {
                                  ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                                  publishProgress(new Byte[]{(byte) NFCV.RETRAY.ordinal()});
                                  return null;
                              }
                              ProductRef.Scale=((bData[0]&0x04)!=0);
                              SharedPrefsUtil.putValue(context,"kdunit",ProductRef.Scale);
                              Log.d(TAG, "temperature unit is " + (ProductRef.Scale?'C':'F'));
                              Log.d(TAG, "Start read temperature pointer");
                              bData = I2CCmd.readNew(mServiceMessenger, 0xb, 1);
                              if (bData == null) {
                                  ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                                  publishProgress(new Byte[]{(byte) NFCV.RETRAY.ordinal()});
                                  return null;
                              }
                              // Pointer register 0xb: bit 0x80 means the ring is full, and the low
                              // nibble p is the next slot. rec is the total shown in the progress
                              // text: 9 when full, otherwise p.
                              isFilled=((bData[0] & 0x80) != 0);
                              p=(bData[0] & 0x0f);
                              int rec=isFilled?9:p;
                              Log.d(TAG, "isFilled "+isFilled);
                              Log.d(TAG,"newP "+p);
                              if(!ProductRef.isTransfer){
                                  ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                                  break;
                              }
                              publishProgress(new Byte[]{(byte) NFCV.BLE_DATA_READ.ordinal()});
                              List<Kd2280Format> resultList = new ArrayList<>();
                              Calendar calendar=new GregorianCalendar();
                              // Records are two bytes each at 0x50 + 2*i in a nine-slot ring. When
                              // the ring is full the oldest records run from slot p to 8 and then
                              // 0 to p-1; p = 3 reads 3..8 then 0..2, nine records in all. When it
                              // is not full, only slots 0 to p-1 are read.
                              if (isFilled) {
                                  for (int i = p; i < 9; i++) {
                                      // isTransfer can be cleared during the read to cancel. A
                                      // cancel before saving drops everything read so far.
                                      if(!ProductRef.isTransfer) break;
                                      Log.d(TAG, "read temperature index " + i);
                                      // The progress text counts from 1, so the first of nine
                                      // reads shows 1/9.
                                      readMSg=resultList.size()+1+"/"+rec;
                                      publishProgress(new Byte[]{(byte) NFCV.BLE_DATA_READ.ordinal()});
                                      kd2280 = new Kd2280Format(I2CCmd.readNew(mServiceMessenger, 0x50 + 2 * i, 2));
                                      // One invalid record discards the whole batch and ends the
                                      // task with a retry prompt.
                                      if(!kd2280.isValid()) {
                                          ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                                          publishProgress(new Byte[]{(byte) NFCV.RETRAY.ordinal()});
                                          return null;
                                      }
                                      // Each record is stamped with the read time plus one second
                                      // per record, so saved rows keep ring order and have
                                      // distinct times.
                                      calendar.add(Calendar.SECOND,1);
                                      kd2280.setDate(calendar.getTime());
                                      resultList.add(kd2280);
                                  }
                              }
                              for (int i = 0; i < p; i++) {
                                  if(!ProductRef.isTransfer) break;
                                  Log.d(TAG, "read temperature index " + i);
                                  readMSg=resultList.size()+1+"/"+rec;
                                  publishProgress(new Byte[]{(byte) NFCV.BLE_DATA_READ.ordinal()});
                                  kd2280 = new Kd2280Format(I2CCmd.readNew(mServiceMessenger, 0x50 + 2 * i, 2));
                                  if(!kd2280.isValid()) {
                                        ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                                        publishProgress(new Byte[]{(byte) NFCV.RETRAY.ordinal()});
                                      return null;
                                  }
                                   calendar.add(Calendar.SECOND,1);
                                   kd2280.setDate(calendar.getTime());
                                   resultList.add(kd2280);
                              }

                              if (resultList.isEmpty()) {
                                  publishProgress(new Byte[]{(byte) NFCV.NO_DATA.ordinal()});
                                ProductRef.nfcCmdStatus =NFC_Interface.NFC_STATUS.IDEL.ordinal();
                              } else {
                                  if(!ProductRef.isTransfer){
                                      ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                                      break;
                                  }
                                  // With the clear_mem preference set for this product type, the
                                  // pointer register is zeroed; this happens before the records
                                  // are saved.
                                  if(SharedPrefsUtil.getValue(context,"clear_mem"+ProductRef.select_type,false)){
                                      writeRetry(0xb,(byte)0);
                                  }
                                  for (Kd2280Format kd2280Format : resultList)
                                      new SaveResult(context).Data(kd2280Format);
                                  try {
                                      new SpeakVoice(context).send(mServiceMessenger, STATUS.VOICE_RESULT);
                                  } catch (RemoteException e) {
                                      e.printStackTrace();
                                  }
                                  publishProgress(new Byte[]{(byte) NFCV.GET_DATA.ordinal()});
                                  ProductRef.INFO = 0;
                                  ProductRef.screen_type = SCREEN_TYPE.RESULT.ordinal();
                                  ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                              }
                              break;
                          default:
                              break;
                        }
                    SystemClock.sleep(100);
                    }

                      break;
                case "KI-8193": {
                    Log.i("rob123", "8193");
                    break;
                }
                // This name records its device name, then falls through to the generic EEPROM
                // handling below.
                case "KP-6527":
                    ProductRef.deviceName ="KP-6527";
                default:  {
                    // The 12-byte block at 0x80 identifies the device. An invalid block waits 3 s
                    // and ends the task.
                    device = new EPromInfoBLE(I2CCmd.Read(mServiceMessenger, 0x80, 12));
                    Log.d(TAG, "isValided: " + device.isValided() + ", retry 0");
                    if (!device.isValided()) {
                        SystemClock.sleep(3000);
                        return null;
                    }
                    Log.d(TAG, "PID " + device.getCurPID());
                    // OUWATCH skips the product checks. KD needs a known product, HOSPITAL passes
                    // as it is, and any other PID ends the task.
                    if (device.getCurPID() == PID.OUWATCH) {
                        ProductRef.isBLE = true;
                    } else {
                        switch (device.getCurPID()) {
                            case KD: {
                                KdRef.PRODUCT product = null;
                                // This name maps straight to CBT. Other KD devices look up their
                                // product using device_type as a MODE index.
                                if (bleDevice.getName().equals("KD-2105")) {
                                    product = KdRef.PRODUCT.CBT;
                                } else {
                                    product = KdRef.getProduct(KdRef.MODE.values()[(device.getDevice_type())]);
                                }
                                Log.d(TAG, "Product: " + device.getDevice_type());

                                if (product == null) {
                                    Log.d(TAG, "product == null");
                                    return null;
                                } else {
                                    Log.d(TAG, "product != null");
                                }

                                KdRef.setProduct(product);
                                ProductRef.refashScreen = true;
                                break;
                            }
                            case HOSPITAL:
                                break;
                            default:
                                return null;
                        }
                        ProductRef.isBLE = true;
                    }

                    // Last-memory data comes from 0x6c (12 bytes) and 0x78 (8 bytes). Both this
                    // read and the repeat below must parse as valid; an exception or invalid
                    // result sets isTaskErr and ends the task. The second result is the one used
                    // later.
                    LastMemFormat format1;
                    try {
                        Log.d(TAG, "Read memory");
                        format1 = new LastMemFormat(I2CCmd.Read(mServiceMessenger, 0x6c, 12), I2CCmd.Read(mServiceMessenger, 0x78, 8), device);
                        Log.d(TAG, "Read memory end");
                    } catch (Exception e) {
                        e.printStackTrace();
                        isTaskErr = true;
                        return null;
                    }
                    if (!format1.isValided()) {
                        isTaskErr = true;
                        return null;
                    }
                    Log.d(TAG, "Read memory end 11");
                    ProductRef.curPID = device.getCurPID();
                    try {
                        Log.d(TAG, "Read memory 2nd");
                        format1 = new LastMemFormat(I2CCmd.Read(mServiceMessenger, 0x6c, 12), I2CCmd.Read(mServiceMessenger, 0x78, 8), device);
                        Log.d(TAG, "Read memory 2nd end");
                    } catch (Exception e) {
                        isTaskErr = true;
                        return null;
                    }
                    if (!format1.isValided()) {
                        isTaskErr = true;
                        return null;
                    }
                    Log.d(TAG, "Read memory 2nd end 11");

                    ProductRef.curPID = device.getCurPID();

                    switch (device.getCurPID()) {
                        case HOSPITAL: {
                            publishProgress(new Byte[]{(byte) NFCV.DDC_INIT.ordinal()});
                            if (hospitalData != null) {
                                hospitalData.setDccSn(mDccSn);
                            }
                            if (hospitalDataV2 != null) {
                                hospitalDataV2.setDccSn(mDccSn);
                            }


                            // The four-byte DCC SN must read as exactly eight lowercase hex
                            // digits, or mDccSn is cleared. A failed read ends the task.
                            byte[] bData = I2CCmd.readNew(mServiceMessenger, 0x78, 4);
                            if (bData == null) {
                                Log.e(TAG, "Hospital 讀取 DCC SN 失敗");
                                return null;
                            } else {
                                mDccSn = new OUDigitalList().push(bData).toString();
                                if (!mDccSn.matches("^[a-f0-9]{8}$")) {
                                    mDccSn = null;
                                }
                            }
                            publishProgress(new Byte[]{(byte) NFCV.SHOW_TOAST.ordinal()});

                            byte[] cbuff = I2CCmd.readNew(mServiceMessenger, 0x36, 4);

                            Log.i("robCID","CID:"+cbuff[0]+"  "+cbuff[1]+" "+cbuff[2]);
                            // Each of the first three bytes is printed as two decimal digits, so
                            // bytes 1, 2, 3 give "010203". A listed CID stores client_id and the
                            // phone prefix in preferences; any other CID leaves them as they were.
                            CID =  String.format("%02d%02d%02d", cbuff[0], cbuff[1], cbuff[2]);
                            switch (CID) {
                                case "913600":
                                    SharedPrefsUtil.putValue(context, "client_id", "dentist");
                                    SharedPrefsUtil.putValue(context, "country_prefix_phone", "886");
                                    break;
                                case "913400":
                                    SharedPrefsUtil.putValue(context, "client_id", "tyvh");
                                    SharedPrefsUtil.putValue(context, "country_prefix_phone", "886");
                                    break;
                                case "907700":
                                    SharedPrefsUtil.putValue(context, "client_id", "lichi");
                                    SharedPrefsUtil.putValue(context, "country_prefix_phone", "886");
                                    break;
                                case "912500":
                                    SharedPrefsUtil.putValue(context, "client_id", "ruiyi");
                                    SharedPrefsUtil.putValue(context, "country_prefix_phone", "886");
                                    break;
                                case "912701":
                                    SharedPrefsUtil.putValue(context, "client_id", "Jiamei");
                                    SharedPrefsUtil.putValue(context, "country_prefix_phone", "886");
                                    break;
                                case "912700":
                                    SharedPrefsUtil.putValue(context, "client_id", "chiayi");
                                    SharedPrefsUtil.putValue(context, "country_prefix_phone", "886");
                                    break;
                                case "009148":
                                    SharedPrefsUtil.putValue(context, "client_id", "Loving");
                                    SharedPrefsUtil.putValue(context, "country_prefix_phone", "886");
                                    break;
                                case "009150":
                                    SharedPrefsUtil.putValue(context, "client_id", "icare");
                                    SharedPrefsUtil.putValue(context, "country_prefix_phone", "886");
                                    break;
                                case "001111":
                                    SharedPrefsUtil.putValue(context, "client_id", "tree");
                                    SharedPrefsUtil.putValue(context, "country_prefix_phone", "886");
                                    break;
                                case "001112":
                                    SharedPrefsUtil.putValue(context, "client_id", "beauty");
                                    SharedPrefsUtil.putValue(context, "country_prefix_phone", "886");
                                    break;
                            }
                            Log.i("robCID","CID:"+CID+"  "+ SharedPrefsUtil.getValue(context,"client_id",null));
                            // The init exchange gets four attempts, 100 ms apart after the first.
                            // A fifth returns TIMEOUT_AND_RECONNECT.
                            final int retrylimit=3;
                            int failCount = 0;

                            while (true) {
                                if (failCount > retrylimit) {
                                    Log.e(TAG, "Hospital 初始化失敗; retry" + failCount);
                                    return TASK_RESULT.TIMEOUT_AND_RECONNECT;
                                }
                                if (failCount > 0) {
                                    SystemClock.sleep(100);
                                }
                                failCount++;

                                // Each attempt writes the current date with command 0x99 to 0x54,
                                // then reads the device info back from 0x80.
                                InitFormat.setDate(new Date());
                                InitFormat.setCmd((byte) 0x99);
                                I2CCmd.Write(mServiceMessenger, 0x54, InitFormat.getData());
                                byte[] deviceInfo = I2CCmd.Read(mServiceMessenger, 0x80, 4);
                                // Bit 0x80 of byte 2 means a card is already inserted. In that
                                // case the time is not initialised again, and 0x10 is set in the
                                // same byte; the card-error branch later clears that bit as the
                                // insert flag. Otherwise byte 0 must be 0x02 and bit 0x20 of byte
                                // 2 must be set, or the attempt is repeated.
                                if ((deviceInfo != null) && ((deviceInfo[2] & 0x80) != 0)) {
                                    // Flag:= Initial On, Insert On
                                    Log.w(TAG, "Card already insert, not init time");
                                    deviceInfo[2] |= 0x10;
                                } else if ((deviceInfo == null) || (deviceInfo[0] != 0x02) || (deviceInfo[1] == 0xff)
                                        || ((deviceInfo[2] & 0x20) == 0)) {
                                    continue;
                                }
                                // Flag!:= Initial On, valid device info
                                byte[] info = new byte[4];
                                // Byte 0, checked above, is dropped, so every flag byte moves down
                                // one index. Flags tested in byte 2 above are in byte 1 from here
                                // on.
                                System.arraycopy(deviceInfo, 1, info, 0, info.length);
                                deviceInfo = info;
                                Log.i(TAG, "Hospital 初始化結束; device info " + Helper.getHexStr(deviceInfo));
                                int clearCount = 0;
                                // Bit 0x20 is cleared and the bytes are written back to 0x80. Four
                                // attempts are made, 100 ms apart, before TIMEOUT_AND_RECONNECT.
                                do {
                                    if (clearCount > retrylimit) {
                                        Log.e(TAG, "清除 初始化 flag 錯誤 ;retry count " + clearCount);
                                        return TASK_RESULT.TIMEOUT_AND_RECONNECT;
                                    }
                                    if (clearCount > 0) {
                                        SystemClock.sleep(100);
                                    }
                                    clearCount++;
                                    deviceInfo[1] &= ~0x20;
                                }
                                while (!I2CCmd.Write(mServiceMessenger, 0x80, deviceInfo));
                                // While the error flag (0x40 in byte 2) is set, CARD_ERROR is
                                // shown and the info is polled every 800 ms. The wait ends when
                                // byte 1 has both 0x80 and 0x10 set and the error flag is gone;
                                // 0x10 in byte 1 is then cleared. A failed read or write returns
                                // TIMEOUT_AND_RECONNECT.
                                if ((deviceInfo[2] & 0x40) != 0) {
                                    Log.w(TAG, "Card Err Flag On");
                                    publishProgress(new Byte[]{(byte) NFCV.CARD_ERROR.ordinal()});
                                    do {
                                        deviceInfo = I2CCmd.readNew(mServiceMessenger, 0x80, 4);
                                        if (deviceInfo == null) {
                                            return TASK_RESULT.TIMEOUT_AND_RECONNECT;
                                        }
                                        Log.v(TAG, "Card Err deviceInfo" + Helper.getHexStr(deviceInfo));
                                        if ((deviceInfo[1] & 0x90) == 0x90 && (deviceInfo[2] & 0x40) == 0) {
                                            deviceInfo[1] &= ~0x10;             // clear insert
                                            if (!writeRetry(0x81, deviceInfo[1])) {
                                                return TASK_RESULT.TIMEOUT_AND_RECONNECT;
                                            }
                                            break;                              // Card Err Off; Flag:= valid device info
                                        } else {
                                            SystemClock.sleep(800);
                                        }
                                    } while (true);
                                }
                                // Version is the low nibble of byte 0. Version 1 wraps the record
                                // pointer at 130 slots, every other version at 90.
                                int version = (deviceInfo[0] & 0x0f);
                                if (version == 1) {
                                    device.setMax_memory(130);
                                } else {
                                    device.setMax_memory(90);
                                }
                                // The network state is sampled once here, and both upload branches
                                // below use that sample.
                                NetworkInfo netinf = cm.getActiveNetworkInfo();
                                // flagPoint carries the card state between polls: 0 no card shown,
                                // 0x80 card being read, 0x40 sync just finished, 0xff card error
                                // already shown.
                                int flagPoint;
                                if ((deviceInfo[1] & 0x80) != 0) {      // insert on
                                    Log.i(TAG, "Card already insert");
                                    byte[] readDataPointContinue = readDDCPointer();
                                    if (readDataPointContinue == null) {
                                        return TASK_RESULT.TIMEOUT_AND_RECONNECT;
                                    }
                                    // Only the low byte of pointer bytes 4-5 counts, wrapped by
                                    // the memory size. Bytes 0x01 0x2C give 300; the low byte is
                                    // 44, 44 % 90 = 44, and the block address is 0x30 + 44 * 0x16
                                    // = 1016.
                                    int s = ((readDataPointContinue[4] & 0xff) << 8) + (readDataPointContinue[5] & 0xff);
                                    s = (s & 0xff) % device.getMax_memory();

                                    int data1Addr = 0x30 + s * 0x16;
                                    // The type byte is read at four times the block address, here
                                    // 4064. Bit 7 clear means card type 2, set means type 1.
                                    byte[] dataType = I2CCmd.readNew(mServiceMessenger, data1Addr * 4, 1);
                                    if (dataType == null) {
                                        return TASK_RESULT.TIMEOUT_AND_RECONNECT;
                                    } else {
                                        HospitalRef.setCardType(((dataType[0] >> 7) & 0x01) == 0 ? 2 : 1);
                                    }
                                    // && binds tighter than ||. Version 2, or version 3 with a
                                    // type 2 card, uses the V2 profile. Version 1, or version 3
                                    // with type 1, takes the outer else. Other versions only reset
                                    // flagPoint.
                                    if (version != 1 && !(version == 3 && HospitalRef.getCardType() == 1)) {
                                        if (version == 2 || version == 3 && HospitalRef.getCardType() == 2) {
                                            Kp7800FormatV2 realData = readDdcProfileV2(null, data1Addr);
                                            // A stored profile with the same card id is kept, so
                                            // readings taken before the reconnect stay with it. A
                                            // different or unreadable card first saves the stored
                                            // profile with the current ACPC and BMI, then replaces
                                            // it.
                                            if (dccHasData(hospitalDataV2)) {
                                                Log.i(TAG, "Has previous data V2");
                                                if (realData != null && realData.getCardId() != null
                                                        && realData.getCardId().equals(hospitalDataV2.getCardId())) {
                                                } else {
                                                    Log.i(TAG, "Current profile " + realData
                                                            + " not equal previous" + hospitalDataV2);
                                                    hospitalDataV2.setKgACPC(ProductRef.ACPC);
                                                    hospitalDataV2.setKs_bmi(ProductRef.Bmi);
                                                    new SaveResult(context).Data(hospitalDataV2);
                                                    clearDdcDisplayData();
                                                    hospitalDataV2 = realData;
                                                }
                                            } else {
                                                Log.i(TAG, "No previous data");
                                                clearDdcDisplayData();
                                                hospitalDataV2 = realData;
                                            }
                                            publishProgress(new Byte[]{(byte) NFCV.DDC_RECONNECT.ordinal()});
                                            flagPoint = 0x80;
                                        } else {
                                            if (version == 3) {
                                                publishProgress(new Byte[]{(byte) NFCV.DDC_RECONNECT.ordinal()});
                                            }
                                            flagPoint = 0;
                                        }
                                    } else {
                                        Kp7800Format realData = null;
                                        if (version == 1) {
                                            // Version 1 blocks sit 15 apart from 0x30. Version 3
                                            // uses the 0x16-spaced address computed above, even
                                            // for type 1 cards.
                                            realData = readDdcProfileV1(null, 0x30 + s * 15);
                                        } else if (version == 3) {
                                            realData = readDdcProfileV1(null, data1Addr);
                                        }
                                        if (dccHasData(hospitalData)) {
                                            if (realData != null && realData.getRocId() != null
                                                    && realData.getRocId().equals(hospitalData.getRocId())) {
                                            } else {
                                                Log.i(TAG, "Current profile " + realData
                                                        + " not equal previous" + hospitalData);
                                                hospitalData.setKgACPC(ProductRef.ACPC);
                                                hospitalData.setKs_bmi(ProductRef.Bmi);
                                                new SaveResult(context).Data(hospitalData);
                                                clearDdcDisplayData();
                                                hospitalData = realData;
                                            }
                                        } else {
                                            Log.i(TAG, "No previous data");
                                            clearDdcDisplayData();
                                            hospitalData = realData;
                                        }
                                        publishProgress(new Byte[]{(byte) NFCV.DDC_RECONNECT.ordinal()});
                                        flagPoint = 0x80;
                                    }
                                } else {
                                    Log.w(TAG, "Card not insert");
                                    // No card: any pending profile is saved with ACPC and BMI,
                                    // then uploaded if the network was up or a net error is shown.
                                    // It is then replaced by an empty profile.
                                    if (version == 1 || version == 3 && HospitalRef.getCardType() == 1) {
                                        if (dccHasData(hospitalData)) {
                                            Log.i(TAG,"Has previous data");
                                            hospitalData.setKgACPC(ProductRef.ACPC);
                                            hospitalData.setKs_bmi(ProductRef.Bmi);
                                            List<DdcRecord> resultList = new ArrayList<DdcRecord>();
                                            resultList.add(new SaveResult(context).Data(hospitalData));
                                            if (netinf == null || !netinf.isConnected()) {
                                                publishProgress(new Byte[]{(byte) NFCV.DCC_NET_ERROR.ordinal()});
                                            }else {

                                                // The upload task is started from mHandler's thread,
                                                // not from this background thread, because AsyncTask
                                                // expects to be executed from the UI thread.
                                                mHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        new DDCToCloudTask(ProductRef.cur_activity,
                                                                resultList).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                                                new Void[0]);

                                                    }
                                                });
                                            }
                                        }
                                        hospitalData = new Kp7800Format();
                                        publishProgress(new Byte[]{(byte) NFCV.DDC_CONNECT.ordinal()});
                                    }else if(version == 2 || version == 3 && HospitalRef.getCardType() == 2) {
                                        if (dccHasData(hospitalDataV2)) {
                                            Log.i(TAG,"Has previous data");
                                            hospitalDataV2.setKgACPC(ProductRef.ACPC);
                                            hospitalDataV2.setKs_bmi(ProductRef.Bmi);
                                            List<DdcRecord> resultList = new ArrayList<DdcRecord>();
                                            resultList.add(new SaveResult(context).Data(hospitalDataV2));
                                            if (netinf == null || !netinf.isConnected()) {
                                                publishProgress(new Byte[]{(byte) NFCV.DCC_NET_ERROR.ordinal()});
                                            }else {

                                                mHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        new DDCToCloudTask(ProductRef.cur_activity,
                                                                resultList).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                                                new Void[0]);

                                                    }
                                                });
                                            }
                                        }
                                        hospitalDataV2 = new Kp7800FormatV2();
                                        publishProgress(new Byte[]{(byte) NFCV.DDC_CONNECT_V2.ordinal()});
                                    } else if (version == 3) {
                                        publishProgress(new Byte[]{(byte) NFCV.DDC_CONNECT_V2.ordinal()});
                                    }
                                    clearDdcDisplayData();
                                    flagPoint = 0;
                                }
                                // Main hospital poll: one pass per 500 ms until stillReading is
                                // cleared.
                                SystemClock.sleep(500);
                                int cardExitCount = 0;
                                do {
                                    // A failed device-info read ends the task with
                                    // TIMEOUT_AND_RECONNECT.
                                    deviceInfo = readDDCDeviceInfo();
                                    if (deviceInfo == null) {
                                        return TASK_RESULT.TIMEOUT_AND_RECONNECT;
                                    }
                                    Log.v(TAG, "deviceInfo " + Helper.getHexStr(deviceInfo));
                                    // While the error flag is set, each pass only waits 800 ms.
                                    // CARD_ERROR is shown once, on entry, because flagPoint 0xff
                                    // marks it as shown. When the flag clears, flagPoint drops to
                                    // 0, so a card that is still inserted is announced again.
                                    if ((deviceInfo[2] & 0x40) != 0) {
                                        Log.w(TAG, "Card Err Flag On " + Helper.getHexStr(deviceInfo));
                                        if (flagPoint != 0xff) {
                                            publishProgress(new Byte[]{(byte) NFCV.CARD_ERROR.ordinal()});
                                        }
                                        flagPoint = 0xff;
                                        SystemClock.sleep(800);
                                        continue;
                                    }
                                    if (flagPoint == 0xff) {
                                        flagPoint = 0;
                                    }
                                    // The version is read again on every pass and stored in
                                    // HospitalRef and in preferences.
                                    version = (deviceInfo[0] & 0x0f);
                                    HospitalRef.setVersion(version);
                                    SharedPrefsUtil.putValue(context, "7800Version", version);
                                    switch (NFC_Interface.NFC_STATUS.values()[ProductRef.nfcCmdStatus]) {
                                        // A non-empty email means the card is registered on the
                                        // server first. With no network or a failed upload, the
                                        // state returns to WAIT_BLE_CARD_DATA and nothing is
                                        // written to the card.
                                        case BLE_CARD_MAKER: {
                                            CardInfoRes infoRsp = null;
                                            boolean needUploadCard = false;
                                            if (ProductRef.cardinfo.getEmail() != null
                                                    && !ProductRef.cardinfo.getEmail().isEmpty()) {
                                                needUploadCard = true;
                                            }
                                            if (needUploadCard) {
                                                NetworkInfo info1 = cm.getActiveNetworkInfo();
                                                if (info1 == null || !info1.isConnected()) {
                                                    publishProgress(new Byte[]{(byte) NFCV.NET_ERROR.ordinal()});
                                                    ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.WAIT_BLE_CARD_DATA.ordinal();
                                                    break;
                                                }
                                                publishProgress(new Byte[]{(byte) NFCV.MAKE_CARD_UPLOAD.ordinal()});
                                                // Height must be a base-10 integer string; anything
                                                // else makes parseInt throw NumberFormatException.
                                                infoRsp = GlobalConnectServer.uploadCardInfo(new CardInfo(
                                                        null,
                                                        ProductRef.cardinfo.getEmail(),
                                                        null,
                                                        ProductRef.cardinfo.getCountry(),
                                                        ProductRef.cardinfo.getGroup(),
                                                        ProductRef.cardinfo.getSn(),
                                                        ProductRef.cardinfo.getFirstName(),
                                                        ProductRef.cardinfo.getLastName(),
                                                        ProductRef.cardinfo.getSex(),
                                                        Integer.parseInt(ProductRef.cardinfo.getHeight(), 10),
                                                        ProductRef.cardinfo.getBirthdayIsoStr(),
                                                        ProductRef.cardinfo.getPhonePrefix(),
                                                        ProductRef.cardinfo.getPhone()));
                                                if (infoRsp == null) {
                                                    publishProgress(new Byte[]{(byte) NFCV.MAKE_CARD_UPLOAD_FAIL.ordinal()});
                                                    ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.WAIT_BLE_CARD_DATA.ordinal();
                                                    break;
                                                }
                                                ProductRef.cardinfo.setUserid(infoRsp.getData().getId());
                                                ProductRef.refashScreen = true;
                                            }
                                            // The card bytes go to address 8000, and
                                            // BLE4CardMaker.Write decides the outcome. Card info
                                            // that fails setCardBytes is never written.
                                            BLE4CardMaker.InitMode(mServiceMessenger,this);
                                            boolean success = false;
                                            Kp7800MakerFormat upload = new Kp7800MakerFormat();
                                            if (upload.setCardBytes(ProductRef.cardinfo)) {
                                                I2CCmd.Write(mServiceMessenger, 8000, upload.getCardBytes());
                                                success = BLE4CardMaker.Write(mServiceMessenger, BLE4STRealtimeTask1.this);
                                            } else {
                                                success = false;
                                                publishProgress(new Byte[]{(byte) NFCV.MAKE_CARD_INFO_ERR.ordinal()});
                                            }
                                            // needUploadCard is only still true here when infoRsp
                                            // passed its null check. Success always ends on the
                                            // result screen in IDEL. Failure returns to
                                            // WAIT_BLE_CARD_DATA whether or not the report reached
                                            // the server.
                                            if (needUploadCard) {
                                                boolean finalSuccess = success;
                                                ReportMakeCardReq reportReq = new ReportMakeCardReq(infoRsp.getData().getEmail(),
                                                        infoRsp.getData().getCountry(),
                                                        infoRsp.getData().getGroup(),
                                                        infoRsp.getData().getCardSN(),
                                                        finalSuccess);
                                                publishProgress(new Byte[]{(byte) NFCV.MAKE_CARD_REPORT.ordinal()});
                                                if (GlobalConnectServer.reportMakeCard(infoRsp.getData().getId(), reportReq) == null) {
                                                    Log.e(TAG, "Report make card status fail");
                                                    if (success) {
                                                        publishProgress(new Byte[]{(byte) NFCV.MAKE_CARD_REPORT_SUCCESS_FAIL.ordinal()});
                                                        ProductRef.screen_type = SCREEN_TYPE.RESULT.ordinal();
                                                        ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                                                    } else {
                                                        publishProgress(new Byte[]{(byte) NFCV.MAKE_CARD_REPORT_UNSUCCESS_FAIL.ordinal()});
                                                        ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.WAIT_BLE_CARD_DATA.ordinal();
                                                    }
                                                } else {
                                                    if (success) {
                                                        publishProgress(new Byte[]{(byte) NFCV.MAKE_CARD_OK.ordinal()});
                                                        ProductRef.screen_type = SCREEN_TYPE.RESULT.ordinal();
                                                        ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                                                    } else {
                                                        publishProgress(new Byte[]{(byte) NFCV.MAKE_CARD_FAIL.ordinal()});
                                                        ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.WAIT_BLE_CARD_DATA.ordinal();
                                                    }
                                                }
                                            } else {
                                                if (success) {
                                                    publishProgress(new Byte[]{(byte) NFCV.MAKE_CARD_OK.ordinal()});
                                                    ProductRef.screen_type = SCREEN_TYPE.RESULT.ordinal();
                                                    ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                                                } else {
                                                    publishProgress(new Byte[]{(byte) NFCV.MAKE_CARD_FAIL.ordinal()});
                                                    ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.WAIT_BLE_CARD_DATA.ordinal();
                                                }
                                            }
                                            // The new-card flag is cleared after every attempt; if
                                            // that fails the task ends.
                                            if (!clearNewCardFlag(deviceInfo)) {
                                                return null;
                                            }
                                        }
                                        break;
                                        // Version 1 drops the wait straight to IDEL. Leaving the
                                        // init settings screen clears the new-card flag and
                                        // cancels card making.
                                        case WAIT_BLE_CARD_DATA: {
                                            if (version == 1) {
                                                ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                                            }
                                            if (ProductRef.screen_type != SCREEN_TYPE.INIT_SETTING.ordinal()) {
                                                if (!clearNewCardFlag(deviceInfo)) {
                                                    return null;
                                                }
                                                publishProgress(new Byte[]{(byte) NFCV.MAKE_CARD_CANCEL.ordinal()});
                                                ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                                            }
                                        }
                                        break;
                                        default:
                                            try {
                                                if (version == 1) {
                                                    Log.i(TAG, "Hospital Version 1");
                                                    // Version 1 flags in byte 1: 0x80 means a card is
                                                    // inserted, 0x40 starts the sync below, and neither
                                                    // means no card.
                                                    if ((deviceInfo[1] & 0x80) == 0x80) {                   //Card insert
                                                        // READ_CARD is shown only on the first pass with the
                                                        // card in; later passes read the same profile again.
                                                        if (flagPoint == 0) {
                                                            publishProgress(new Byte[]{(byte) NFCV.READ_CARD.ordinal()});
                                                        }
                                                        byte[] readDataPointContinue = readDDCPointer();
                                                        if (readDataPointContinue == null) {
                                                            return TASK_RESULT.TIMEOUT_AND_RECONNECT;
                                                        }
                                                        int s = ((readDataPointContinue[4] & 0xff) << 8) + (readDataPointContinue[5] & 0xff);
                                                        // Version 1 profiles sit 15 apart: pointer low byte
                                                        // 44 with 130 slots gives 44 * 15 = 660, so the
                                                        // block is 0x30 + 660.
                                                        s = ((s & 0xff) % device.getMax_memory()) * 15;
                                                        flagPoint = 0x80;
                                                        try {
                                                            // A failed card read is logged and tried again on
                                                            // the next pass.
                                                            read_DDC_data(0x30 + s, deviceInfo);
                                                        } catch (Exception e) {
                                                            Log.e(TAG, "read_DDC_data Error " + e.getMessage());
                                                            e.printStackTrace();
                                                        }
                                                        // Any pass that sees the card resets the removal
                                                        // count.
                                                        cardExitCount = 0;
                                                    } else if ((deviceInfo[1] & 0x40) == 0x40) {
                                                        publishProgress(new Byte[]{(byte) NFCV.SYNC_WAIT.ordinal()});
                                                        byte[] readDataPointContinue = readDDCPointer();
                                                        if (readDataPointContinue == null) {
                                                            return TASK_RESULT.TIMEOUT_AND_RECONNECT;
                                                        }
                                                        // Start and end slots come from pointer bytes 0-1
                                                        // and 2-3, low byte only. Slots s to e-1 are read;
                                                        // with e at or below s none are. The loop stops at
                                                        // the first block that cannot be read.
                                                        int s = (((readDataPointContinue[0] & 0xff) << 8) + (readDataPointContinue[1] & 0xff)) & 0xff;
                                                        int e = (((readDataPointContinue[2] & 0xff) << 8) + (readDataPointContinue[3] & 0xff)) & 0xff;
                                                        Log.i(TAG, "Read Data from " + s + " to " + e);
                                                        List<Kp7800Format> resultList = new ArrayList<Kp7800Format>();
                                                        int i = s;
                                                        for (; i < e; i++) {
                                                            Kp7800Format rec = read_DDC_data_Block(0x30 + i * 15);        // real time read data, last read start address +=15 for next profile
                                                            if (rec == null) {
                                                                break;
                                                            } else {
                                                                rec.setDccSn(mDccSn);
                                                            }
                                                            resultList.add(rec);
                                                        }
                                                        if (resultList.size() > 0) {
                                                            for (int m = 0; m < resultList.size(); m++)
                                                                new SaveResult(context).Data(resultList.get(m));
                                                        }


                                                        // The first slot not read goes back as the new start
                                                        // pointer, high byte first; slot 12 is written as
                                                        // 0x00 0x0C.
                                                        readDataPointContinue[0] = (byte) ((i >> 8) & 0xff);
                                                        readDataPointContinue[1] = (byte) (i & 0xff);
                                                        boolean ok = false;
                                                        int writeCount = 0;
                                                        // Each write gets four attempts; a fifth ends the
                                                        // task.
                                                        while (!ok) {
                                                            if (writeCount++ > retrylimit) {
                                                                Log.v(TAG, "寫入 Start pointer fail; retry count " + writeCount);
                                                                return null;
                                                            }
                                                            ok = I2CCmd.Write(mServiceMessenger, 0x6c, readDataPointContinue);
                                                        }
                                                        // Byte 1, holding every card flag, is zeroed and
                                                        // written to 0x80 only after the pointer write
                                                        // succeeds.
                                                        deviceInfo[1] = 0x00;
                                                        ok = false;
                                                        writeCount = 0;
                                                        while (!ok) {
                                                            if (writeCount++ > retrylimit) {
                                                                Log.v(TAG, "Clear All flag fail; retry count " + writeCount);
                                                                return null;
                                                            }
                                                            ok = I2CCmd.Write(mServiceMessenger, 0x80, deviceInfo);
                                                        }
                                                        // 0x54 gets 10 when every slot up to the end pointer
                                                        // was read and 5 when the read stopped early; 0x64
                                                        // then gets 11.
                                                        if (!writeRetry(0x54, i == e ? (byte) 10 : (byte) 5)) {
                                                            return null;
                                                        }
                                                        if (!writeRetry(0x64, (byte) 11)) {
                                                            return null;
                                                        }
                                                        publishProgress(new Byte[]{(byte) NFCV.SYNC_FINISH.ordinal()});
                                                        // 0x40 makes the next pass without a card clear
                                                        // stale readings and show the insert prompt.
                                                        flagPoint = 0x40;
                                                    } else {
                                                        NetworkInfo info1 = cm.getActiveNetworkInfo();
                                                        if (flagPoint == 0x40) {
                                                            if (ProductRef.Systolic != 0 | ProductRef.Temperature != 0 | ProductRef.Weight != 0 | ProductRef.Blood_data != 0) {
                                                                clearDdcDisplayData();
                                                                hospitalData = new Kp7800Format();
                                                            }
                                                            publishProgress(new Byte[]{(byte) NFCV.PLS_INSERT_CARD.ordinal()});
                                                            flagPoint = 0;
                                                        } else if (flagPoint == 0x80) {
                                                            // A card counts as removed only on the second pass
                                                            // in a row without it; the first pass only counts.
                                                            if (cardExitCount < 1) {
                                                                cardExitCount++;
                                                                Log.i("Hospital", "card exit " + cardExitCount);
                                                            } else {
                                                                // Readings are saved only when there is a user name
                                                                // and at least one non-zero value. Without a user
                                                                // name nothing is saved or prompted. The display and
                                                                // profile are reset in every case.
                                                                if (ProductRef.userName == null || ProductRef.userName.equals("")) {
                                                                } else if (ProductRef.Systolic != 0 | ProductRef.Temperature != 0 | ProductRef.Weight != 0 | ProductRef.Blood_data != 0) {
                                                                    hospitalData.setKgACPC(ProductRef.ACPC);
                                                                    hospitalData.setKs_bmi(ProductRef.Bmi);
                                                                    hospitalData.setDccSn(mDccSn);
                                                                    final List<DdcRecord> resultList = new ArrayList<DdcRecord>();
                                                                    resultList.add(new SaveResult(context).Data(hospitalData));
                                                                    if (resultList.size() > 0) {
                                                                        // The first saved record goes to the DCC measure
                                                                        // caller. When offline, the caller is finished right
                                                                        // after the net error.
                                                                        HospitalRef.setResultToDccMeasureCaller(context, resultList.get(0));
                                                                    }
                                                                    if (info1 == null || !info1.isConnected()) {
                                                                        publishProgress(new Byte[]{(byte) NFCV.DCC_NET_ERROR.ordinal()});
                                                                        HospitalRef.finishAfterDccMeasureDone(context);
                                                                    } else {
                                                                        mHandler.post(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                new DDCToCloudTask(ProductRef.cur_activity,
                                                                                        resultList).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                                                                        new Void[0]);

                                                                            }
                                                                        });
                                                                    }
                                                                }else{
                                                                    publishProgress(new Byte[] {(byte) NFCV.PLS_INSERT_CARD.ordinal()});
                                                                }
                                                                clearDdcDisplayData();
                                                                hospitalData = new Kp7800Format();
                                                                cardExitCount = 0;
                                                                flagPoint = 0;
                                                            }
                                                        }
                                                    }
                                                } else if (version == 2) {
                                                    Log.i(TAG, "Hospital Version 2");
                                                    // Version 2: bit 0x80 in byte 2 marks a new empty
                                                    // card and is checked before the insert flag. Its
                                                    // 12-byte id at 0xb4 gets four reads and must start
                                                    // with 2, or the task ends.
                                                    if ((deviceInfo[2] & 0x80) == 0x80) {                   // new empty card
                                                        publishProgress(new Byte[]{(byte) NFCV.MAKE_CARD_NEW.ordinal()});
                                                        int readCount = 0;
                                                        byte[] cardIdData;
                                                        do {
                                                            if (readCount++ > 3) {
                                                                Log.e(TAG, "Read Empty Card Id fail; retry count" + readCount);
                                                                return null;
                                                            }
                                                            cardIdData = I2CCmd.Read(mServiceMessenger, 0xb4, 12);
                                                        } while (cardIdData == null || cardIdData[0] != 2 || cardIdData[1] == 0xff);
                                                        Kp7800FormatV2 newCard = new Kp7800FormatV2();
                                                        newCard.setCardId(cardIdData, 12);
                                                        // Client ids in this list get country TWN with index
                                                        // 1; any other id gets the placeholder --- with
                                                        // index 0.
                                                        switch (ConnectServer.getClientId()) {
                                                            case "tyvh":
                                                            case "lichi":
                                                            case "beauty":
                                                            case "chiayi":
                                                            case "dentist":
                                                            case "Jiamei":
                                                            case "tree":
                                                            case "Loving":
                                                            case "icare":
                                                                ProductRef.cardinfo.setCountry("TWN");
                                                                ProductRef.cardinfo.setCountryIndex(1);
                                                                break;
                                                            default:
                                                                ProductRef.cardinfo.setCountry("---");
                                                                ProductRef.cardinfo.setCountryIndex(0);
                                                                break;
                                                        }
                                                        ProductRef.cardinfo.setGroup(newCard.getGroupCode());
                                                        ProductRef.cardinfo.setSn(newCard.getNfcCode());
                                                        Log.i(TAG, "新卡卡號為 " + newCard.getCardId());
                                                        // Only a card with an id opens card making in
                                                        // WAIT_BLE_CARD_DATA; the new-card flag is cleared
                                                        // either way.
                                                        if (newCard.getCardId() != null) {
                                                            ProductRef.isSelected = new SparseBooleanArray();
                                                            ProductRef.setScreenType(SCREEN_TYPE.RESULT);
                                                            ProductRef.setScreenType(SCREEN_TYPE.INIT_SETTING);
                                                            ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.WAIT_BLE_CARD_DATA.ordinal();
                                                            ProductRef.refashScreen = true;
                                                        }
                                                        if (!clearNewCardFlag(deviceInfo)) {
                                                            return null;
                                                        }
                                                    } else if ((deviceInfo[1] & 0x80) == 0x80) {                   //Card insert
                                                        if (flagPoint == 0) {
                                                            publishProgress(new Byte[]{(byte) NFCV.READ_CARD_V2.ordinal()});
                                                        }
                                                        byte[] readDataPointContinue = readDDCPointer();
                                                        if (readDataPointContinue == null) {
                                                            return TASK_RESULT.TIMEOUT_AND_RECONNECT;
                                                        }
                                                        int s = ((readDataPointContinue[4] & 0xff) << 8) + (readDataPointContinue[5] & 0xff);
                                                        // Version 2 profiles sit 22 apart: slot 44 gives 44
                                                        // * 22 = 968, so the block is 0x30 + 968.
                                                        s = ((s & 0xff) % device.getMax_memory()) * 22;
                                                        flagPoint = 0x80;
                                                        try {
                                                            read_DDC_data_V2(0x30 + s, deviceInfo);
                                                        } catch (Exception e) {
                                                            Log.e(TAG, "read_DDC_data Error " + e.getMessage());
                                                            e.printStackTrace();
                                                        }
                                                        cardExitCount = 0;
                                                    } else if ((deviceInfo[1] & 0x40) == 0x40) {
                                                        publishProgress(new Byte[]{(byte) NFCV.SYNC_WAIT.ordinal()});
                                                        byte[] readDataPointContinue = readDDCPointer();
                                                        if (readDataPointContinue == null) {
                                                            return TASK_RESULT.TIMEOUT_AND_RECONNECT;
                                                        }
                                                        int s = (((readDataPointContinue[0] & 0xff) << 8) + (readDataPointContinue[1] & 0xff)) & 0xff;
                                                        int e = (((readDataPointContinue[2] & 0xff) << 8) + (readDataPointContinue[3] & 0xff)) & 0xff;
                                                        Log.i(TAG, "Read Data from " + s + " to " + e);
                                                        List<Kp7800FormatV2> resultList = new ArrayList<Kp7800FormatV2>();
                                                        int i = s;
                                                        for (; i < e; i++) {
                                                            Kp7800FormatV2 rec = read_DDC_data_BlockV2(0x30 + i * 22);        // real time read data, last read start address +=22 for next profile
                                                            if (rec == null) {
                                                                break;
                                                            } else {
                                                                rec.setDccSn(mDccSn);
                                                            }
                                                            resultList.add(rec);
                                                        }
                                                        if (resultList.size() > 0) {
                                                            for (int m = 0; m < resultList.size(); m++)
                                                                new SaveResult(context).Data(resultList.get(m));
                                                        }


                                                        readDataPointContinue[0] = (byte) ((i >> 8) & 0xff);
                                                        readDataPointContinue[1] = (byte) (i & 0xff);
                                                        boolean ok = false;
                                                        int writeCount = 0;
                                                        while (!ok) {
                                                            if (writeCount++ > retrylimit) {
                                                                Log.v(TAG, "寫入 Start pointer fail; retry count " + writeCount);
                                                                return null;
                                                            }
                                                            ok = I2CCmd.Write(mServiceMessenger, 0x6c, readDataPointContinue);
                                                        }
                                                        deviceInfo[1] = 0x00;
                                                        ok = false;
                                                        writeCount = 0;
                                                        while (!ok) {
                                                            if (writeCount++ > retrylimit) {
                                                                Log.v(TAG, "Clear All flag fail; retry count " + writeCount);
                                                                return null;
                                                            }
                                                            ok = I2CCmd.Write(mServiceMessenger, 0x80, deviceInfo);
                                                        }
                                                        if (!writeRetry(0x54, i == e ? (byte) 10 : (byte) 5)) {
                                                            return null;
                                                        }
                                                        if (!writeRetry(0x64, (byte) 11)) {
                                                            return null;
                                                        }
                                                        publishProgress(new Byte[]{(byte) NFCV.SYNC_FINISH.ordinal()});
                                                        flagPoint = 0x40;
                                                    } else {
                                                        NetworkInfo info1 = cm.getActiveNetworkInfo();
                                                        if (flagPoint == 0x40) {
                                                            if (ProductRef.Systolic != 0 | ProductRef.Temperature != 0 | ProductRef.Weight != 0 | ProductRef.Blood_data != 0) {
                                                                clearDdcDisplayData();
                                                                hospitalDataV2 = new Kp7800FormatV2();
                                                            }
                                                            publishProgress(new Byte[]{(byte) NFCV.PLS_INSERT_CARD_V2.ordinal()});
                                                            flagPoint = 0;
                                                            Log.i(TAG, " === PLS_INSERT_CARD === " + flagPoint);
                                                        } else if (flagPoint == 0x80) {
                                                            if (cardExitCount < 1) {
                                                                cardExitCount++;
                                                                Log.i(TAG, "Hospital card exit " + cardExitCount);
                                                            } else {
                                                                if (ProductRef.userName == null || ProductRef.userName.equals("")) {
                                                                } else if (ProductRef.Systolic != 0 | ProductRef.Temperature != 0 | ProductRef.Weight != 0 | ProductRef.Blood_data != 0) {
                                                                    hospitalDataV2.setKgACPC(ProductRef.ACPC);
                                                                    hospitalDataV2.setKs_bmi(ProductRef.Bmi);
                                                                    hospitalDataV2.setDccSn(mDccSn);
                                                                    final List<DdcRecord> resultList = new ArrayList<DdcRecord>();
                                                                    resultList.add(new SaveResult(context).Data(hospitalDataV2));
                                                                    if (resultList.size() > 0) {
                                                                        HospitalRef.setResultToDccMeasureCaller(context, resultList.get(0));
                                                                    }
                                                                    if (info1 == null || !info1.isConnected()) {
                                                                        publishProgress(new Byte[]{(byte) NFCV.DCC_NET_ERROR.ordinal()});
                                                                        HospitalRef.finishAfterDccMeasureDone(context);
                                                                    } else {
                                                                        mHandler.post(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                new DDCToCloudTask(ProductRef.cur_activity,
                                                                                        resultList).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                                                                        new Void[0]);

                                                                            }
                                                                        });
                                                                    }
                                                                }else{
                                                                    publishProgress(new Byte[]{(byte) NFCV.PLS_INSERT_CARD_V2.ordinal()});
                                                                }
                                                                clearDdcDisplayData();
                                                                hospitalDataV2 = new Kp7800FormatV2();
                                                                cardExitCount = 0;
                                                                flagPoint = 0;
                                                            }
                                                        }
                                                    }
                                                } else if (version == 3) {
                                                    Log.i(TAG, "Hospital Version 3");
                                                    // Version 3 handles new cards the same way as
                                                    // version 2.
                                                    if ((deviceInfo[2] & 0x80) == 0x80) {                   // new empty card
                                                        publishProgress(new Byte[]{(byte) NFCV.MAKE_CARD_NEW.ordinal()});
                                                        int readCount = 0;
                                                        byte[] cardIdData;
                                                        do {
                                                            if (readCount++ > 3) {
                                                                Log.e(TAG, "Read Empty Card Id fail; retry count" + readCount);
                                                                return null;
                                                            }
                                                            cardIdData = I2CCmd.Read(mServiceMessenger, 0xb4, 12);
                                                        } while (cardIdData == null || cardIdData[0] != 2 || cardIdData[1] == 0xff);
                                                        Kp7800FormatV2 newCard = new Kp7800FormatV2();
                                                        newCard.setCardId(cardIdData, 12);
                                                        switch (ConnectServer.getClientId()) {
                                                            case "tyvh":
                                                            case "lichi":
                                                            case "beauty":
                                                            case "chiayi":
                                                            case "dentist":
                                                            case "Jiamei":
                                                            case "tree":
                                                            case "Loving":
                                                            case "icare":
                                                                ProductRef.cardinfo.setCountry("TWN");
                                                                ProductRef.cardinfo.setCountryIndex(1);
                                                                break;
                                                            default:
                                                                ProductRef.cardinfo.setCountry("---");
                                                                ProductRef.cardinfo.setCountryIndex(0);
                                                                break;
                                                        }
                                                        ProductRef.cardinfo.setGroup(newCard.getGroupCode());
                                                        ProductRef.cardinfo.setSn(newCard.getNfcCode());
                                                        Log.i(TAG, "新卡卡號為 " + newCard.getCardId());
                                                        if (newCard.getCardId() != null) {
                                                            ProductRef.isSelected = new SparseBooleanArray();
                                                            ProductRef.setScreenType(SCREEN_TYPE.RESULT);
                                                            ProductRef.setScreenType(SCREEN_TYPE.INIT_SETTING);
                                                            ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.WAIT_BLE_CARD_DATA.ordinal();
                                                            ProductRef.refashScreen = true;
                                                        }
                                                        if (!clearNewCardFlag(deviceInfo)) {
                                                            return null;
                                                        }
                                                    } else if ((deviceInfo[1] & 0x80) == 0x80) {                   //Card insert
                                                        if (flagPoint == 0) {
                                                            publishProgress(new Byte[]{(byte) NFCV.READ_CARD_V2.ordinal()});

                                                        }
                                                        byte[] readDataPointContinue = readDDCPointer();
                                                        if (readDataPointContinue == null) {
                                                            return TASK_RESULT.TIMEOUT_AND_RECONNECT;
                                                        }
                                                        int s = ((readDataPointContinue[4] & 0xff) << 8) + (readDataPointContinue[5] & 0xff);
                                                        s = (s & 0xff) % device.getMax_memory();

                                                        // Version 3 always spaces slots 0x16 apart and picks
                                                        // the V1 or V2 parser from the block's type bit. The
                                                        // card type is kept in HospitalRef for the save when
                                                        // the card is removed.
                                                        int data1Addr = 0x30 + s * 0x16;
                                                        byte[] dataType = I2CCmd.readNew(mServiceMessenger, data1Addr * 4, 1);
                                                        if (dataType == null) {
                                                            return TASK_RESULT.TIMEOUT_AND_RECONNECT;
                                                        } else {
                                                            HospitalRef.setCardType(((dataType[0] >> 7) & 0x01) == 0 ? 2 : 1);
                                                        }
                                                        flagPoint = 0x80;
                                                        try {
                                                            if (HospitalRef.getCardType() == 1) {
                                                                read_DDC_data(data1Addr, deviceInfo);
                                                            } else if (HospitalRef.getCardType() == 2) {
                                                                read_DDC_data_V2(data1Addr, deviceInfo);
                                                            } else {
                                                                Log.w(TAG, "unknow dataTypeOfDccV3 " + HospitalRef.getCardType());
                                                            }
                                                        } catch (Exception e) {
                                                            Log.e(TAG, "read_DDC_data Error " + e.getMessage());
                                                            e.printStackTrace();
                                                        }
                                                        cardExitCount = 0;
                                                    } else if ((deviceInfo[1] & 0x40) == 0x40) {
                                                        publishProgress(new Byte[]{(byte) NFCV.SYNC_WAIT.ordinal()});
                                                        byte[] readDataPointContinue = readDDCPointer();
                                                        if (readDataPointContinue == null) {
                                                            return TASK_RESULT.TIMEOUT_AND_RECONNECT;
                                                        }
                                                        int s = (((readDataPointContinue[0] & 0xff) << 8) + (readDataPointContinue[1] & 0xff)) & 0xff;
                                                        int e = (((readDataPointContinue[2] & 0xff) << 8) + (readDataPointContinue[3] & 0xff)) & 0xff;
                                                        Log.i(TAG, "Read Data from " + s + " to " + e);
                                                        List<Kp7800Format> resultList1 = new ArrayList<Kp7800Format>();
                                                        List<Kp7800FormatV2> resultList2 = new ArrayList<Kp7800FormatV2>();
                                                        int i = s;
                                                        for (; i < e; i++) {
                                                            // Each slot's own type bit picks its parser, so one
                                                            // sync can fill both lists. A failed type read ends
                                                            // the loop like a failed block.
                                                            int dataBlockAddr = 0x30 + i * 22;
                                                            byte[] dataType = I2CCmd.readNew(mServiceMessenger, dataBlockAddr * 4, 1);
                                                            if (dataType == null) {
                                                                break;
                                                            }
                                                            int blockType = ((dataType[0] >> 7) & 0x01) == 0 ? 2 : 1;
                                                            if (blockType == 1) {
                                                                Kp7800Format rec = read_DDC_data_Block(dataBlockAddr);        // real time read data, last read start address +=22 for next profile
                                                                if (rec == null) {
                                                                    break;
                                                                } else {
                                                                    rec.setDccSn(mDccSn);
                                                                }
                                                                resultList1.add(rec);
                                                            } else if (blockType == 2) {
                                                                Kp7800FormatV2 rec = read_DDC_data_BlockV2(dataBlockAddr);        // real time read data, last read start address +=22 for next profile
                                                                if (rec == null) {
                                                                    break;
                                                                } else {
                                                                    rec.setDccSn(mDccSn);
                                                                }
                                                                resultList2.add(rec);
                                                            } else {
                                                                Log.w(TAG, "unknow dataType " + blockType);
                                                            }
                                                        }
                                                        if (resultList1.size() > 0) {
                                                            for (int m = 0; m < resultList1.size(); m++) {
                                                                new SaveResult(context).Data(resultList1.get(m));
                                                            }
                                                        }
                                                        if (resultList2.size() > 0) {
                                                            for (int m = 0; m < resultList2.size(); m++) {
                                                                new SaveResult(context).Data(resultList2.get(m));
                                                            }
                                                        }

                                                        readDataPointContinue[0] = (byte) ((i >> 8) & 0xff);
                                                        readDataPointContinue[1] = (byte) (i & 0xff);
                                                        boolean ok = false;
                                                        int writeCount = 0;
                                                        while (!ok) {
                                                            if (writeCount++ > retrylimit) {
                                                                Log.v(TAG, "寫入 Start pointer fail; retry count " + writeCount);
                                                                return null;
                                                            }
                                                            ok = I2CCmd.Write(mServiceMessenger, 0x6c, readDataPointContinue);
                                                        }
                                                        deviceInfo[1] = 0x00;
                                                        ok = false;
                                                        writeCount = 0;
                                                        while (!ok) {
                                                            if (writeCount++ > retrylimit) {
                                                                Log.v(TAG, "Clear All flag fail; retry count " + writeCount);
                                                                return null;
                                                            }
                                                            ok = I2CCmd.Write(mServiceMessenger, 0x80, deviceInfo);
                                                        }
                                                        if (!writeRetry(0x54, i == e ? (byte) 10 : (byte) 5)) {
                                                            return null;
                                                        }
                                                        if (!writeRetry(0x64, (byte) 11)) {
                                                            return null;
                                                        }
                                                        publishProgress(new Byte[]{(byte) NFCV.SYNC_FINISH.ordinal()});
                                                        flagPoint = 0x40;
                                                    } else {
                                                        NetworkInfo info1 = cm.getActiveNetworkInfo();
                                                        if (flagPoint == 0x40) {
                                                            // Both profiles are reset here, since either card
                                                            // type may have been in use.
                                                            if (ProductRef.Systolic != 0 | ProductRef.Temperature != 0 | ProductRef.Weight != 0 | ProductRef.Blood_data != 0) {
                                                                clearDdcDisplayData();
                                                                hospitalData = new Kp7800Format();
                                                                hospitalDataV2 = new Kp7800FormatV2();
                                                            }
                                                            publishProgress(new Byte[]{(byte) NFCV.PLS_INSERT_CARD_V2.ordinal()});
                                                            flagPoint = 0;
                                                            Log.i(TAG, " === PLS_INSERT_CARD === " + flagPoint);
                                                        } else if (flagPoint == 0x80) {
                                                            if (cardExitCount < 1) {
                                                                cardExitCount++;
                                                                Log.i(TAG, "Hospital card exit " + cardExitCount);
                                                            } else {
                                                                if (ProductRef.userName == null || ProductRef.userName.equals("")) {
                                                                } else if (ProductRef.Systolic != 0 | ProductRef.Temperature != 0 | ProductRef.Weight != 0 | ProductRef.Blood_data != 0) {
                                                                    final List<DdcRecord> resultList = new ArrayList<DdcRecord>();
                                                                    // The profile that is saved follows the card type
                                                                    // read when the card was inserted.
                                                                    if (HospitalRef.getCardType() == 1) {
                                                                        hospitalData.setKgACPC(ProductRef.ACPC);
                                                                        hospitalData.setKs_bmi(ProductRef.Bmi);
                                                                        hospitalData.setDccSn(mDccSn);
                                                                        resultList.add(new SaveResult(context).Data(hospitalData));
                                                                    } else if (HospitalRef.getCardType() == 2) {
                                                                        hospitalDataV2.setKgACPC(ProductRef.ACPC);
                                                                        hospitalDataV2.setKs_bmi(ProductRef.Bmi);
                                                                        hospitalDataV2.setDccSn(mDccSn);
                                                                        resultList.add(new SaveResult(context).Data(hospitalDataV2));
                                                                    } else {
                                                                        Log.w(TAG, "unknow dataTypeOfDccV3 " + HospitalRef.getCardType());
                                                                    }
                                                                    if (resultList.size() > 0) {
                                                                        HospitalRef.setResultToDccMeasureCaller(context, resultList.get(0));
                                                                    }
                                                                    if (info1 == null || !info1.isConnected()) {
                                                                        publishProgress(new Byte[]{(byte) NFCV.DCC_NET_ERROR.ordinal()});
                                                                        HospitalRef.finishAfterDccMeasureDone(context);
                                                                    } else {
                                                                        mHandler.post(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                new DDCToCloudTask(ProductRef.cur_activity,
                                                                                        resultList).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                                                                        new Void[0]);

                                                                            }
                                                                        });
                                                                    }
                                                                }else{
                                                                    publishProgress(new Byte[]{(byte) NFCV.PLS_INSERT_CARD_V2.ordinal()});
                                                                }
                                                                clearDdcDisplayData();
                                                                hospitalData = new Kp7800Format();
                                                                hospitalDataV2 = new Kp7800FormatV2();
                                                                cardExitCount = 0;
                                                                flagPoint = 0;
                                                            }
                                                        }
                                                    }
                                                }
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                            break;
                                    }
                                    SystemClock.sleep(500);
                                } while (ProductRef.stillReading);
                                break;
                            }
                        }
                        break;
                        case OUWATCH:    // ************* OUWATCH ----------------------
                            System.out.println("device.getCurPID() " + device.getCurPID());
                            // With OUWATCH itself selected, the task hands over to
                            // enterKw3910Circle and ends. Otherwise the watch serves commands for
                            // the selected product type.
                            if (PID.OUWATCH.ordinal() == ProductRef.select_type) {
                                enterKw3910Circle(device);
                                return null;
                            }

                            // stillReading is forced on and the state reset to IDEL before the
                            // command loop starts.
                            ProductRef.stillReading = true;
                            ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                            do {
                                switch (NFC_Interface.NFC_STATUS.values()[ProductRef.nfcCmdStatus]) {

                                    case BLE_READ_MEMORY:
                                        publishProgress(new Byte[]{(byte) NFCV.BLE_SCAN1.ordinal()});
                                        // select_type is used as a PID index for the read, set and
                                        // command steps.
                                        readAllTypeDevice(new LastMemFormat(I2CCmd.Read(mServiceMessenger, 0x6c, 12), I2CCmd.Read(mServiceMessenger, 0x78, 8), device), PID.values()[ProductRef.select_type]);

                                        setInitData2Device(PID.values()[ProductRef.select_type]);
                                        sendCmd2Device(PID.values()[ProductRef.select_type], isReadMem);
                                        ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                                        break;
                                    case BLE_SET_DEVICE:
                                        publishProgress(new Byte[]{(byte) NFCV.BLE_SCAN1.ordinal()});
                                        setInitData2Device(PID.values()[ProductRef.select_type]);
                                        sendCmd2Device(PID.values()[ProductRef.select_type], isReadMem);
                                        ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                                        break;
                                    // Here card making writes without registering the card on the
                                    // server, and always returns to IDEL.
                                    case BLE_CARD_MAKER: {
                                        BLE4CardMaker.InitMode(mServiceMessenger,this);
                                        boolean success = false;
                                        Kp7800MakerFormat upload = new Kp7800MakerFormat();
                                        if (upload.setCardBytes(ProductRef.cardinfo)) {
                                            I2CCmd.Write(mServiceMessenger, 8000, upload.getCardBytes());
                                            success = BLE4CardMaker.Write(mServiceMessenger, BLE4STRealtimeTask1.this);
                                            if (success) {
                                                publishProgress(new Byte[]{(byte) NFCV.MAKE_CARD_OK.ordinal()});
                                            } else {
                                                publishProgress(new Byte[]{(byte) NFCV.MAKE_CARD_FAIL.ordinal()});
                                            }
                                        } else {
                                            publishProgress(new Byte[]{(byte) NFCV.MAKE_CARD_INFO_ERR.ordinal()});
                                        }
                                        ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            } while (ProductRef.stillReading);
                            break;

                        default:
                            Log.d(TAG, isReadMem + " " + type_mode + " " + device.getCurPID());
                            err = 0;
                            Log.d(TAG, "isRealtime " + ProductRef.curPID);

                            ProductRef.curPID = device.getCurPID();

                            switch (device.getCurPID()) {
                                case KP: {
                                    TimeSetFormat.setCmd((byte) 0x66);
                                    I2CCmd.Write(mServiceMessenger, 0x54, TimeSetFormat.getData());
                                    SystemClock.sleep(1500);
                                    int cnt = 0, press = 0;
                                    if (ProductRef.screen_type == SCREEN_TYPE.MEASURE.ordinal()) {
                                        ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.NFC_WAIT.ordinal();
                                        cnt = 9;
                                    } else if ((ProductRef.screen_type == SCREEN_TYPE.INIT_SETTING.ordinal()) && (ProductRef.screen_type == SCREEN_TYPE.HISTORY.ordinal())) {

                                    } else {
                                        ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                                    }

                                    do {
                                        try {
                                            System.out.println("?? == = " + NFC_Interface.NFC_STATUS.values()[ProductRef.nfcCmdStatus]);
                                            switch (NFC_Interface.NFC_STATUS.values()[ProductRef.nfcCmdStatus]) {

                                                case START_MEASRUE:
                                                    System.out.println("START_MEASRUE");
                                                    if (I2CCmd.Write(mServiceMessenger, 0x64, ST.START_BMP)) {
                                                       ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.NFC_WAIT.ordinal();
                                                       ProductRef.value_pressure = 0;
                                                       APP.SetRingMute(context);
                                                       cnt = 0;
                                                    } else {
                                                        if (++press > 3) {
                                                            ProductRef.curPID = PID.NULL;
                                                            ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                                                        }
                                                    }
                                                    break;
                                                case STOP_MEASURE:
                                                    System.out.println("STOP_MEASURE ");
                                                    if (I2CCmd.Write(mServiceMessenger, 0x64, ST.STOP_BMP)) {
                                                       ProductRef.curPID = PID.NULL;
                                                       ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                                                       ProductRef.value_pressure = 0;
                                                       APP.RestoreRingVolume(context);
                                                    } else {
                                                        if (++press > 3) {
                                                            ProductRef.curPID = PID.NULL;
                                                            ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                                                        }
                                                    }
                                                    break;
                                                case BLE_READ_MEMORY:
                                                    publishProgress(new Byte[]{(byte) NFCV.BLE_SCAN1.ordinal()});
                                                    readDatafromDevice(device, format1);

                                                    setInitData2Device(device);
                                                    sendCmd2Device(device, isReadMem);
                                                    ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                                                    break;
                                                case BLE_SET_DEVICE:
                                                    publishProgress(new Byte[]{(byte) NFCV.BLE_SCAN1.ordinal()});
                                                    setInitData2Device(device);
                                                    sendCmd2Device(device, isReadMem);
                                                    ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                                                    break;
                                                case STOP_WAIT:
                                                    System.out.println(++cnt + " STOP_WAIT ..." + device.isCardMode());
                                                    if (cnt > 20) {
                                                        ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                                                    } else {
                                                        SystemClock.sleep(5);
                                                    }
                                                    // the idle poll runs after the wait step too
                                                case IDEL:
                                                    data = I2CCmd.Read(mServiceMessenger, 0x50, 4);
                                                    if (data == null) {
                                                        ProductRef.curPID = PID.NULL;
                                                        ProductRef.stillReading = false;
                                                        continue;
                                                    }
                                                    System.out.println(data.length + " IDEL " + data[0] + " " + data[1] + " " + data[2] + " " + data[3]);

                                                    if (data[0] == 2) {
                                                        if (data[2] == 0x55) {
                                                            ProductRef.curPID = PID.KP;
                                                            ProductRef.value_pressure = 0;
                                                        }

                                                        err = 0;
                                                    } else {
                                                        System.out.println("idel test unit err");
                                                        publishProgress(new Byte[]{(byte) NFCV.NOT_READY.ordinal()});
                                                    }
                                                    SystemClock.sleep(200);
                                                    break;

                                                case NFC_WAIT:
                                                    if (++cnt > 4) {
                                                        ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.READ_P_BUFFER.ordinal();
                                                    }
                                                    System.out.println("+++++++++++NFC_WAIT " + cnt);
                                                    // the pressure buffer is read while waiting too
                                                case READ_P_BUFFER:
                                                    data = I2CCmd.Read(mServiceMessenger, 0x50, 4);
                                                    if (data == null) {
                                                        if (++press > 1) {
                                                            System.out.println("Time out");
                                                            ProductRef.curPID = PID.NULL;
                                                            ProductRef.stillReading = false;
                                                            ProductRef.screen_type = SCREEN_TYPE.MAIN.ordinal();
                                                            return null;
                                                        }

                                                    } else {
                                                        System.out.println(data.length + " READ_P_BUFFER " + data[0] + " " + data[1] + " " + data[2] + " " + data[3]);
                                                    }
                                                    if ((data[0] == 2)) {
                                                        if (cnt > 4 & data[1] != 255) {
                                                            data[0] = 0;
                                                            publishProgress(new Byte[]{0, data[1], data[2]});
                                                        }
                                                        press = 0;
                                                    }
                                                    break;

                                                case GET_RESULT:
                                                    if (device.isCardMode()) {
                                                        SystemClock.sleep(500);
                                                    }
                                                    data = I2CCmd.Read(mServiceMessenger, 0x4c, 4);
                                                    System.out.println(data.length + " GET_RESULT " + data[0] + " " + data[1] + " " + data[2] + " " + data[3]);
                                                    if (data[0] == 2) {
                                                        if (device.isCardMode()) {
                                                            System.out.println(" in CardMode ...");
                                                            cardInfo = new CardFormat(I2CCmd.Read(mServiceMessenger, 0x28, 20));
                                                            if (!cardInfo.isValided()) {
                                                                continue;
                                                            }
                                                            ProductRef.CardID = cardInfo.getCard_id();
                                                            ProductRef.CardName = cardInfo.getName();
                                                            System.out.println("CardMode ..." + ProductRef.CardID + " " + ProductRef.CardName);
                                                        } else {
                                                            ProductRef.CardID = null;
                                                            ProductRef.CardName = null;
                                                        }
                                                        ProductRef.isCardMode = device.isCardMode();
                                                        try {
                                                            publishProgress(new Byte[]{(byte) NFCV.GET_RESULT.ordinal(), data[1], data[2], data[3], data[4]});
                                                        } catch (Exception ex) {
                                                            // a short result buffer is ignored
                                                        }
                                                        cnt = 0;
                                                    } else {
                                                        if (++press > 10) {
                                                            ProductRef.curPID = PID.NULL;
                                                            ProductRef.stillReading = false;
                                                            return null;
                                                        }
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                        } catch (Exception ex) {
                                        }
                                    } while (ProductRef.stillReading);
                                    break;
                                }
                                default: {
                                    // The 24-byte time block from 0x54 is read first; if the read
                                    // fails the task ends.
                                    byte[] timeData = I2CCmd.readLong(mServiceMessenger, 0x54, 24);

                                    if (timeData == null) {
                                        return null;
                                    }
                                    TimeSetFormat.setData(timeData);
                                    // Per-name setup: one name writes the time block back with the
                                    // extra flag, another sends time-set command 0x66, and a third
                                    // writes 0x0a then 0x00 to 0x65 before choosing its init
                                    // command.
                                    switch (bleDevice.getName()) {
                                        case "KD-2070":
                                            I2CCmd.Write(mServiceMessenger, 0x54, TimeSetFormat.getData(), true);
                                            SystemClock.sleep(1500);
                                            break;
                                        case "KD-2072":
                                            TimeSetFormat.setCmd((byte) 0x66);
                                            I2CCmd.Write(mServiceMessenger, 0x54, TimeSetFormat.getData());
                                            SystemClock.sleep(1500);
                                            break;
                                        case "KD-2105":

                                            I2CCmd.Write(mServiceMessenger, 0x65, new byte[]{0x0a});
                                            I2CCmd.Write(mServiceMessenger, 0x65, new byte[]{0x00});
                                            setInitData2Device(device);
                                            int writeInit = 0;
                                            if (device.isWriteInitial()) {
                                                // The ternary covers the whole && expression. 0x99
                                                // is chosen only when isReadMem holds together with
                                                // last-memory mode, the clear_mem preference or the
                                                // listed device name; otherwise 0x88. Without
                                                // write-initial support, last-memory mode picks 0xaa
                                                // and anything else 0x77. A type_mode of 0 overrides
                                                // all of these with 0x66.
                                                writeInit = isReadMem && (device.isLastMemoryMode()
                                                        || SharedPrefsUtil.getValue(context, "clear_mem" + device.getCurPID().ordinal(), false)
                                                        || ProductRef.deviceName.equals("KI-2880")) ? 0x99 : 0x88;        // Read memory + clean memory
                                            } else {
                                                writeInit = device.isLastMemoryMode() ? 0xaa : 0x77;
                                            }
                                            InitFormat.setCmd(type_mode == 0 ? (byte) 0x66 : (byte) writeInit);
                                            I2CCmd.Write(mServiceMessenger, 0x54, InitFormat.getData());
                                            break;
                                    }
                                    // cnt counts failed idle reads in a row.
                                    int cnt = 0;
                                    do {
                                        if (ProductRef.nfcCmdStatus != NFC_Interface.NFC_STATUS.IDEL.ordinal()) {
                                            Log.d(TAG, "nfcCmdStatus: " + NFC_Interface.NFC_STATUS.values()[ProductRef.nfcCmdStatus]);
                                        }
                                        switch (NFC_Interface.NFC_STATUS.values()[ProductRef.nfcCmdStatus]) {

                                            case BLE_READ_MEMORY:
                                                Log.d(TAG, "BLE_READ_MEMORY");
                                                publishProgress(new Byte[]{(byte) NFCV.BLE_SCAN1.ordinal()});

                                                readDatafromDevice(device, format1);
                                                // For this name the time block is written back
                                                // instead of the init command. After the read, the
                                                // time block is read again and rewritten.
                                                if (bleDevice.getName().equals("KD-2070")) {
                                                    I2CCmd.Write(mServiceMessenger, 0x54, TimeSetFormat.getData(), true);
                                                } else {
                                                    setInitData2Device(device);
                                                    sendCmd2Device(device, isReadMem);
                                                }
                                                switch (bleDevice.getName()) {
                                                    case "KD-2070":
                                                        byte[] temp = I2CCmd.readLong(mServiceMessenger, 0x54, 24);
                                                        if (temp != null) {
                                                            TimeSetFormat.setData(temp);
                                                            I2CCmd.Write(mServiceMessenger, 0x54, TimeSetFormat.getData(), true);
                                                        }
                                                        break;
                                                    case "KD-2072":
                                                        break;
                                                    default:
                                                        setInitData2Device(device);
                                                        sendCmd2Device(device, isReadMem);
                                                }

                                                ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                                                break;
                                            case BLE_SET_DEVICE:
                                                publishProgress(new Byte[]{(byte) NFCV.BLE_SCAN1.ordinal()});
                                                setInitData2Device(device);
                                                sendCmd2Device(device, isReadMem);
                                                ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                                                break;
                                            // A reply whose first byte is not 2 ends the session
                                            // at once, and so do three failed reads in a row.
                                            // Polls are 1.5 s apart.
                                            case IDEL:
                                                data = I2CCmd.Read(mServiceMessenger, 0x50, 4);

                                                if (data != null) {
                                                    if (data[0] != 2) {
                                                        ProductRef.curPID = PID.NULL;
                                                        ProductRef.stillReading = false;
                                                        break;
                                                    }
                                                    cnt = 0;
                                                } else if (++cnt > 2) {
                                                    ProductRef.curPID = PID.NULL;
                                                    ProductRef.stillReading = false;
                                                }
                                                SystemClock.sleep(1500);
                                                break;
                                            default:
                                                break;
                                        }
                                    } while (ProductRef.stillReading);
                                    break;
                                }
                            }
                            break;
                    }
                    break;
                }
            }
            I2CCmd.setPowerOn(mServiceMessenger, false);
        }
        // Every path that reaches this point pauses one second before returning.
        Log.i("kavor", "delay 5 Secs");
        SystemClock.sleep(1000);
        return null;

    }


}
