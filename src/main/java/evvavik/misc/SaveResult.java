package evvavik.misc;

import android.content.ContentValues;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

import evvavik.PID;
import evvavik.com.mainpage.ProductRef;
import evvavik.com.sqlite.DdcRecord;
import evvavik.com.sqlite.HealthCard;
import evvavik.com.sqlite.InsuranceCard;
import evvavik.data.fromat.Kd168Format;
import evvavik.data.fromat.Kd2280Format;
import evvavik.data.fromat.KdFormat;
import evvavik.data.fromat.KdFormatRFC;
import evvavik.data.fromat.KgFormat;
import evvavik.data.fromat.KiFormat;
import evvavik.data.fromat.Kp7800Format;
import evvavik.data.fromat.Kp7800FormatV2;
import evvavik.data.fromat.KpFromat;
import evvavik.data.fromat.KsFormat;
import evvavik.kd.KdRef;
import evvavik.ou21010518.DBConnection;
import evvavik.ou21010518.SharedPrefsUtil;
import evvavik.pub.User;

/**
 * Stores a device's reading for the current user (ProductRef.userId) in the product's resultdata
 * table, or a hospital station profile as a DdcRecord. The per-user Data methods return the new
 * row id (also left in ProductRef.RESULT_ID), or -1 when nothing was stored.
 * Temperatures are stored as the screens show them: °C in systonic, °F in diastonic, hundredths in
 * basal mode and tenths otherwise, heartrate left 0 (the BBT pages read it as the saliva circle);
 * glucose is stored ×10 in systonic with the AC/PC mark in heartrate.
 */
public class SaveResult {
    private final Context context;

    public SaveResult(Context context) {
        this.context = context;
    }

    /** Database name of a product's records, without the user id. */
    public static String dbName(PID pid) {
        switch (pid) {
            case KD:
                return KdRef.getDatabaseName();
            case KG:
                return "kg_result_data_db_";
            case KI:
                return "ki_result_data_db_";
            case KE:
                return "ke_result_data_db_";
            case KB:
                return "kb_result_data_db_";
            default:
                return "result_data_db_";
        }
    }

    public int Data(KpFromat kp) {
        if (!kp.isValided()) return -1;
        ContentValues cv = row(kp.getDate(), kp.getSystolic(), kp.getDiastolic());
        cv.put("heartrate", kp.getPulse());
        cv.put("ipd", kp.isIPD() ? 1 : 0);
        cv.put("cid", SharedPrefsUtil.KPCID2.trim());
        return save(PID.KP, cv);
    }

    public int Data(KgFormat kg) {
        if (!kg.isValided()) return -1;
        ContentValues cv = row(kg.getDate(), kg.getGlucose() * 10, 0);
        cv.put("heartrate", kg.getACPC());
        return save(PID.KG, cv);
    }

    public int Data(KiFormat ki) {
        if (!ki.isValided()) return -1;
        int t = ki.getTemperature();
        return save(PID.KI, ki.isUnitC() ? temperature(ki.getDate(), t, Math.round(t * 9 / 5f) + 3200, 10)
                : temperature(ki.getDate(), Math.round((t - 3200) * 5 / 9f), t, 10));
    }

    public int Data(KdFormat kd) {
        if (!kd.isValided()) return -1;
        int t = kd.getTemperature();
        // a data format other than 0 stores (°F - 32) × 100, as in Kd216xFormat
        ContentValues cv = kd.getDataFormat() != 0 ? temperature(kd.getDate(), Math.round(t * 5 / 9f), t + 3200, kdScale())
                : temperature(kd.getDate(), t, Math.round(t * 9 / 5f) + 3200, kdScale());
        cv.put("ipd", kd.isWithoutDate() ? 0x80 : 0);
        if (!kd.getCID().isEmpty()) cv.put("cid", kd.getCID());
        return save(PID.KD, cv);
    }

    public int Data(Kd168Format kd) {
        if (!kd.isValided()) return -1;
        return save(PID.KD, temperature(new Date(), kd.getTemperature_c(), kd.getTemperature_f(), kdScale()));
    }

    public int Data(Kd2280Format kd) {
        if (!kd.isValid()) return -1;
        return save(PID.KD, temperature(kd.getDate(), (int) Math.round(kd.getTemperature() * 100),
                (int) Math.round(kd.getTemperatureOfF() * 100), kdScale()));
    }

    /** Only a normal or alarm reading is stored; L, H and ERR carry a status, not a temperature. */
    public int Data(KdFormatRFC kd) {
        KdFormatRFC.MEASUREMENT_STATE state = kd.getMeasurementState();
        if (state != KdFormatRFC.MEASUREMENT_STATE.NORMAL && state != KdFormatRFC.MEASUREMENT_STATE.ALARM) return -1;
        return save(PID.KD, temperature(kd.getDate(), (int) Math.round(kd.getTemperature() * 100),
                (int) Math.round(kd.getTemperatureOfF() * 100), kdScale()));
    }

    /**
     * Weight, and BMI from the user's height, in tenths, packed 16 bits each as the scale pages read
     * them (DataBank); the body values not measured stay 0.
     */
    public int Data(KsFormat ks) {
        if (!ks.isValided()) return -1;
        float m = User.load(context, ProductRef.userId).getHeight() / 100;
        int bmi = m > 0 ? Math.round(ks.getWeight() / (m * m)) : 0;
        return save(PID.KB, row(ks.getDate(), ks.getWeight() | bmi << 16, 0));
    }

    /** Version 1 profile: an insurance card and its readings; null when the record could not be stored. */
    public DdcRecord Data(Kp7800Format p) {
        Long cardId = new InsuranceCard(p.getCardId(), p.getRocId(), p.getName(), p.getBirthday()).save(context);
        return ddcRecord(p, cardId, DdcRecord.TYPE_INSURANCE_CARD);
    }

    /** Version 2/3 profile: a health card and its readings. */
    public DdcRecord Data(Kp7800FormatV2 p) {
        Long cardId = new HealthCard(p.getCardId(), p.getFirstName(), p.getLastName(), p.getContryCode(),
                p.getNfcCode(), p.getBirthday(), p.getGender(), p.getHeight()).save(context);
        return ddcRecord(p, cardId, DdcRecord.TYPE_HEALTH_CARD);
    }

    private DdcRecord ddcRecord(Kp7800Format p, Long cardId, int cardType) {
        DdcRecord record = new DdcRecord(cardId, cardType, p.getDccSn(), new Date());
        // each format call leaves the record unchanged when its bytes are missing or out of range
        DdcRecord.formatMeasuredAt(record, p.getMeasureday());
        DdcRecord.formatBpm(record, p.getKpData());
        DdcRecord.formatTmm(record, p.getKdData());
        DdcRecord.formatBmi(record, p.getKsData());
        DdcRecord.formatGlu(record, p.getKgData());
        return record.save(context);
    }

    /** 100 in basal mode (hundredths), else 10 (tenths). */
    private static int kdScale() {
        return KdRef.MODE.values()[KdRef.SelectMode] == KdRef.MODE.BASAL ? 100 : 10;
    }

    /** c and f in hundredths of a degree, stored as hundredths / scale. */
    private static ContentValues temperature(Date date, int c, int f, int scale) {
        return row(date, Math.round(c * scale / 100f), Math.round(f * scale / 100f));
    }

    private static ContentValues row(Date date, int systonic, int diastonic) {
        ContentValues cv = new ContentValues();
        cv.put("mydatetime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date));
        cv.put("systonic", systonic);
        cv.put("diastonic", diastonic);
        return cv;
    }

    private int save(PID pid, ContentValues cv) {
        int id = DBConnection.saveDb(context, cv, dbName(pid));
        if (id != -1) ProductRef.RESULT_ID = id;
        return id;
    }
}
