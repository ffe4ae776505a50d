package evvavik.misc;

import java.util.Arrays;

/**
 * Name as written in the card holder's country: family name first and no space for TWN, CHN, HKG,
 * MAC, JPN and KOR ("王小明"), given name first otherwise ("John Smith"). Missing parts are skipped.
 */
public class FullName {
    private final String mFullName;

    public FullName(String firstName, String lastName, String country) {
        String first = firstName == null ? "" : firstName.trim();
        String last = lastName == null ? "" : lastName.trim();
        if (Arrays.asList("TWN", "CHN", "HKG", "MAC", "JPN", "KOR").contains(country)) {
            mFullName = last + first;
        } else {
            mFullName = (first + " " + last).trim();
        }
    }

    public String getmFullName() {
        return mFullName;
    }
}
