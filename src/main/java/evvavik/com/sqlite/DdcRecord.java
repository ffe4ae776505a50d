/*
 * Holds one measurement session for a card holder, with separate timestamped reading groups (Bpm,
 * Tmm, Bmi, Glu), and persists it through a DAO taken from the shared DaoFactory. The static
 * format methods decode device byte arrays into a record. formatMeasuredAt fills the session date,
 * and the Bpm, Tmm, Bmi and Glu decoders copy that date and replace only hour and minute, so
 * calling formatMeasuredAt first on the same record matters. Each decoder returns null on bad
 * input. The card lookups switch on cardType to load either an InsuranceCard or a HealthCard by
 * cardId.
 */
package evvavik.com.sqlite;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import evvavik.com.nfc.Helper;

public class DdcRecord {

    private static final String TAG = "DdcRecord";

    /**
     * insurance card type
     */
    public final static int TYPE_INSURANCE_CARD = 1;

    /**
     * health card type
     */
    public final static int TYPE_HEALTH_CARD = 2;

    /**
     * Null unless given through the id-taking constructors or setId.
     */
    private Long id = null;
    private Long cardId = null;
    /**
     * Expected to be TYPE_INSURANCE_CARD or TYPE_HEALTH_CARD because the card lookup methods
     * switch on it; any other value yields an empty string or null there, and a null value throws
     * NullPointerException when the switch unboxes it.
     */
    private Integer cardType = null;
    private String dccSn = null;
    private Date measuredAt = null;

    /**
     * Each reading group carries its own timestamp, built from measuredAt's date plus the hour and
     * minute sent with that reading.
     */
    private Date measuredAtBpm = null;
    private Integer sysP = null;
    private Integer diaP = null;
    private Integer pulse = null;
    private Boolean ipd = null;

    private Date measuredAtTmm = null;
    private Float temp = null;

    private Date measuredAtBmi = null;
    private Float weight = null;

    private Date measuredAtGlu = null;
    private Integer glucose = null;
    private Integer acpc = null;

    /**
     * Shared by all instances; each persistence method takes a fresh DAO from it and closes that
     * DAO in a finally block, so the DAO is released even when the call throws.
     */
    private static DaoFactory daoFactory = DaoFactory.getInstance();


    /**
     * Used only by the format methods when they are passed a null record, so such records start
     * with every field null.
     */
    private DdcRecord() {
    }


    /**
     * Creates a record with card and session data only; the reading groups stay null until
     * setters, the group setters or the format methods fill them.
     */
    public DdcRecord(Long cardId,
                     Integer cardType,
                     String dccSn,
                     Date measuredAt) {

        this.cardId = cardId;
        this.cardType = cardType;
        this.dccSn = dccSn;
        this.measuredAt = measuredAt;
    }


    public DdcRecord(Long cardId,
                     Integer cardType,
                     String dccSn,

                     Date measuredAt,

                     Date measuredAtBpm,
                     Integer sysP,
                     Integer diaP,
                     Integer pulse,
                     Boolean ipd,

                     Date measuredAtTmm,
                     Float temp,

                     Date measuredAtBmi,
                     Float weight,

                     Date measuredAtGlu,
                     Integer glucose,
                     Integer acpc) {

        this.cardId = cardId;
        this.cardType = cardType;
        this.dccSn = dccSn;
        this.measuredAt = measuredAt;

        this.measuredAtBpm = measuredAtBpm;
        this.sysP = sysP;
        this.diaP = diaP;
        this.pulse = pulse;
        this.ipd = ipd;

        this.measuredAtTmm = measuredAtTmm;
        this.temp = temp;

        this.measuredAtBmi = measuredAtBmi;
        this.weight = weight;

        this.measuredAtGlu = measuredAtGlu;
        this.glucose = glucose;
        this.acpc = acpc;
    }


    /**
     * Copies every field of value but takes id from the argument, ignoring value's own id.
     */
    public DdcRecord(Long id,
                     DdcRecord value) {

        this.id = id;
        this.cardId = value.cardId;
        this.cardType = value.cardType;
        this.dccSn = value.dccSn;
        this.measuredAt = value.measuredAt;

        this.measuredAtBpm = value.measuredAtBpm;
        this.sysP = value.sysP;
        this.diaP = value.diaP;
        this.pulse = value.pulse;
        this.ipd = value.ipd;

        this.measuredAtTmm = value.measuredAtTmm;
        this.temp = value.temp;

        this.measuredAtBmi = value.measuredAtBmi;
        this.weight = value.weight;

        this.measuredAtGlu = value.measuredAtGlu;
        this.glucose = value.glucose;
        this.acpc = value.acpc;
    }


    /**
     * Delegates to the full constructor, which leaves id null, and then sets id.
     */
    public DdcRecord(Long id,

                     Long cardId,
                     Integer cardType,
                     String dccSn,
                     Date measuredAt,

                     Date measuredAtBpm,
                     Integer sysP,
                     Integer diaP,
                     Integer pulse,
                     Boolean ipd,

                     Date measuredAtTmm,
                     Float temp,

                     Date measuredAtBmi,
                     Float weight,

                     Date measuredAtGlu,
                     Integer glucose,
                     Integer acpc) {

        this(cardId,
                cardType,
                dccSn,
                measuredAt,

                measuredAtBpm,
                sysP,
                diaP,
                pulse,
                ipd,

                measuredAtTmm,
                temp,

                measuredAtBmi,
                weight,

                measuredAtGlu,
                glucose,
                acpc);

        this.id = id;
    }


    /**
     * DELETE
     */

    public void delete(Context context) {

        // Declared outside try so finally can close it; it stays null when getDdcRecordsDao
        // throws, hence the null check.
        DdcRecordDao dao = null;

        try {
            dao = daoFactory.getDdcRecordsDao(context);
            dao.delete(this);

        } finally {
            if (dao != null)
                dao.close();
        }
    }


    /**
     * INSERT OR UPDATE
     */

    public DdcRecord save(Context context) {

        // Unlike delete and the finders, save catches failures: the exception message is shown as
        // a short Toast and logged, and null is returned instead of the saved record.
        DdcRecord ddcRecord = null;
        DdcRecordDao dao = null;

        try {
            dao = daoFactory.getDdcRecordsDao(context);
            ddcRecord = dao.save(this);

        } catch (Exception e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
            Log.e(TAG, e.getMessage());

        } finally {
            if (dao != null)
                dao.close();
        }

        return ddcRecord;
    }


    public String getName(Context context) {

        // Health cards answer with getFullName and insurance cards with getName; the card is
        // looked up again on every call.
        switch (cardType) {
            case TYPE_INSURANCE_CARD:
                return InsuranceCard.findById(context, cardId).getName();

            case TYPE_HEALTH_CARD:
                return HealthCard.findById(context, cardId).getFullName();

            default:
                return "";
        }
    }


    public String getRocId(Context context) {

        // For a health card this returns getSn; getUniqueKey differs only in that branch,
        // returning getCardId instead.
        switch (cardType) {
            case TYPE_INSURANCE_CARD:
                return InsuranceCard.findById(context, cardId).getRocId();

            case TYPE_HEALTH_CARD:
                return HealthCard.findById(context, cardId).getSn();

            default:
                return "";
        }
    }


    public String getUniqueKey(Context context) {

        switch (cardType) {
            case TYPE_INSURANCE_CARD:
                return InsuranceCard.findById(context, cardId).getRocId();

            case TYPE_HEALTH_CARD:
                return HealthCard.findById(context, cardId).getCardId();

            default:
                return "";
        }
    }


    public Card getCard(Context context) {

        // Both card classes are returned as Card; an unknown cardType gives null here rather than
        // an empty string.
        switch (cardType) {
            case TYPE_INSURANCE_CARD:
                return InsuranceCard.findById(context, cardId);

            case TYPE_HEALTH_CARD:
                return HealthCard.findById(context, cardId);

            default:
                return null;
        }
    }


    /**
     * QUERY ALL
     */

    public static List<DdcRecord> findAll(Context context) {

        // DAO exceptions propagate to the caller here, unlike in save, while finally still closes
        // the DAO.
        DdcRecordDao dao = null;

        try {
            dao = daoFactory.getDdcRecordsDao(context);
            return dao.findAll();

        } finally {
            if (dao != null)
                dao.close();
        }
    }


    /**
     * QUERY BY ID
     */

    public static DdcRecord findById(Context context, Long id) {

        DdcRecordDao dao = null;

        try {
            dao = daoFactory.getDdcRecordsDao(context);
            return dao.findById(id);

        } finally {
            if (dao != null)
                dao.close();
        }
    }


    /**
     * FORMAT DATA
     */

    public static DdcRecord formatMeasuredAt(DdcRecord ddcRecord, byte[] recvData) {
        // Only the first three bytes are read: year offset from 2000, 1-based month and day. Null
        // input, any length other than 4, or a first byte of 0xFF returns null before any record
        // is created.
        Log.i(TAG, "@ formatMeasuredAt " + Helper.getHexStr(recvData));

        /**
         * validate info data
         */
        if (recvData == null || recvData.length != 4 || (recvData[0] & 0xFF) == 0xFF)
            return null;

        /**
         * validate ddcRecord object
         */
        if (ddcRecord == null) {
            ddcRecord = new DdcRecord();
        }

        /**
         * get date & time data
         */
        Calendar gc = new GregorianCalendar();
        // Compares the three date bytes against one fixed date; when all match, the device date is
        // ignored and the current time is used instead.
        boolean isQa = (recvData[0] & 0xFF) + 2000 == 2015;
        isQa &= (recvData[1] & 0xFF) - 1 == Calendar.FEBRUARY;
        isQa &= (recvData[2] & 0xFF) == 1;

        if (isQa) {
            gc.setTimeInMillis(System.currentTimeMillis());

        } else {
            // Setting year, month and day keeps the hour, minute, second and millisecond of the
            // moment gc was created, so measuredAt carries the current time of day; a month byte
            // of 1 becomes Calendar month 0.
            gc.set(
                    (recvData[0] & 0xFF) + 2000,
                    (recvData[1] & 0xFF) - 1,
                    (recvData[2] & 0xFF)
            );
        }

        // Overwrites only measuredAt, so a passed-in record keeps its other fields.
        ddcRecord.setMeasuredAt(gc.getTime());

        /**
         * return data
         */
        Log.i(TAG, "量測時間 " + gc.toString());
        return ddcRecord;
    }


    public static DdcRecord formatBpm(DdcRecord ddcRecord, byte[] recvData) {
        // Expects 5 bytes: hour, a byte holding the minute in its low 7 bits and ipd in its top
        // bit, then sysP, diaP and pulse as unsigned values.
        Log.i(TAG, "@ formatBpm " + Helper.getHexStr(recvData));

        /**
         * validate info data
         */
        if (recvData == null || recvData.length != 5 || (recvData[0] & 0xFF) == 0xFF)
            return null;

        /**
         * validate ddcRecord object
         */
        if (ddcRecord == null) {
            ddcRecord = new DdcRecord();
        }

        /**
         * get date & time data
         */
        int hour = recvData[0] & 0xFF;
        // Example: byte 0x9E gives minute 0x1E = 30 and ipd 1, which is later stored as true.
        int min = recvData[1] & 0x7F;
        int ipd = (recvData[1] & 0x80) >>> 7;
        int sysP = recvData[2] & 0xFF;
        int diaP = recvData[3] & 0xFF;
        int pulse = recvData[4] & 0xFF;

        /**
         * validate bpm data
         */
        if (sysP < 20 || sysP > 300 || diaP < 20 || diaP > 300 || pulse < 40 || pulse > 200) {
            // Readings outside sysP or diaP 20–300 or pulse 40–200 return null before anything is
            // written, so the Bpm fields of a passed record stay unchanged.
            Log.e(TAG, "BPM 不再範圍內 sys " + sysP + " dia " + diaP + " pulse " + pulse);
            return null;
        }

        // Starts from the current time and copies measuredAt's date when it is set; then only hour
        // and minute are replaced, so seconds and milliseconds come from whichever time was used.
        Calendar gc = new GregorianCalendar();

        if (ddcRecord.getMeasuredAt() != null)
            gc.setTime(ddcRecord.getMeasuredAt());

        // Hour and minute are not range-checked; the lenient calendar rolls them over, so hour 25
        // lands at 01:00 the next day.
        gc.set(Calendar.HOUR_OF_DAY, hour);
        gc.set(Calendar.MINUTE, min);

        ddcRecord.setMeasuredAtBpm(gc.getTime());
        ddcRecord.setIpd(ipd == 0x01);
        ddcRecord.setSysP(sysP);
        ddcRecord.setDiaP(diaP);
        ddcRecord.setPulse(pulse);

        /**
         * return data
         */
        return ddcRecord;
    }


    public static DdcRecord formatTmm(DdcRecord ddcRecord, byte[] recvData) {
        // Expects 5 bytes: hour, minute, a byte not read here, then two bytes combined as b3 * 10
        // + b4 in tenths.
        Log.i(TAG, "@ formatTmm " + Helper.getHexStr(recvData));

        /**
         * validate info data
         */
        if (recvData == null || recvData.length != 5 || (recvData[0] & 0xFF) == 0xFF)
            return null;

        /**
         * validate ddcRecord object
         */
        if (ddcRecord == null) {
            ddcRecord = new DdcRecord();
        }

        /**
         * get date & time data
         */
        int hour = recvData[0] & 0xFF;
        // Unlike formatBpm, the whole minute byte is used here, with no ipd bit.
        int min = recvData[1] & 0xFF;
        int temp = recvData[3] & 0xFF;
        // Example: bytes 36 and 5 give 365, stored as 36.5f; the accepted range of 322–433 becomes
        // 32.2–43.3 after the division.
        temp *= 10;
        temp += recvData[4] & 0xFF;

        /**
         * validate tmm data
         */
        if (temp < 322 || temp > 433) {
            Log.e(TAG, "TMM 不再範圍內 temperature " + temp);
            return null;
        }

        // Builds the time as formatBpm does: the date from measuredAt if present, otherwise today,
        // with hour and minute replaced.
        Calendar gc = new GregorianCalendar();

        if (ddcRecord.getMeasuredAt() != null)
            gc.setTime(ddcRecord.getMeasuredAt());

        gc.set(Calendar.HOUR_OF_DAY, hour);
        gc.set(Calendar.MINUTE, min);

        ddcRecord.setMeasuredAtTmm(gc.getTime());
        ddcRecord.setTemp(temp / 10f);

        /**
         * return data
         */
        return ddcRecord;
    }


    public static DdcRecord formatBmi(DdcRecord ddcRecord, byte[] recvData) {
        Log.i(TAG, "@ formatBmi " + Helper.getHexStr(recvData));

        /**
         * validate info data
         */
        if (recvData == null || recvData.length != 5 || (recvData[0] & 0xFF) == 0xFF)
            return null;

        /**
         * validate ddcRecord object
         */
        if (ddcRecord == null) {
            ddcRecord = new DdcRecord();
        }

        /**
         * get date & time data
         */
        int hour = recvData[0] & 0xFF;
        int min = recvData[1] & 0xFF;
        // Uses the same b3 * 10 + b4 scaling as temp: bytes 65 and 5 give 655, stored as 65.5f,
        // and the upper limit of 1800 becomes 180.0.
        int weight = recvData[3] & 0xFF;
        weight *= 10;
        weight += recvData[4] & 0xFF;

        /**
         * validate bmi data
         */
        if (weight < 0 || weight > 1800) {

            Log.e(TAG, "BMI 不再範圍內 temperature " + weight);
            return null;
        }

        Calendar gc = new GregorianCalendar();

        if (ddcRecord.getMeasuredAt() != null)
            gc.setTime(ddcRecord.getMeasuredAt());

        gc.set(Calendar.HOUR_OF_DAY, hour);
        gc.set(Calendar.MINUTE, min);

        ddcRecord.setMeasuredAtBmi(gc.getTime());
        ddcRecord.setWeight(weight / 10f);

        /**
         * return data
         */
        return ddcRecord;
    }


    public static DdcRecord formatGlu(DdcRecord ddcRecord, byte[] recvData) {
        // Expects 5 bytes: hour, minute, a flag byte whose lowest bit is read as fasting, then
        // glucose as a big-endian unsigned 16-bit value.
        Log.i(TAG, "@ formatGlu " + Helper.getHexStr(recvData));

        /**
         * validate info data
         */
        if (recvData == null || recvData.length != 5 || (recvData[0] & 0xFF) == 0xFF)
            return null;

        /**
         * validate ddcRecord object
         */
        if (ddcRecord == null) {
            ddcRecord = new DdcRecord();
        }

        /**
         * get date & time data
         */
        int hour = recvData[0] & 0xFF;
        int min = recvData[1] & 0xFF;
        int fasting = recvData[2] & 0x01;
        int glu = recvData[3] & 0xFF;
        // Example: bytes 0x01 and 0x2C give 256 + 44 = 300; values outside 20–600 return null.
        glu <<= 8;
        glu += recvData[4] & 0xFF;

        /**
         * validate glu data
         */
        if (glu < 20 || glu > 600) {

            Log.e(TAG, "GLU 不再範圍內 glu " + glu);
            return null;
        }

        Calendar gc = new GregorianCalendar();

        if (ddcRecord.getMeasuredAt() != null)
            gc.setTime(ddcRecord.getMeasuredAt());

        gc.set(Calendar.HOUR_OF_DAY, hour);
        gc.set(Calendar.MINUTE, min);

        ddcRecord.setMeasuredAtGlu(gc.getTime());
        // acpc is stored as fasting + 1, so a low bit of 0 gives 1 and a low bit of 1 gives 2.
        ddcRecord.setAcpc(fasting + 1);
        ddcRecord.setGlucose(glu);

        /**
         * return data
         */
        return ddcRecord;
    }


    /**
     * Sets a whole reading group at once; unlike the format methods it does no range checking and
     * accepts nulls.
     */
    public void setBpm(Date measuredAtBpm,
                       Integer sysP, Integer diaP, Integer pulse, Boolean ipd) {

        this.measuredAtBpm = measuredAtBpm;
        this.sysP = sysP;
        this.diaP = diaP;
        this.pulse = pulse;
        this.ipd = ipd;
    }


    public void setTmm(Date measuredAtTmm, Float temp) {

        this.measuredAtTmm = measuredAtTmm;
        this.temp = temp;
    }


    public void setBmi(Date measuredAtBmi, Float weight) {

        this.measuredAtBmi = measuredAtBmi;
        this.weight = weight;
    }


    public void setGlu(Date measuredAtGlu, Integer glucose, Integer acpc) {

        this.measuredAtGlu = measuredAtGlu;
        this.glucose = glucose;
        this.acpc = acpc;
    }


    /**
     * GETTER SETTER METHOD
     */

    public Long getId() {
        return id;
    }

    public Long getCardId() {
        return cardId;
    }

    public Integer getCardType() {
        return cardType;
    }

    public Date getMeasuredAt() {
        return measuredAt;
    }

    public Date getMeasuredAtBpm() {
        return measuredAtBpm;
    }

    public Integer getSysP() {
        return sysP;
    }

    public Integer getDiaP() {
        return diaP;
    }

    public Integer getPulse() {
        return pulse;
    }

    public Boolean getIpd() {
        return ipd;
    }

    public Date getMeasuredAtTmm() {
        return measuredAtTmm;
    }

    public Float getTemp() {
        return temp;
    }

    public Date getMeasuredAtBmi() {
        return measuredAtBmi;
    }

    public Float getWeight() {
        return weight;
    }

    public Date getMeasuredAtGlu() {
        return measuredAtGlu;
    }

    public Integer getGlucose() {
        return glucose;
    }

    public Integer getAcpc() {
        return acpc;
    }

    public String getDccSn() {
        return dccSn;
    }

    public void setDccSn(String dccSn) {
        this.dccSn = dccSn;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setCardId(Long cardId) {
        this.cardId = cardId;
    }

    public void setCardType(Integer cardType) {
        this.cardType = cardType;
    }

    public void setMeasuredAt(Date measuredAt) {
        this.measuredAt = measuredAt;
    }

    public void setMeasuredAtBpm(Date measuredAtBpm) {
        this.measuredAtBpm = measuredAtBpm;
    }

    public void setSysP(Integer sysP) {
        this.sysP = sysP;
    }

    public void setDiaP(Integer diaP) {
        this.diaP = diaP;
    }

    public void setPulse(Integer pulse) {
        this.pulse = pulse;
    }

    public void setIpd(Boolean ipd) {
        this.ipd = ipd;
    }

    public void setMeasuredAtTmm(Date measuredAtTmm) {
        this.measuredAtTmm = measuredAtTmm;
    }

    public void setTemp(Float temp) {
        this.temp = temp;
    }

    public void setMeasuredAtBmi(Date measuredAtBmi) {
        this.measuredAtBmi = measuredAtBmi;
    }

    public void setWeight(Float weight) {
        this.weight = weight;
    }

    public void setMeasuredAtGlu(Date measuredAtGlu) {
        this.measuredAtGlu = measuredAtGlu;
    }

    public void setGlucose(Integer glucose) {
        this.glucose = glucose;
    }

    public void setAcpc(Integer acpc) {
        this.acpc = acpc;
    }

    @Override
    public String toString() {

        // Starts each reading group on a new line of the output.
        return "DdcRecord{" +
            "id=" + id +
            ", cardId=" + cardId +
            ", cardType=" + cardType +
            ", dccSn='" + dccSn + '\'' +
            ", measuredAt=" + measuredAt +
            ", \nmeasuredAtBpm=" + measuredAtBpm +
            ", sysP=" + sysP +
            ", diaP=" + diaP +
            ", pulse=" + pulse +
            ", ipd=" + ipd +
            ", \nmeasuredAtTmm=" + measuredAtTmm +
            ", temp=" + temp +
            ", \nmeasuredAtBmi=" + measuredAtBmi +
            ", weight=" + weight +
            ", \nmeasuredAtGlu=" + measuredAtGlu +
            ", glucose=" + glucose +
            ", acpc=" + acpc +
            '}';
    }
}
