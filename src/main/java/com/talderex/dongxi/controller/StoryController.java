/*
 * Queues story-related API calls through the inherited addRequest: posting and listing comments on
 * a story, marking a comment useful or not, parsing a URL, fetching an item, publishing a story
 * and uploading a picture. Each public method builds a request with ApiUtils, tags it and hands it
 * off, and replies come back through Volley listeners. Posting and listing report to the one
 * PostOperatorInterface stored on the controller, so setPostOperatorInterface must be called first
 * for those results to be seen. The other methods pass the caller's listeners straight through.
 * Posting, URL parsing, item fetching, publishing and picture upload first check login and open
 * the login screen instead of sending anything.
 */
package com.talderex.dongxi.controller;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talderex.dongxi.DongxiApplication;
import com.talderex.dongxi.model.Create;
import com.talderex.dongxi.model.Post;
import com.talderex.dongxi.model.PublishUrl;
import com.talderex.dongxi.model.ResultSet;
import com.talderex.dongxi.model.Story;
import com.talderex.dongxi.model.UploadPictureResponce;
import com.talderex.dongxi.toolbox.BaseApiRequest;
import com.talderex.dongxi.utility.ApiUtils;
import com.talderex.dongxi.utility.UIUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONObject;

public class StoryController extends AbstractController {

    /**
     * Receives the outcome of sendNewPost (postSuccess or postFailed) and of getComments
     * (getPostComplete).
     */
    public interface PostOperatorInterface<T> {
        public void postSuccess();

        public void postFailed();

        /**
         * moreData is the isLoadMore value the caller gave to getComments, echoed back and not
         * derived from the response.
         */
        public void getPostComplete(ArrayList<Post> dataSet, boolean moreData);
    }

    public StoryController(Context context) {
        super(context);
    }

    /**
     * Read when a reply arrives, not when the request is sent, so replacing it while a request is
     * in flight redirects the result, and null drops it.
     */
    private PostOperatorInterface mPostOperatorInterface;

    public void setPostOperatorInterface(PostOperatorInterface postOperatorInterface) {
        mPostOperatorInterface = postOperatorInterface;
    }

    /**
     * A null or empty storyId is ignored and no callback fires; content and postId go into the
     * request as given.
     */
    public void sendNewPost(String storyId, String content, String postId) {
        if (!TextUtils.isEmpty(storyId)) {
            startToSendStoryPost(storyId, content, postId);
        }
    }

    private void startToSendStoryPost(String storyId, String content, String postId) {
        // Logged-out users get the login screen and no request is sent, so neither postSuccess nor
        // postFailed fires.
        if (!DongxiApplication.getInstance().getAccountController().isLogin()) {
            UIUtils.showLogin(getContext());
        } else {
            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (mPostOperatorInterface != null) {
                        mPostOperatorInterface.postSuccess();
                    }
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (mPostOperatorInterface != null) {
                        mPostOperatorInterface.postFailed();
                    }
                }
            };

            // If building the request throws IOException, the trace is printed and nothing is
            // queued, so again no callback fires.
            try {
                BaseApiRequest<JSONObject> request = ApiUtils.storyPost(storyId, content, postId, listener, errorListener);
                // Tagged with the controller itself, while the other calls here tag with the
                // caller's Activity; Volley's cancelAll selects requests by tag.
                request.setTag(StoryController.this);
                addRequest(request);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * start and count are passed unchanged to ApiUtils.getStoryComments; a null or empty storyId
     * does nothing.
     */
    public void getComments(final Activity context, String storyId, int start, int count, boolean isLoadMore) {
        if (!TextUtils.isEmpty(storyId)) {
            startGetComments(context, storyId, start, count, isLoadMore);
        }
    }

    private void startGetComments(final Activity context, final String storyId, int start, int count, final boolean isLoadMore) {
        Response.Listener<ResultSet<Post>> listener = new Response.Listener<ResultSet<Post>>() {
            @Override
            public void onResponse(final ResultSet<Post> response) {

                // A null response is skipped; otherwise response.data is forwarded with the
                // isLoadMore flag captured when the request was made.
                if (mPostOperatorInterface != null && response != null) {
                    mPostOperatorInterface.getPostComplete(response.data, isLoadMore);
                }
            }
        };
        // Failures are swallowed here, so the interface gets no call when loading comments fails.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
        BaseApiRequest<ResultSet<Post>> request = ApiUtils.getStoryComments(storyId, start, count, listener, errorListener);
        request.setTag(context);
        addRequest(request);
    }

    /**
     * No login check; the Post reply and any error go straight to the caller's listeners.
     */
    public void startSetUseful(Activity context, Post post, Response.Listener<Post> listener,
                                  Response.ErrorListener errorListener) {
        BaseApiRequest<Post> request = ApiUtils.setCommentUseful(post, listener, errorListener);
        request.setTag(context);
        addRequest(request);
    }

    /**
     * Same flow as startSetUseful, with ApiUtils.deleteCommentUseful building the request.
     */
    public void startDeleteUseful(Activity context, Post post, Response.Listener<Post> listener,
                               Response.ErrorListener errorListener) {
        BaseApiRequest<Post> request = ApiUtils.deleteCommentUseful(post, listener, errorListener);
        request.setTag(context);
        addRequest(request);
    }

    /**
     * An UnsupportedEncodingException from building the request propagates to the caller.
     */
    public void startParseUrl(Activity context, String url, Response.Listener<PublishUrl> listener,
                             Response.ErrorListener errorListener) throws UnsupportedEncodingException {
        if (!DongxiApplication.getInstance().getAccountController().isLogin()) {
            UIUtils.showLogin(getContext());
        } else {
            BaseApiRequest<PublishUrl> request = ApiUtils.getParsedUrl(url, listener, errorListener);
            request.setTag(context);
            addRequest(request);
        }
    }

    public void startFetchItem(Activity context, String url, Response.Listener<Create> listener,
                              Response.ErrorListener errorListener) throws UnsupportedEncodingException {
        if (!DongxiApplication.getInstance().getAccountController().isLogin()) {
            UIUtils.showLogin(context);
        } else {
            BaseApiRequest<Create> request = ApiUtils.getFetchItem(url, listener, errorListener);
            request.setTag(context);
            addRequest(request);
        }
    }

    /**
     * The resulting Story reaches listener; logged-out callers only see the login screen, and
     * neither listener runs.
     */
    public void startPublishStory(Activity context, Create create, String title, String desc, String imageList, String loadedUrl, Response.Listener<Story> listener,
                              Response.ErrorListener errorListener) throws UnsupportedEncodingException {
        if (!DongxiApplication.getInstance().getAccountController().isLogin()) {
            UIUtils.showLogin(context);
        } else {
            BaseApiRequest<Story> request = ApiUtils.startPublish(create, title, desc, imageList, loadedUrl, listener, errorListener);
            request.setTag(context);
            addRequest(request);
        }
    }

    /**
     * Same login gate as publishing, but building this request declares no checked exception.
     */
    public void startUploadAPicture(Activity context, String pictureUrl, String signature, String loadedUrl, Response.Listener<UploadPictureResponce> listener,
                              Response.ErrorListener errorListener) {
        if (!DongxiApplication.getInstance().getAccountController().isLogin()) {
            UIUtils.showLogin(context);
        } else {
            BaseApiRequest<UploadPictureResponce> request = ApiUtils.uploadAPicture(pictureUrl, signature, loadedUrl, listener, errorListener);
            request.setTag(context);
            addRequest(request);
        }
    }

}
