/*
 * Carries the list of stories removed from a doulist, stored as the same reference that was passed
 * in. The only constructor sets just that list, so getUser and getDoulist return null on every
 * instance.
 */
package com.talderex.dongxi.event;

import com.talderex.dongxi.model.Doulist;
import com.talderex.dongxi.model.Story;
import com.talderex.dongxi.model.User;

import java.util.List;

public class DoulistStoryRemovedEvent {
    private User mUser;
    private Doulist mDoulist;
    private List<Story> mRemovedStorys;

    public DoulistStoryRemovedEvent(List<Story> removedStorys) {
        super();
        mRemovedStorys = removedStorys;
    }

    public User getUser() {
        return mUser;
    }

    public Doulist getDoulist() {
        return mDoulist;
    }

    public List<Story> getRemovedStorys() {
        return mRemovedStorys;
    }
}
