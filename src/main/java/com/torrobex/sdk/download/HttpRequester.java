/*
 * Sends HTTP GET and JSON POST requests over HttpURLConnection and reports results through
 * ResponseListener callbacks. getWithRetry fills a cache-buster placeholder and follows
 * 301/302/303 redirects by hand, since connections never follow them. It retries other failures
 * after sleeping retryDelay, and each redirect uses up one attempt. postWithRetry wraps postJson,
 * retrying until success and reporting one final failure. Only status 200 counts as success.
 */
package com.torrobex.sdk.download;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class HttpRequester
{
  public static interface ResponseListener
  {
    void onSuccess(int httpCode, String content);

    void onFailure(int statusCode, String errorMessage, Exception exp);
  }

  private boolean debug;
  /**
   * Read timeout in milliseconds; the connect timeout is fixed at 5000 in openConnection.
   */
  private int readTimeout = 10000;
  private long retryDelay = 1000;

  public HttpRequester(boolean debug)
  {
    this.debug = debug;
  }

  public HttpRequester(boolean debug, int readTimeout)
  {
    this.debug = debug;
    setReadTimeout(readTimeout);
  }

  public void setReadTimeout(int readTimeout)
  {
    this.readTimeout = readTimeout;
  }

  public void setRetryDelay(long retryDelay)
  {
    this.retryDelay = retryDelay;
  }

  /**
   * retry is the total number of attempts: with 3, up to three requests are made; with zero or
   * less, no request is made and the listener is never called.
   */
  public void getWithRetry(String url, ResponseListener ob, int retry)
  {
    HttpURLConnection conn = null;
    String buf = null;
    int statusCode = 0;

    try
    {
      url = replaceCacheBuster(url);

      while (retry > 0)
      {
        if (debug)
        {
          if (debug)
        	  LogUtils.debug("url=[" + url.replaceAll("\\%", "%%") + "],retry = " + retry);
        }
        retry--;
        // Closes the previous attempt's connection before opening a new one; on the first pass
        // conn is still null.
        closeQuietly(null, conn);

        try
        {
          conn = connectTo(url, "GET");
          statusCode = conn.getResponseCode();
          if (debug)
          {
        	  LogUtils.debug("code=[" + statusCode + "]");
          }

          if (isRedirect(statusCode))
          {
            String newUrl = null;
            // If the Location header is missing, url becomes null, and the next attempt's URL
            // construction throws; that is handled as a failed attempt.
            newUrl = conn.getHeaderField("Location");
            url = newUrl;
            url = replaceCacheBuster(url);

            // A redirect counts as an attempt.
            if (retry == 0)
            {
              notifyFailure(ob, statusCode, null, null);
              return;
            }
            // continue skips the sleep below, so the redirect target is requested at once.
            continue;
          }
          else if (statusCode == HttpURLConnection.HTTP_OK)
          {
            buf = readResponse(conn, null);
            notifySuccess(ob, statusCode, buf);
            return;
          }
          else if (retry == 0)
          {
            notifyFailure(ob, statusCode, null, null);
            return;
          }
        }
        catch (Exception exp)
        {
          // On the last attempt an exception is reported with the last status code (0 if none was
          // received) and no message or exception.
          if (retry == 0)
          {
            notifyFailure(ob, statusCode, null, null);
            return;

          }
        }

        try
        {
          Thread.sleep(retryDelay);
        }
        catch (Exception ignored)
        {
        }
      }
    }
    finally
    {
      closeQuietly(null, conn);
    }
  }

  /**
   * Makes up to retry + 1 posts. For example, with retry 2 and all posts failing, three posts are
   * sent and ob.onFailure(0, null, null) is called once.
   */
  public boolean postWithRetry(final String url, final JSONObject json,
      final ResponseListener ob, final int retry)
  {
    ResponseListener resultListener = new ResponseListener()
    {
      public void onSuccess(int statusCode, String content)
      {
        if (ob != null)
          ob.onSuccess(statusCode, content);
      }

      public void onFailure(int statusCode, String errorMessage, Exception exp)
      {
        // The first failure is forwarded only when retry is 0, since no retries follow; the
        // failure is then not reported twice.
        if (retry == 0 && ob != null)
          ob.onFailure(statusCode, errorMessage, exp);
      }
    };

    boolean postOk = postJson(url, json, resultListener);
    if (postOk || retry <= 0)
      return postOk;

    int retryRemain = retry;
    while (retryRemain > 0)
    {
      postOk = postJson(url, json, new ResponseListener()
      {
        public void onSuccess(int statusCode, String content)
        {
          if (ob != null)
            ob.onSuccess(statusCode, content);
        }

        // Retry failures stay silent; the outcome is reported once after the loop.
        public void onFailure(int statusCode, String errorMessage, Exception exp)
        {
        }
      });
      if (!postOk)
      {
        retryRemain--;
      }
      else
      {
        break;
      }
    }

    if (!postOk && ob != null)
    {
      // The final failure carries status 0 and no message or exception.
      ob.onFailure(0, null, null);
    }

    return postOk;
  }

  public boolean postJson(String url, JSONObject json, ResponseListener ob)
  {
    HttpURLConnection conn = null;
    OutputStream os = null;
    int statusCode = 0;

    try
    {
      if (debug)
      {
    	  LogUtils.debug("URL[%s]", url);
      }
      conn = openConnection(url, "POST");
      enableIO(conn);
      setJsonHeaders(conn);
      writeBody(conn, os, json);

      statusCode = conn.getResponseCode();
      if (statusCode == HttpURLConnection.HTTP_OK)
      {
        String buf = readResponse(conn, null);
        notifySuccess(ob, statusCode, buf);
        return true;
      }
      else
      {
        notifyFailure(ob, statusCode, conn.getResponseMessage(), null);
      }
    }
    catch (Exception exp)
    {
      // Exceptions from connecting, writing or reading are reported with statusCode still 0 if no
      // response code was received.
      notifyFailure(ob, statusCode, exp.getMessage(), exp);
    }
    finally
    {
      closeQuietly(null, conn);
    }

    return false;
  }

  private String readResponse(HttpURLConnection conn, BufferedReader reader)
      throws IOException
  {
    StringBuilder buf = new StringBuilder();
    String tmp;
    reader = new BufferedReader(new InputStreamReader(conn.getInputStream(),
        "utf-8"));
    // readLine drops line terminators, so a multi-line body comes back joined without newlines.
    while ((tmp = reader.readLine()) != null)
    {
      buf.append(tmp);
    }
    reader.close();
    return buf.toString();
  }

  private void notifySuccess(ResponseListener ob, int statusCode, String buf)
  {
    if (ob != null)
      ob.onSuccess(statusCode, buf);
  }

  private void notifyFailure(ResponseListener ob, int statusCode,
      String errorMessage, Exception exp)
  {
    if (ob != null)
      ob.onFailure(statusCode, errorMessage, exp);
  }

  private void enableIO(HttpURLConnection conn)
  {
    conn.setDoOutput(true);
    conn.setDoInput(true);
  }

  private void setJsonHeaders(HttpURLConnection conn)
  {
    conn.setRequestProperty("Content-Type", "application/json");
    conn.setRequestProperty("Accept", "application/json");
  }

  private void writeBody(HttpURLConnection conn, OutputStream os,
      JSONObject json) throws IOException
  {
    os = conn.getOutputStream();
    byte[] input = json.toString().getBytes("UTF-8");
    os.write(input);
    os.flush();
    os.close();
  }

  private HttpURLConnection openConnection(String url, String method)
      throws IOException
  {
    HttpURLConnection conn = null;
    URL u = new URL(url);
    conn = (HttpURLConnection) u.openConnection();
    conn.setConnectTimeout(5000);
    conn.setReadTimeout(readTimeout);
    conn.setRequestMethod(method);
    // Redirects are turned off so getWithRetry sees the 3xx code and can refill the cache buster
    // in the Location URL.
    conn.setInstanceFollowRedirects(false);
    return conn;
  }

  private HttpURLConnection connectTo(String url, String method)
      throws IOException
  {
    HttpURLConnection conn = openConnection(url, method);
    conn.connect();
    return conn;
  }

  private void closeQuietly(BufferedReader br, HttpURLConnection conn)
  {
    if (br != null)
    {
      try
      {
        br.close();
      }
      catch (IOException ignored)
      {
      }
    }
    disconnect(conn);
  }

  private void disconnect(HttpURLConnection conn)
  {
    if (conn != null)
      conn.disconnect();
  }

  private boolean isRedirect(int code)
  {
    boolean isRedirect = false;
    // Other codes, such as 307, are not treated as redirects.
    if (code == HttpURLConnection.HTTP_OK)
      isRedirect = false;
    else if (code == HttpURLConnection.HTTP_MOVED_TEMP ||
        code == HttpURLConnection.HTTP_MOVED_PERM ||
        code == HttpURLConnection.HTTP_SEE_OTHER)
      isRedirect = true;

    return isRedirect;
  }

  private String replaceCacheBuster(String url)
  {
    if (url == null)
      return null;

    // Every occurrence of the placeholder is replaced with the current time in milliseconds, so
    // each attempt and redirect gets a fresh value.
    url = url.replaceAll("%%CACHEBUSTER%%",
        new StringBuilder(String.valueOf(System.currentTimeMillis())).toString());
    return url;
  }
}
