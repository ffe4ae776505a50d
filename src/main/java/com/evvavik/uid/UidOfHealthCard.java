package com.evvavik.uid;

import evvavik.pub.User;

/** Health-card user: type byte 0x30, then the uid (country, group and serial) as ASCII. */
public class UidOfHealthCard {

    public byte[] parse(User user) {
        return UidText.encode(User.TYPE_HEALTH_CARD, user.getUid());
    }

    public User parse(byte[] data) {
        User user = new User();
        user.setType(User.TYPE_HEALTH_CARD);
        user.setUid(UidText.decode(data));
        if (user.getUid().length() >= 3) user.setCountry(user.getUid().substring(0, 3));
        return user;
    }
}
