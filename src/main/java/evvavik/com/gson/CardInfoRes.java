/*
 * Reply shape for a stored card: the top-level object wraps the card in data, and the nested
 * fields have only getters. With no constructor or setters, the fields start null and can be set
 * only by reflection.
 */
package evvavik.com.gson;

/** Reply to uploadCardInfo: the stored card, with the id the server gave it. */
public class CardInfoRes {
    private Data data;

    /**
     * Returns null when no data object was filled in.
     */
    public Data getData() {
        return data;
    }

    public static class Data {
        private String id;
        private String email;
        private String country;
        private String group;
        private String cardSN;

        public String getId() {
            return id;
        }

        public String getEmail() {
            return email;
        }

        public String getCountry() {
            return country;
        }

        public String getGroup() {
            return group;
        }

        public String getCardSN() {
            return cardSN;
        }
    }
}
