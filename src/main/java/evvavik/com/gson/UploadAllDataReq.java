/*
 * Builds one batch request whose data list starts empty and is filled by adding entries to the
 * list getData returns. Each entry subclass adds its own readings to the shared dccSn, measuredAt
 * and clientId fields. Entries of different kinds sit mixed in one list, in the order they were
 * added.
 */
package evvavik.com.gson;

import java.util.ArrayList;

/** Batch of measurements for one user; the server answers one result per entry, in order. */
public class UploadAllDataReq {
    /**
     * Final and created with the object, so getData never returns null; an unfilled request holds
     * an empty list.
     */
    private final ArrayList<Entry> data = new ArrayList<>();

    public ArrayList<Entry> getData() {
        return data;
    }

    /** Common part of every entry; measuredAt is yyyy-MM-dd'T'HH:mm:ssZ. */
    public static class Entry {
        /**
         * Package-private and final: set once by this constructor, which each subclass calls first
         * through super.
         */
        final String dccSn;
        final String measuredAt;
        final String clientId;

        Entry(String dccSn, String measuredAt, String clientId) {
            this.dccSn = dccSn;
            this.measuredAt = measuredAt;
            this.clientId = clientId;
        }
    }

    public static class Bpm extends Entry {
        /**
         * Boxed types let any single reading be left null.
         */
        final Integer sys, dia, pulse;
        final Boolean ipd;

        public Bpm(String dccSn, String measuredAt, String clientId, Integer sys, Integer dia, Integer pulse, Boolean ipd) {
            super(dccSn, measuredAt, clientId);
            this.sys = sys;
            this.dia = dia;
            this.pulse = pulse;
            this.ipd = ipd;
        }
    }

    public static class Tmm extends Entry {
        final Float temp;

        public Tmm(String dccSn, String measuredAt, String clientId, Float temp) {
            super(dccSn, measuredAt, clientId);
            this.temp = temp;
        }
    }

    public static class Bmi extends Entry {
        /**
         * Eight body-composition values, each of which can be null independently of the others.
         */
        final Float weight, bmi, fat, visfat, bone, water, muscle, bmr;

        public Bmi(String dccSn, String measuredAt, String clientId, Float weight, Float bmi, Float fat,
                   Float visfat, Float bone, Float water, Float muscle, Float bmr) {
            super(dccSn, measuredAt, clientId);
            this.weight = weight;
            this.bmi = bmi;
            this.fat = fat;
            this.visfat = visfat;
            this.bone = bone;
            this.water = water;
            this.muscle = muscle;
            this.bmr = bmr;
        }
    }

    /** glucose in mg/dL; acpc 1 or 2 (before/after meal). */
    public static class Glu extends Entry {
        final Integer glucose, acpc;

        public Glu(String dccSn, String measuredAt, String clientId, Integer glucose, Integer acpc) {
            super(dccSn, measuredAt, clientId);
            this.glucose = glucose;
            this.acpc = acpc;
        }
    }
}
