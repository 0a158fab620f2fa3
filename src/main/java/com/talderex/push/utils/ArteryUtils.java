/*
 * Static helpers for a push client: JSON through one shared Gson, date and duration text, readable
 * dumps of bundles, intents and collections, storage folders, battery readings, device and ROM
 * detection, and status-code messages. The ROM checks feed getRomType, which ends the user-agent
 * string that getSdkUserAgent builds. The only mutable shared state is the lazily created Gson.
 * Folder creation always goes through createHiddenDir before the versioned subfolders are added.
 */
package com.talderex.push.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import com.talderex.push.ServiceConst;
import com.talderex.push.internal.Logger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

public final class ArteryUtils {

  private static final String TAG = "DPush-v206";
  /**
   * The leading dot hides the folder from ordinary directory listings on Unix-like file systems.
   */
  private static final String BASE_DIR_NAME = ".data";

  /**
   * Built on the first getGson call and reused afterwards, so every JSON helper here shares one
   * configuration.
   */
  private static Gson sGson;


  public static Gson getGson() {
    if (sGson == null) {
      sGson = createGson();
    }
    return sGson;
  }

  private static Gson createGson() {
    return new GsonBuilder().disableHtmlEscaping().create();
  }

  public static <T> T toObject(final String jsonString, final Class<T> clazz) {
    T object;
    try {
      // Any parsing exception becomes null, so a caller cannot tell malformed JSON apart from JSON
      // whose value is null.
      object = getGson().fromJson(jsonString, clazz);
    } catch (final Exception e) {
      object = null;
    }
    return object;
  }

  public static String toJson(final Object object) {
    return getGson().toJson(object);
  }

  public static String dateNow() {
    final Date date = new Date();
    return formatDate(date);
  }

  public static String formatDate(final long timestamp) {
    final Date date = new Date(timestamp);
    return formatDate(date);
  }

  public static String formatDate(final Date date) {
    // The output pattern comes entirely from ServiceConst.DATE_FORMAT, so all three date helpers
    // share one format.
    return ServiceConst.DATE_FORMAT.format(date);
  }

  public static String toString(final Bundle b) {
    // A null or empty bundle gives "{}". Otherwise the keys are sorted, so the same contents
    // always print in the same order between two separator lines.
    if (b == null || b.isEmpty()) return "{}";

    final StringBuilder sb = new StringBuilder();
    final List<String> keys = new ArrayList<>(b.keySet());
    Collections.sort(keys);
    sb.append("\n========================\n");
    for (final String k : keys) {
      sb.append(k).append(" = ").append(b.get(k)).append("\n");
    }
    sb.append("========================\n");
    return sb.toString();
  }

  public static String toString(final Collection<?> list) {
    final StringBuilder sb = new StringBuilder();
    sb.append("[");
    if (list != null) {
      for (final Object o : list) {
        // Every element gets a trailing comma, including the last: the elements a and b give
        // "[a,b,]", and a null collection gives "[]".
        sb.append(o).append(",");
      }
    }
    sb.append("]");
    return sb.toString();
  }

  public static Intent createExplicitIntent(Context context, Intent implicitIntent) {
    Intent intent;

    // Below 5.0 the implicit intent is passed through unchanged. From 5.0 on, starting or binding
    // a service with an implicit intent throws, so a concrete component has to be resolved.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      intent = implicitIntent;
    } else {
      // Android 5.0+
      // Retrieve all services that can match the given intent
      final PackageManager pm = context.getPackageManager();
      final List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);
      // With no matching service, the implicit intent is still returned, so the caller may fail
      // later on 5.0+.
      if (resolveInfo == null || resolveInfo.size() == 0) {
        intent = implicitIntent;
        Logger.e(TAG, "createExplicitIntent() service not found");
      } else {
        // Get component info and create ComponentName
        final ResolveInfo serviceInfo = resolveInfo.get(0);
        final String packageName = serviceInfo.serviceInfo.packageName;
        final String className = serviceInfo.serviceInfo.name;
        final ComponentName component = new ComponentName(packageName, className);

        // Create a new intent. Use the old one for extras and such reuse
        final Intent explicitIntent = new Intent(implicitIntent);

        // Set the component to be explicit
        explicitIntent.setComponent(component);
        intent = explicitIntent;
      }
    }
    return intent;
  }

  public static String dumpIntent(Intent intent, boolean onlyExtras) {
    final StringBuilder sb = new StringBuilder();
    if (intent == null) {
      sb.append("{}");
    } else {
      sb.append("{ ");
      sb.append("Action:").append(intent.getAction()).append(", ");

      Bundle bundle = intent.getExtras();
      if (bundle != null) {
        Set<String> keys = bundle.keySet();
        // Extras print in keySet order, which is unsorted, unlike toString(Bundle). Every entry,
        // and the last field, ends with ", ", for example "{ Action:a, k=v, } ".
        for (String key : keys) sb.append(key).append("=").append(bundle.get(key)).append(", ");
      }
      if (!onlyExtras) {
        sb.append("Uri=").append(intent.getData()).append(", ");
        sb.append("Categories=").append(intent.getCategories()).append(", ");
        sb.append("Component=").append(intent.getComponent()).append(", ");
        sb.append("Package=").append(intent.getPackage()).append(", ");
      }
      sb.append("} ");
    }
    return sb.toString();
  }

  public static String getReadableTime(long millis) {
    String result;
    // Zero and negative values both give "0".
    if (millis < 1) {
      result = "0";
    } else {
      // Worked example: 3,723,500 ms gives ms=500, then seconds=3, minutes=2 and hours=1, which
      // prints "1h2m". Only the two largest non-zero units are shown.
      long ms = millis % 1000;
      long x = millis / 1000;
      long seconds = x % 60;
      x /= 60;
      long minutes = x % 60;
      x /= 60;
      // The % 24 drops whole days, so 25 hours (90,000,000 ms) prints as "1h0m".
      long hours = x % 24;

      if (hours > 0) {
        result = hours + "h" + minutes + "m";
      } else if (minutes > 0) {
        result = minutes + "m" + seconds + "s";
      } else {
        result = seconds + "s" + ms + "ms";
      }

    }
    return result;
  }

  public static String getStackTrace(Throwable throwable) {
    // Only one level is unwrapped. When a cause exists, its trace is printed instead of the outer
    // throwable's own trace. A null throwable throws here.
    Throwable ex = throwable;
    if (throwable.getCause() != null) {
      ex = throwable.getCause();
    }

    StringWriter writer = new StringWriter();
    PrintWriter printWriter = new PrintWriter(writer, true);
    ex.printStackTrace(printWriter);
    String exString = writer.toString();
    return exString;
  }

  public static File createDataDir(Context context, String subDirName) {
    // The resulting path is <hidden dir>/.data/v206/<subDirName>.
    final File dataDir = createHiddenDir(context, BASE_DIR_NAME);
    final File baseDir = new File(dataDir, "v206");
    final File subDir = new File(baseDir, subDirName);
    // The boolean from mkdirs is not checked, so the returned File may not exist if creation
    // failed.
    if (!subDir.exists()) subDir.mkdirs();
    return subDir;
  }

  /**
   * on SDCARD/Android, create a hidden dir; falls back to the cache dir
   * when external storage is not mounted
   */
  public static File createHiddenDir(Context context, String dirName) {
    File dir;
    // When external storage is mounted, the folder is <external root>/Android/<dirName>. Otherwise
    // it falls back to the app's cache dir.
    if (Environment.MEDIA_MOUNTED.equals(
            Environment.getExternalStorageState())) {
      dir = new File(Environment.getExternalStorageDirectory(), "Android");
      dir = new File(dir, dirName);
    } else {
      dir = new File(context.getCacheDir(), dirName);
    }
    if (!dir.exists()) dir.mkdirs();
    return dir;
  }

  public static String getBatteryStatus(Context context) {
    IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    // Registering a null receiver for the sticky battery broadcast only returns the last broadcast
    // intent and leaves nothing registered.
    Intent batteryStatus = context.registerReceiver(null, ifilter);
    if (batteryStatus == null) return "";

    int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
    int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

    // level 45 and scale 100 give 0.45, which prints "45.0%". If both extras are missing, -1/-1
    // evaluates to 1, which prints "100.0%".
    float batteryPct = level / (float) scale;
    return (100 * batteryPct) + "%";
  }

  public static boolean isPowerConnected(Context context) {
    boolean isCharging = false;
    IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    Intent batteryStatus = context.registerReceiver(null, ifilter);
    if (batteryStatus != null) {
      batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

      // How are we charging?
      int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
      // Only USB and AC count as connected, so any other plug value, including the -1 default,
      // returns false.
      boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
      boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;
      isCharging = usbCharge || acCharge;
    }
    return isCharging;
  }

  public static boolean hasKitkat() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
  }

  /**
   * For Meizu Flyme
   */
  public static boolean isFlyme() {
    try {
      // getMethod throws when Build has no public hasSmartBar method. The result is therefore true
      // exactly when that method exists, and any failure counts as not Flyme.
      final Method method = Build.class.getMethod("hasSmartBar");
      return method != null; // as Flyme device
    } catch (final Exception e) {
      return false;
    }
  }

  /**
   * show build info
   */
  public static String getBuildInfo(boolean detail) {
    final StringBuilder sb = new StringBuilder();
    sb.append("Build{");
    sb.append("LEVEL=" + Build.VERSION.SDK_INT);
    sb.append(", MANUFACTURER=" + Build.MANUFACTURER);
    sb.append(", MODEL=" + Build.MODEL);
    sb.append(", DISPLAY=" + Build.DISPLAY);
    if (detail) {
      sb.append(", OS=" + Build.VERSION.RELEASE);
      sb.append(", PRODUCT=" + Build.PRODUCT);
      sb.append(", BOARD=" + Build.BOARD);
      sb.append(", FINGERPRINT=" + Build.FINGERPRINT);
    }
    sb.append("}");
    return sb.toString();
  }

  /**
   * For Meizu Flyme 4.0
   */
  public static boolean isFlyme4() {
    // Requires the Meizu manufacturer string, the Flyme reflection marker and API level 19 or
    // higher at the same time.
    return isMeizuDevice() && isFlyme() && hasKitkat();
  }

  /**
   * For Meizu Flyme
   */
  public static boolean isMeizuDevice() {
    return Build.MANUFACTURER.equalsIgnoreCase("Meizu");
  }

  /**
   * For MIUI
   */
  public static boolean isXiaomiDevice() {
    return Build.MANUFACTURER.equalsIgnoreCase("Xiaomi");
  }

  public static boolean isMIUIv6() {
    final String version = BuildProperties.getDefault().getProperty(KEY_MIUI_VERSION_NAME);
    // The match is the whole string "V6", ignoring case, so values such as "V7" or "V6.1" give
    // false.
    return version != null && version.equalsIgnoreCase("V6");
  }


  private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
  private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
  private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";

  public static boolean isMIUI() {
    final BuildProperties prop = BuildProperties.getDefault();
    // Any one of the three MIUI properties being present is enough to count as MIUI.
    return prop.getProperty(KEY_MIUI_VERSION_CODE, null) != null
            || prop.getProperty(KEY_MIUI_VERSION_NAME, null) != null
            || prop.getProperty(KEY_MIUI_INTERNAL_STORAGE, null) != null;
  }


  public static boolean isAppDebugBuild(Context context) {
    // Anything other than a Boolean, including the null from a failed lookup, is treated as not
    // debug.
    Object o = getBuildConfigValue(context, "DEBUG");
    return (o instanceof Boolean) ? (Boolean) o : false;
  }

  public static Object getBuildConfigValue(Context context, String fieldName) {
    Object ret = null;

    // The class name is derived from the runtime package name. If BuildConfig sits in a different
    // package, Class.forName fails and null is returned.
    String className = context.getPackageName() + ".BuildConfig";

    try {
      Class<?> clazz = Class.forName(className);
      Field field = clazz.getDeclaredField(fieldName);
      ret = field.get(null);
    } catch (Exception e) {
      // ignore
    }
    return ret;
  }

  public static int getDrawableId(Context context, String name){
    // getIdentifier returns 0 when no resource of that name and type exists in the app's package.
    // The same holds for getStringId and getRawId.
    return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
  }

  public static int getStringId(Context context, String name){
    return context.getResources().getIdentifier(name, "string", context.getPackageName());
  }

  public static int getRawId(Context context, String name){
    return context.getResources().getIdentifier(name, "raw", context.getPackageName());
  }

  /**
   * @param propName
   *            key of the property
   * @return value of the property
   */
  public static String getSystemProperty(final String propName) {
    String ret = null;
    BufferedReader bufferedReader = null;
    try {
      // The value is read by running the getprop command, and only the first line of its output is
      // kept. If there is no output, readLine gives null.
      final Process process = Runtime.getRuntime().exec("getprop " + propName);
      // Creating a BufferedReader for reading the input stream line by line
      bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);

      String line = bufferedReader.readLine();
      bufferedReader.close();
      // Clearing the reference after the explicit close keeps the finally block from closing the
      // reader twice.
      bufferedReader = null;

      ret = line;
    } catch (Exception ex) {
      // Failures are logged and null is returned rather than thrown.
      Logger.e(TAG, "Unable to read sysprop " + propName + ", error:" + ex);
    } finally {
      if (bufferedReader != null) {
        try {
          bufferedReader.close();
        } catch (IOException ignored) {
        }
      }
    }
    return ret;
  }

  /**
   * @return miui6/miui/flyme4/flyme/android
   */
  public static String getRomType() {
    String ret;
    // The order matters. A MIUI V6 device also passes isMIUI and a Flyme 4 device also passes
    // isFlyme, so the specific checks must run before the general ones.
    if (ArteryUtils.isMIUIv6()) {
      ret = "miui6";
    } else if (ArteryUtils.isMIUI()) {
      ret = "miui";
    } else if (ArteryUtils.isFlyme4()) {
      ret = "flyme4";
    } else if (ArteryUtils.isFlyme()) {
      ret = "flyme";
    } else {
      ret = "android";
    }
    return ret;
  }

  public static String getSdkUserAgent(Context context) {
    // generateUserAgent returns null for a null context, and string concatenation then yields
    // "null DPush-v206".
    return generateUserAgent(context) + " DPush-v206";
  }

  /**
   * <pre>
   * generate user agent like:
   * com.example.app/1.0.0(100) Android/23 6.0 hammerhead google Nexus 5 rom:miui6
   * </pre>
   */
  public static String generateUserAgent(Context context) {
    if (context == null) return null;

    StringBuilder sb = new StringBuilder();
    String packageName = context.getPackageName();
    sb.append(packageName);
    PackageInfo pi;
    try {
      pi = context.getPackageManager().getPackageInfo(packageName, 0);
    } catch (PackageManager.NameNotFoundException e) {
      // Oops, we can't find our own package's version number?!
      pi = new PackageInfo();
    }
    sb.append("/");
    sb.append(pi.versionName);
    sb.append("(").append(pi.versionCode).append(")");
    sb.append(" Android/");
    sb.append(android.os.Build.VERSION.SDK_INT);
    sb.append(" ").append(android.os.Build.VERSION.RELEASE);

    try {
      sb.append(" ");
      sb.append(android.os.Build.PRODUCT); // hammerhead or m1note
      sb.append(" ");
      sb.append(android.os.Build.MANUFACTURER);// google or Meizu
      sb.append(" ");
      sb.append(android.os.Build.MODEL);
    } catch (Exception e) {
      // OK if we can't build board/manuf/model info
    }

    // The ROM tag is always last and takes one of the five values from getRomType.
    sb.append(" rom:");
    sb.append(getRomType());
    return sb.toString();
  }

  /**
   * Returns the message that corresponds to the ArteryService status code.
   *
   * @param status
   *            the service status code.
   * @return A human readable equivalent of the status code.
   */
  public static String getMessageByServiceStatus(int status) {
    // Valid codes are 0 through 11. For example, 2 gives "MQTT CONNECTED (2) " with a trailing
    // space, while 12 or -1 gives "UNKNOWN (12)" or "UNKNOWN (-1)".
    return status >= 0 && status < MESSAGE_SERVICE_STATUS.length ? MESSAGE_SERVICE_STATUS[status] + " (" + status + ") "
            : "UNKNOWN (" + status + ")";
  }


  // ArteryService messages
  static final String MSG_STATUS_STOPPED = "SERVICE STOPPED";
  static final String MSG_STATUS_IDLE = "SERVICE IDLE";
  static final String MSG_STATUS_CONNECTED = "MQTT CONNECTED";
  static final String MSG_STATUS_DISCONNECTED = "MQTT DISCONNECTED";
  static final String MSG_STATUS_CONNECTION_LOST = "MQTT CONNECTION LOST";
  static final String MSG_STATUS_CONNECT_FAIL = "MQTT CONNECT FAILED";
  static final String MSG_STATUS_GET_CLIENT_ID = "MQTT REGISTER DEVICE...";
  static final String MSG_STATUS_CONNECTING = "MQTT CONNECTING...";
  static final String MSG_STATUS_CONNECT_SCHEDULE = "SCHEDULE RECONNECT...";
  static final String MSG_STATUS_WAIT_NETWORK = "WAITING NETWORK...";
  static final String MSG_STATUS_SUICIDE = "SERVICE SUICIDE";
  static final String MSG_STATUS_DESTROYED = "SERVICE DESTROYED";

  /**
   * Each message's position in the array is its status code, so inserting or reordering entries
   * changes the text shown for existing codes.
   */
  static final String[] MESSAGE_SERVICE_STATUS = {
          MSG_STATUS_STOPPED, // 0
          MSG_STATUS_IDLE, // 1
          MSG_STATUS_CONNECTED, // 2
          MSG_STATUS_DISCONNECTED, // 3
          MSG_STATUS_CONNECTION_LOST, // 4
          MSG_STATUS_CONNECT_FAIL, // 5
          MSG_STATUS_GET_CLIENT_ID, // 6
          MSG_STATUS_CONNECTING, // 7
          MSG_STATUS_CONNECT_SCHEDULE, // 8
          MSG_STATUS_WAIT_NETWORK, // 9
          MSG_STATUS_SUICIDE, // 10
          MSG_STATUS_DESTROYED // 11
  };


  public static String getMessageByMqttStatus(int status) {
    String msg;
    // Codes 0 to 4 have labels and anything else is UNKNOWN. The label for 3 starts with a space,
    // unlike the others.
    switch (status) {
      case 0:
        msg = "CONNECTED (" + status + ")";
        break;
      case 1:
        msg = "CONNECTING... (" + status + ")";
        break;
      case 2:
        msg = "DISCONNECTING... (" + status + ")";
        break;
      case 3:
        msg = " DISCONNECTED (" + status + ")";
        break;
      case 4:
        msg = "CLOSED (" + status + ")";
        break;
      default:
        msg = "UNKNOWN (" + status + ")";
        break;
    }
    return msg;
  }
}
