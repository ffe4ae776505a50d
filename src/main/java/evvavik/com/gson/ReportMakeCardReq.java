/*
 * Immutable report of one card-making attempt: it names the card by email, country, group and
 * cardSN and adds a success flag, all set only by the constructor.
 */
package evvavik.com.gson;

/** Tells the server whether writing the card it registered succeeded. */
public class ReportMakeCardReq {
    private final String email;
    private final String country;
    private final String group;
    private final String cardSN;
    private final boolean success;

    public ReportMakeCardReq(String email, String country, String group, String cardSN, boolean success) {
        this.email = email;
        this.country = country;
        this.group = group;
        this.cardSN = cardSN;
        this.success = success;
    }
}
