/*
 * Drives the whole app under Robolectric as a scripted session. It reads a start form and steps
 * from the args file and opens the first activity; for each step it acts on the shown views,
 * settles until the looper, animations, requests and downloads go quiet, then prints and saves the
 * screen. RunApp plays the system's part: it keeps its own activity back stack with request codes,
 * creates and destroys services and hands out their binders through ShadowBinding, fetches
 * enqueued downloads on worker threads, and publishes push messages through the MQTT broker.
 * settle() calls follow() to turn what the app asked of the system into stack and service changes.
 * show() then drains the news, toast, notification and log buffers these filled.
 */
package host;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityThread;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ActionMenuView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.TextView;
import android.widget.Toast;

import com.github.kevinsawicki.http.HttpRequest;
import com.talderex.dongxi.R;
import com.talderex.dongxi.app.Screens;
import com.talderex.push.IPushService;
import com.talderex.push.PushClient;
import com.talderex.push.service.PushService;
import com.talderex.volley.toolbox.OkVolley;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host of the run command (run.sh): starts the app the way a phone would, plays the steps given on the command
 * line as a user's fingers and the phone's system, and after each step prints the current screen's texts, the new
 * toasts, notifications and log lines, and saves a PNG of the screen.
 * Arguments (one a line in target/run-args): [launcher | a link | send:TEXT | an activity class] then steps:
 * click:ID, text:LABEL, type:ID=TEXT ({sms}: the latest confirm code sent), row:ID=N, menu:ID, ime:ID, scroll:ID,
 * pull:ID, tap:ID, back, link:URL, launcher, send:TEXT, notification:N, push:JSON, wait:MS.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = RunApp.ShadowBinding.class)
public class RunApp {
    /**
     * Set at the start of run, so ShadowBinding, a static shadow class, can reach this run's
     * services.
     */
    private static RunApp sHost;
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Activity back stack with the top at the head; push and peek work at that end.
     */
    private final Deque<ActivityController<? extends Activity>> mStack = new ArrayDeque<>();
    /**
     * Request code each activity was opened with; -1 means no result was asked for, so close()
     * delivers none.
     */
    private final Map<ActivityController<? extends Activity>, Integer> mRequests = new HashMap<>();
    /**
     * Running services by component, in creation order, which is also the order running() lists
     * them.
     */
    private final Map<ComponentName, ServiceController<? extends Service>> mServices = new LinkedHashMap<>();
    /**
     * Compared by identity: a notification object already printed is skipped, while a new object
     * posted for the same id is printed again.
     */
    private final Set<Notification> mNotes = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Texts typed in this run, newest first, which sms() searches for a phone number the stub
     * server sent a code to.
     */
    private final List<String> mTyped = new ArrayList<>();
    /**
     * Lines about services, downloads and system requests, gathered between steps; show() prints
     * and clears them.
     */
    private final StringBuilder mNews = new StringBuilder();
    /**
     * Log lines can be appended from any thread, hence a StringBuffer; show() also locks it while
     * draining.
     */
    private final StringBuffer mLog = new StringBuffer();
    /**
     * Scratch target that each settle round draws the windows into; its pixels are never saved.
     */
    private final Bitmap mFrame = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
    /**
     * Publisher and device topic, both set up by the first push step and reused by later ones.
     */
    private MqttClient mBroker;
    private String mTopic;
    /**
     * mShot numbers the PNGs, mStartId the startCommand ids, mToasts the toasts already printed,
     * mFetching the downloads still being fetched.
     */
    private int mShot, mStartId, mToasts, mFetching;
    /**
     * Id of the next download request to look for; follow() moves it past each one found.
     */
    private long mDownloads;

    /** The phone binds a running service (or one it creates for BIND_AUTO_CREATE) and hands its binder over. */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class ShadowBinding extends ShadowContextImpl {
        /**
         * Looks up a running service for the intent, or creates one only when BIND_AUTO_CREATE is
         * set. It returns false when there is none, as a failed bind does.
         */
        @Implementation
        protected boolean bindService(Intent intent, final ServiceConnection connection, int flags) {
            final ComponentName name = sHost.service(intent);
            ServiceController<? extends Service> service = name == null ? null : sHost.mServices.get(name);
            if (service == null && name != null && (flags & Context.BIND_AUTO_CREATE) != 0) {
                service = sHost.create(name, intent);
            }
            if (service == null) return false;
            final IBinder binder = service.get().onBind(intent);
            // Posted to the main looper, so the caller learns of the connection only after
            // bindService returns, as on a device.
            new Handler(Looper.getMainLooper()).post(() -> connection.onServiceConnected(name, binder));
            return true;
        }

        /**
         * Does nothing, so a service bound with BIND_AUTO_CREATE keeps running until it is
         * stopped.
         */
        @Implementation
        protected void unbindService(ServiceConnection connection) {
        }
    }

    @Test
    public void run() throws Exception {
        sHost = this;
        // Replaces Robolectric's log output with a stream that keeps only lines logged from the
        // app's own code.
        ShadowLog.stream = new PrintStream(new ByteArrayOutputStream()) {
            @Override
            public void println(String line) {
                // the app's own log lines, not the framework's
                boolean inLog = false;
                // Walks the stack of this println: the first frame after the android.util.Log
                // frames is the caller. Framework and Robolectric callers are dropped, and so is a
                // line with no Log frame at all.
                for (StackTraceElement call : new Throwable().getStackTrace()) {
                    if (call.getClassName().equals("android.util.Log")) {
                        inLog = true;
                    } else if (inLog) {
                        if (!call.getClassName().matches("(androidx?|com\\.android|org\\.robolectric)\\..*")) {
                            mLog.append("(log ").append(line).append(")\n");
                        }
                        return;
                    }
                }
            }
        };
        StubServer.ensureStarted();
        // The path comes from the run.args.file property, defaulting to target/run-args; a missing
        // file means no arguments.
        File argsFile = new File(System.getProperty("run.args.file", "target/run-args"));
        List<String> args = argsFile.exists()
                ? Files.readAllLines(argsFile.toPath(), StandardCharsets.UTF_8) : Collections.<String>emptyList();
        // The first line is the start form; an absent or blank first line means the launcher.
        String start = args.isEmpty() || args.get(0).trim().isEmpty() ? "launcher" : args.get(0).trim();
        open(intent(start), -1);
        settle();
        show("start " + start);
        // subList(min(1, size), size) skips the start form, and is empty when there are no lines
        // at all.
        for (String step : args.subList(Math.min(1, args.size()), args.size())) {
            if (step.trim().isEmpty()) continue;
            try {
                act(step.trim());
            } catch (IllegalArgumentException e) {
                System.out.println("(step not played: " + e.getMessage() + ")");
            }
            settle();
            show(step.trim());
        }
        // The publisher exists only if a push step ran.
        if (mBroker != null) mBroker.disconnect();
    }

    /** A start form: the launcher, text shared in from another app, a link, or an activity by name. */
    private Intent intent(String form) {
        // "send:TEXT" becomes an ACTION_SEND with the text; substring(5) drops "send:".
        if (form.startsWith("send:")) {
            return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, form.substring(5));
        }
        // Anything containing "://" is opened as a link.
        if (form.contains("://")) return new Intent(Intent.ACTION_VIEW, Uri.parse(form));
        if (!form.equals("launcher")) {
            // A name without dots is taken as a class in com.talderex.dongxi.app; e.g. "Foo"
            // becomes com.talderex.dongxi.app.Foo.
            return new Intent().setClassName(mApp, form.contains(".") ? form : "com.talderex.dongxi.app." + form);
        }
        // The launcher intent is limited to the app's own package.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(mApp.getPackageName());
    }

    /** Starts an activity as the system does: resolved through the manifest, above the one it covers. */
    private void open(Intent intent, int request) throws Exception {
        // An implicit intent is resolved through the manifest and the first match is used. When
        // nothing matches, the request is noted in the news and nothing opens.
        if (intent.getComponent() == null) {
            List<ResolveInfo> found = mApp.getPackageManager().queryIntentActivities(intent, 0);
            if (found.isEmpty()) {
                mNews.append("(the app asks the system for ").append(intent).append(")\n");
                return;
            }
            intent.setComponent(found.get(0).activityInfo.getComponentName());
        }
        String name = intent.getComponent().getClassName();
        // Single top comes either from the intent's flag or from the manifest's launchMode.
        boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                || mApp.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode
                == ActivityInfo.LAUNCH_SINGLE_TOP;
        // mStack iterates from the top, so the newest instance of the class is found. Everything
        // above it closes, and it closes too unless it is single top, in which case it gets the
        // intent below.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (ActivityController<? extends Activity> old : mStack) {
                if (!old.get().getClass().getName().equals(name)) continue;
                while (mStack.peek() != old) close(mStack.peek(), false);
                if (!singleTop) close(old, false);
                break;
            }
        }
        // Single top with the same class already on top: onNewIntent instead of a second instance.
        if (singleTop && !mStack.isEmpty() && top().getClass().getName().equals(name)) {
            mStack.peek().newIntent(intent);
            return;
        }
        // Pausing the one below, creating the new one, then stopping the one below follows a
        // device's lifecycle order.
        ActivityController<? extends Activity> under = mStack.peek();
        if (under != null) under.pause();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        mStack.push(controller);
        // The request code is kept so close() can hand back a result.
        mRequests.put(controller, request);
        if (under != null) under.stop();
    }

    /** Ends an activity; the top one hands its result to the one beneath, which comes back. */
    private void close(ActivityController<? extends Activity> done, boolean result) {
        // Whether the activity was on top decides which lifecycle path follows, so it is read
        // before removal.
        boolean wasTop = done == mStack.peek();
        mStack.remove(done);
        Integer request = mRequests.remove(done);
        // An activity that is not on top is destroyed quietly: no result is given and nothing
        // beneath is resumed.
        if (!wasTop) {
            done.destroy();
            return;
        }
        done.pause();
        ActivityController<? extends Activity> under = mStack.peek();
        if (under != null) {
            // restart brings the one beneath back to started; the result arrives before resume, as
            // onActivityResult precedes onResume on a device.
            under.restart();
            // A result goes back only when the activity finished itself (result true) and was
            // opened for one (request ≥ 0).
            if (result && request != null && request >= 0) {
                shadowOf(under.get()).receiveResult(done.getIntent(), shadowOf(done.get()).getResultCode(),
                        shadowOf(done.get()).getResultIntent());
            }
            under.resume();
        }
        // The finished activity is stopped and destroyed only after the one beneath has resumed.
        done.stop().destroy();
    }

    private Activity top() {
        // Thrown as IllegalArgumentException, so a step made on a closed app is reported as not
        // played.
        if (mStack.isEmpty()) throw new IllegalArgumentException("the app is closed");
        return mStack.peek().get();
    }

    /** The showing windows of the top activity (its own, its dialogs and popups), the newest first. */
    private List<View> windows() {
        View decor = top().getWindow().getDecorView();
        List<View> windows = new ArrayList<>();
        // Every window the window manager holds is checked; the ones belonging to the top activity
        // are kept.
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            Context owner = window.getContext();
            // Dialog and popup windows hold wrapped contexts, so the context is unwrapped down to
            // the Activity beneath.
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            // Each match goes to the front, so the list runs opposite to the window manager's
            // order.
            if ((window == decor || owner == top()) && window.isShown()) windows.add(0, window);
        }
        // Falls back to the decor view, so callers always get at least one window.
        if (windows.isEmpty()) windows.add(decor);
        return windows;
    }

    /** The first view on screen that matches, in the newest window first. */
    private View shown(Predicate<View> match, String what) {
        for (View window : windows()) {
            View found = find(window, match);
            if (found != null) return found;
        }
        throw new IllegalArgumentException("no shown " + what + " on " + top().getClass().getSimpleName());
    }

    private View shown(String name) {
        int id = id(name);
        // getGlobalVisibleRect is false for a view entirely clipped off screen, so only views with
        // a shown part match.
        return shown(v -> v.getId() == id && v.getGlobalVisibleRect(new Rect()), "view with id " + name);
    }

    private static View find(View v, Predicate<View> match) {
        // Depth first: a view that is not VISIBLE hides its whole subtree, and a parent is tested
        // before its children.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (match.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), match);
            if (found != null) return found;
        }
        return null;
    }

    private int id(String name) {
        int id = mApp.getResources().getIdentifier(name, "id", mApp.getPackageName());
        // Falls back to the platform's ids, such as android's list id; 0 means the name is unknown
        // in both.
        if (id == 0) id = mApp.getResources().getIdentifier(name, "id", "android");
        if (id == 0) throw new IllegalArgumentException("no id " + name);
        return id;
    }

    private void act(String step) throws Exception {
        // Splits "verb:name=value": e.g. "type:phone=123" gives verb type, name phone, value 123,
        // and "back" gives verb back with an empty arg.
        String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
        String arg = step.substring(verb.length() + (step.contains(":") ? 1 : 0));
        String name = arg.contains("=") ? arg.substring(0, arg.indexOf('=')) : arg;
        String value = arg.contains("=") ? arg.substring(arg.indexOf('=') + 1) : "";
        switch (verb) {
            case "launcher": open(intent(verb), -1); break;
            // The whole step is passed, so intent() still sees the "send:" prefix.
            case "send": open(intent(step), -1); break;
            // Both are a tap at the middle of the view's shown part.
            case "click": case "tap": touch(shown(name), 0); break;
            // Matches a shown TextView whose whole text equals the argument.
            case "text": touch(shown(v -> v instanceof TextView && ((TextView) v).getText().toString().equals(arg)
                    && v.getGlobalVisibleRect(new Rect()), "text " + arg), 0); break;
            case "type": {
                // {sms} is replaced by the latest confirm code sent to a number typed earlier.
                String text = value.contains("{sms}") ? value.replace("{sms}", sms()) : value;
                ((TextView) shown(name)).setText(text);
                // Added at the front, so sms() tries the latest typed text first.
                mTyped.add(0, text);
                break;
            }
            case "row": row(shown(name), Integer.parseInt(value)); break;
            case "menu": menu(id(name)); break;
            case "ime": {
                TextView field = (TextView) shown(name);
                int action = field.getImeOptions() & EditorInfo.IME_MASK_ACTION;
                // Sends the field's own IME action, or Done when none is set.
                field.onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : action);
                break;
            }
            case "scroll": {
                View list = shown(name);
                // Drags up by 70% of the list's height, at most 50 times, until it can scroll no
                // further down.
                for (int i = 0; i < 50 && list.canScrollVertically(1); i++) {
                    touch(list, -list.getHeight() * 0.7f);
                    settle(); // a next page asked for at the end answers before the end is judged
                }
                break;
            }
            case "pull": {
                View list = shown(name);
                // Drags down until the list is at its top, then one more time from the top, as a
                // pull to refresh.
                for (int i = 0; i < 50 && list.canScrollVertically(-1); i++) touch(list, list.getHeight() * 0.7f);
                touch(list, list.getHeight() * 0.7f);
                break;
            }
            case "back": back(); break;
            case "link": {
                WebView page = (WebView) shown(v -> v instanceof WebView, "web page");
                // The page's WebViewClient may take the link first; otherwise the page loads it.
                if (!page.getWebViewClient().shouldOverrideUrlLoading(page, arg)) page.loadUrl(arg);
                break;
            }
            case "notification": notification(Integer.parseInt(arg)); break;
            case "push": push(arg); break;
            // Sleeps in real time, then lets the looper run for the same number of milliseconds.
            case "wait": Thread.sleep(Long.parseLong(arg)); Screens.settle(Long.parseLong(arg)); break;
            // Reported by run as a step not played.
            default: throw new IllegalArgumentException("unknown step " + step);
        }
    }

    /** Scrolls row n of a list on screen and taps it (a pager turns to page n). */
    private void row(View view, int n) {
        if (view instanceof ViewPager) {
            ((ViewPager) view).setCurrentItem(n);
            return;
        }
        AdapterView<?> list = (AdapterView<?>) view;
        // An off-screen row is brought into view first; the child index is then n minus the first
        // visible position, e.g. first visible 4 and n 6 give child 2.
        if (n < list.getFirstVisiblePosition() || n > list.getLastVisiblePosition()) {
            list.setSelection(n);
            Screens.settle(100);
        }
        View row = list.getChildAt(n - list.getFirstVisiblePosition());
        if (row == null) throw new IllegalArgumentException("no row " + n);
        // The row's own click listener wins; otherwise the list's item click runs with the row's
        // id.
        if (row.hasOnClickListeners()) {
            row.performClick();
        } else {
            list.performItemClick(row, n, list.getItemIdAtPosition(n));
        }
    }

    /** A finger down on the middle of the view's shown part, moved by dy in steps, then up; dy 0 is a tap. */
    private void touch(View v, float dy) {
        Rect shown = new Rect();
        v.getGlobalVisibleRect(shown);
        // The drag starts at y − dy/2 and ends at y + dy/2, centred on the middle. E.g. dy −700
        // starts 350 px below the middle and ends 350 px above it.
        float x = shown.exactCenterX(), y = shown.exactCenterY() - dy / 2;
        View root = v.getRootView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, 10 ms apart, only when dy is not 0; the up event comes at 120 ms.
        for (int i = 1; dy != 0 && i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
        // Lets click, scroll and fling callbacks run before the next step.
        Screens.settle(300);
    }

    /** An item of the action bar's menu, as a tap on it: submenus and action providers open; else the activity's. */
    private void menu(int id) {
        // An item shown in the action bar is performed through its ActionMenuView's menu, so
        // submenus and action providers open.
        View bar = find(top().getWindow().getDecorView(), v -> v instanceof ActionMenuView);
        Menu menu = bar == null ? null : ((ActionMenuView) bar).getMenu();
        if (menu != null && menu.findItem(id) != null) {
            menu.performIdentifierAction(id, 0);
        } else {
            // Otherwise the item is clicked through the activity's options menu.
            shadowOf(top()).clickMenuItem(id);
        }
    }

    /** The Back key, to the newest window: a popup or dialog closes, else the activity's own back and finish. */
    private void back() {
        // The key goes to the newest window, so a shown dialog or popup gets it before the
        // activity.
        View window = windows().get(0);
        long t = SystemClock.uptimeMillis();
        window.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        window.dispatchKeyEvent(new KeyEvent(t, t + 50, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        if (window == top().getWindow().getDecorView() && top().isFinishing()) {
            // Robolectric's Activity.onBackPressed finishes without the activity's own finish(): run that
            shadowOf(top()).resetIsFinishing();
            top().finish();
        }
    }

    private NotificationManager notifications() {
        return (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Taps the nth notification shown: its intent is sent, and it goes if it cancels itself. */
    private void notification(int n) throws Exception {
        StatusBarNotification[] shown = notifications().getActiveNotifications();
        // n is 1-based, matching the numbers show() prints.
        if (n < 1 || n > shown.length) throw new IllegalArgumentException(shown.length + " notifications shown");
        Notification note = shown[n - 1].getNotification();
        // The activity or service this intent starts is picked up by follow() during the next
        // settle.
        note.contentIntent.send();
        // Only an auto-cancel notification goes away when tapped.
        if ((note.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
            notifications().cancel(shown[n - 1].getTag(), shown[n - 1].getId());
        }
    }

    /**
     * The push server's part: the message goes to this device's topic on the broker. The first time, the device
     * subscribes its topic through the push SDK once the push service is connected.
     */
    private void push(String payload) throws Exception {
        // The app must have started the push service already; no push goes out before then.
        ServiceController<? extends Service> service = mServices.get(new ComponentName(mApp, PushService.class));
        if (service == null) throw new IllegalArgumentException("the push service is not running");
        final IPushService push = IPushService.Stub.asInterface(service.get().onBind(new Intent()));
        // On the first push, the device subscribes its own topic and a publisher connects to the
        // broker the app is configured with.
        if (mBroker == null) {
            await("the push service's connection", () -> push.isConnected());
            mTopic = "device/" + PushClient.getInstance(mApp).getDeviceId();
            PushClient.getInstance(mApp).subscribeTopics(mTopic);
            await("the subscription", () -> push.getTopics().contains(mTopic));
            // The client id is cut to 5 digits by % 100000 and differs per run.
            mBroker = new MqttClient(mApp.getString(R.string.mqtt_broker), "host" + System.nanoTime() % 100000,
                    new MemoryPersistence());
            mBroker.connect();
        }
        // The step's JSON is parsed and re-serialised as the payload string, wrapped in a message
        // with a fresh id aimed at this app.
        final String message = new JSONObject().put("id", "m" + System.nanoTime()).put("type_id", 1)
                .put("target", new JSONObject().put("package_name", mApp.getPackageName()))
                .put("message", new JSONObject().put("payload", new JSONObject(payload).toString())).toString();
        // again until it arrives: the subscription may still be on its way to the broker (the service drops repeats)
        for (int i = 0; i < 20 && !message.equals(push.getLastMessage()); i++) {
            mBroker.publish(mTopic, new MqttMessage(message.getBytes(StandardCharsets.UTF_8)));
            Thread.sleep(200);
            Screens.settle(200);
        }
    }

    private void await(String what, Callable<Boolean> done) throws Exception {
        // Up to 100 polls, each sleeping 100 ms and then running the looper for 100 ms.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(100);
            Screens.settle(100);
        }
        // Failure is an IllegalArgumentException, so the step is reported as not played.
        if (!done.call()) throw new IllegalArgumentException("no " + what);
    }

    /** The latest confirm code the stub server sent to a phone number typed in this run. */
    private String sms() {
        // Typed texts are tried newest first, and the first one the stub server sent a code to
        // wins.
        for (String typed : mTyped) {
            String code = StubServer.ensureStarted().store().smsFor(typed);
            if (code != null) return code;
        }
        throw new IllegalArgumentException("no confirm code sent to a typed phone number");
    }

    private ComponentName service(Intent intent) {
        // An explicit component is used as it is; anything else is resolved through the manifest,
        // giving null when no service matches.
        if (intent.getComponent() != null) return intent.getComponent();
        ResolveInfo found = mApp.getPackageManager().resolveService(intent, 0);
        return found == null ? null : new ComponentName(found.serviceInfo.packageName, found.serviceInfo.name);
    }

    private ServiceController<? extends Service> create(ComponentName name, Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name.getClassName());
            // Only onCreate runs here; callers decide whether startCommand follows.
            ServiceController<? extends Service> service = Robolectric.buildService(cls, intent).create();
            mServices.put(name, service);
            running(name, "started");
            return service;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The running services as the activity manager lists them. */
    private void running(ComponentName name, String what) {
        mNews.append("(service ").append(what).append(": ").append(name.getShortClassName()).append(")\n");
        // The activity manager's list is rebuilt from mServices on every change, each entry marked
        // started in this process.
        List<ActivityManager.RunningServiceInfo> list = new ArrayList<>();
        for (ComponentName running : mServices.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = running;
            info.process = mApp.getPackageName();
            info.pid = android.os.Process.myPid();
            info.started = true;
            list.add(info);
        }
        shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE)).setServices(list);
    }

    /**
     * Follows what the app asked the system for: services started and stopped, activities started and finished,
     * downloads.
     */
    private boolean follow() throws Exception {
        boolean busy = false;
        Intent next;
        // Each service start is delivered in turn: the service is created on its first start, and
        // startIds rise across the run.
        while ((next = shadowOf(mApp).getNextStartedService()) != null) {
            ComponentName name = service(next);
            if (name == null) {
                mNews.append("(no service for ").append(next).append(")\n");
                continue;
            }
            // The start intent is handed to the service along with the next startId.
            ServiceController<? extends Service> service = mServices.get(name);
            (service == null ? create(name, next) : service).withIntent(next).startCommand(0, ++mStartId);
            busy = true;
        }
        while ((next = shadowOf(mApp).getNextStoppedService()) != null) busy |= stop(service(next));
        // A copy is walked because stop() removes from mServices; services that called stopSelf
        // are stopped here too.
        for (Map.Entry<ComponentName, ServiceController<? extends Service>> e : new ArrayList<>(mServices.entrySet())) {
            if (shadowOf(e.getValue().get()).isStoppedBySelf()) busy |= stop(e.getKey());
        }
        // The instrumentation's shadow keeps each activity start together with its request code,
        // read through reflection.
        Object instrumentation = Shadow.extract(((ActivityThread) RuntimeEnvironment.getActivityThread())
                .getInstrumentation());
        Deque<ShadowActivity.IntentForResult> started = new ArrayDeque<>();
        while (shadowOf(mApp).getNextStartedActivity() != null) {
            // the newest first: opened in the order started
            started.push(ReflectionHelpers.callInstanceMethod(instrumentation, "getNextStartedActivityForResult"));
        }
        // Each is opened on the stack with its request code, so a later result goes back to the
        // opener.
        for (ShadowActivity.IntentForResult activity : started) open(activity.intent, activity.requestCode);
        busy |= !started.isEmpty();
        // the download manager's part: each download the app enqueued is fetched, then said to be complete
        ShadowDownloadManager downloads = shadowOf((DownloadManager) mApp.getSystemService(Context.DOWNLOAD_SERVICE));
        // Every request from the current id on is fetched, until getRequest returns null; each one
        // found counts as busy.
        for (DownloadManager.Request r; (r = downloads.getRequest(mDownloads)) != null; mDownloads++, busy = true) {
            fetch(r, mDownloads);
        }
        // A copy is walked because close() changes the stack; any activity that called finish() is
        // closed with its result.
        for (ActivityController<? extends Activity> c : new ArrayList<>(mStack)) {
            if (c.get().isFinishing()) {
                close(c, true);
                busy = true;
            }
        }
        // True when anything was started, stopped, opened, fetched or closed, which resets
        // settle's count of quiet rounds.
        return busy;
    }

    /** Fetches a download away from the main thread; there it is said to be complete, or to have failed. */
    private void fetch(final DownloadManager.Request r, final long id) {
        // Counted, so inFlight() keeps settle going until the fetch has been answered on the main
        // thread.
        mFetching++;
        new Thread(() -> {
            HttpRequest get = HttpRequest.get(shadowOf(r).getUri().toString());
            boolean ok = get.ok();
            // A failed fetch reports size 0.
            int size = ok ? get.bytes().length : 0;
            // Status, sizes and the news are set on the main thread, where the app reads them.
            new Handler(Looper.getMainLooper()).post(() -> {
                mFetching--;
                shadowOf(r).setStatus(ok ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_FAILED);
                shadowOf(r).setTotalSize(size);
                shadowOf(r).setBytesSoFar(size);
                mNews.append("(download ").append(shadowOf(r).getUri()).append(": ")
                        .append(ok ? size + " bytes" : "failed, " + get.code()).append(")\n");
                // The completion broadcast carries the download id, as the download manager's
                // does.
                mApp.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                        .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            });
        }).start();
    }

    /** The app's requests not yet delivered (Volley keeps each in its queue's set until it finishes) and downloads. */
    private int inFlight() {
        // Volley's private set of unfinished requests, read by reflection.
        Set<?> requests = ReflectionHelpers.getField(OkVolley.getInstance().getRequestQueue(), "mCurrentRequests");
        // Locked as Volley itself does when adding and finishing requests, since its threads
        // change the set.
        synchronized (requests) {
            return requests.size() + mFetching;
        }
    }

    private boolean stop(ComponentName name) {
        // Returns false for an unknown or missing service, so follow() counts nothing as done.
        ServiceController<? extends Service> service = name == null ? null : mServices.remove(name);
        if (service == null) return false;
        service.destroy();
        running(name, "stopped");
        return true;
    }

    /**
     * Runs the main looper, drawing the screen as frames come, until it and the animations are idle and the app's
     * requests and downloads have answered; follows what the app asks the system for on the way. A cap of rounds ends
     * a step whose request never answers.
     */
    private void settle() throws Exception {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        int round = 0;
        // Ends after 5 quiet rounds in a row or at 150 rounds; each round runs the looper for 100
        // ms and sleeps 30 ms.
        for (int quiet = 0; quiet < 5 && round < 150; round++) {
            long next = main.getNextScheduledTaskTime().toMillis();
            // Busy while the looper has work, a task due within 2.5 s, or requests and downloads
            // outstanding. next 0 means nothing is scheduled, so a task 10 s off does not hold the
            // step, while one 1 s off does.
            boolean busy = !main.isIdle() || next != 0 && next - SystemClock.uptimeMillis() < 2500 || inFlight() > 0;
            Screens.settle(100);
            busy |= follow();
            if (!mStack.isEmpty()) {
                // Draws each round, so work that waits on drawing gets to run.
                for (View window : windows()) window.draw(new Canvas(mFrame));
            }
            Thread.sleep(30);
            // Any busy round starts the count of quiet rounds again.
            quiet = busy ? 0 : quiet + 1;
        }
        int unanswered = inFlight();
        // The cap is reported only when requests or downloads are still outstanding.
        if (round == 150 && unanswered > 0) {
            mNews.append("(the step ended at its cap, unanswered: ").append(unanswered).append(")\n");
        }
    }

    /** Prints the step's results: the screen's texts, what the app asked for, toasts, notifications, log lines. */
    private void show(String step) throws Exception {
        System.out.println("== " + step + " -> " + (mStack.isEmpty() ? "(app closed)" : top().getClass().getName()));
        StringBuilder out = new StringBuilder();
        List<View> windows = mStack.isEmpty() ? Collections.<View>emptyList() : windows();
        // windows() is newest first, so walking it backwards prints an activity's texts before
        // those of its dialogs.
        for (int i = windows.size() - 1; i >= 0; i--) collect(windows.get(i), out);
        out.append(mNews);
        mNews.setLength(0);
        List<Toast> toasts = shadowOf(mApp).getShownToasts();
        // Only toasts not yet printed; the text is read from the shadow's private field.
        for (; mToasts < toasts.size(); mToasts++) {
            out.append("(toast: ").append((String) ReflectionHelpers.getField(shadowOf(toasts.get(mToasts)), "text"))
                    .append(")\n");
        }
        StatusBarNotification[] shown = notifications().getActiveNotifications();
        for (int i = 0; i < shown.length; i++) {
            Notification note = shown[i].getNotification();
            // add is false for a notification object already printed.
            if (mNotes.add(note)) {
                out.append("(notification ").append(i + 1).append(": ")
                        .append(note.extras.getCharSequence(Notification.EXTRA_TITLE)).append(" / ")
                        .append(note.extras.getCharSequence(Notification.EXTRA_TEXT)).append(")\n");
            }
        }
        // Held while reading and clearing, so a line another thread appends in between is not
        // lost.
        synchronized (mLog) {
            out.append(mLog);
            mLog.setLength(0);
        }
        System.out.print(out);
        // No screenshot when there is no window or it has not been laid out.
        if (windows.isEmpty() || windows.get(0).getWidth() == 0 || windows.get(0).getHeight() == 0) return;
        View root = windows.get(0);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Files are numbered and named after the top activity, e.g. "03-Foo.png".
        File png = new File(dir, String.format("%02d-%s.png", ++mShot, top().getClass().getSimpleName()));
        try (FileOutputStream file = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        System.out.println("(screen saved to " + png + ")");
    }

    private static void collect(View v, StringBuilder out) {
        // A hidden or wholly clipped view is skipped together with its subtree.
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new Rect())) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            String id = "";
            try {
                // View.NO_ID is -1, hence the > 0 test; an id made at run time has no resource
                // name and throws.
                if (v.getId() > 0) id = v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException e) {
                // an id not from the resources
            }
            out.append("  [").append(id).append("] ").append(((TextView) v).getText())
                    .append(v instanceof Checkable ? ((Checkable) v).isChecked() ? " [x]\n" : " [ ]\n" : "\n");
        }
        // Children are printed in drawing order, after their parent's own text.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
