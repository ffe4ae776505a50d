package evvavik.com.bluetooth;
import android.os.AsyncTask;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import java.util.ArrayList;
import evvavik.NFCV;
import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.STATUS;
import evvavik.TASK_RESULT;
import evvavik.com.frame.UiListFrame;
import evvavik.com.mainpage.ProductRef;
import evvavik.data.fromat.KdFormat;
import evvavik.data.fromat.KgFormat;
import evvavik.data.fromat.Kp7800FormatV2;
import evvavik.data.fromat.KpFromat;
import evvavik.data.fromat.LastMemFormat;
import evvavik.kd.KdRef;
import evvavik.ki.KiFunc;
import evvavik.kp.KP_Interface;
import evvavik.misc.FullName;
import evvavik.misc.SaveResult;
import evvavik.misc.SpeakVoice;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.NFC_Interface;

/**
 * Background task that reads stored records from the device over the service messenger. Progress
 * values are NFCV ordinals cast to byte, and readMSg holds the "done/total" text shown with them.
 */
public class BLE4STRealtimeTask1 extends AsyncTask<Void, Byte, TASK_RESULT> implements NFC_Interface, KP_Interface {

    private static final String TAG;
    UiListFrame context;
    Messenger mServiceMessenger;

    KpFromat kpResult;
    KgFormat kgResult;
    KdFormat kdResult;

    String readMSg;
    EPromInfoBLE device = null;
    /**
     * Static, so the last profile is shared by all instances and survives between tasks.
     */
    private static Kp7800FormatV2 hospitalDataV2;

    public void readAllTypeDevice(LastMemFormat lastMemFormat, PID current_pid) {

        // init_Ad is a 4-byte word index. KP starts at init_Ad, KD at +500, KI at +1000 and KG at
        // +1500. The += 500 steps run for every PID, so these offsets never depend on which
        // product is being read.
        int init_Ad = device.getMem_start_adr() / 4;
        System.out.println("KP Multiple Mode " + lastMemFormat.getPointer4KP()+" "+init_Ad);
        if (current_pid == PID.KP) {
            // =========== read KP ====================

            readMSg = 0 + "/" + lastMemFormat.getPointer();
            publishProgress(((byte) NFCV.BLE_DATA_READ.ordinal()));
            ArrayList<KpFromat> kpFormats_tmp = new ArrayList<>();
            // 250 records of 2 words each fill one 500-word section. If the count is above 250,
            // the loop reads nothing rather than running into the next section.
            for (int kp_cnt = 0; kp_cnt < lastMemFormat.getPointer4KP() && lastMemFormat.getPointer4KP() <= 250; kp_cnt++) {
                int retry = 0;
                do {
                    // Record n is read from word init_Ad + 2n as 8 bytes at byte address word × 4.
                    // For example, init_Ad 100 and n 3 give (100 + 6) × 4 = 424. Each record gets
                    // up to three reads; one that is still invalid is skipped and the loop moves
                    // on.
                    kpResult = new KpFromat((I2CCmd.Read(mServiceMessenger, (init_Ad + kp_cnt * 2) * 4, 8)), 2);
                    retry++;
                } while (!kpResult.isValided() && retry < 3);
                if (kpResult.isValided() && retry < 3) {
                    kpFormats_tmp.add(kpResult);
                    readMSg = kp_cnt + 1 + "/" + lastMemFormat.getPointer();
                    publishProgress(((byte) NFCV.BLE_DATA_READ.ordinal()));
                }
            }

            // Clearing runs after the read loop, so the records are already in memory when the
            // block at address 108 is rewritten. It runs even when no record was read.
            if (SharedPrefsUtil.getValue(context, "clear_mem" + PID.KP.ordinal(), false)) {
                lastMemFormat.clearUserData(1);
                I2CCmd.Write(mServiceMessenger, 108, lastMemFormat.getData());
            }
            for (int j = 0; j < kpFormats_tmp.size(); j++)
                new SaveResult(context).Data(kpFormats_tmp.get(j));
            if (kpFormats_tmp.size() > 0)
                publishProgress(((byte) NFCV.GET_DATA.ordinal()));
            else
                publishProgress(((byte) NFCV.NO_DATA_TO_MAIN.ordinal()));
            if (kpFormats_tmp.size() > 0) {
                ProductRef.Systolic = ((KpFromat) kpFormats_tmp.get(kpFormats_tmp.size() - 1)).getSystolic();
                ProductRef.Diastolic = (((KpFromat) kpFormats_tmp.get(kpFormats_tmp.size() - 1)).getDiastolic());
                ProductRef.Pulse = (((KpFromat) kpFormats_tmp.get(kpFormats_tmp.size() - 1)).getPulse());
                ProductRef.IPD = (((KpFromat) kpFormats_tmp.get(kpFormats_tmp.size() - 1)).isIPD());
                try {
                    new SpeakVoice(context).send(mServiceMessenger, STATUS.VOICE_RESULT);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        init_Ad += 500;

        // =========== read KD ====================
        System.out.println("KD Multiple Mode " + lastMemFormat.getPointer4KD()+" "+init_Ad);
        readMSg = 0 + "/" + lastMemFormat.getPointer4KD();
        ArrayList<KdFormat> kdFormats_tmp = new ArrayList<>();
        // This progress is published for every PID, not only for KD.
        publishProgress(((byte) NFCV.BLE_DATA_READ.ordinal()));
        if (current_pid == PID.KD) {
            for (int kd_cnt = 0; kd_cnt < lastMemFormat.getPointer4KD() && lastMemFormat.getPointer4KD() <= 250; kd_cnt++) {
                int retry = 0;
                do {
                    kdResult = new KdFormat((I2CCmd.Read(mServiceMessenger, (init_Ad + kd_cnt * 2) * 4, 8)), true);
                    retry++;
                } while (!kdResult.isValided() && retry < 3);
                if (kdResult.isValided()&& retry<3) {
                    kdFormats_tmp.add(kdResult);
                    readMSg = kd_cnt + 1 + "/" + lastMemFormat.getPointer4KD();
                    publishProgress(((byte) NFCV.BLE_DATA_READ.ordinal()));
                }
            }

            if (SharedPrefsUtil.getValue(context, "clear_mem" + PID.KD.ordinal(), false)) {
                lastMemFormat.clearUserData(7);
                I2CCmd.Write(mServiceMessenger, 108, lastMemFormat.getData());
            }

            for (int j = 0; j < kdFormats_tmp.size(); j++) {
                new SaveResult(context).Data((KdFormat) kdFormats_tmp.get(j));
            }
            if (kdFormats_tmp.size() > 0) {
                publishProgress(((byte) NFCV.GET_DATA.ordinal()));
            } else {
                // Systolic and Diastolic double as display slots; -1 marks that no reading is
                // available.
                ProductRef.Systolic = -1;
                ProductRef.Diastolic = -1;
                publishProgress(((byte) NFCV.NO_DATA_TO_MAIN.ordinal()));
            }
            if (kdFormats_tmp.size() > 0) {
                ProductRef.Scale = (((KdFormat) kdFormats_tmp.get(kdFormats_tmp.size() - 1)).isUnitC());
                SharedPrefsUtil.putValue(context, "kdunit", ProductRef.Scale);
                // SelectMode must be a valid KdRef.MODE ordinal, or the values() lookup throws.
                switch (KdRef.MODE.values()[KdRef.SelectMode]) {
                    case BASAL: {
                        // Worked example: a temperature of 3650 gives round(36500 / 18.0) = 2028
                        // for Systolic and 3650 + 3200 = 6850 for Diastolic.
                        ProductRef.Systolic = (int) Math.round(((KdFormat) kdFormats_tmp.get(kdFormats_tmp.size() - 1)).getTemperature() * 10 / 18.0);
                        ProductRef.Diastolic = (((KdFormat) kdFormats_tmp.get(kdFormats_tmp.size() - 1)).getTemperature() + 3200);
                        break;
                    }
                    default: {
                        // This is integer division, so 3655 becomes 365.
                        ProductRef.Systolic = (((KdFormat) kdFormats_tmp.get(kdFormats_tmp.size() - 1)).getTemperature() / 10);
                        ProductRef.Diastolic = KiFunc.TempC2F2(((KdFormat) kdFormats_tmp.get(kdFormats_tmp.size() - 1)).getTemperature()) / 10;
                        break;
                    }
                }
                try {
                    new SpeakVoice(context).send(mServiceMessenger, STATUS.VOICE_RESULT);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        init_Ad += 500;

        System.out.println("KI Multiple Mode " + lastMemFormat.getPointer4KI()+" "+init_Ad);
        if (current_pid == PID.KI) {
            if (SharedPrefsUtil.getValue(context, "clear_mem" + device.getCurPID().ordinal(), false)) {
                lastMemFormat.clearUserData(8);
                I2CCmd.Write(mServiceMessenger, 108, lastMemFormat.getData());
            }
        }
        init_Ad += 500;

        // =========== read KG ====================
        System.out.println("KG Multiple Mode " + lastMemFormat.getPointer4KG()+" "+init_Ad);
        if (current_pid == PID.KG) {
            ArrayList<KgFormat> kgFormats_tmp = new ArrayList<>();
            // KG records are saved, but no progress is published and ProductRef is not updated.
            for (int kg_cnt = 0; kg_cnt < lastMemFormat.getPointer4KG() && lastMemFormat.getPointer4KG() <= 250; kg_cnt++) {
                int retry = 0;
                do {
                    kgResult = new KgFormat((I2CCmd.Read(mServiceMessenger, (init_Ad + kg_cnt * 2) * 4, 8)));
                    retry++;
                } while (!kgResult.isValided() && retry < 3);
                if (kgResult.isValided()&& retry<3)
                    kgFormats_tmp.add(kgResult);
            }

            if (SharedPrefsUtil.getValue(context, "clear_mem" + device.getCurPID().ordinal(), false)) {
                lastMemFormat.clearUserData(9);
                I2CCmd.Write(mServiceMessenger, 108, lastMemFormat.getData());
            }
            for (int j = 0; j < kgFormats_tmp.size(); j++)
                new SaveResult(context).Data((KgFormat) kgFormats_tmp.get(j));
        }


    }

    /**
     * result[1] is a flag byte. Bit 0x80 gates everything. 0x10 is the ROC profile, 0x08 KP, 0x04
     * KD, 0x02 BMI and 0x01 KG. Each handled bit is cleared in result and written back to address
     * 128. After a failed read the bit stays set. stillReading is checked before each step, so
     * reading can stop between sections.
     */
    private void read_DDC_data_V2(int Init_Ad, byte[] result) throws RemoteException {
        Log.i(TAG, "Hospital 2 read_DDC_data_V2 " + Init_Ad);
        if ((result[1] & 0x80) == 0x80 && ProductRef.stillReading) {
            // check ROC result
            if ((result[1] & 0x10) == 0x10 && ProductRef.stillReading) {
                System.out.println("Read ROC " + Init_Ad);
                // If this returns null, hospitalDataV2 keeps its previous value.
                Kp7800FormatV2 hospitalData = readDdcProfileV2(hospitalDataV2, Init_Ad);
                if (hospitalData == null) {
                    publishMassage((byte) NFCV.TEST_READ_FAIL.ordinal());
                    return;
                }
                hospitalDataV2 = hospitalData;
                // result is replaced here, so the later bit checks use the freshly read flag byte.
                // A null result ends the method without any progress message.
                result = readDDCDeviceInfo();
                if (result == null) {
                    return;
                }
                result[1] = (byte) (result[1] & (~0x10));
                I2CCmd.Write(mServiceMessenger, 128, result);
                publishProgress(((byte) NFCV.READ_CARD_FINISH.ordinal()));
            }

            if (ProductRef.screen_type == SCREEN_TYPE.RESULT.ordinal()) {
                if (hospitalDataV2 != null) {
                    ProductRef.userIdstr = hospitalDataV2.getNfcCode();
                    ProductRef.userName = new FullName(hospitalDataV2.getFirstName(), hospitalDataV2.getLastName(), hospitalDataV2.getContryCode()).getmFullName();
                }
            }

            // check KP result
            if ((result[1] & 0x08) == 0x08 && ProductRef.stillReading) {
                System.out.println("Read KP " + Init_Ad);
                // The KP, KD, BMI and KG records sit at words Init_Ad + 17 through + 20. For
                // example, Init_Ad 32 puts KP at (32 + 17) × 4 = 196. A record counts only when
                // byte 0 is 2 and its value bytes are not 0xff.
                byte[] tmp = I2CCmd.Read(mServiceMessenger, (Init_Ad + 17) * 4, 8);

                if (tmp[0] == 2 && tmp.length >= 8
                        && (tmp[3] & 0xff) != 0xff && (tmp[4] & 0xff) != 0xff && (tmp[5] & 0xff) != 0xff) {
                    // hospitalDataV2 must be non-null here. In this pass the KP bit can be set
                    // without the ROC bit, so this relies on a profile stored by an earlier call.
                    hospitalDataV2.setKpData(tmp, 8);
                    ProductRef.Systolic = (hospitalDataV2.getKp_sys());
                    ProductRef.Diastolic = (hospitalDataV2.getKp_dia());
                    ProductRef.Pulse = (hospitalDataV2.getKp_pulse());
                    ProductRef.IPD = (hospitalDataV2.getKp_ipd() == 1);

                    // Values are stored and the bit is cleared before the range check, so an
                    // out-of-range reading is still consumed.
                    result[1] = (byte) (result[1] & (~0x08));
                    I2CCmd.Write(mServiceMessenger, 128, result);

                    // The bounds are exclusive: systolic and diastolic must be 21–299, and pulse
                    // 41–199.
                    if (hospitalDataV2.getKp_sys() > 20 && hospitalDataV2.getKp_sys() < 300 &&
                            hospitalDataV2.getKp_dia() > 20 && hospitalDataV2.getKp_dia() < 300 &&
                            hospitalDataV2.getKp_pulse() > 40 && hospitalDataV2.getKp_pulse() < 200
                            ) {
                        new SpeakVoice(context).sendWithDDC(mServiceMessenger, STATUS.VOICE_RESULT, PID.KP.ordinal());
                    } else {
                        publishMassage((byte) NFCV.TEST_OUT_OF_RANGE.ordinal());
                    }
                } else {
                    publishMassage((byte) NFCV.TEST_READ_FAIL.ordinal());
                }
            }

            // ======== check KD result
            if ((result[1] & 0x04) == 0x04 && ProductRef.stillReading) {
                System.out.println("Read KD");
                byte[] tmp = I2CCmd.Read(mServiceMessenger, (Init_Ad + 18) * 4, 8);

                if (tmp[0] == 2 && tmp.length >= 8 && (tmp[6] & 0xff) != 0xff) {
                    hospitalDataV2.setKdData(tmp, 8);
                    ProductRef.Temperature = hospitalDataV2.getKd_data();

                    result[1] = (byte) (result[1] & (~0x04));
                    I2CCmd.Write(mServiceMessenger, 128, result);
                    // Exclusive bounds: only 323–432 is spoken.
                    if (hospitalDataV2.getKd_data() > 322 && hospitalDataV2.getKd_data() < 433) {
                        new SpeakVoice(context).sendWithDDC(mServiceMessenger, STATUS.VOICE_RESULT, PID.KD.ordinal());
                    } else {
                        publishMassage((byte) NFCV.TEST_OUT_OF_RANGE.ordinal());
                    }
                } else {
                    publishMassage((byte) NFCV.TEST_READ_FAIL.ordinal());
                }
            }

            // ======= check BMI result
            if ((result[1] & 0x02) == 0x02 && ProductRef.stillReading) {
                System.out.println("Read BMI");
                byte[] tmp = I2CCmd.Read(mServiceMessenger, (Init_Ad + 19) * 4, 8);

                if (tmp[0] == 2 && tmp.length >= 8 && (tmp[7] & 0xff) != 0xff) {
                    hospitalDataV2.setKsData(tmp, 8);
                    ProductRef.Weight = hospitalDataV2.getKs_data();

                    result[1] = (byte) (result[1] & (~0x02));
                    I2CCmd.Write(mServiceMessenger, 128, result);
                    // Exclusive bounds: only 1–1799 is spoken.
                    if (hospitalDataV2.getKs_data() > 0 && hospitalDataV2.getKs_data() < 1800) {
                        new SpeakVoice(context).sendWithDDC(mServiceMessenger, STATUS.VOICE_RESULT, PID.KB.ordinal());
                    } else {
                        publishMassage((byte) NFCV.TEST_OUT_OF_RANGE.ordinal());
                    }
                } else {
                    publishMassage((byte) NFCV.TEST_READ_FAIL.ordinal());
                }
            }

            // ======= check KG result
            if ((result[1] & 0x01) == 0x01 && ProductRef.stillReading) {
                System.out.println("Read KG");
                byte[] tmp = I2CCmd.Read(mServiceMessenger, (Init_Ad + 20) * 4, 8);

                if (tmp[0] == 2 && tmp.length >= 8 && (tmp[7] & 0xff) != 0xff) {
                    hospitalDataV2.setKgData(tmp, 8);
                    ProductRef.Blood_data = (hospitalDataV2.getKg_data());
                    ProductRef.ACPC = (hospitalDataV2.getKgACPC());

                    result[1] = (byte) (result[1] & (~0x01));
                    I2CCmd.Write(mServiceMessenger, 128, result);
                    // Exclusive bounds: only 21–599 is spoken.
                    if (hospitalDataV2.getKg_data() > 20 && hospitalDataV2.getKg_data() < 600) {
                        new SpeakVoice(context).sendWithDDC(mServiceMessenger, STATUS.VOICE_RESULT, PID.KG.ordinal());
                    } else {
                        publishMassage((byte) NFCV.TEST_OUT_OF_RANGE.ordinal());
                    }
                } else {
                    publishMassage((byte) NFCV.TEST_READ_FAIL.ordinal());
                }
            }
        }
    }


    /**
     * Builds a fresh profile and leaves hospitalDataV2 untouched. A section is read only when the
     * profile marks it present. If any section fails, the method returns null, but ProductRef
     * fields set by earlier sections stay set. When stillReading turns false, the remaining
     * sections are skipped and the partly filled profile is still returned.
     */
    private Kp7800FormatV2 read_DDC_data_BlockV2(int Init_Ad) {
        Log.i(TAG, "Read DDC data block " + Init_Ad);
        Kp7800FormatV2 hospitalData = readDdcProfileV2(new Kp7800FormatV2(), Init_Ad);
        if (hospitalData == null) return null;

        ProductRef.userIdstr = hospitalData.getMemberId();
        ProductRef.userName = new FullName(hospitalData.getFirstName(), hospitalData.getLastName(), hospitalData.getContryCode()).getmFullName();

        if (hospitalData.isHad_kp() && ProductRef.stillReading) {
            int retryTimes = 0;
            // Up to three attempts per section, with a 100 ms pause before the second and third. A
            // failing section therefore costs about 200 ms of sleep plus three reads.
            while (true) {
                if (retryTimes == 3) {
                    Log.e(TAG, "Read DDC data block KP fail; retry count " + retryTimes);
                    return null;
                }
                if (retryTimes > 0) {
                    SystemClock.sleep(100);
                }
                Log.i(TAG, "Read DDC data block KP; retry count " + retryTimes);
                ++retryTimes;
                byte[] tmp = I2CCmd.Read(mServiceMessenger, (Init_Ad + 17) * 4, 8);
                // tmp is checked for null before it is indexed.
                if (tmp == null || tmp[0] != 2 || tmp.length < 8) continue;
                // The record is rejected only when all three value bytes read 0xff.
                if ((tmp[3] & 0xff) == 0xff && (tmp[4] & 0xff) == 0xff && (tmp[5] & 0xff) == 0xff) continue;

                hospitalData.setKpData(tmp, 8);
                ProductRef.Systolic = hospitalData.getKp_sys();
                ProductRef.Diastolic = hospitalData.getKp_dia();
                ProductRef.Pulse = hospitalData.getKp_pulse();
                ProductRef.IPD = (hospitalData.getKp_ipd() == 1);
                break;
            }
        }

        if (hospitalData.isHad_kd() && ProductRef.stillReading) {
            int retryTimes = 0;
            while (true) {
                if (retryTimes == 3) {
                    Log.e(TAG, "Read DDC data block KD fail; retry count " + retryTimes);
                    return null;
                }
                if (retryTimes > 0) {
                    SystemClock.sleep(100);
                }
                Log.i(TAG, "Read DDC data block KD; retry count " + retryTimes);
                ++retryTimes;
                byte[] tmp = I2CCmd.Read(mServiceMessenger, (Init_Ad + 18) * 4, 8);
                if (tmp == null || tmp[0] != 2 || tmp.length < 8 || (tmp[6] & 0xff) == 0xff) continue;

                hospitalData.setKdData(tmp, 8);
                ProductRef.Temperature = hospitalData.getKd_data();
                break;
            }
        }

        if (hospitalData.isHad_ks() && ProductRef.stillReading) {
            int retryTimes = 0;
            while (true) {
                if (retryTimes == 3) {
                    Log.e(TAG, "Read DDC data block BMI fail; retry count " + retryTimes);
                    return null;
                }
                if (retryTimes > 0) {
                    SystemClock.sleep(100);
                }
                Log.i(TAG, "Read DDC data block BMI; retry count " + retryTimes);
                ++retryTimes;
                byte[] tmp = I2CCmd.Read(mServiceMessenger, (Init_Ad + 19) * 4, 8);
                if (tmp == null || tmp[0] != 2 || tmp.length < 8 || (tmp[7] & 0xff) == 0xff) continue;

                hospitalData.setKsData(tmp, 8);
                ProductRef.Weight = hospitalData.getKs_data();
                break;
            }
        }

        if (hospitalData.isHad_kg() && ProductRef.stillReading) {
            int retryTimes = 0;
            while (true) {
                if (retryTimes == 3) {
                    Log.e(TAG, "Read DDC data block KG fail; retry count " + retryTimes);
                    return null;
                }
                if (retryTimes > 0) {
                    SystemClock.sleep(100);
                }
                Log.i(TAG, "Read DDC data block KG; retry count " + retryTimes);
                ++retryTimes;
                byte[] tmp = I2CCmd.Read(mServiceMessenger, (Init_Ad + 20) * 4, 8);
                if (tmp == null || tmp[0] != 2 || tmp.length < 8 || (tmp[7] & 0xff) == 0xff) continue;

                hospitalData.setKgData(tmp, 8);
                ProductRef.Blood_data = hospitalData.getKg_data();
                ProductRef.ACPC = hospitalData.getKgACPC();
                break;
            }
        }
        return hospitalData;
    }
}
