/*
 * Decodes a device info frame into settings: a PID family, validity, byte order, memory size and
 * start address, user count and current user, operation mode and four feature flags. The
 * one-argument constructor reads a raw byte frame at fixed offsets. The channel constructor passes
 * a character-style frame to the inner KND84Data, which picks an RFC or non-RFC layout from the
 * first byte and checks it. The setters are public, and several of them read fields set earlier,
 * so the order of decoding steps matters.
 */
package evvavik.ou21010518;

import android.util.Log;

import evvavik.PID;
import evvavik.com.nfc.Helper;

@SuppressWarnings("unused")
public class EPromInfo {
    private static final String TAG = EPromInfo.class.getSimpleName();
    /**
     * Taken from bit 4 of byte 6. It decides how the two-byte memory size and start address are
     * assembled, so it has to be set before either of them.
     */
    private boolean BigEndian;
    private boolean writeInitial;
    private boolean realTime;
    /**
     * Cleared by an unknown PID nibble or an out-of-range current user; check it before trusting
     * the other fields.
     */
    private boolean isValided;
    private boolean isLastMemoryMode;
    private boolean isCardMode;
    private int mem_start_adr;
    private int max_memory;
    private int device_type;
    private int max_user;
    private int curUser;
    /**
     * Holds only the top three bits of byte 6, so its range is 0..7.
     */
    private int operationMode;
    private PID curPID;

    /**
     * Every field starts at zero, false or PID.NULL, so an instance stays invalid until it is
     * decoded or filled in through the setters.
     */
    public EPromInfo() {
        max_memory = 0;
        max_user = 0;
        operationMode = 0;
        curUser = 0;
        device_type = 0;
        BigEndian = false;
        mem_start_adr = 0;
        isValided = false;
        curPID = PID.NULL;
        isLastMemoryMode = false;
        writeInitial = false;
        realTime = false;
        isCardMode = false;
    }

    /**
     * Frame layout on the default path: the high nibble of byte 1 selects the PID, the low nibble
     * of byte 2 is the device type, bytes 3–4 are the memory size, byte 5 is the user count, byte
     * 6 holds the mode and flags, bytes 7–8 are the start address and byte 9 is the current user.
     * Indices up to 9 are read, so that path needs at least ten bytes.
     */
    public EPromInfo(byte[] data) {
        max_memory = 0;
        max_user = 0;
        operationMode = 0;
        curUser = 0;
        device_type = 0;
        BigEndian = false;
        mem_start_adr = 0;
        isValided = false;
        curPID = PID.NULL;
        isLastMemoryMode = false;
        writeInitial = false;
        realTime = false;
        isCardMode = false;
        Log.d("CurryBBT", "info: " + Helper.getHexStr(data));
        int length = data.length;
        int[] dat = new int[length];

        setValided(data[0] == 0);

        Log.i(TAG, Helper.getHexStr(data));

        for (int i = 0; i < length; i++) {
            // Masking to 0..255 makes 0xF0 read as 240 rather than -16, which keeps the division
            // and modulo below non-negative.
            dat[i] = data[i] & 0x0FF;
        }

        // The high nibble chooses the PID; for example, 0x32 gives 50 / 16 = 3, which is KP.
        // Values 0 and 11–15 fall to default and mark the frame invalid. Every branch sets
        // validity, so the outcome here replaces whatever the byte-0 check set.
        switch (dat[1] / 16) {
            case 1:
                setCurPID(PID.KD);
                setValided(true);
                break;
            case 2:
                setCurPID(PID.KI);
                setValided(true);
                break;
            case 3:
                setCurPID(PID.KP);
                setValided(true);
                break;
            case 4:
                setCurPID(PID.KG);
                setValided(true);
                break;
            case 5:
                setCurPID(PID.KN);
                setValided(true);
                break;
            case 6:
                setCurPID(PID.KL);
                setValided(true);
                break;
            case 7:
                setCurPID(PID.KB);
                setValided(true);
                break;
            case 8:
                setCurPID(PID.OUWATCH);
                setValided(true);
                break;
            case 9:
                setCurPID(PID.HOSPITAL);
                setValided(true);
                break;
            case 10:
                setCurPID(PID.HEALTH_CARD);
                setValided(true);
                break;
            default:
                setCurPID(PID.NULL);
                setValided(false);
                break;
        }

        if (isValided) {
            switch (getCurPID()) {
                case KL:
                    System.out.println("KEY LOCK");
                    // Key-lock frames use the whole of byte 2 as the device type and decode
                    // nothing else.
                    setDevice_type(dat[2]);
                    break;
                // Health-card frames keep the constructor defaults for everything except PID and
                // validity.
                case HEALTH_CARD:
                    break;
                default:
                    // Byte order must be known before the two-byte values are built. The user
                    // count must be stored before setCurUser, which compares against it.
                    setBigEndian((dat[6] & 0x10) == 16);
                    setOperationMode(dat[6]);
                    setMax_memory(dat[3], dat[4]);
                    setMem_start_adr(dat[7], dat[8]);
                    setMax_user(dat[5]);
                    setDeviceFuncMode(dat[6] & 0x0F);
                    Log.d("CurryBBT", "isValided 1: " + isValided);
                    // This can clear isValided when byte 9 is 0 or above the user count; the two
                    // logs around it show that change.
                    setCurUser(dat[9]);
                    Log.d("CurryBBT", "isValided 2: " + isValided);
                    // Keeps only the low nibble, so 0x23 gives device type 3.
                    setDevice_type(dat[2] % 16);
                    break;
            }
        }
    }

    /**
     * Only channel 106 is handled; any other channel leaves the defaults and an invalid instance.
     * A frame that passes is marked valid while its PID stays NULL.
     */
    public EPromInfo(byte[] data, int channel) {
        max_memory = 0;
        max_user = 0;
        operationMode = 0;
        curUser = 0;
        device_type = 0;
        BigEndian = false;
        mem_start_adr = 0;
        isValided = false;
        curPID = PID.NULL;
        isLastMemoryMode = false;
        writeInitial = false;
        realTime = false;
        isCardMode = false;

        switch (channel) {
            case 106:
                KND84Data kd84 = new KND84Data(data);
                // False when the first byte matched neither layout, in which case the channel
                // branch stops without marking the instance valid.
                if (kd84.isDataComplete()) {
                    // Passes only when the stored checksum character matches the one computed from
                    // the payload, or in RFC mode, which has none.
                    if (kd84.checking()) {
                        if (kd84.isRFCMode()) {
                            int[] rfcIntArray = kd84.getRFC2Integer();
                            Log.d(TAG, String.format("Mode: %s, ch0-4byte: %s, ch1-4byte: %s, ch2-4byte: %s",
                                    kd84.isRFCMode() ? "RFC" : "Non RFC", rfcIntArray[0], rfcIntArray[1], rfcIntArray[2]));
                        } else {
                            Log.d(TAG, String.format("Mode: %s", kd84.isRFCMode() ? "RFC" : "Non RFC"));
                        }
                        setCurPID(PID.NULL);
                        setValided(true);
                    }
                } else {
                    Log.d(TAG, "payload is null!");
                    break;
                }

                if (isValided) {
                    switch (getCurPID()) {
                        case KL:
                            System.out.println("KEY LOCK");
                            break;
                        default:
                            break;
                    }
                }
        }
    }

    /**
     * Bit 3 sets real time, bit 2 sets write-initial, a clear bit 1 means last-memory mode, and
     * bit 0 sets card mode; both branches set the same four flags. For example, 0x9 turns on real
     * time and card mode and, because bit 1 is clear, last-memory mode as well.
     */
    private void setDeviceFuncMode(int info) {
        switch (getCurPID()) {
            case KI:
                setLastMemoryMode((info & 2) == 0);
                setCardMode((info & 1) == 1);
                setRealTime((info & 8) == 8);
                setWriteInitial((info & 4) == 4);
                break;
            default:
                setRealTime((info & 8) == 8);
                setWriteInitial((info & 4) == 4);
                setLastMemoryMode((info & 2) == 0);
                setCardMode((info & 1) == 1);
                break;
        }
    }

    public PID getCurPID() {
        return curPID;
    }

    public void setCurPID(PID pid) {
        this.curPID = pid;
    }

    public boolean isValided() {
        return isValided;
    }

    public void setValided(boolean isValided) {
        this.isValided = isValided;
    }

    public boolean isBigEndian() {
        return BigEndian;
    }

    public void setBigEndian(boolean isBigEndian) {
        this.BigEndian = isBigEndian;
    }

    public int getDevice_type() {
        return device_type;
    }

    public void setDevice_type(int deviceType) {
        this.device_type = deviceType;
    }

    public int getMax_memory() {
        return max_memory;
    }

    public void setMax_memory(int max_memory) {
        this.max_memory = max_memory;
    }

    /**
     * Reads BigEndian when called. With H=0x01 and L=0x20, big-endian gives 256 + 32 = 288, and
     * otherwise 0x20 * 256 + 1 = 8193.
     */
    public void setMax_memory(int H, int L) {
        if (this.isBigEndian()) {
            this.max_memory = (H * 256) + L;
        } else {
            this.max_memory = (L * 256) + H;
        }
    }

    public int getMem_start_adr() {
        return mem_start_adr;
    }

    /**
     * Uses the same byte-order rule as setMax_memory(H, L), so BigEndian must already be set.
     */
    public void setMem_start_adr(int H, int L) {
        if (this.isBigEndian()) {
            this.mem_start_adr = (H * 256) + L;
        } else {
            this.mem_start_adr = (L * 256) + H;
        }
    }

    public int getMax_user() {
        return max_user;
    }

    public void setMax_user(int max_user) {
        this.max_user = max_user;
    }

    public boolean isWriteInitial() {
        return writeInitial;
    }

    public void setWriteInitial(boolean writeInitial) {
        this.writeInitial = writeInitial;
    }

    public boolean isRealTime() {
        return realTime;
    }

    public void setRealTime(boolean realTime) {
        this.realTime = realTime;
    }

    public int getCurUser() {
        return curUser;
    }

    public void setCurUser(int curUser) {
        // Accepts only 1..max_user. Anything else leaves the previous value and clears validity;
        // with max_user 4, a value of 0 or 5 marks the info invalid.
        if ((curUser != 0) && (curUser <= max_user)) {
            this.curUser = curUser;
        } else {
            this.setValided(false);
        }
    }

    public int getOperationMode() {
        return operationMode;
    }

    public void setOperationMode(int operationMode) {
        // For example, 0xB4 masks to 0xA0, which shifts down to 5.
        this.operationMode = (operationMode & 0xE0) >> 5;    // bit7~5
    }

    public boolean isLastMemoryMode() {
        return isLastMemoryMode;
    }

    public void setLastMemoryMode(boolean isLastMemoryMode) {
        this.isLastMemoryMode = isLastMemoryMode;
    }

    public boolean isCardMode() {
        return isCardMode;
    }

    public void setCardMode(boolean isCardMode) {
        this.isCardMode = isCardMode;
    }

    /**
     * The wrapper keeps the raw frame and forwards the layout-specific reads to the subclass
     * instance it creates in `data`.
     */
    class KND84Data {
        /**
         * Set only by the dispatching constructor; the subclass instances themselves leave it
         * null.
         */
        private KND84Data data;
        private byte[] payload;
        private boolean isRFCMode;

        /**
         * Subclass constructors call this empty constructor implicitly, so they don't re-enter the
         * dispatching one below.
         */
        KND84Data() { }

        KND84Data(byte[] payload) {
            this.payload = payload;

            // The first byte picks the layout. Any other value nulls payload, which isDataComplete
            // then reports as incomplete.
            switch (payload[0]) {
                case 76:    // Non RFC mode
                case 77:
                case 78:
                    data = new KND84DataNonRFCMode(payload);
                    isRFCMode = false;
                    Log.d(TAG, String.format("Pid: %s, In: %s, Sm: %s, SmCal: %s, checking: %s, Id: %s, Data: %s",
                            data.getPid(), data.getInput(), data.getCheckSumByPayload(), data.getCheckSumByCalculating(),
                            data.checking(), data.getId(), data.getData()));
                    break;
                case 80:    // RFC mode
                case 81:
                case 82:
                    data = new KND84DataRFCMode(payload);
                    isRFCMode = true;
                    // In RFC mode the checksum fields are logged through the wrapper's own
                    // methods, so they show as null.
                    Log.d(TAG, String.format("Pid: %s, In: %s, Sm: %s, SmCal: %s, checking: %s, Rfc: %s, Data: %s",
                            data.getPid(), data.getInput(), getCheckSumByPayload(), getCheckSumByCalculating(),
                            checking(), data.getRFC(), data.getData()));
                    break;
                default:
                    this.payload = null;
                    break;
            }
        }

        String getPid() {
            return String.valueOf((char)payload[0]);
        }

        String getInput() {
            return String.valueOf((char)payload[1]);
        }

        boolean isRFCMode() {
            return isRFCMode;
        }

        boolean isDataComplete() {
            return payload != null;
        }

        String getId() {
            return data.getId();
        }

        String getData() {
            return data.getData();
        }

        /**
         * Returns null in RFC mode; otherwise returns the character stored at byte 2.
         */
        String getCheckSumByPayload() {
            return isRFCMode ? null : data.getCheckSumByPayload();
        }

        String getCheckSumByCalculating() {
            return isRFCMode ? null : data.getCheckSumByCalculating();
        }

        boolean checking() {
            // the RFC layout carries no checksum
            return isRFCMode || getCheckSumByPayload().equals(getCheckSumByCalculating());
        }

        String getRFC() {
            return isRFCMode ? data.getRFC() : null;
        }

        /**
         * Returns null unless the frame uses the RFC layout.
         */
        int[] getRFC2Integer() {
            return isRFCMode ? data.getRFC2Integer() : null;
        }

        /**
         * RFC layout: bytes 0–1 are read as PID and input characters, bytes 2–13 are RFC text, and
         * byte 14 onward is data.
         */
        class KND84DataRFCMode extends KND84Data {
            /**
             * This field hides the inherited payload. The constructor sets both to the same array,
             * so wrapper methods and subclass methods read identical bytes.
             */
            byte[] payload;

            KND84DataRFCMode(byte[] payload) {
                super.payload = payload;
                this.payload = payload;
            }

            String getRFC() {
                String rfc = "";
                for (int i = 2; i <= 13; i++)
                    rfc += String.valueOf((char) payload[i]);
                return rfc;
            }

            String getData() {
                String data = "";
                for (int i = 14; i <= payload.length - 1; i++)
                    data += String.valueOf((char)payload[i]);
                return data;
            }

            /**
             * Each of the three values comes from four bytes (2–5, 6–9, 10–13) turned into hex
             * text and parsed in base 16. For example, the group 58, 63, 58, 63 gives "AFAF",
             * which is 44975.
             */
            int[] getRFC2Integer() {
                int[] rfc = new int[3];
                for (int k = 0; k < 3; k++) {
                    String rfcHexString = "";
                    for (int i = 2; i <= 5; i++) {
                        int hex = payload[i + k * 4];
                        switch (hex) {
                            case 63:// F
                                rfcHexString += "F";
                                break;
                            case 62:// E
                                rfcHexString += "E";
                                break;
                            case 61:// D
                                rfcHexString += "D";
                                break;
                            case 60:// C
                                rfcHexString += "C";
                                break;
                            case 59:// B
                                rfcHexString += "B";
                                break;
                            case 58:// A
                                rfcHexString += "A";
                                break;
                            default:
                                // Any byte outside the letter cases is masked with 0xCF and its
                                // decimal value is appended as text.
                                rfcHexString += String.valueOf(hex & 0xCF);
                        }
                    }
                    rfc[k] = Integer.parseInt(rfcHexString, 16);
                }
                return rfc;
            }
        }

        /**
         * Non-RFC layout: byte 2 is the checksum character, bytes 3–12 are a ten-character id, and
         * byte 13 onward is data.
         */
        class KND84DataNonRFCMode extends KND84Data {
            byte[] payload;

            KND84DataNonRFCMode(byte[] payload) {
                super.payload = payload;
                this.payload = payload;
            }

            String getId() {
                String id = "";
                for (int i = 3; i <= 12; i++)
                    id += String.valueOf((char)payload[i]);
                return id;
            }

            String getData() {
                String data = "";
                for (int i = 13; i <= payload.length - 1; i++)
                    data += String.valueOf((char)payload[i]);
                return data;
            }

            String getCheckSumByPayload() {
                return String.valueOf((char)payload[2]);
            }

            /**
             * The XOR covers only bytes 3–5, cast to a character. For example, 0x01 ^ 0x02 ^ 0x04
             * = 0x07, which checking() compares as a one-character string with byte 2.
             */
            String getCheckSumByCalculating() {
                return String.valueOf((char)(payload[3] ^ payload[4] ^ payload[5]));
            }
        }
    }
}
