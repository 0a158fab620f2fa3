/*
 * Carries a refreshed User; DrawerFragment acts on it only when its id matches the user it is
 * showing.
 */
package com.talderex.dongxi.event;

import com.talderex.dongxi.model.User;

public class ProfileRefreshedEvent {
    private User mUser;

    public ProfileRefreshedEvent(User user) {
        super();
        mUser = user;
    }

    public User getUser() {
        return mUser;
    }
}
