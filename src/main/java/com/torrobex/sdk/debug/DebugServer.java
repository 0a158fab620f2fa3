/*
 * Keeps an optional debug connection from the SDK to a remote server and answers its inspection
 * commands with JSON snapshots of local ad state. connect resolves a URL. A task on the
 * single-thread executor then opens a DebugSocket, whose callback onConnected stores the socket,
 * registers this object as listener and queues a login message. Every outgoing message is built
 * and sent on that executor thread after isConnected, which blocks on the shared lock while an
 * attempt is in progress, so messages queue behind the connection. Incoming commands arrive in
 * onMessage, and recognised ones dispatch to reply builders that echo the command and its replyTo
 * id.
 */
package com.torrobex.sdk.debug;

import android.content.Context;

import com.torrobex.sdk.config.AdSettings;
import com.torrobex.sdk.config.Config;
import com.torrobex.sdk.download.DeviceInfo;
import com.torrobex.sdk.download.HardwareInfo;
import com.torrobex.sdk.download.LogUtil;
import com.torrobex.sdk.download.StorageInfo;
import com.torrobex.sdk.layout.DataStore;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.AdRecord;
import com.torrobex.sdk.model.FrequencyRecord;
import com.torrobex.sdk.model.StoreSnapshot;
import com.torrobex.sdk.playback.EventScheduler;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class DebugServer implements DebugSocket.MessageListener, DebugSocket.ConnectListener, DebugSocket.StatusListener {
  /**
   * True from the start of a connection attempt until onConnected runs; isConnected waits on lock
   * while it is set.
   */
  private boolean connecting = false;
  /**
   * Set only by a successful onConnected and cleared by disconnect; a non-null value is what
   * isConnected treats as connected.
   */
  private DebugSocket socket = null;
  /**
   * Single worker thread, so connect, login, event and reply tasks run one at a time in submission
   * order.
   */
  private ExecutorService executor = null;
  private Context context = null;
  private DataStore dataStore = null;
  private EventScheduler requestQueue = null;
  /**
   * Read once from the data store at construction and sent as device_id or uid; it may be null.
   */
  private String deviceId = null;
  /**
   * Guards connecting during a connection attempt and is the monitor that isConnected waits on and
   * onConnected notifies.
   */
  private Object lock = null;

  public DebugServer(Context context, DataStore dataStore, EventScheduler requestQueue) {
    this.context = context;
    this.dataStore = dataStore;
    this.requestQueue = requestQueue;
    this.deviceId = this.dataStore.getString(0, null);
    this.lock = new Object();
    this.executor = Executors.newSingleThreadExecutor();
  }

  public void connect() {
    // A URL held in the data store takes precedence; the ad settings URL is only a fallback, and
    // with neither the method returns without connecting.
    String url = this.dataStore.getDebugUrl();
    if (url == null) {
      final AdSettings config = this.dataStore.getAdSettings();
      if (config != null && config.getDebugUrl() != null) {
        url = config.getDebugUrl();
      } else {
        return;
      }
    }

    final String u = url;
    this.executor.execute(new Runnable() {
      public void run() {
        // Skips the attempt if a socket already exists; isConnected may block here until an
        // earlier attempt reports back.
        if (!DebugServer.this.isConnected()) {
          synchronized (lock) {
            DebugServer.this.connecting = true;
            if (Config.DEBUG) {
              LogUtil.debug(String.format("Connecting to debug server [%s][protocol = %s]", u, "torrobex"));
            }

            // The new socket is not kept here; it reaches this object only through the onConnected
            // callback, which also clears connecting.
            new DebugSocket(u, "torrobex", DebugServer.this);
          }
        }
      }
    });
  }

  public void disconnect() {
    if (this.socket != null) {
      this.socket.close();
      // Clearing the field makes send tasks queued afterwards find no connection and skip sending.
      this.socket = null;
    }
  }

  @Override
  public void onConnected(Exception e, DebugSocket socket) {
    // Both branches clear connecting and notify, so any task blocked in isConnected resumes; on
    // failure socket stays null and those tasks send nothing.
    synchronized (this.lock) {
      this.connecting = false;
      if (e != null) {
        LogUtil.error(e);
        this.lock.notifyAll();
      } else {
        if (Config.DEBUG) {
          LogUtil.debug("Debug server connected");
        }

        this.socket = socket;
        this.socket.setConnectListener(this);
        this.socket.setMessageListener(this);
        this.lock.notifyAll();
        // Login is queued on the executor, so it is sent after any tasks already waiting there.
        this.sendLoginInfo();
      }

    }
  }

  // Waits for a pending connection attempt to finish before checking the socket.
  private boolean isConnected() {
    boolean result = false;

    try {

      synchronized (this.lock) {
        if (this.connecting) {
          // Releases lock while waiting and is woken by notifyAll in onConnected.
          this.lock.wait();
        }
      }

      if (this.socket != null) {
        result = true;
      }
    } catch (Exception ex) {}

    return result;
  }

  private void sendLoginInfo() {
    this.executor.execute(new Runnable() {
      public void run() {
        if (DebugServer.this.isConnected()) {
          try {
            StorageInfo sinfo = StorageInfo.getInstance(DebugServer.this.context);
            JSONObject object = new JSONObject();
            object.put("device_id", DebugServer.this.deviceId);
            object.put("type", "login");
            object.put("ot", 0);
            object.put("level", DeviceInfo.getLevel());
            object.put("dpi", DeviceInfo.getDpi());
            object.put("screen_width", DeviceInfo.getScreenWidth());
            object.put("screen_height", DeviceInfo.getScreenHeight());
            object.put("cr", HardwareInfo.getConnectionType(DebugServer.this.context));
            object.put("dm", HardwareInfo.getDeviceModel());
            object.put("mf", HardwareInfo.getManufacturer());
            // max_storage comes from StorageInfo, while the asset and creative figures are
            // computed by getDirSize over those two directories.
            object.put("max_storage", sinfo.getMaxStorage());
            object.put("asset_storage", StorageInfo.getDirSize(StorageInfo.getInstance(DebugServer.this.context).getAssetPath()));
            object.put("creative_storage", StorageInfo.getDirSize(StorageInfo.getInstance(DebugServer.this.context).getCreativePath()));
            DebugServer.this.socket.send(object.toString());
          } catch (Exception ex) {
            if (Config.DEBUG) {
              LogUtil.error(ex);
            }
          }

        }
      }
    });
  }

  public void sendEvent(final String msg) {
    this.executor.execute(new Runnable() {
      public void run() {
        if (DebugServer.this.isConnected()) {
          try {
            JSONObject object = new JSONObject();
            object.put("device_id", DebugServer.this.deviceId);
            object.put("type", "event");
            object.put("message", msg);
            // The time is taken when the task runs, not when sendEvent was called, so it can lag
            // while a connection attempt is pending.
            object.put("time", System.currentTimeMillis());
            DebugServer.this.socket.send(object.toString());
          } catch (Exception ex) {
            if (Config.DEBUG) {
              LogUtil.error(ex);
            }
          }

        }
      }
    });
  }

  /**
   * Replies with one entry per ad record: its id, last view and a state string built from the
   * profile status and pricing model, plus each matching frequency record for models other than
   * CPD and CPH. Example: one 24-hour window with a cap of 5 on that window, no first view and 3
   * impressions yields "<status>,[<model>],[SlidingWindow=24
   * hr,FreqCap=5,FirstView=0,Impressions=3]".
   */
  private void sendDatabase(final String command, final String replyTo) {
    this.executor.execute(new Runnable() {
      public void run() {
        if (DebugServer.this.isConnected()) {
          try {
            JSONObject object = new JSONObject();
            object.put("uid", DebugServer.this.deviceId);
            object.put("type", "client-reply");
            object.put("command", command);
            object.put("replyTo", replyTo);
            JSONArray ads = new JSONArray();
            List<AdRecord> records = DebugServer.this.dataStore.getAdRecords();
            List<FrequencyRecord> frecords = DebugServer.this.dataStore.getFrequencyRecords();
            if (records != null) {
              for (AdRecord r : records) {
                JSONObject ad = new JSONObject();
                ad.put("adid", r.getAdId());
                ad.put("last_view", r.getLastView());
                // The status is stored as an ordinal of ProfileStatus, so the stored number must
                // stay within the enum's values.
                String status = ADProfile.ProfileStatus.values()[r.getStatus()].toString();
                ADProfile profile = DebugServer.this.dataStore.getProfile(r.getAdId());
                Map<Integer, ADProfile.Frequency.FreqCap> freqCaps = profile.getFreqCaps();
                String state = status + ",[" + profile.getPricingModel() + "]";
                if (profile.getPricingModel() != ADProfile.PricingModel.CPD && profile.getPricingModel() != ADProfile.PricingModel.CPH) {
                  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                  if (frecords != null) {
                    for (FrequencyRecord fr : frecords) {
                      // Every frequency record for this ad appends its own bracketed group, so an
                      // ad with two windows gets two groups.
                      if (fr.getAdId() == r.getAdId()) {
                        state = state + ",";
                        state = state + "[";
                        state = state + "SlidingWindow=" + fr.getWindowHours() + " hr";

                        // FreqCap is added only if the profile defines a cap for exactly this
                        // window length; otherwise the group has no FreqCap entry.
                        for (Integer window : freqCaps.keySet()) {
                          if (window.intValue() == fr.getWindowHours()) {
                            state = state + ",FreqCap=" + freqCaps.get(window).getLimit();
                            break;
                          }
                        }

                        String firstView = "0";
                        // A first view of 0 is shown as "0" rather than being formatted as a date.
                        if (fr.getFirstView() != 0L) {
                          firstView = sdf.format(new Date(fr.getFirstView()));
                        }

                        state = state + ",FirstView=" + firstView;
                        state = state + ",Impressions=" + fr.getImpressions();
                        state = state + "]";
                      }
                    }
                  }
                }

                ad.put("state", state);
                ads.put(ad);
              }
            }

            object.put("message", ads);
            DebugServer.this.socket.send(object.toString());
          } catch (Exception ex) {
            if (Config.DEBUG) {
              LogUtil.error(ex);
            }
          }

        }
      }
    });
  }

  private void sendStorage(final String command, final String replyTo) {
    this.executor.execute(new Runnable() {
      public void run() {
        if (DebugServer.this.isConnected()) {
          try {
            JSONObject object = new JSONObject();
            object.put("uid", DebugServer.this.deviceId);
            object.put("type", "client-reply");
            object.put("command", command);
            object.put("replyTo", replyTo);
            JSONArray ads = new JSONArray();
            // Nothing is listed unless storage is mounted and the creative directory exists; in
            // that case the reply carries an empty array.
            if (StorageInfo.isMounted()) {
              File adsDir = new File(StorageInfo.getInstance(DebugServer.this.context).getCreativePath());
              if (adsDir.exists()) {
                for (File file : adsDir.listFiles()) {
                  JSONObject detail = new JSONObject();
                  detail.put("name", file.getName());
                  detail.put("size", file.length());
                  // size is in bytes and updated_time in milliseconds since the epoch, as File
                  // reports them.
                  detail.put("updated_time", file.lastModified());
                  ads.put(detail);
                }
              }
            }

            object.put("message", ads);
            DebugServer.this.socket.send(object.toString());
          } catch (Exception ex) {
            if (Config.DEBUG) {
              LogUtil.error(ex);
            }
          }

        }
      }
    });
  }

  private void sendRequestHistory(final String command, final String replyTo) {
    this.executor.execute(new Runnable() {
      public void run() {
        if (DebugServer.this.isConnected()) {
          try {
            JSONObject object = new JSONObject();
            object.put("uid", DebugServer.this.deviceId);
            object.put("type", "client-reply");
            object.put("command", command);
            object.put("replyTo", replyTo);
            JSONObject json = new JSONObject();
            StoreSnapshot storedRequests = DebugServer.this.dataStore.getRequestHistory();
            // A missing history or pending map becomes an empty object, so the reply carries both
            // the stored and pending keys.
            if (storedRequests != null) {
              json.put("stored", StoreSnapshot.toJson(storedRequests));
            } else {
              json.put("stored", new JSONObject());
            }

            Map<String, Integer> pendingRequests = DebugServer.this.requestQueue.getPendingRequests();
            if (pendingRequests != null) {
              JSONObject pending = new JSONObject();

              // Each pending key maps to its Integer value from the scheduler.
              for (String key : pendingRequests.keySet()) {
                pending.put(key, pendingRequests.get(key));
              }

              json.put("pending", pending);
            } else {
              json.put("pending", new JSONObject());
            }

            object.put("message", json);
            DebugServer.this.socket.send(object.toString());
          } catch (Exception ex) {
            if (Config.DEBUG) {
              LogUtil.error(ex);
            }
          }

        }
      }
    });
  }

  private void sendConfiguration(final String command, final String replyTo) {
    this.executor.execute(new Runnable() {
      public void run() {
        if (DebugServer.this.isConnected()) {
          try {
            JSONObject object = new JSONObject();
            object.put("uid", DebugServer.this.deviceId);
            object.put("type", "client-reply");
            object.put("command", command);
            object.put("replyTo", replyTo);
            JSONObject json = new JSONObject();
            String servingCfg = DebugServer.this.dataStore.readFile(".serving_cfg");
            String phCfg = DebugServer.this.dataStore.readFile(".ph_cfg");
            String adList = DebugServer.this.dataStore.readFile(".adlist");
            // Each file that is present is parsed as a JSON object and included, and absent files
            // are omitted; a file that fails to parse throws, so no reply is sent.
            if (servingCfg != null) {
              json.put("serving_cfg", new JSONObject(servingCfg));
            }

            if (phCfg != null) {
              json.put("ph_cfg", new JSONObject(phCfg));
            }

            if (adList != null) {
              json.put("ad_list", new JSONObject(adList));
            }

            object.put("message", json);
            DebugServer.this.socket.send(object.toString());
          } catch (Exception ex) {
            if (Config.DEBUG) {
              LogUtil.error(ex);
            }
          }

        }
      }
    });
  }

  @Override
  public void onMessage(String message) {
    try {
      LogUtil.debug("String available : " + message);
      // type, message and replyTo must all be present as strings; getString throws otherwise, and
      // the message is dropped in the catch.
      JSONObject request = new JSONObject(message);
      String type = request.getString("type");
      String msg = request.getString("message");
      String msgId = request.getString("replyTo");
      // Only command messages are handled; message names the command, each recognised one
      // schedules its reply on the executor, and unrecognised names are ignored.
      if (type.equals("command")) {
        if (msg.equals("database")) {
          this.sendDatabase(msg, msgId);
        } else if (msg.equals("storage")) {
          this.sendStorage(msg, msgId);
        } else if (msg.equals("request_history")) {
          this.sendRequestHistory(msg, msgId);
        } else if (msg.equals("configuration")) {
          this.sendConfiguration(msg, msgId);
        } else if (msg.equals("cleanup")) {
          ;
        }
      }
    } catch (Exception ex) {
      if (Config.DEBUG) {
        LogUtil.error(ex);
      }
    }

  }

  @Override
  public void onPong(String message) {
    // Pongs are only logged when debugging; nothing else happens.
    if (Config.DEBUG) {
      LogUtil.debug("Receive pong message : " + message);
    }

  }
}
