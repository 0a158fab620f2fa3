package com.talderex.push.model;

/**
 * The notification part of a push message (type 2).
 */
public class MessageNotification {
    /**
     * All fields may be null when the JSON omits them.
     */
    public String title;
    public String text;
    public String ticker;
    public String uri;
    public String action;
    public String activity;
    public String icon;
}
