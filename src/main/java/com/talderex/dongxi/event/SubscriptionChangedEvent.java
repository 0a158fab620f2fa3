/*
 * Carries the doulist whose subscription changed; it is set once in the constructor and read
 * through the getter.
 */
package com.talderex.dongxi.event;

import com.talderex.dongxi.model.Doulist;

public class SubscriptionChangedEvent {
    private Doulist mDoulist;

    public SubscriptionChangedEvent(Doulist doulist) {
        super();
        mDoulist = doulist;
    }

    public Doulist getDoulist() {
        return mDoulist;
    }
}
