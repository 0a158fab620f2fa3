/*
 * Drives ReportMan by saving messages one at a time. After each save it waits until both the kept
 * message records and the stored unreported count match what the test expects, with the stub
 * server answering reports. Preference values are written directly to put the count at its limit
 * or the last report time past the interval. A wrong salt makes the server refuse one report.
 */
package com.talderex.artery.reporter;

import android.app.Application;
import android.content.SharedPreferences;

import com.talderex.artery.model.Privacy;
import com.talderex.artery.model.PushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static com.talderex.artery.ArteryTestSupport.await;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the SDK in a bare host app
public class ReportManTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final SharedPreferences mPrefs = mApp.getSharedPreferences("push_report", 0);
    private final ReportMan mReportMan = ReportMan.get(mApp);

    /**
     * countAfter and keptAfter describe the state after any report this save sets off, which can
     * finish later than saveMessage returns; waiting on both avoids reading a report that is half
     * done.
     */
    private void save(String id, final int countAfter, String... keptAfter) throws Exception {
        PushMessage message = new PushMessage();
        message.id = id;
        message.receiveDate = System.currentTimeMillis();
        mReportMan.saveMessage(message);
        await("saved " + id, () -> keptIds().equals(Arrays.asList(keptAfter))
                && mPrefs.getInt("unreport_count", 0) == countAfter);
    }

    private List<String> keptIds() {
        List<String> ids = new java.util.ArrayList<String>();
        for (PushMessage m : new MessageDataKeeper(mApp, "message_record").getAllMessages()) {
            ids.add(m.id);
        }
        return ids;
    }

    @Test
    public void reportsWhenOver200OrADayOldAndKeepsRecordsWhenRejected() throws Exception {
        StubServer.ensureStarted();
        // One minute older than the report interval, so the next save finds a report overdue.
        long dayAgo = System.currentTimeMillis() - ReportMan.REPORT_MESSAGE_INTERVAL - 60000;
        // Starts at 199 unreported with a fresh report time, so in the first three saves only the
        // count can set off a report: m1 gives 200, m2 gives 201, and m3 triggers the report.
        mPrefs.edit().putInt("unreport_count", 199).putLong("last_report_time", System.currentTimeMillis()).commit();
        save("m1", 200, "m1");
        save("m2", 201, "m1", "m2"); // 200 waiting is not over the limit: no report yet
        save("m3", 1, "m3"); // 201 waiting: m1 and m2 are reported, m3 waits for the next one

        mPrefs.edit().putLong("last_report_time", dayAgo).commit();
        save("m4", 1, "m4"); // over a day since the last report

        mPrefs.edit().putLong("last_report_time", dayAgo).commit();
        String salt = Privacy.CK_SALT;
        // CK_SALT is a shared static, so it is restored in finally, and a timed-out wait cannot
        // leave the wrong salt for later tests.
        Privacy.CK_SALT = "wrong";
        try {
            save("m5", 2, "m4", "m5"); // the server refuses the check value: the records stay
        } finally {
            Privacy.CK_SALT = salt;
        }
    }
}
