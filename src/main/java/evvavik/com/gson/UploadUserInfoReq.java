/*
 * Immutable lookup request: card id, name, rocId, birthday as a String and an int gender, all set
 * once by the constructor, which checks none of them.
 */
package evvavik.com.gson;

/** User lookup request sent to ConnectServer.getId. gender: 1 male, 2 female, 0 unknown. */
public class UploadUserInfoReq {
    private final String cardId;
    private final String name;
    private final String rocId;
    private final String birthday;
    private final int gender;

    public UploadUserInfoReq(String cardId, String name, String rocId, String birthday, int gender) {
        this.cardId = cardId;
        this.name = name;
        this.rocId = rocId;
        this.birthday = birthday;
        this.gender = gender;
    }
}
