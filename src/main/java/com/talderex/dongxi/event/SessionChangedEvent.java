/*
 * Reports a login or a logout together with the user involved. isLoginAction and isLogoutAction
 * compare the stored type, so a null type makes both return false. DrawerFragment shows the
 * event's user on login and clears it on logout.
 */
package com.talderex.dongxi.event;

import com.talderex.dongxi.model.User;

public class SessionChangedEvent {

    public enum ActionType {
        LOGIN, LOGOUT
    }

    private User mUser;
    private ActionType mActionType;

    public SessionChangedEvent(User user, ActionType actionType) {
        super();
        mUser = user;
        mActionType = actionType;
    }

    public User getUser() {
        return mUser;
    }

    public boolean isLoginAction() {
        return mActionType == ActionType.LOGIN;
    }

    public boolean isLogoutAction() {
        return mActionType == ActionType.LOGOUT;
    }

    @Override
    public String toString() {
        return ("SessionChangedEvent{" +
                "mUser=" + mUser +
                ", mActionType=" + mActionType +
                '}');
    }
}
