/*
 * Keeps the signed-in user and that user's doulists, and runs the sign-in flows. Each login
 * variant sends a login request, stores the returned session, fetches the user, saves it to
 * preferences, reloads account state with initAccount, posts a LOGIN event and then, half a second
 * later on the main thread, calls the success listener. Logout clears stored data and posts
 * LOGOUT. The user is cached in memory and reread from preferences when absent; the doulist cache
 * is filled by an asynchronous request and stays null until it answers. Two static methods call
 * the account API directly for phone verification and registration.
 */
package com.talderex.dongxi.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.talderex.dongxi.DongxiApplication;
import com.talderex.dongxi.event.ProfileRefreshedEvent;
import com.talderex.dongxi.event.SessionChangedEvent;
import com.talderex.dongxi.model.Doulist;
import com.talderex.dongxi.model.ResultSet;
import com.talderex.dongxi.model.User;
import com.talderex.dongxi.toolbox.BaseApiRequest;
import com.talderex.dongxi.toolbox.RefreshTokenHelper;
import com.talderex.dongxi.toolbox.RequestManager;
import com.talderex.dongxi.utility.ApiUtils;
import com.talderex.dongxi.utility.JSONUtils;
import com.talderex.dongxi.utility.LogUtils;
import com.talderex.dongxi.utility.PreferenceUtils;
import com.talderex.push.internal.api.ApiError;
import com.talderex.volley.toolbox.Session;
import com.talderex.volley.toolbox.SessionManager;
import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AccountController extends AbstractController {
  public interface OnSuccessListener {
    void onSuccess( Session session, User user );
  }

  public interface OnErrorListener {
    void onError( VolleyError error );
  }

  /**
   * In-memory copy of the user stored in preferences; null means nobody is signed in, which is
   * what isLogin checks.
   */
  private User mCurrentUser;
  /**
   * Filled only by a startGetDoulist response; null until then and again after logout.
   */
  private ArrayList<Doulist> mUserDoulist;

  public AccountController( Context context ) {
    super( context );
    initAccount();
  }

  /**
   * Runs at construction and after every login or profile refresh: it rereads the user, records
   * the current time in seconds as the last token refresh, and starts a doulist fetch when a user
   * is present.
   */
  private void initAccount() {
    mCurrentUser = PreferenceUtils.getSessionUser( getContext() );
    RefreshTokenHelper.getInstance().setLastRefreshTime( System.currentTimeMillis() / 1000 );
    initUserDoulist();
  }

  /**
   * If the cache is empty it retries preferences on every call, so a user saved later is picked up
   * without reinitialising.
   */
  public User getCurrentUser() {
    if ( mCurrentUser == null )
      mCurrentUser = PreferenceUtils.getSessionUser( getContext() );
    return mCurrentUser;
  }

  private void initUserDoulist() {
    // A stored user whose id is 0 gets no doulist fetch.
    if ( getCurrentUser() != null && getCurrentUser().id != 0 ) {
      startGetDoulist();
    }
  }

  /**
   * Does nothing when nobody is signed in. Asks for doulistCount entries from offset 0, so the whole
   * list comes in one page; errors are ignored and the list stays null.
   */
  public void startGetDoulist() {
    Response.Listener<ResultSet<Doulist>> listener = new Response.Listener<ResultSet<Doulist>>() {
      @Override
      public void onResponse( ResultSet<Doulist> doulistResultSet ) {
        if (doulistResultSet != null) {
          mUserDoulist = doulistResultSet.data;
        }
      }
    };

    Response.ErrorListener errorListener = new Response.ErrorListener() {
      @Override
      public void onErrorResponse( VolleyError volleyError ) {
      }
    };
    if ( getCurrentUser() == null )
      return;
    // The field is non-null here, because getCurrentUser above has just set it.
    BaseApiRequest<ResultSet<Doulist>> request = ApiUtils.getUserDoulist( mCurrentUser.id, 0, mCurrentUser.doulistCount, listener, errorListener );
    // Tagged with this controller rather than the context, so cancelLoginRequest, which cancels by
    // context tag, leaves this fetch running.
    request.setTag( this );
    addRequest( request );
  }

  /**
   * Returns null while the list is not loaded and starts a fetch, so callers must be ready to ask
   * again later; each call made before the answer arrives queues another request.
   */
  public ArrayList<Doulist> getUserDoulist() {
    if ( mUserDoulist != null )
      return mUserDoulist;

    startGetDoulist();
    return null;
  }

  /**
   * Puts the new doulist at the front of the cached list; if nothing is cached yet it fetches the
   * whole list instead of keeping the item.
   */
  public void updateUserDoulist(Doulist doulist) {
    if(mUserDoulist != null) {
      mUserDoulist.add(0, doulist);
    } else {
      startGetDoulist();
    }
  }

  /**
   * Stored data is cleared before the in-memory state, and the previous user is kept so the LOGOUT
   * event can carry who signed out.
   */
  public void logout() {
    PreferenceUtils.clearUserInfo( getContext() );
    SessionManager.getInstance().clear( getContext() );

    User prevUser = mCurrentUser;
    mCurrentUser = null;
    mUserDoulist = null;

    DongxiApplication.getInstance().getEventBus().post( new SessionChangedEvent(prevUser, SessionChangedEvent.ActionType.LOGOUT));
  }

  /**
   * Password login. Errors from either the login request or the follow-up user fetch reach
   * errorListener through one shared adapter, so both listeners must be non-null.
   */
  public void login( final String account, final String password,
                     final OnSuccessListener successListener,
                     final OnErrorListener errorListener ) {

    final Response.ErrorListener errorResponseListener = new Response.ErrorListener() {
      @Override
      public void onErrorResponse( VolleyError volleyError ) {
        errorListener.onError( volleyError );
      }
    };

    Request<Session> request = ApiUtils.getLoginRequest( account, password, new Response.Listener<Session>() {
      @Override
      public void onResponse( final Session session ) {
        // The session is stored as soon as it arrives, even if the user fetch that follows fails.
        DongxiApplication.getInstance().setSession( session );

        Request<User> userRequest = ApiUtils.getUser( session.userId, new Response.Listener<User>() {
          @Override
          public void onResponse( final User user ) {
            PreferenceUtils.setSessionUser( getContext(), user );
            // initAccount rereads the user just saved, resets the refresh time and starts the
            // doulist fetch for the new account.
            initAccount();

            DongxiApplication.getInstance().getEventBus().post( new SessionChangedEvent(user, SessionChangedEvent.ActionType.LOGIN) );

            // The success listener runs 500 ms after the LOGIN event is posted, on the main
            // looper, not at once.
            new Handler( Looper.getMainLooper() ).postDelayed( new Runnable() {
              @Override
              public void run() {
                successListener.onSuccess( session, user );
              }
            }, 500 );
          }
        }, errorResponseListener );

        // Tagged with the context, the same tag cancelLoginRequest passes to cancelAll.
        RequestManager.getInstance().getRequestQueue().add( userRequest.setTag( getContext() ) );
      }
    }, errorResponseListener );

    RequestManager.getInstance().getRequestQueue().add( request.setTag( getContext() ) );
  }


  /**
   * Login with openid credentials; after the login request the chain is the same as the password
   * variant.
   */
  public void login( final String openid, final String openid_access_token, final String openid_source, String openid_type, String openid_app_id, final OnSuccessListener successListener, final OnErrorListener errorListener ) {
    final Response.ErrorListener errorResponseListener = new Response.ErrorListener() {
      @Override
      public void onErrorResponse( VolleyError volleyError ) {
        errorListener.onError( volleyError );
      }
    };

    Request<Session> request = ApiUtils.getLoginRequest( openid, openid_access_token, openid_source, openid_type, openid_app_id, new Response.Listener<Session>() {
      @Override
      public void onResponse( final Session session ) {
        DongxiApplication.getInstance().setSession( session );

        Request<User> userRequest = ApiUtils.getUser( session.userId, new Response.Listener<User>() {
          @Override
          public void onResponse( final User user ) {
            PreferenceUtils.setSessionUser( getContext(), user );
            initAccount();

            DongxiApplication.getInstance().getEventBus().post( new SessionChangedEvent(user, SessionChangedEvent.ActionType.LOGIN) );

            new Handler( Looper.getMainLooper() ).postDelayed( new Runnable() {
              @Override
              public void run() {
                successListener.onSuccess( session, user );
              }
            }, 500 );
          }
        }, errorResponseListener );

        RequestManager.getInstance().getRequestQueue().add( userRequest.setTag( getContext() ) );
      }
    }, errorResponseListener );

    RequestManager.getInstance().getRequestQueue().add( request.setTag( getContext() ) );
  }

  /**
   * Login with a single code; the rest of the chain matches the password variant.
   */
  public void login( final String code, final OnSuccessListener successListener, final OnErrorListener errorListener ) {

    final Response.ErrorListener errorResponseListener = new Response.ErrorListener() {
      @Override
      public void onErrorResponse( VolleyError volleyError ) {
        errorListener.onError( volleyError );
      }
    };

    Request<Session> request = ApiUtils.getLoginRequest( code, new Response.Listener<Session>() {
      @Override
      public void onResponse( final Session session ) {
        DongxiApplication.getInstance().setSession( session );

        Request<User> userRequest = ApiUtils.getUser( session.userId, new Response.Listener<User>() {
          @Override
          public void onResponse( final User user ) {
            PreferenceUtils.setSessionUser( getContext(), user );
            initAccount();

            DongxiApplication.getInstance().getEventBus().post( new SessionChangedEvent(user, SessionChangedEvent.ActionType.LOGIN));

            new Handler( Looper.getMainLooper() ).postDelayed( new Runnable() {
              @Override
              public void run() {
                successListener.onSuccess( session, user );
              }
            }, 500 );
          }
        }, errorResponseListener );

        RequestManager.getInstance().getRequestQueue().add( userRequest.setTag( getContext() ) );
      }
    }, errorResponseListener );

    RequestManager.getInstance().getRequestQueue().add( request.setTag( getContext() ) );
  }

  /**
   * Asks for a new session based on oldSession, then runs the same user fetch, save, LOGIN event
   * and delayed callback as a login, so subscribers see a renewal as a LOGIN.
   */
  public void relogin(Session oldSession, final OnSuccessListener successListener, final OnErrorListener errorListener) {
    final Response.ErrorListener errorResponseListener = new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError volleyError) {
        errorListener.onError(volleyError);
      }
    };

    Request<Session> request = ApiUtils.getReLoginRequest(oldSession, new Response.Listener<Session>() {
      @Override
      public void onResponse(final Session session) {
        DongxiApplication.getInstance().setSession(session);

        Request<User> userRequest = ApiUtils.getUser(session.userId, new Response.Listener<User>() {
          @Override
          public void onResponse(final User user) {
            PreferenceUtils.setSessionUser(getContext(), user);
            initAccount();

            DongxiApplication.getInstance().getEventBus().post( new SessionChangedEvent(user, SessionChangedEvent.ActionType.LOGIN));

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
              @Override
              public void run() {
                successListener.onSuccess(session, user);
              }
            }, 500);
          }
        }, errorResponseListener);

        RequestManager.getInstance().getRequestQueue().add(userRequest.setTag(getContext()));
      }
    }, errorResponseListener);

    RequestManager.getInstance().getRequestQueue().add(request.setTag(getContext()));
  }

  public void cancelLoginRequest() {
    cancelRequest();
  }

  /**
   * Signed in means a user can be read from memory or preferences; no session is checked.
   */
  public boolean isLogin() {
    return getCurrentUser() != null;
  }

  /**
   * Otto delivers this only while the controller is registered on the event bus. Only a refresh
   * for the signed-in user (same id) is saved, and initAccount then also restarts the doulist
   * fetch.
   */
  @Subscribe
  public void onProfileRefreshed(ProfileRefreshedEvent event) {
    User user = event.getUser();
    if(isCurrentUser(user)) {
      PreferenceUtils.setSessionUser( getContext(), user );
      initAccount();
      LogUtils.d(getClass().getName(), user + " has been refresh");
    }
  }

  @Subscribe
  public void onSessionChanged(SessionChangedEvent event) {
    // Sets the crash reporter's user id and name on login and blanks both on logout.
    if(event.isLoginAction()) {
      User user = event.getUser();
      Crashlytics.setUserIdentifier(user.id.toString());
      Crashlytics.setUserName( user.name);
    } else if(event.isLogoutAction()) {
      Crashlytics.setUserIdentifier("");
      Crashlytics.setUserName("");
    }
  }

  /**
   * Matches by id with equals, so two different User objects for the same account count as
   * current; false when either side is null.
   */
  public boolean isCurrentUser(User user) {
    User currentUser = getCurrentUser();
    return currentUser != null && user != null && currentUser.id.equals( user.id );
  }

  /**
   * Returns the post's result directly, so it waits for the server in the calling thread; I/O and
   * API failures are thrown to the caller.
   */
  public static String getMobileVerifyCode(String phoneNumber) throws IOException, ApiError {
    String url = DongxiApplication.getApi().url("/account/send_mobile_confirm");
    Map<String, String> params = new HashMap<>();
    params.put("client_id", "YOUR_CLIENT_ID");
    params.put("client_secret", "YOUR_CLIENT_SECRET");
    params.put("phone", phoneNumber);
    return DongxiApplication.getApi().post(url, params);
  }

  /**
   * Same kind of waiting post for mobile registration, sending name, password and the verify code
   * as confirm_no, and returning the login_code string from the reply.
   */
  public static String register(String verifyCode, String userName, String password) throws ApiError, IOException {
    String path = "/account/register_with_mobile_confirm";
    String url = DongxiApplication.getApi().url(path);
    Map<String, String> params = new HashMap<>();
    params.put("client_id", "YOUR_CLIENT_ID");
    params.put("client_secret", "YOUR_CLIENT_SECRET");
    params.put("name", userName);
    params.put("password", password);
    params.put("confirm_no", verifyCode);
    String resString = DongxiApplication.getApi().post(url, params);
    // Throws if the reply is not a JSON object; if login_code is absent, get returns null and the
    // next call throws.
    JsonObject rtnValues = JSONUtils.getJsonParser().parse(resString)
        .getAsJsonObject();
    String loginToken = rtnValues.get("login_code").getAsString();
    return loginToken;
  }

}
