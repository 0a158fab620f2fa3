package com.talderex.dongxi.event;

import com.talderex.dongxi.model.Story;

/**
 * Tells bus subscribers that the signed-in user has just published the story.
 */
public class StoryPublishedEvent {

    public StoryPublishedEvent(Story story) {
    }
}
