package com.talderex.dongxi.event;

import com.talderex.dongxi.model.Story;

/**
 * Carries a story the signed-in user has just published to bus subscribers.
 */
public class StoryPublishedEvent {
    private Story mStory;

    public StoryPublishedEvent(Story story) {
        mStory = story;
    }

    public Story getStory() {
        return mStory;
    }
}
