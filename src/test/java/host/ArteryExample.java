package host;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.talderex.artery.ArteryClient;
import com.talderex.artery.R;
import com.talderex.artery.utils.ArteryConstants;
import com.talderex.artery.utils.PreferenceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static com.talderex.artery.ArteryTestSupport.await;
import static com.talderex.artery.ArteryTestSupport.publish;
import static org.robolectric.Shadows.shadowOf;

/**
 * An example of the artery SDK used as an app that ships it uses it (`./run.sh ArteryExample`, see README): the SDK
 * in a bare host app, this class playing the system's part (the service and the screen the SDK asks for) and the push
 * server's (a message through the broker on this machine). It prints each result as it comes and asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ArteryExample {

    @Test
    public void run() throws Exception {
        StubServer.ensureStarted(); // the artery API that gives the client id
        final Application app = RuntimeEnvironment.getApplication();

        // 1. the app starts the SDK; the system runs the service it asks for, resolved through the manifest
        ArteryClient.init(app);
        // init only asks for a service start. That intent is resolved through the manifest as the
        // system would, so the service class comes from the manifest.
        Intent start = shadowOf(app).getNextStartedService();
        ResolveInfo found = app.getPackageManager().resolveService(start, 0);
        System.out.println("init: " + start.getAction() + " -> " + found.serviceInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Service> serviceClass = (Class<? extends Service>) Class.forName(found.serviceInfo.name);
        ServiceController<? extends Service> service = Robolectric.buildService(serviceClass, start).create()
                .startCommand(0, 1);
        // The status stays STATE_STOPPED until the service's status broadcast has reached the
        // client.
        await("the status broadcast", () -> ArteryClient.getServiceStatus() != ArteryClient.STATE_STOPPED);
        System.out.println("status: " + ArteryClient.getServiceStatus() + ", client id: "
                + PreferenceUtils.getClientID(app));

        // 2. the app's own receiver of messages, a topic subscribed, and the push server's message on it
        final List<Intent> received = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(ArteryConstants.ACTION_MESSAGE_RECEIVE));
        // The topic is tied to the time, so runs do not get each other's messages on a shared
        // broker.
        final String topic = "artery/example/" + System.currentTimeMillis();
        ArteryClient.subscribeTopics(app, topic);
        System.out.println("subscribed: " + topic);
        final String message = new JSONObject()
                .put("target", new JSONObject().put("app_package_name", app.getPackageName()))
                .put("message", new JSONObject().put("id", "example").put("payload", "hello")).toString();
        // A one-element array is used because the lambda cannot assign to a local.
        final int[] tries = {0};
        await("the message", () -> {
            // Publishes on the first poll and on every tenth after it: tries 0, 10, 20, and so on.
            if (tries[0]++ % 10 == 0) {
                publish(topic, message); // again until the subscription has reached the broker
            }
            return !received.isEmpty();
        });
        Intent got = received.get(0);
        System.out.println("received: " + got.getAction() + ", topic " + got.getStringExtra("mqtt_topic")
                + ", message " + got.getStringExtra("extra_message"));

        // 3. the SDK's debug screen, opened by the system
        ArteryClient.showDebug(app);
        // showDebug only asks for the activity; it is resolved and built here as the system would.
        Intent show = shadowOf(app).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screenClass = (Class<? extends Activity>) Class.forName(
                app.getPackageManager().resolveActivity(show, 0).activityInfo.name);
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(screenClass, show).setup();
        String state = ((TextView) screen.get().findViewById(R.id.artery_base_state)).getText().toString();
        for (String line : state.split("\n")) {
            if (line.startsWith("Status") || line.startsWith("Client Id")) {
                System.out.println("debug screen: " + line);
            }
        }
        screen.pause().stop().destroy();

        // 4. the app stops the SDK
        ArteryClient.stop(app);
        // Idling runs whatever stop posted to the main looper before the broadcasts are read.
        ShadowLooper.idleMainLooper();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast sent is taken as the stop.
        Intent stop = sent.get(sent.size() - 1);
        System.out.println("stop: " + stop.getAction() + ", targetVersion " + stop.getIntExtra("targetVersion", 0)
                + "; the service stopped itself: " + shadowOf(service.get()).isStoppedBySelf());
        // The service is destroyed by hand, as the system would do after it stops itself.
        service.destroy();
    }
}
