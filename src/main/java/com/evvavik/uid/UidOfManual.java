package com.evvavik.uid;

import java.util.HashMap;

import evvavik.com.nfc.NFCWriteUid;
import evvavik.pub.User;

/**
 * Manual user as the 12 uid bytes a thermometer keeps (NFCWriteUid layout): type nibble 4, birthday,
 * a uid of up to 4 digits and a name of up to 5 bytes.
 */
public class UidOfManual {

    public boolean isValid(User user) {
        return user.getBirthday() != null;
    }

    /** Null without a complete birthday. */
    public byte[] parse(User user) {
        if (!isValid(user)) return null;
        String name = (user.getFirstName() == null ? "" : user.getFirstName())
                + (user.getLastName() == null ? "" : user.getLastName());
        while (name.getBytes().length > 5) name = name.substring(0, name.length() - 1);
        String uid = user.getUid() == null ? "" : user.getUid();
        return NFCWriteUid.DataToEEPORM(Integer.parseInt(user.getYearOfBirth()), Integer.parseInt(user.getMonthOfBirth()),
                Integer.parseInt(user.getDayOfBirth()), uid, name);
    }

    /** Null when the bytes do not decode. The name becomes the last name, as a card scan stores it. */
    public User parse(byte[] data) {
        HashMap<String, String> fields = NFCWriteUid.EEPORMToData(data);
        if (fields == null) return null;
        User user = new User();
        user.setType(User.TYPE_MANUAL);
        user.setUid(fields.get("uid"));
        user.setFirstName("");
        user.setLastName(fields.get("name"));
        user.setYearOfBirth(fields.get("year"));
        user.setMonthOfBirth(fields.get("month"));
        user.setDayOfBirth(fields.get("day"));
        return user;
    }
}
