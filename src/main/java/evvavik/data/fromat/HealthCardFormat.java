/*
 * Holds the holder's fields of a health card as User.load(HealthCardFormat) takes them. There is
 * no constructor taking data and no setters, so every String is null and gender 0.
 */
package evvavik.data.fromat;

/** A health card's holder, as User.load(HealthCardFormat) takes it; nothing fills one yet. */
public class HealthCardFormat {
    private String firstName;
    private String lastName;
    private String country;
    private String group;
    private String sn;
    /**
     * Birth date is split into three strings; height is a string too, unlike HealthCard's int.
     */
    private String yearOfBirth;
    private String monthOfBirth;
    private String dayOfBirth;
    private String height;
    private int gender;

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
        return yearOfBirth;
    }

    public String getMonthOfBirth() {
        return monthOfBirth;
    }

    public String getDayOfBirth() {
        return dayOfBirth;
    }

    public String getHeight() {
        return height;
    }

    public int getGender() {
        return gender;
    }
}
