/*
 * Carries a search query; the constructor argument, even null, replaces the empty default.
 */
package com.talderex.dongxi.event;

public class SearchStartedEvent {
    private String qString = "";

    public SearchStartedEvent(String q) {
        qString = q;
    }

    public String getqString() {
        return qString;
    }

}
