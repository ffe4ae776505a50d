package evvavik.data.fromat;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Profile slot of the hospital station (DCC), version 1, 15 words: ROC id 8 B, card id 12 B,
 * name 8 B (Big5), birthday 8 B ("yyyyMMdd"), measure day 4 B (yy mm dd, then the flags 0x08 KP,
 * 0x04 KD, 0x02 KS, 0x01 KG of the readings present), then four 5-byte readings back to back
 * from word 10: KP, KD, KS, KG, each laid out as DdcRecord.formatBpm/Tmm/Bmi/Glu read them.
 * The setters take I2C replies: the reply code 0x02, then n bytes.
 */
public class Kp7800Format {
    private String rocId;
    private String cardId;
    private String name;
    protected String birthday;
    private String dccSn;
    private byte[] measureday = new byte[4];
    private byte[] kp;
    private byte[] kd;
    private byte[] ks;
    private byte[] kg;
    private double ks_bmi;

    static byte[] payload(byte[] b, int n) {
        return Arrays.copyOfRange(b, 1, 1 + n);
    }

    private static int u(byte[] r, int i) {
        return r == null ? 0 : r[i] & 0xFF;
    }

    /** 2 ASCII characters, then 8 digits in BCD (the caller clears bit 7 of the first byte). */
    public void setRocId(byte[] b, int n) {
        byte[] p = payload(b, n);
        String s = new String(p, 0, 2, StandardCharsets.US_ASCII) + String.format("%02x%02x%02x%02x", p[2], p[3], p[4], p[5]);
        rocId = s.matches("[A-Z][0-9A-Z][0-9]{8}") ? s : null;
    }

    public String getRocId() {
        return rocId;
    }

    /** null unless the bytes are printable ASCII */
    public void setCardId(byte[] b, int n) {
        cardId = MemRecord.id(MemRecord.text(payload(b, n), 0, n, "US-ASCII"));
    }

    public String getCardId() {
        return cardId;
    }

    public void setName(byte[] b, int n) {
        name = MemRecord.text(payload(b, n), 0, n, "Big5");
    }

    public String getName() {
        return name;
    }

    public void setBirthday(byte[] b, int n) {
        String s = MemRecord.text(payload(b, n), 0, n, "US-ASCII");
        birthday = s.matches("[0-9]{8}") ? s.substring(0, 4) + "-" + s.substring(4, 6) + "-" + s.substring(6) : s;
    }

    /** "yyyy-MM-dd" */
    public String getBirthday() {
        return birthday;
    }

    public void setMeasureday(byte[] b, int n) {
        measureday = payload(b, n);
    }

    /** yy mm dd flags, for DdcRecord.formatMeasuredAt */
    public byte[] getMeasureday() {
        return measureday;
    }

    public boolean isHad_kp() {
        return (measureday[3] & 0x08) != 0;
    }

    public boolean isHad_kd() {
        return (measureday[3] & 0x04) != 0;
    }

    public boolean isHad_ks() {
        return (measureday[3] & 0x02) != 0;
    }

    public boolean isHad_kg() {
        return (measureday[3] & 0x01) != 0;
    }

    // Each reading's 8-byte read starts at its own word, so the reading sits 0, 1, 2, 3 bytes in.
    public void setKpData(byte[] b, int n) {
        kp = Arrays.copyOfRange(b, 1, 6);
    }

    public void setKdData(byte[] b, int n) {
        kd = Arrays.copyOfRange(b, 2, 7);
    }

    public void setKsData(byte[] b, int n) {
        ks = Arrays.copyOfRange(b, 3, 8);
    }

    public void setKgData(byte[] b, int n) {
        kg = Arrays.copyOfRange(b, 4, 9);
    }

    /** hh, ipd<<7 | mi, sys, dia, pulse; null when not read */
    public byte[] getKpData() {
        return kp;
    }

    /** hh mi - whole tenth (°C) */
    public byte[] getKdData() {
        return kd;
    }

    /** hh mi - whole tenth (kg) */
    public byte[] getKsData() {
        return ks;
    }

    /** hh mi flag(bit 0 AC/PC) gluHi gluLo */
    public byte[] getKgData() {
        return kg;
    }

    public int getKp_sys() {
        return u(kp, 2);
    }

    public int getKp_dia() {
        return u(kp, 3);
    }

    public int getKp_pulse() {
        return u(kp, 4);
    }

    public int getKp_ipd() {
        return u(kp, 1) >> 7;
    }

    /** 0.1 °C */
    public int getKd_data() {
        return u(kd, 3) * 10 + u(kd, 4);
    }

    /** 0.1 kg */
    public int getKs_data() {
        return u(ks, 3) * 10 + u(ks, 4);
    }

    /** mg/dL */
    public int getKg_data() {
        return u(kg, 3) << 8 | u(kg, 4);
    }

    public int getKgACPC() {
        return u(kg, 2) & 0x01;
    }

    /** the AC/PC mark as the user last set it */
    public void setKgACPC(int acpc) {
        if (kg != null) kg[2] = (byte) (kg[2] & 0xFE | acpc & 0x01);
    }

    public void setKs_bmi(double bmi) {
        ks_bmi = bmi;
    }

    public String getDccSn() {
        return dccSn;
    }

    public void setDccSn(String dccSn) {
        this.dccSn = dccSn;
    }
}
