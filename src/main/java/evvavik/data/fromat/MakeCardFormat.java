/*
 * A plain holder for the profile entered on the card maker page. Setters store each value as
 * given, with no checks. Kp7800MakerFormat.setCardBytes later reads it and refuses the whole
 * profile when any field it packs fails its length or range check.
 */
package evvavik.data.fromat;

/**
 * The profile entered for a new health card (see Kp7800MakerFormat): the station's fields (user id,
 * country, group, serial) and the holder's, entered on the card maker page (CardMakerTransfer).
 */
public class MakeCardFormat {
    /**
     * Packed as US-ASCII into card bytes 0-7, so more than 8 bytes rejects the profile; a null
     * leaves those bytes zero.
     */
    private String userid;
    /**
     * Kp7800MakerFormat does not use email, countryIndex, phonePrefix or phone when it builds the
     * card image.
     */
    private String email;
    /**
     * Must not be null for a card; it is packed as at most 3 ASCII bytes at offset 52.
     */
    private String country;
    private int countryIndex;
    /**
     * group and sn must each be exactly 6 characters, and group + sn form the 12-byte card id at
     * offset 8.
     */
    private String group;
    private String sn;
    /**
     * At most 16 UTF-8 bytes each, so multi-byte letters allow fewer characters. A null counts as
     * empty, but both names empty rejects the profile.
     */
    private String firstName;
    private String lastName;
    /** 0 unknown, 1 male, 2 female */
    private int sex;
    /** whole centimetres */
    private String height;
    /** "yyyy-MM-dd" */
    private String birthdayIsoStr;
    private String phonePrefix;
    private String phone;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountryIndex(int countryIndex) {
        this.countryIndex = countryIndex;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getHeight() {
        return height;
    }

    /**
     * Parsed as a decimal that must be 1 to 255, so "170" fits and "170.5" or "" is refused.
     */
    public void setHeight(String height) {
        this.height = height;
    }

    public String getBirthdayIsoStr() {
        return birthdayIsoStr;
    }

    public void setBirthdayIsoStr(String birthdayIsoStr) {
        this.birthdayIsoStr = birthdayIsoStr;
    }

    public String getPhonePrefix() {
        return phonePrefix;
    }

    public void setPhonePrefix(String phonePrefix) {
        this.phonePrefix = phonePrefix;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
