package evvavik.misc;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Age in whole years today for a "yyyy-MM-dd" birthday. */
public class SetAge {
    private final String birthday;
    private int age;

    public SetAge(String birthday) {
        this.birthday = birthday;
    }

    public void setAge() throws ParseException {
        Calendar birth = Calendar.getInstance();
        birth.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(birthday));
        Calendar now = Calendar.getInstance();
        age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // this year's birthday still to come (day of year differs after February in leap years)
        birth.add(Calendar.YEAR, age);
        if (birth.after(now)) age--;
    }

    public int getAge() {
        return age;
    }
}
