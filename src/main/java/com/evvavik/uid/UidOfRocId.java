package com.evvavik.uid;

import evvavik.pub.User;

/** ROC id user: type byte 0x10, then the id's ASCII characters, padded with 0xFF to 12 bytes. */
public class UidOfRocId {

    public byte[] parse(User user) {
        return UidText.encode(User.TYPE_ROCID, user.getUid());
    }

    public User parse(byte[] data) {
        User user = new User();
        user.setType(User.TYPE_ROCID);
        user.setUid(UidText.decode(data));
        return user;
    }
}
