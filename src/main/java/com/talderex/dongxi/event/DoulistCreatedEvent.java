/*
 * Pairs a user with a newly created doulist; both references are fixed at construction and exposed
 * only through getters.
 */
package com.talderex.dongxi.event;

import com.talderex.dongxi.model.Doulist;
import com.talderex.dongxi.model.User;

public class DoulistCreatedEvent {
    private User mUser;
    private Doulist mDoulist;

    public DoulistCreatedEvent(User user, Doulist doulist) {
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
