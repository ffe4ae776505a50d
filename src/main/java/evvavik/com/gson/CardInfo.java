/*
 * Immutable profile of one card holder: the constructor sets all thirteen fields once, and with no
 * getters the values can be read only through reflection.
 */
package evvavik.com.gson;

/** Health-card profile sent to GlobalConnectServer.uploadCardInfo before a card is made. */
public class CardInfo {
    private final String id;
    private final String email;
    private final String uid;
    private final String country;
    private final String group;
    private final String cardSN;
    private final String firstName;
    private final String lastName;
    /**
     * gender and height are primitive ints, so they can never be null, unlike the String fields;
     * the constructor checks no range on them.
     */
    private final int gender;
    private final int height;
    private final String birthday;
    private final String phonePrefix;
    private final String phone;

    public CardInfo(String id, String email, String uid, String country, String group, String cardSN,
                    String firstName, String lastName, int gender, int height, String birthday,
                    String phonePrefix, String phone) {
        this.id = id;
        this.email = email;
        this.uid = uid;
        this.country = country;
        this.group = group;
        this.cardSN = cardSN;
        this.firstName = firstName;
        this.lastName = lastName;
        this.gender = gender;
        this.height = height;
        this.birthday = birthday;
        this.phonePrefix = phonePrefix;
        this.phone = phone;
    }
}
