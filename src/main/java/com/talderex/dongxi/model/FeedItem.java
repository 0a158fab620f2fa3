/*
 * Shared accessors that let feed code treat different entry types alike.
 */
package com.talderex.dongxi.model;

public interface FeedItem {
    public String getFeedId();
    public String getFeedType();
    public PictureSet getCoverPicture();
    public String getTitle();
    public User getOwner();
}
