// Stand-in for ActionBar-PullToRefresh (not served by any registry): sets a PullToRefreshLayout up.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ActionBarPullToRefresh {

    public static SetupWizard from(Activity activity) {
        // The activity is ignored here; the library puts its header in its action bar.
        return new SetupWizard();
    }

    public static class SetupWizard {
        private boolean mAllChildrenArePullable;
        private OnRefreshListener mListener;

        public SetupWizard allChildrenArePullable() {
            mAllChildrenArePullable = true;
            return this;
        }

        public SetupWizard listener(OnRefreshListener listener) {
            mListener = listener;
            return this;
        }

        public void setup(PullToRefreshLayout layout) {
            layout.setup(mListener, mAllChildrenArePullable);
        }
    }
}
