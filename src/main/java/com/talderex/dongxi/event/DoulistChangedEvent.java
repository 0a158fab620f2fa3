/*
 * Carries a user and the doulist that changed; both are set once in the constructor and are only
 * read afterwards, through the two getters.
 */
package com.talderex.dongxi.event;

import com.talderex.dongxi.model.Doulist;
import com.talderex.dongxi.model.User;

public class DoulistChangedEvent {
    private User mUser;
    private Doulist mDoulist;

    public DoulistChangedEvent(User user, Doulist doulist) {
        super();
        mUser = user;
        mDoulist = doulist;
    }

    public User getUser() {
        return mUser;
    }

    public Doulist getDoulist() {
        return mDoulist;
    }
}
