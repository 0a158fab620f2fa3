package host;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.List;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host of the run command (run.sh): starts the app the way a phone would, plays the steps given on the command
 * line as a user's fingers, and after each step prints the current screen's texts and saves a PNG of it.
 * Arguments (one a line in target/run-args): [launcher | a link | an activity class] then steps:
 * click:ID, type:ID=TEXT, row:ID=N (a list's row or a pager's page), menu:ID, back, wait:MS.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
    private final Deque<ActivityController<? extends Activity>> mStack = new ArrayDeque<>();
    private final Map<Class<?>, ServiceController<? extends Service>> mServices = new HashMap<>();
    private int mShot;
    private int mStartId;

    @Test
    public void run() throws Exception {
        StubServer.ensureStarted();
        File argsFile = new File(System.getProperty("run.args.file", "target/run-args"));
        List<String> args = argsFile.exists()
                ? Files.readAllLines(argsFile.toPath(), StandardCharsets.UTF_8) : java.util.Collections.<String>emptyList();
        String start = args.isEmpty() || args.get(0).isEmpty() ? "launcher" : args.get(0);
        Intent intent;
        if (start.equals("launcher")) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            intent.setComponent(RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(intent, 0).get(0).activityInfo.getComponentName());
        } else if (start.contains("://")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(start));
            intent.setComponent(RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(intent, 0).get(0).activityInfo.getComponentName());
        } else {
            intent = new Intent().setClassName(RuntimeEnvironment.getApplication(),
                    start.contains(".") ? start : "com.talderex.dongxi.app." + start);
        }
        open(intent);
        show("start " + start, 1);
        show("(settled)", 30);
        for (String step : args.subList(Math.min(1, args.size()), args.size())) {
            if (step.trim().isEmpty()) continue;
            try {
                act(step.trim());
            } catch (IllegalArgumentException e) {
                System.out.println("(step not played: " + e.getMessage() + ")");
            }
            show(step, 30);
            if (mStack.isEmpty()) break;
        }
    }

    private void open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        mStack.push(Robolectric.buildActivity(cls, intent).setup());
    }

    private Activity top() {
        return mStack.peek().get();
    }

    /** The latest dialog's window, while it shows, else the top activity's. */
    private View root() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                : top().getWindow().getDecorView();
    }

    private View view(String name) {
        int id = top().getResources().getIdentifier(name, "id", top().getPackageName());
        if (id == 0) id = top().getResources().getIdentifier(name, "id", "android");
        View v = id == 0 ? null : root().findViewById(id);
        if (v == null) throw new IllegalArgumentException("no view with id " + name + " on " + top());
        return v;
    }

    private void act(String step) throws Exception {
        String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
        String arg = step.substring(verb.length() + (step.contains(":") ? 1 : 0));
        String name = arg.contains("=") ? arg.substring(0, arg.indexOf('=')) : arg;
        String value = arg.contains("=") ? arg.substring(arg.indexOf('=') + 1) : "";
        switch (verb) {
            case "click": view(name).performClick(); break;
            case "type": ((TextView) view(name)).setText(value); break;
            case "row": {
                int n = Integer.parseInt(value);
                if (view(name) instanceof ViewPager) {
                    ((ViewPager) view(name)).setCurrentItem(n);
                    break;
                }
                AdapterView<?> list = (AdapterView<?>) view(name);
                list.performItemClick(list.getAdapter().getView(n, null, list), n, list.getAdapter().getItemId(n));
                break;
            }
            case "menu": shadowOf(top()).clickMenuItem(
                    top().getResources().getIdentifier(name, "id", top().getPackageName())); break;
            case "back": top().onBackPressed(); break;
            case "wait": Thread.sleep(Long.parseLong(arg)); break;
            default: throw new IllegalArgumentException("unknown step " + step);
        }
    }

    /** Lets the main looper and background work settle, follows started activities and services, prints, saves. */
    private void show(String step, int rounds) throws Exception {
        for (int round = 0; round < rounds; round++) {
            Thread.sleep(100);
            try {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            } catch (IllegalStateException e) {
                // Robolectric keeps one instance of a manifest receiver, which can't finish two ordered broadcasts
                if (!"Broadcast already finished".equals(e.getMessage())) throw e;
            }
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(next.getComponent().getClassName());
                ServiceController<? extends Service> service = mServices.get(cls);
                if (service == null) {
                    service = Robolectric.buildService(cls, next).create();
                    mServices.put(cls, service);
                }
                service.withIntent(next).startCommand(0, ++mStartId);
            }
            while (!mStack.isEmpty() && (next = shadowOf(top()).getNextStartedActivity()) != null) {
                if (next.getComponent() == null) {
                    System.out.println("(the app asks the system for " + next + ")");
                } else {
                    open(next);
                }
            }
            while (!mStack.isEmpty() && top().isFinishing()) {
                ActivityController<? extends Activity> done = mStack.pop();
                int code = shadowOf(done.get()).getResultCode();
                Intent data = shadowOf(done.get()).getResultIntent();
                done.pause().stop().destroy();
                if (!mStack.isEmpty()) {
                    shadowOf(top()).receiveResult(done.getIntent(), code, data);
                    mStack.peek().resume();
                }
            }
        }
        System.out.println("== " + step + " -> " + (mStack.isEmpty() ? "(app closed)" : top().getClass().getName()));
        if (mStack.isEmpty()) return;
        View root = root();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println(texts);
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/screens");
            dir.mkdirs();
            File png = new File(dir, String.format("%02d-%s.png", ++mShot, top().getClass().getSimpleName()));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("(screen saved to " + png + ")");
        }
    }

    private static void collect(View v, StringBuilder out) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            String id = "";
            try {
                id = v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException e) {
                // a view without an id from the resources
            }
            out.append("  [").append(id).append("] ").append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
