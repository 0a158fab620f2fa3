// Stand-in for the in-house ad SDK (not in the project): the commercial ad fragment with a corner mark.
package com.talderex.ad.view;

public class CommercialFragment extends AdBaseFragment {
    public void setCornerMark(int color) {
    }
}
