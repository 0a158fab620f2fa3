/*
 * Base for controllers: it holds the Context given at construction and the OkVolley request queue
 * fetched at that time, and gives subclasses helpers to queue requests via RequestManager and to
 * cancel them by context tag.
 */
package com.talderex.dongxi.controller;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.talderex.dongxi.toolbox.RequestManager;
import com.talderex.volley.toolbox.OkVolley;

public abstract class AbstractController {
  protected Context mContext;
  private RequestQueue mRequestQueue;

  public AbstractController(Context context) {
    mContext = context;
    mRequestQueue = OkVolley.getInstance().getRequestQueue();
  }

  protected Context getContext() {
    return mContext;
  }

  protected void addRequest( Request request ) {
      RequestManager.getInstance().addRequest( request );
  }

  // cancels every request tagged with this controller's context
  protected void cancelRequest() {
      mRequestQueue.cancelAll( getContext() );
  }

};
