/*
 * Carries a fragment index for a home-screen fragment change; the setter can change the index
 * after construction.
 */
package com.talderex.dongxi.event;

public class HomeFragementChangedEvent {
    private int fragmentIndex;

    public HomeFragementChangedEvent(int fragmentIndex) {
        this.fragmentIndex = fragmentIndex;
    }

    public int getFragmentIndex() {
        return fragmentIndex;
    }

    public void setFragmentIndex(int fragmentIndex) {
        this.fragmentIndex = fragmentIndex;
    }
}
