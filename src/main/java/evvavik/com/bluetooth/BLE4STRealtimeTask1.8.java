package evvavik.com.bluetooth;
import android.os.AsyncTask;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import evvavik.NFCV;
import evvavik.PID;
import evvavik.STATUS;
import evvavik.TASK_RESULT;
import evvavik.com.frame.UiListFrame;
import evvavik.com.mainpage.ProductRef;
import evvavik.com.nfc.Helper;
import evvavik.data.fromat.KdFormat;
import evvavik.data.fromat.KgFormat;
import evvavik.data.fromat.KiFormat;
import evvavik.data.fromat.KpFromat;
import evvavik.data.fromat.KsFormat;
import evvavik.data.fromat.LastMemFormat;
import evvavik.kd.KdRef;
import evvavik.ki.KiFunc;
import evvavik.kp.KP_Interface;
import evvavik.kw.KwRef;
import evvavik.misc.SaveResult;
import evvavik.misc.SpeakVoice;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.NFC_Interface;

/**
 * Reads stored measurements from the device memory over I2C commands sent through
 * mServiceMessenger. It reports "done/total" progress and saves the records. Every read or write
 * is tried at most three times, 100 ms apart.
 */
public class BLE4STRealtimeTask1 extends AsyncTask<Void, Byte, TASK_RESULT> implements NFC_Interface, KP_Interface {
    private static final String TAG;
    UiListFrame context;
    Messenger mServiceMessenger;
    ArrayList<KdFormat> kdSaveData;
    KdFormat kdResult;
    /**
     * Progress text is set as "done/total" before each publishProgress, starting at 0 before the
     * first record.
     */
    String readMSg;
    /**
     * Set false when a ring read fails, which keeps the ProductRef values at -1.
     */
    boolean isReadMem = true;
    /**
     * max, start and amount are set only by setPointer4KI8186 and read by irtForBleReadBack.
     */
    private int max;
    private int start;
    private int amount;

    /**
     * 開始讀取受測量數據
     */
    private boolean readAllTypeDeviceFromKw3910(LastMemFormat memFormat) {
        // Products are read in a fixed order: KP, BBT/CBT, KI, KG, KB. The first failure returns
        // false and skips the rest. Products already read have been saved, and possibly cleared,
        // by then.
        if (KwRef.getSelectedProduct().contains(KwRef.PRODUCT.KP.toString())) {
            Log.i(TAG, "開始讀取血壓資料");
            if (!readKpTypeDeviceFromKw3910(memFormat)) {
                Log.e(TAG, "讀取血壓資料失敗");
                return false;
            } else {
                Log.i(TAG, "讀取血壓資料成功");
            }
        }


        // 讀取溫度計量測資料
        if (KwRef.getSelectedProduct().contains(KwRef.PRODUCT.BBT.toString()) ||
                KwRef.getSelectedProduct().contains(KwRef.PRODUCT.CBT.toString())) {
            Log.i(TAG, "開始讀取溫度資料");
            if (!readKdTypeDeviceFromKw3910(memFormat)) {
                Log.i(TAG, "讀取溫度資料失敗");
                return false;
            } else {
                Log.i(TAG, "讀取溫度資料成功");
            }
        }

        // 讀取非接觸式溫度計量測資料
        if (KwRef.getSelectedProduct().contains(KwRef.PRODUCT.KI.toString())) {
            Log.i(TAG, "開始讀取非接觸式溫度計資料");
            if (!readKiTypeDeviceFromKw3910(memFormat)) {
                Log.i(TAG, "讀取溫度資料失敗");
                return false;
            } else {
                Log.i(TAG, "讀取溫度資料成功");
            }
        }

        // 讀取血糖計量測資料
        if (KwRef.getSelectedProduct().contains(KwRef.PRODUCT.KG.toString())) {
            Log.i(TAG, "開始讀取血糖資料");
            if (!readKgTypeDeviceFromKw3910(memFormat)) {
                Log.i(TAG, "讀取血糖資料失敗");
                return false;
            } else {
                Log.i(TAG, "讀取血糖資料成功");
            }
        }

        // 讀取體重計量測資料
        if (KwRef.getSelectedProduct().contains(KwRef.PRODUCT.KB.toString())) {
            Log.i(TAG, "開始讀取體重計資料");
            if (!readKsTypeDeviceFromKw3910(memFormat)) {
                Log.i(TAG, "讀取體重計資料失敗");
                return false;
            } else {
                Log.i(TAG, "讀取體重計資料成功");
            }
        }

        return true; // 資料都讀取完畢
    }


    /**
     * 讀取Stock血壓資料
     */
    private boolean readKpTypeDeviceFromKw3910(LastMemFormat memFormat) {
        // Six users, each with 40 slots of 8 bytes. User i starts at 0xC0 + 320 * i, so user 2
        // starts at 0x200. Record k sits 8 * k bytes further on.
        boolean result = true;
        ArrayList<KpFromat> kpSaveData = new ArrayList<>();
        int baseAddr = 0xC0;
        int sameCount = 8;
        for (int i = 0; i < 6 && result; i++) {
            Log.i(TAG, "開始讀取血壓資料User " + (i + 1) + " 有 " + memFormat.getPointer4KpUser(i) + " 筆");
            readMSg = 0 + "/" + memFormat.getPointer4KpUser(i);
            publishProgress((byte) ((byte) NFCV.BLE_DATA_READ.ordinal()));
            // One unreadable record stops every remaining user as well. Nothing is saved and
            // nothing is cleared.
            for (int k = 0; k < memFormat.getPointer4KpUser(i) && result; k++) {
                int ptr = k;
                Log.i(TAG, "開始讀取血壓資料第  " + (ptr + 1) + " 筆");
                readMSg = (k + 1) + "/" + memFormat.getPointer4KpUser(i);
                publishProgress((byte) ((byte) NFCV.BLE_DATA_READ.ordinal()));
                KpFromat rKpData = readSingleKpDataFromKw3910(baseAddr + k * sameCount);
                if (null == rKpData) {
                    result = false;
                    break;
                }
                kpSaveData.add(rKpData);
            }
            baseAddr += sameCount * 40;
        }

        int i;
        // Saving starts only after every record has been read, so a partial read saves nothing.
        // Clearing depends on the "clear_mem" preference, which defaults to true here.
        if (result) {
            for (KpFromat data : kpSaveData) {
                new SaveResult(context).Data(data);
            }
            if (SharedPrefsUtil.getValue(context, "clear_mem" + evvavik.PID.KP.ordinal(), true)) {  // Clear Memory
                Log.i(TAG, "清理血壓資料");
                // If all three clear attempts fail, nothing reports it; the method still returns
                // true.
                for (i = 0; i < 3; i++) {
                    if (0 != i) {
                        Log.w(TAG, "清理血壓資料" + "; retry " + i);
                        SystemClock.sleep(100);
                    }

                    if (I2CCmd.Write(mServiceMessenger, 0x6C, new byte[12])) {
                        Log.i(TAG, "清理血壓資料成功");
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 讀取Stock血壓資料
     */
    private KpFromat readSingleKpDataFromKw3910(int addr) {
        // Returns null when none of the three reads parses as valid. retry stays below 3 only when
        // the loop breaks on a valid record.
        KpFromat rData = null;
        int retry;
        for (retry = 0; retry < 3; retry++) {
            if (0 != retry) {
                SystemClock.sleep(100);
            }
            byte[] stockData = I2CCmd.Read(mServiceMessenger, addr, 8);
            rData = new KpFromat(stockData, 2);
            if (rData.isValided()) {
                break;
            }
        }
        return retry < 3 ? rData : null;
    }

    /**
     * 讀取Stock溫度計資料
     */
    private boolean readKdTypeDeviceFromKw3910(LastMemFormat memFormat) {
        boolean result = true;
        ArrayList<KdFormat> kdSaveData = new ArrayList<>();
        // Temperature records start at 0x890, 8 bytes apart; record 3 is at 0x8A0. Pointer bytes
        // 12 and 13 of memFormat hold the count.
        int baseAddr = 0x890;
        int sameCount = 8;
        Log.i(TAG, "開始讀取溫度資料有 " + memFormat.getPointer4KD() + " 筆");
        readMSg = 0 + "/" + memFormat.getPointer4KD();
        publishProgress((byte) ((byte) NFCV.BLE_DATA_READ.ordinal()));
        for (int i = 0; i < memFormat.getPointer4KD() && result; i++) {
            Log.i(TAG, "開始讀取溫度資料第  " + (i + 1) + " 筆");
            readMSg = (i + 1) + "/" + memFormat.getPointer4KD();
            publishProgress((byte) ((byte) NFCV.BLE_DATA_READ.ordinal()));
            KdFormat rKdData = readSingleKdDataFromKw3910(baseAddr + i * sameCount);
            if (null == rKdData) {
                result = false;
            } else {
                kdSaveData.add(rKdData);
            }
        }
        if (result) {
            for (KdFormat data : kdSaveData) {
                // data.getType() indexes KdRef.MODE.values(), so an out-of-range type throws. BBT
                // or CBT records of an unselected product are skipped; all others are saved.
                KdRef.MODE mode = KdRef.MODE.values()[data.getType()];
                switch (KdRef.getProduct(mode)) {
                    case BBT:
                        if (!KwRef.getSelectedProduct().contains(KwRef.PRODUCT.BBT.toString())) {
                            continue;
                        }
                        break;
                    case CBT:
                        if (!KwRef.getSelectedProduct().contains(KwRef.PRODUCT.CBT.toString())) {
                            continue;
                        }
                        break;
                }
                new SaveResult(context).Data(data);
            }
            if (SharedPrefsUtil.getValue(context, "clear_mem" + evvavik.PID.KD.ordinal(), true)) {  // Clear Memory
                // Zeroes bytes 12 and 13 of memFormat in place, then writes bytes 12 to 15 at
                // 0x78. Bytes 14 and 15 go back as read. Later clears copy from this same buffer.
                int index = 12;
                memFormat.setBuf(index++, (byte) 0);
                memFormat.setBuf(index, (byte) 0);
                byte[] bPtr = new byte[4];
                System.arraycopy(memFormat.getBuf(), 12, bPtr, 0, bPtr.length);
                Log.i(TAG, "清理溫度資料 " + Helper.getHexStr(bPtr));
                int i = 0;
                for (; i < 3; ) {
                    if (0 != i) {
                        Log.w(TAG, "清理溫度資料" + "; retry " + i);
                        SystemClock.sleep(100);
                    }

                    if (I2CCmd.Write(mServiceMessenger, 0x78, bPtr)) {
                        Log.i(TAG, "清理溫度資料成功");
                        break;
                    }
                    i++;
                }
            }
        }
        return result;
    }

    /**
     * 讀取Stock溫度計資料
     */
    private KdFormat readSingleKdDataFromKw3910(int addr) {
        KdFormat rData = null;
        int retry;
        for (retry = 0; retry < 3; retry++) {
            if (0 != retry) {
                SystemClock.sleep(100);
            }
            byte[] data = I2CCmd.Read(mServiceMessenger, addr, 8);
            rData = new KdFormat(data, true);
            if (rData.isValided()) {
                break;
            }
        }
        return retry < 3 ? rData : null;
    }

    /**
     * 讀取Stock非接觸式溫度計資料
     */
    private boolean readKiTypeDeviceFromKw3910(LastMemFormat memFormat) {
        boolean result = true;
        ArrayList<KiFormat> kiSaveData = new ArrayList<>();
        // Non-contact temperature records start at 0x1060, 8 bytes apart.
        int baseAddr = 0x1060;
        int sameCount = 8;
        Log.i(TAG, "開始讀取非接觸式溫度資料有 " + memFormat.getPointer4KI() + " 筆");
        readMSg = 0 + "/" + memFormat.getPointer4KI();
        publishProgress((byte) ((byte) NFCV.BLE_DATA_READ.ordinal()));
        for (int i = 0; i < memFormat.getPointer4KI() && result; i++) {
            Log.i(TAG, "開始讀取非接觸式溫度資料第  " + (i + 1) + " 筆");
            readMSg = (i + 1) + "/" + memFormat.getPointer4KI();
            publishProgress((byte) ((byte) NFCV.BLE_DATA_READ.ordinal()));
            KiFormat rData = readSingleKiDataFromKw3910(baseAddr + i * sameCount);
            if (null == rData) {
                result = false;
            } else {
                kiSaveData.add(rData);
            }
        }
        if (result) {
            for (KiFormat data : kiSaveData) {
                new SaveResult(context).Data(data);
            }
            // The "clear_mem" preference defaults to false for this product, so memory is kept
            // unless it is turned on.
            if (SharedPrefsUtil.getValue(context, "clear_mem" + evvavik.PID.KI.ordinal(), false)) {  // Clear Memory
                // Zeroes bytes 14 and 15, then writes bytes 14 to 17 at 0x7A.
                int index = 14;
                memFormat.setBuf(index++, (byte) 0);
                memFormat.setBuf(index, (byte) 0);
                byte[] bPtr = new byte[4];
                System.arraycopy(memFormat.getBuf(), 14, bPtr, 0, bPtr.length);
                Log.i(TAG, "清理非接觸式溫度資料 " + Helper.getHexStr(bPtr));
                int i = 0;
                for (; i < 3; ) {
                    if (0 != i) {
                        Log.w(TAG, "清理非接觸式溫度資料" + "; retry " + i);
                        SystemClock.sleep(100);
                    }

                    if (I2CCmd.Write(mServiceMessenger, 0x7A, bPtr)) {
                        Log.i(TAG, "清理非接觸式溫度資料成功");
                        break;
                    }
                    i++;
                }
            }
        }
        return result;
    }

    private KiFormat readSingleKiDataFromKw3910(int addr) {
        KiFormat rData = null;
        int retry;
        for (retry = 0; retry < 3; retry++) {
            if (0 != retry) {
                SystemClock.sleep(100);
            }
            byte[] data = I2CCmd.Read(mServiceMessenger, addr, 8);
            rData = new KiFormat(data, 2);
            if (rData.isValided()) {
                break;
            }
        }
        return retry < 3 ? rData : null;
    }

    /**
     * 讀取Stock血糖計資料
     */
    private boolean readKgTypeDeviceFromKw3910(LastMemFormat memFormat) {
        boolean result = true;
        ArrayList<KgFormat> kgSaveData = new ArrayList<>();
        // Glucose records start at 0x1448, 8 bytes apart.
        int baseAddr = 0x1448;
        int sameCount = 8;
        Log.i(TAG, "開始讀取血糖資料有 " + memFormat.getPointer4KG() + " 筆");
        readMSg = 0 + "/" + memFormat.getPointer4KG();
        publishProgress((byte) ((byte) NFCV.BLE_DATA_READ.ordinal()));
        for (int i = 0; i < memFormat.getPointer4KG() && result; i++) {
            Log.i(TAG, "開始讀取血糖資料第  " + (i + 1) + " 筆");
            readMSg = (i + 1) + "/" + memFormat.getPointer4KG();
            publishProgress((byte) ((byte) NFCV.BLE_DATA_READ.ordinal()));
            KgFormat rData = readSingleKgDataFromKw3910(baseAddr + i * sameCount);
            if (null == rData) {
                result = false;
            } else {
                kgSaveData.add(rData);
            }
        }
        if (result) {
            for (KgFormat data : kgSaveData) {
                new SaveResult(context).Data(data);
            }
            if (SharedPrefsUtil.getValue(context, "clear_mem" + evvavik.PID.KG.ordinal(), true)) {  // Clear Memory
                // Zeroes bytes 16 and 17, then writes bytes 16 to 19 at 0x7C.
                int index = 16;
                memFormat.setBuf(index++, (byte) 0);
                memFormat.setBuf(index, (byte) 0);
                byte[] bPtr = new byte[4];
                System.arraycopy(memFormat.getBuf(), 16, bPtr, 0, bPtr.length);
                Log.i(TAG, "清理血糖資料 " + Helper.getHexStr(bPtr));
                int i = 0;
                for (; i < 3; ) {
                    if (0 != i) {
                        Log.w(TAG, "清理血糖資料" + "; retry " + i);
                        SystemClock.sleep(100);
                    }

                    if (I2CCmd.Write(mServiceMessenger, 0x7C, bPtr)) {
                        Log.i(TAG, "清理血糖資料成功");
                        break;
                    }
                    i++;
                }
            }
        }
        return result;
    }

    private KgFormat readSingleKgDataFromKw3910(int addr) {
        KgFormat rData = null;
        int retry;
        for (retry = 0; retry < 3; retry++) {
            if (0 != retry) {
                SystemClock.sleep(100);
            }
            byte[] data = I2CCmd.Read(mServiceMessenger, addr, 8);
            rData = new KgFormat(data, true);
            if (rData.isValided()) {
                break;
            }
        }
        return retry < 3 ? rData : null;
    }

    /**
     * 讀取Stock體重計資料
     */
    private boolean readKsTypeDeviceFromKw3910(LastMemFormat memFormat) {
        boolean result = true;
        ArrayList<KsFormat> ksSaveData = new ArrayList<>();
        // Weight records start at 0x1808, 8 bytes apart, read and validated the same way as the
        // other products.
        int baseAddr = 0x1808;
        int sameCount = 8;
        Log.i(TAG, "開始讀取體重資料有 " + memFormat.getPointer4KS() + " 筆");
        readMSg = 0 + "/" + memFormat.getPointer4KS();
        publishProgress((byte) ((byte) NFCV.BLE_DATA_READ.ordinal()));
        for (int i = 0; i < memFormat.getPointer4KS() && result; i++) {
            Log.i(TAG, "開始讀取體重資料第  " + (i + 1) + " 筆");
            readMSg = (i + 1) + "/" + memFormat.getPointer4KS();
            publishProgress((byte) ((byte) NFCV.BLE_DATA_READ.ordinal()));
            KsFormat rData = readSingleKsDataFromKw3910(baseAddr + i * sameCount);
            if (null == rData) {
                result = false;
            } else {
                ksSaveData.add(rData);
            }
        }
        if (result) {
            for (KsFormat data : ksSaveData) {
            }
            if (SharedPrefsUtil.getValue(context, "clear_mem" + PID.KB.ordinal(), false)) {  // Clear Memory
                int index = 18;
                memFormat.setBuf(index++, (byte) 0);
                memFormat.setBuf(index, (byte) 0);
                byte[] bPtr = new byte[4];
                System.arraycopy(memFormat.getBuf(), 16, bPtr, 0, bPtr.length);
                Log.i(TAG, "清理體重資料 " + Helper.getHexStr(bPtr));
                int i = 0;
                for (; i < 3; ) {
                    if (0 != i) {
                        Log.w(TAG, "清理體重資料" + "; retry " + i);
                        SystemClock.sleep(100);
                    }

                    if (I2CCmd.Write(mServiceMessenger, 0x7C, new byte[2])) {
                        Log.i(TAG, "清理體重資料成功");
                        break;
                    }
                    i++;
                }
            }
        }
        return result;
    }

    private KsFormat readSingleKsDataFromKw3910(int addr) {
        KsFormat rData = null;
        int retry;
        for (retry = 0; retry < 3; retry++) {
            if (0 != retry) {
                SystemClock.sleep(100);
            }
            byte[] stockData = I2CCmd.Read(mServiceMessenger, addr, 8);
            rData = new KsFormat(stockData, 2);
            if (rData.isValided()) {
                break;
            }
        }
        return retry < 3 ? rData : null;
    }

    /**
     * Ring read. Records are two bytes at 0x80 + 2 * slot, walking slots downward and wrapping
     * from 0 back to 9. For example, start 3 reads 0x86, 0x84, 0x82, then 0x92. Each retry also
     * steps back a slot, so a failed read is retried on the previous slot, not the same one.
     */
    private void irtForBleReadBack() {
        byte[] bpPtr = I2CCmd.Read(mServiceMessenger, 11, 2);
        if (!setPointer4KI8186(bpPtr)) {
            return;
        }
        int readAddr = start;
        // Reset to -1 before reading, so a read that fails partway leaves these values at -1
        // instead of an earlier result.
        ProductRef.Systolic = -1; // initial BP
        ProductRef.Diastolic = -1;
        ProductRef.Pulse = -1;
        readMSg = 0 + "/" + amount;
        publishProgress((byte) ((byte) NFCV.BLE_DATA_READ.ordinal()));
        int i = 0;
        while (i < amount) {
            int retry = 0;
            // records are read backwards through a ring of slots 9..1
            do {
                if (readAddr == 0) {
                    readAddr = 9;
                }
                kdResult = new KdFormat(I2CCmd.Read(mServiceMessenger, 0x80 + 2 * readAddr, 2), 8186);
                retry++;
                readAddr--;
            } while (!kdResult.isValided() && retry < 3);
            if (!kdResult.isValided() || retry >= 3) {
                // Stops the loop and blocks the ProductRef update below. Records read before the
                // failure are still saved.
                isReadMem = false;
                break;
            }
            kdSaveData.add(kdResult);
            i++;
            readMSg = i + "/" + amount;
            publishProgress((byte) ((byte) NFCV.BLE_DATA_READ.ordinal()));
        }
        for (i = 0; i < kdSaveData.size(); i++) {
            new SaveResult(context).Data(kdSaveData.get(i));
        }
        // Only the last record read, which is the furthest back in the ring, feeds Systolic and
        // Diastolic.
        if (kdSaveData.size() > 0 && isReadMem) {
            ProductRef.Systolic =
                    kdSaveData.get(kdSaveData.size() - 1).getTemperature() / 10;
            ProductRef.Diastolic =

                    KiFunc.TempC2F2(kdSaveData.get(
                            kdSaveData.size() - 1).getTemperature()) / 10;
        }
        // The voice result is sent even when reading stopped early. Only a rejected pointer at the
        // top skips it.
        try {
            new SpeakVoice(context).send(mServiceMessenger, STATUS.VOICE_RESULT);
        } catch (RemoteException e) {

            e.printStackTrace();
        }
    }

    /**
     * Needs at least three bytes; the first is dropped. Fills max, start and amount for the ring
     * read. When max is 10, the low nibble moves start back from 9 (nibble 3 gives start 6) and
     * amount is 10. Otherwise start and amount are both 9. Always returns true.
     */
    public boolean setPointer4KI8186(byte[] data) {
        byte[] bData = new byte[data.length - 1];
        System.arraycopy(data, 1, bData, 0, bData.length);
        max = ((bData[1] >> 7) & 0xF) * 10;
        start = max == 10 ? 9 - (bData[1] & 0xF) : 9;
        amount = max == 10 ? max : start;
        return true;
    }

    /**
     * Rounds half up to one decimal, then scales by 10: 36.75 becomes 36.8, then about 368. new
     * BigDecimal(double) takes the exact binary value, so a decimal half such as x.x5 may round
     * down.
     */
    public double BigDecimalC(double value) {
        BigDecimal b = new BigDecimal(value);
        double f1 = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        return f1 * 10;
    }

    /**
     * Sets MAT_HISTRY_ID once, to the current minute in the default time zone. A non-empty value
     * is never replaced.
     */
    private void saveMatHistoryDay() {
        if (SharedPrefsUtil.MAT_HISTRY_ID.equals("")) {
            Date d = new Date();
            SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            SharedPrefsUtil.MAT_HISTRY_ID = sdFormat.format(d);
        }
    }
}
