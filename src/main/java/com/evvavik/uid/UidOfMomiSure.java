package com.evvavik.uid;

import evvavik.pub.User;

/** MomiSure user, known by first name: type byte 0x60, then the name's bytes. */
public class UidOfMomiSure {

    public byte[] parse(User user) {
        return UidText.encode(User.TYPE_MOMISURE, user.getFirstName());
    }
}
