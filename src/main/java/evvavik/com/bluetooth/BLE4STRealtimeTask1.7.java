package evvavik.com.bluetooth;

import android.os.AsyncTask;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import java.util.Date;
import evvavik.NFCV;
import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.STATUS;
import evvavik.TASK_RESULT;
import evvavik.com.frame.UiListFrame;
import evvavik.com.mainpage.ProductRef;
import evvavik.data.fromat.InitFormat;
import evvavik.data.fromat.Kp7800Format;
import evvavik.data.fromat.Kp7800FormatV2;
import evvavik.data.fromat.LastMemFormat;
import evvavik.hospital.HospitalRef;
import evvavik.kp.KP_Interface;
import evvavik.misc.SpeakVoice;
import evvavik.pub.NFC_Interface;

/**
 * Reads profile and measurement records through I2CCmd over mServiceMessenger, using byte offsets
 * with 4-byte pages. A response counts only when its first byte is 2. A first payload byte of 0xFF
 * is treated as no data, and callers retry or report failure.
 */
public class BLE4STRealtimeTask1 extends AsyncTask<Void, Byte, TASK_RESULT> implements NFC_Interface, KP_Interface {
    private static final String              TAG;
    private static       Kp7800Format        hospitalData;
                         Messenger           mServiceMessenger          = null;
                         UiListFrame         context;

    /**
     * Bit 0x80 of data[1] gates all reads. Bits 0x10, 0x08, 0x04, 0x02 and 0x01 mark pending
     * profile, KP, KD, KS and KG records. Each consumed record has its bit cleared and the status
     * written back to offset 128, so it is not read again. Sections sit at pages readpage+10 to
     * +13, and a page is 4 bytes, so readpage 5 puts KP at offset 60.
     */
    private void read_DDC_data(int readpage, byte[] data) throws RemoteException {
        if ((data[1] & 0x80) == 0x80 && ProductRef.stillReading) {

            if ((data[1] & 0x10) == 0x10 && ProductRef.stillReading) {
                System.out.println("Read ROC " + readpage);
                //Read ROC
                Kp7800Format pfmat = readDdcProfileV1(hospitalData, readpage);
                // A failed profile read publishes TEST_READ_FAIL and skips every measurement
                // section, leaving their bits set.
                if (pfmat == null) {
                    publishMassage((byte) NFCV.TEST_READ_FAIL.ordinal());
                    return;
                }
                // hospitalData is static, so it outlives this task. When the ROC bit is not set,
                // the code below uses the profile from an earlier read.
                hospitalData = pfmat;

                publishProgress(Integer.valueOf(NFCV.READ_CARD_FINISH.ordinal()).byteValue());
                // The later bit tests use this fresh status copy, which has the response code
                // stripped. If the status cannot be read, stillReading is already false and the
                // measurement bits are left for a later pass.
                data = readDDCDeviceInfo();
                if (data == null) {
                    return;
                }

                //Clear ROC Bit
                data[1] &= 0xEF;
                I2CCmd.Write(mServiceMessenger, 128, data);
            }

            // On the result screen the shown identity comes from the stored profile, which may
            // belong to an earlier card.
            if (ProductRef.screen_type == SCREEN_TYPE.RESULT.ordinal()) {
                if (hospitalData != null) {
                    ProductRef.userIdstr = hospitalData.getRocId();
                    ProductRef.userName = hospitalData.getName();
                }
            }

            if ((data[1] & 0x08) == 0x08 && ProductRef.stillReading) {
                byte[] temp;
                System.out.println("Read KP " + readpage);
                //Get KP data
                temp = I2CCmd.Read(mServiceMessenger, (readpage + 10) * 4, 8);
                // A KP read counts only when the response code is 2 and none of bytes 3 to 5 is
                // 0xFF. Otherwise TEST_READ_FAIL is published and the KP bit stays set.
                if (temp[0] == 2 && temp.length >= 8 && ((temp[3] & 0xFF) != 0xFF && (temp[4] & 0xFF) != 0xFF && (temp[5] & 0xFF) != 0xFF)) {
                    hospitalData.setKpData(temp, 8);
                    ProductRef.Systolic = hospitalData.getKp_sys();
                    ProductRef.Diastolic = hospitalData.getKp_dia();
                    ProductRef.Pulse = hospitalData.getKp_pulse();
                    ProductRef.IPD = (hospitalData.getKp_ipd() == 1);

                    //Clear KP Bit
                    data[1] &= 0xF7;
                    I2CCmd.Write(mServiceMessenger, 128, data);

                    // The KP bit was already cleared and written back, so an out-of-range reading
                    // is still consumed. It is reported as TEST_OUT_OF_RANGE instead of being
                    // spoken. The bounds are exclusive: systolic and diastolic 21 to 299, pulse 41
                    // to 199.
                    if (hospitalData.getKp_sys() > 20 && hospitalData.getKp_sys() < 300 &&
                            hospitalData.getKp_dia() > 20 && hospitalData.getKp_dia() < 300 &&
                            hospitalData.getKp_pulse() > 40 && hospitalData.getKp_pulse() < 200) {
                        SpeakVoice speakvoice = new SpeakVoice(context);
                        speakvoice.sendWithDDC(mServiceMessenger, STATUS.VOICE_RESULT, PID.KP.ordinal());
                    } else {
                        publishMassage((byte) NFCV.TEST_OUT_OF_RANGE.ordinal());
                    }
                } else {
                    publishMassage((byte) NFCV.TEST_READ_FAIL.ordinal());
                }
            }

            if ((data[1] & 0x04) == 0x04 && ProductRef.stillReading) {
                byte[] temp;
                System.out.println("Read KD");
                //Get KD data
                temp = I2CCmd.Read(mServiceMessenger, (readpage + 11) * 4, 8);
                // KD is valid only when byte 6 is not 0xFF. KS and KG below check byte 7 instead.
                if (temp[0] == 2 && temp.length >= 8 && ((temp[6] & 0xFF) != 0xFF)) {
                    hospitalData.setKdData(temp, 8);
                    ProductRef.Temperature = hospitalData.getKd_data();

                    //Clear KD Bit
                    data[1] &= 0xFB;
                    I2CCmd.Write(mServiceMessenger, 128, data);
                    // Only a value strictly between 322 and 433 is spoken. KS and KG below use 0
                    // to 1800 and 20 to 600, also exclusive.
                    if (hospitalData.getKd_data() > 322 && hospitalData.getKd_data() < 433) {
                        SpeakVoice speakvoice = new SpeakVoice(context);
                        speakvoice.sendWithDDC(mServiceMessenger, STATUS.VOICE_RESULT, PID.KD.ordinal());
                    } else {
                        publishMassage((byte) NFCV.TEST_OUT_OF_RANGE.ordinal());
                    }
                } else {
                    publishMassage((byte) NFCV.TEST_READ_FAIL.ordinal());
                }
            }

            if ((data[1] & 0x02) == 0x02 && ProductRef.stillReading) {
                byte[] temp;
                System.out.println("Read BMI");
                //Get KS data
                temp = I2CCmd.Read(mServiceMessenger, (readpage + 12) * 4, 8);
                if (temp[0] == 2 && temp.length >= 8 && ((temp[7] & 0xFF) != 0xFF)) {
                    hospitalData.setKsData(temp, 8);
                    ProductRef.Weight = hospitalData.getKs_data();

                    //Clear KS Bit
                    data[1] &= 0xFD;
                    I2CCmd.Write(mServiceMessenger, 128, data);
                    if (hospitalData.getKs_data() > 0 && hospitalData.getKs_data() < 1800) {
                        SpeakVoice speakvoice = new SpeakVoice(context);
                        speakvoice.sendWithDDC(mServiceMessenger, STATUS.VOICE_RESULT, PID.KB.ordinal());
                    } else {
                        publishMassage((byte) NFCV.TEST_OUT_OF_RANGE.ordinal());
                    }
                } else {
                    publishMassage((byte) NFCV.TEST_READ_FAIL.ordinal());
                }
            }

            if ((data[1] & 0x01) == 0x01 && ProductRef.stillReading) {
                byte[] temp;
                System.out.println("Read KG");
                //Get KG data
                temp = I2CCmd.Read(mServiceMessenger, (readpage + 13) * 4, 8);
                if (temp[0] == 2 && temp.length >= 8 && ((temp[7] & 0xFF) != 0xFF)) {
                    hospitalData.setKgData(temp, 8);
                    ProductRef.Blood_data = hospitalData.getKg_data();
                    ProductRef.ACPC = hospitalData.getKgACPC();
                    //Clear KG Bit

                    data[1] &= 0xFE;
                    I2CCmd.Write(mServiceMessenger, 128, data);
                    if (hospitalData.getKg_data() > 20 && hospitalData.getKg_data() < 600) {
                        SpeakVoice speakvoice = new SpeakVoice(context);
                        speakvoice.sendWithDDC(mServiceMessenger, STATUS.VOICE_RESULT, PID.KG.ordinal());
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
     * Reads the profile, then each section whose isHad flag is set. Each section gets at most 3
     * attempts, 100 ms apart. If any section fails the whole block returns null, but ProductRef
     * fields filled by earlier sections keep their new values.
     */
    private Kp7800Format read_DDC_data_Block(int readpage) {

        byte[] temp;
        int retry_count = 0;
        Log.i(TAG, "Read DDC data block " + readpage);

        // Read ROC
        Kp7800Format retKp7800Format = readDdcProfileV1(new Kp7800Format(), readpage);
        if (retKp7800Format == null) {
            return null;
        }

        ProductRef.userIdstr = retKp7800Format.getRocId();
        ProductRef.userName = retKp7800Format.getName();

        if (retKp7800Format.isHad_kp() && ProductRef.stillReading) {
            //Get KP data
            for (retry_count = 0; ; retry_count++) {
                if (retry_count == 3) {
                    Log.e(TAG, "Read DDC data block KP fail; retry count " + retry_count);
                    return null;
                }
                if (retry_count > 0) {
                    SystemClock.sleep(100);
                }
                Log.i(TAG, "Read DDC data block KP; retry count " + retry_count);
                temp = I2CCmd.Read(mServiceMessenger, (readpage + 10) * 4, 8);
                // Here the KP page is rejected only when bytes 3, 4 and 5 are all 0xFF.
                if (temp == null || temp[0] != 2 || temp.length < 8 ||
                        ((temp[3] & 0xFF) == 0xFF && (temp[4] & 0xFF) == 0xFF && (temp[5] & 0xFF) == 0xFF)) {
                    continue;
                }
                break;
            }
            retKp7800Format.setKpData(temp, 8);
            ProductRef.Systolic = retKp7800Format.getKp_sys();
            ProductRef.Diastolic = retKp7800Format.getKp_dia();
            ProductRef.Pulse = retKp7800Format.getKp_pulse();
            ProductRef.IPD = (retKp7800Format.getKp_ipd() == 1);
        }

        if (retKp7800Format.isHad_kd() && ProductRef.stillReading) {
            //Get KD data
            for (retry_count = 0; ; retry_count++) {
                if (retry_count == 3) {
                    Log.e(TAG, "Read DDC data block KD fail; retry count " + retry_count);
                    return null;
                }
                if (retry_count > 0) {
                    SystemClock.sleep(100);
                }
                Log.i(TAG, "Read DDC data block KD; retry count " + retry_count);
                temp = I2CCmd.Read(mServiceMessenger, (readpage + 11) * 4, 8);
                if (temp == null || temp[0] != 2 || temp.length < 8 || (temp[6] & 0xFF) == 0xFF) {
                    continue;
                }
                break;
            }
            retKp7800Format.setKdData(temp, 8);
            ProductRef.Temperature = retKp7800Format.getKd_data();
        }

        if (retKp7800Format.isHad_ks() && ProductRef.stillReading) {
            //Get KS data
            for (retry_count = 0; ; retry_count++) {
                if (retry_count == 3) {
                    Log.e(TAG, "Read DDC data block BMI fail; retry count " + retry_count);
                    return null;
                }
                if (retry_count > 0) {
                    SystemClock.sleep(100);
                }
                Log.i(TAG, "Read DDC data block BMI; retry count " + retry_count);
                temp = I2CCmd.Read(mServiceMessenger, (readpage + 12) * 4, 8);
                if (temp == null || temp[0] != 2 || temp.length < 8 || (temp[7] & 0xFF) == 0xFF) {
                    continue;
                }
                break;
            }
            retKp7800Format.setKsData(temp, 8);
            ProductRef.Weight = retKp7800Format.getKs_data();
        }

        if (retKp7800Format.isHad_kg() && ProductRef.stillReading) {
            //Get KG data
            for (retry_count = 0; ; retry_count++) {
                if (retry_count == 3) {
                    Log.e(TAG, "Read DDC data block KG fail; retry count " + retry_count);
                    return null;
                }
                if (retry_count > 0) {
                    SystemClock.sleep(100);
                }
                Log.i(TAG, "Read DDC data block KG; retry count " + retry_count);
                temp = I2CCmd.Read(mServiceMessenger, (readpage + 13) * 4, 8);
                if (temp == null || temp[0] != 2 || temp.length < 8 || (temp[7] & 0xFF) == 0xFF) {
                    continue;
                }
                break;
            }
            retKp7800Format.setKgData(temp, 8);
            ProductRef.Blood_data = retKp7800Format.getKg_data();
            ProductRef.ACPC = retKp7800Format.getKgACPC();
        }

        return retKp7800Format;
    }

    /**
     * Fills the given object, or a new one when null. It makes five reads relative to readPointer:
     * ROC at page +0, card at +2, name at +5, birthday at +7, measure day at +9. All five are
     * reread on every attempt, with up to 4 attempts 100 ms apart. A null card ID returns null at
     * once, without retry.
     */
    private Kp7800Format readDdcProfileV1(Kp7800Format retKp7800Format, int readPointer) {
        if (retKp7800Format == null) {
            retKp7800Format = new Kp7800Format();
        }

        byte[] roc;
        byte[] name;
        byte[] card;
        byte[] birthday;
        byte[] measureday;

        for (int retry_count = 0; ; retry_count++) {
            if (retry_count > 3) {
                Log.e(TAG, "Read DDC data block profile fail; retry count " + retry_count);
                return null;
            }
            if (retry_count > 0) {
                SystemClock.sleep(100);
            }
            Log.i(TAG, "Read DDC data block profile; retry count " + retry_count);
            roc = I2CCmd.Read(mServiceMessenger, readPointer * 4, 8);
            name = I2CCmd.Read(mServiceMessenger, (readPointer + 5) * 4, 8);
            card = I2CCmd.Read(mServiceMessenger, (readPointer + 2) * 4, 12);
            birthday = I2CCmd.Read(mServiceMessenger, (readPointer + 7) * 4, 8);
            measureday = I2CCmd.Read(mServiceMessenger, (readPointer + 9) * 4, 4);
            if (roc == null || roc[0] != 2 ||
                    name == null || name[0] != 2 ||
                    card == null || card[0] != 2 ||
                    birthday == null || birthday[0] != 2 ||
                    measureday == null || measureday[0] != 2 ||
                    (roc[1] & 0xFF) == 0xFF || (name[1] & 0xFF) == 0xFF || (card[1] & 0xFF) == 0xFF || (birthday[1] & 0xFF) == 0xFF || (measureday[1] & 0xFF) == 0xFF) {

                continue;
            }

            // This runs after the 0xFF check, so a first byte of 0xFF is rejected rather than
            // turned into 0x7F.
            roc[1] &= 0x7F; //clear the high bit
            retKp7800Format.setRocId(roc, 8);
            retKp7800Format.setCardId(card, 12);
            if (retKp7800Format.getCardId() == null) {
                return null;
            }
            retKp7800Format.setName(name, 8);
            retKp7800Format.setBirthday(birthday, 8);
            retKp7800Format.setMeasureday(measureday, 4);
            return retKp7800Format;
        }
    }

    /**
     * Works like V1, except the name is a 40-byte LongRead at page +5 and both of its first bytes
     * are checked for 0xFF. Birthday and measure day are 4 bytes at +15 and +16.
     */
    private Kp7800FormatV2 readDdcProfileV2(Kp7800FormatV2 retKp7800FormatV2, int readPointer) {
        if (retKp7800FormatV2 == null) {
            retKp7800FormatV2 = new Kp7800FormatV2();
        }

        byte[] memberId;
        byte[] name;
        byte[] card;
        byte[] birthday;
        byte[] measureday;

        for (int retry_count = 0; ; retry_count++) {
            if (retry_count > 3) {
                Log.e(TAG, "Read DDC data block profile fail; retry count " + retry_count);
                return null;
            }
            if (retry_count > 0) {
                SystemClock.sleep(100);
            }
            Log.i(TAG, "Read DDC data block profile; retry count " + retry_count);
            memberId = I2CCmd.Read(mServiceMessenger, readPointer * 4, 8);
            name = I2CCmd.LongRead(mServiceMessenger, (readPointer + 5) * 4, 40);
            card = I2CCmd.Read(mServiceMessenger, (readPointer + 2) * 4, 12);
            birthday = I2CCmd.Read(mServiceMessenger, (readPointer + 15) * 4, 4);
            measureday = I2CCmd.Read(mServiceMessenger, (readPointer + 16) * 4, 4);
            if (memberId == null || memberId[0] != 2 ||
                    name == null || name[0] != 2 ||
                    card == null || card[0] != 2 ||
                    birthday == null || birthday[0] != 2 ||
                    measureday == null || measureday[0] != 2 ||
                    (memberId[1] & 0xFF) == 0xFF || (name[1] & 0xFF) == 0xFF || (name[2] & 0xFF) == 0xFF || (card[1] & 0xFF) == 0xFF || (birthday[1] & 0xFF) == 0xFF || (measureday[1] & 0xFF) == 0xFF) {

                continue;
            }

            memberId[1] &= 0x7F; //clear the high bit
            retKp7800FormatV2.setMemberId(memberId, 8);
            retKp7800FormatV2.setCardId(card, 12);
            if (retKp7800FormatV2.getCardId() == null) {
                return null;
            }
            retKp7800FormatV2.setName(name);
            retKp7800FormatV2.setBirthday(birthday);
            retKp7800FormatV2.setMeasureday(measureday);
            return retKp7800FormatV2;
        }
    }

    /**
     * A V1 profile exists when its ROC ID is non-null and non-empty. The V2 overload keys on the
     * card ID instead.
     */
    private boolean dccHasProfile(Kp7800Format kp7800format) {
        return !(kp7800format == null || kp7800format.getRocId() == null || kp7800format.getRocId().isEmpty());
    }

    private boolean dccHasProfile(Kp7800FormatV2 kp7800formatV2) {
        return !(kp7800formatV2 == null || kp7800formatV2.getCardId() == null || kp7800formatV2.getCardId().isEmpty());
    }

    /**
     * Also false when systolic, temperature, weight and KG value are all zero, so a profile
     * without readings counts as having no data.
     */
    private boolean dccHasData(Kp7800Format kp7800format) {
        return !(kp7800format == null || kp7800format.getRocId() == null || kp7800format.getRocId().isEmpty() ||
                (kp7800format.getKp_sys() == 0 && kp7800format.getKd_data() == 0 && kp7800format.getKs_data() == 0 && kp7800format.getKg_data() == 0));
    }

    private boolean dccHasData(Kp7800FormatV2 kp7800formatV2) {
        return !(kp7800formatV2 == null || kp7800formatV2.getCardId() == null || kp7800formatV2.getCardId().isEmpty() ||
                (kp7800formatV2.getKp_sys() == 0 && kp7800formatV2.getKd_data() == 0 && kp7800formatV2.getKs_data() == 0 && kp7800formatV2.getKg_data() == 0));
    }

    /**
     * Changes the caller's array by clearing bit 7 of data[2], then writes the whole status back
     * to offset 128. Up to 4 write attempts, with no delay between them.
     */
    private boolean clearNewCardFlag(byte[] data) {
        data[2] &= 0x7F; //clear new card check flag
        for (int retry_count = 0; ; retry_count++) {
            if (retry_count > 3) {
                Log.e(TAG, "清除新卡 flag fail; retry count " + (retry_count + 1));
                return false;
            }

            if (!I2CCmd.Write(mServiceMessenger, 128, data)) {
                continue;
            }

            return true;
        }
    }

    //Read device status
    private byte[] readDDCDeviceInfo() {
        // Up to 4 attempts, 100 ms apart. Failure sets stillReading to false, which ends the read
        // loops here and in enterKw3910Circle. The result holds the 4 payload bytes without the
        // leading response code.
        byte[] status;
        for (int retry_count = 0; ; retry_count++) {
            if (retry_count > 3) {
                Log.e(TAG, "Disconnect because read status fail; retry count " + retry_count);
                ProductRef.stillReading = false;
                return null;
            }
            if (retry_count > 0) {
                Log.w(TAG, "Read status fail retry count " + retry_count);
                SystemClock.sleep(100);
            }
            status = I2CCmd.Read(mServiceMessenger, 128, 4);

            if (status == null || status[0] != 2 || (status[1] & 0xFF) == 255) {
                continue;
            }
            byte[] returnData = new byte[4];
            System.arraycopy(status, 1, returnData, 0, 4);
            return returnData;
        }
    }

    //Read offset
    private byte[] readDDCPointer() {
        // Returns the 6 bytes at offset 108 without the response code, or null after 4 failed
        // attempts.
        byte[] pointer;
        for (int retry_count = 0; ; retry_count++) {
            if (retry_count > 3) {
                Log.e(TAG, "Read offset fail; retry count " + retry_count);
                return null;
            }
            if (retry_count > 0) {
                SystemClock.sleep(100);
            }
            pointer = I2CCmd.Read(mServiceMessenger, 108, 6);
            if (pointer == null || pointer[0] != 2) {
                continue;
            }
            byte[] returnData = new byte[6];
            System.arraycopy(pointer, 1, returnData, 0, 6);
            return returnData;
        }
    }

    /**
     * Writes one byte by reading and rewriting the aligned 2-byte pair that holds it, so the
     * neighbouring byte keeps its value. Example: offset 7 gives offset0 6. Bytes 6 and 7 are
     * read, ret[1] is replaced, and both are written back at 6.
     */
    private boolean writeRetry(int offset, byte data) {
        int offset0 = offset - (offset % 2);
        byte ret[] = I2CCmd.readNew(mServiceMessenger, offset0, 2);
        if (ret != null && ret.length == 2) {
            ret[offset - offset0] = data;
            return writeRetry(offset0, ret);
        }
        return false;
    }

    /**
     * Up to 3 write attempts, 100 ms apart; false when all fail.
     */
    private boolean writeRetry(int offset, byte[] data) {
        int retry_count;
        for (retry_count = 0; retry_count < 3; retry_count++) {
            if (retry_count > 0) {
                Log.w(TAG, "writeRetry " + retry_count);
                SystemClock.sleep(100);
            }
            if (!I2CCmd.Write(mServiceMessenger, offset, data)) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * Zeroes the shown readings and resets the identity fields, and sets refashScreen only after
     * all of them are reset.
     */
    private void clearDdcDisplayData() { // clear all data
        ProductRef.Systolic = 0;
        ProductRef.Diastolic = 0;
        ProductRef.Pulse = 0;
        ProductRef.Temperature = 0;
        ProductRef.Weight = 0;
        ProductRef.Blood_data = 0;
        ProductRef.userName = "";
        ProductRef.userIdstr = "123";
        HospitalRef.setCardType(0);
        ProductRef.refashScreen = true;
    }

    /**
     * Polls ProductRef.nfcCmdStatus every 100 ms while stillReading is true. Each command runs
     * once and then sets the status back to IDEL. A LastMemory failure leaves the method, even
     * though stillReading stays true.
     */
    private void enterKw3910Circle(EPromInfoBLE ePromInfo) {
        ProductRef.stillReading = true;
        ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();

        while (ProductRef.stillReading) {

            switch (NFC_Interface.NFC_STATUS.values()[ProductRef.nfcCmdStatus]) {
                case BLE_READ_MEMORY:
                    Log.i(TAG, "# 開始從KW-3910讀取資料");
                    publishProgress(Integer.valueOf(NFCV.BLE_SCAN1.ordinal()).byteValue());
                    //------- 開始讀取LastMem -------
                    Log.i(TAG, "開始讀取LastMemory");
                    LastMemFormat lastMemFormat = readLastMemoryFromKw3910(ePromInfo);
                    if (lastMemFormat == null) {
                        Log.e(TAG, "讀取LastMemory失敗");
                        return;
                    } else {
                        Log.i(TAG, "讀取LastMemory成功");
                    }
                    //------- 開始讀取全部類型裝置的資料 -------
                    readAllTypeDeviceFromKw3910(lastMemFormat);
                    //------- 開始寫入全部設定資料(無論有無新資料) -------
                    publishProgress(Integer.valueOf(NFCV.BLE_WRITE.ordinal()).byteValue());
                    // Settings are written whether or not the read brought new data.
                    writeAllTypeDeviceFromKw3910();
                    publishProgress(Integer.valueOf(NFCV.BLE_SUCCESS.ordinal()).byteValue());
                    ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                    break;
                // Writes the settings without reading the device first.
                case BLE_SET_DEVICE:
                    publishProgress(Integer.valueOf(NFCV.BLE_SCAN1.ordinal()).byteValue());
                    publishProgress(Integer.valueOf(NFCV.BLE_WRITE.ordinal()).byteValue());
                    writeAllTypeDeviceFromKw3910();
                    publishProgress(Integer.valueOf(NFCV.BLE_SUCCESS.ordinal()).byteValue());
                    ProductRef.nfcCmdStatus = NFC_Interface.NFC_STATUS.IDEL.ordinal();
                    break;
                default:
                    break;
            }
            SystemClock.sleep(100);
        }
    }
    //------- 讀取LastMem資料 -------
    private LastMemFormat readLastMemoryFromKw3910(EPromInfoBLE ePromInfo) {
        // Covers offsets 108 to 127 in two reads. The 12 bytes from 108 end at 119, and the 8
        // bytes from 120 end at 127, just below the status at 128. Up to 3 attempts, 100 ms apart;
        // null if all fail.
        for (int retry_count = 0; retry_count < 3; retry_count++) {
            if (retry_count != 0) {
                Log.w(TAG, "讀取LastMemory; retry " + retry_count);
                SystemClock.sleep(100);
            }
            byte header[] = I2CCmd.Read(mServiceMessenger, 108, 12);
            byte tail[] = I2CCmd.Read(mServiceMessenger, 120, 8);

            if (header[0] != 2 || tail[0] != 2) {
                continue;
            }
            return new LastMemFormat(header, tail, ePromInfo);
        }
        return null;
    }

    //------- 寫入AP設定資料 -------
    private boolean writeAllTypeDeviceFromKw3910() {
        //------- 1.取得待寫入資料 -------
        //寫入現在時間
        InitFormat.setDate(new Date());

        //寫入鬧鐘設定
        InitFormat.setAlarm_1(ProductRef.ALARM1_HR, ProductRef.ALARM1_MIN);
        InitFormat.setAlarm_2(ProductRef.ALARM2_HR, ProductRef.ALARM2_MIN);
        InitFormat.setAlarm_3(ProductRef.ALARM3_HR, ProductRef.ALARM3_MIN);
        InitFormat.setAlarm_4(ProductRef.ALARM4_HR, ProductRef.ALARM4_MIN);
        InitFormat.setStatus(ProductRef.ALARM_ON_OFF);
        InitFormat.setCmd((byte) 0x88);

        //------- 最後,重新寫入設定資料 -------
        for (int retry_count = 0; retry_count < 3; retry_count++) {
            if (retry_count != 0) {
                Log.w(TAG, "寫入設定資料; retry " + retry_count);
                SystemClock.sleep(100);
            }
            // Sends the whole InitFormat buffer to offset 84: the current time, four alarms, the
            // alarm switch and the command byte. Up to 3 attempts, 100 ms apart.
            if (I2CCmd.Write(mServiceMessenger, 84, InitFormat.getData())) {
                Log.i(TAG, "寫入設定資料成功");
                return true;
            }
        }
        return true;
    }
}
