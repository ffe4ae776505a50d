package evvavik.data.fromat;

/** A health card's holder, decoded from the 64-byte card image (see Kp7800MakerFormat). */
public class HealthCardFormat {
    private final String firstName;
    private final String lastName;
    private final String country;
    private final String group;
    private final String sn;
    private final String birthday;
    private final int gender;
    private final int height;

    public HealthCardFormat(byte[] card) {
        String id = MemRecord.text(card, 8, 12, "US-ASCII");
        group = id.substring(0, Math.min(6, id.length()));
        sn = id.length() > 6 ? id.substring(6) : "";
        firstName = MemRecord.text(card, 20, 16, "UTF-8");
        lastName = MemRecord.text(card, 36, 16, "UTF-8");
        country = MemRecord.text(card, 52, 3, "US-ASCII");
        gender = card[55];
        height = card[56] & 0xFF;
        birthday = String.format("%02x%02x%02x%02x", card[60], card[61], card[62], card[63]);
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getCountry() {
        return country;
    }

    public String getGroup() {
        return group;
    }

    public String getSn() {
        return sn;
    }

    public String getYearOfBirth() {
        return birthday.substring(0, 4);
    }

    public String getMonthOfBirth() {
        return birthday.substring(4, 6);
    }

    public String getDayOfBirth() {
        return birthday.substring(6);
    }

    public String getHeight() {
        return String.valueOf(height);
    }

    public int getGender() {
        return gender;
    }
}
