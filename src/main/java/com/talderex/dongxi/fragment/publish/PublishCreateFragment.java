/*
 * Collects a title, description, price and picture list for a story, uploads each picture as soon
 * as the data arrives, and then publishes the story with the uploaded ids. onResume reads a
 * parcelable Create and an upload URL from the arguments once, fills loadedPicIds with one empty
 * string per picture, and starts the uploads. Each upload callback fills its own slot. OnPublish
 * checks the title, and startPublish checks that the chosen cover has an id. It then sends the
 * joined ids and, on success, opens the story, posts StoryPublishedEvent and finishes the
 * activity.
 */
package com.talderex.dongxi.fragment.publish;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talderex.dongxi.BaseFragment;
import com.talderex.dongxi.DongxiApplication;
import com.talderex.dongxi.R;
import com.talderex.dongxi.adapter.PublishRecyclerViewAdapter;
import com.talderex.dongxi.event.PublishFragmentChangedEvent;
import com.talderex.dongxi.event.StoryPublishedEvent;
import com.talderex.dongxi.model.Create;
import com.talderex.dongxi.model.Story;
import com.talderex.dongxi.model.UploadPictureResponce;
import com.talderex.dongxi.utility.ErrorHandler;
import com.talderex.dongxi.utility.StatUtils;
import com.talderex.dongxi.utility.Toaster;
import com.talderex.dongxi.utility.UIUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class PublishCreateFragment extends BaseFragment {

    @InjectView(R.id.et_publish_create_title)
    EditText mTitleText;
    @InjectView(R.id.tv_publish_create_price)
    TextView mPriceView;
    @InjectView(R.id.et_publish_create_describe)
    EditText mDescribtionText;
    @InjectView(R.id.btn_publish_create_publish)
    Button mPublishButton;
    @InjectView(R.id.rv_publish_create_pics)
    public RecyclerView mPicsRecyclerView;

    /**
     * Both texts are trimmed before the check, so a title of only spaces counts as empty and shows
     * the toast instead of publishing.
     */
    @OnClick(R.id.btn_publish_create_publish) void OnPublish(){
        title = mTitleText.getText().toString().trim();
        describtion = mDescribtionText.getText().toString().trim();
        if(TextUtils.isEmpty(title)){
            Toaster.showShort(getActivity(), R.string.publish_create_error_title_empty);
        }else{
            startPublish();
        }
    }


    private void startPublish(){
        // The cover is whichever picture the adapter has selected. Its slot stays an empty string
        // until its upload succeeds, so publishing is refused while that upload is pending or has
        // not succeeded.
        int mainPicPos = mPicsAdapter.getCurrentSelectedPicPos();

        if(TextUtils.isEmpty(loadedPicIds.get(mainPicPos))){
            Toaster.showShort(getActivity(), R.string.publish_create_error_cover_loaded_error);
        }else{
            // The dialog stays up until one of the two callbacks below dismisses it.
            showProgressDialog();
            try {
                DongxiApplication.getInstance().getStoryController().startPublishStory(getActivity(), create, title, describtion, getLoadedPicIds(), loadedUrl, new Response.Listener<Story>() {
                    @Override
                    public void onResponse(Story story) {
                        // When the fragment is detached, only the event is posted, because every
                        // step below needs the activity.
                        if (getActivity() == null) {
                            DongxiApplication.getInstance().getEventBus().post(new StoryPublishedEvent(story));
                            return;
                        }
                        // The story is shown before the hosting activity is finished, so this
                        // fragment closes only after a successful publish.
                        UIUtils.showStory(getActivity(), story, true);
                        StatUtils.analysisPublishStorySuccess(getActivity(), story.id);
                        dismissProgressDialog();
                        DongxiApplication.getInstance().getEventBus().post(new StoryPublishedEvent(story));
                        Toaster.showShort(getActivity(), R.string.publish_create_publish_success);
                        getActivity().finish();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ErrorHandler.handleException(getActivity(), volleyError);
                        dismissProgressDialog();
                    }
                });
            } catch (UnsupportedEncodingException e) {
                // An encoding failure while the request is built is only printed; the user sees no
                // message.
                e.printStackTrace();
            }
        }
    }


    private ProgressDialog mProgressDialog;
    private PublishRecyclerViewAdapter mPicsAdapter;
    private RecyclerView.LayoutManager mPicsLayoutManager;
    /**
     * Holds one slot per picture in create.pics, in the same order. An empty string means that
     * picture has no uploaded id yet.
     */
    List<String> loadedPicIds = new ArrayList<String>();

    /**
     * The single instance handed out by getInstance.
     */
    private static PublishCreateFragment createFragment;

    /**
     * create and loadedUrl are set from the arguments in onResume. A null create is how onResume
     * tells that the arguments have not been read yet.
     */
    Create create;
    String loadedUrl;
    boolean isFromOutter;
    String title;
    String describtion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fm_publish_create, container, false);
        // Views must be injected first, because the setup below uses mPriceView and
        // mPicsRecyclerView.
        ButterKnife.inject(this, root);
        initProgressDialog();
        initPicsRecyclerView();
        mPriceView.requestFocus();
        return root;
    }


    private void initPicsRecyclerView(){
        mPicsRecyclerView.setHasFixedSize(true);

        mPicsRecyclerView.setHasFixedSize(true);

        mPicsLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mPicsRecyclerView.setLayoutManager(mPicsLayoutManager);
        // create is set only in onResume, so the adapter and the uploads appear only once the
        // arguments have been read.
        if(create != null && create.pics != null) {
            mPicsAdapter = new PublishRecyclerViewAdapter(getActivity(), create.pics, create.picSignatures, 0);
            mPicsRecyclerView.setAdapter(mPicsAdapter);

            // Uploads start each time this runs; onResume calls it once, when it first reads the
            // arguments.
            for(int i=0; i<create.pics.size(); i++) {
                // Index i ties this upload to slot i of loadedPicIds and to adapter item i. pics
                // and picSignatures are read in parallel, so they must be the same length.
                startUploadAPic(create.pics.get(i), create.picSignatures.get(i), i);
            }
        }
    }

    private void startUploadAPic(String picUrl, String picSignature, final int position){
        DongxiApplication.getInstance().getStoryController().startUploadAPicture(getActivity(), picUrl, picSignature, loadedUrl, new Response.Listener<UploadPictureResponce>() {
            @Override
            public void onResponse(UploadPictureResponce uploadPictureResponce) {
                // A null response leaves the slot empty and the item not marked as loaded.
                if(uploadPictureResponce != null){
                    mPicsAdapter.setIsLoaded(position, true);
                    // Writing by position lets uploads finish in any order.
                    loadedPicIds.set(position, uploadPictureResponce.getId());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Failure marks the item as not loaded and leaves its slot in loadedPicIds as it
                // was.
                mPicsAdapter.setIsLoaded(position, false);
                ErrorHandler.handleException(getActivity(), volleyError);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatUtils.analysisShowPublishCreate(getActivity());
        Bundle data = getArguments();
        // Checking that create is null keeps later resumes from parsing the arguments again and
        // restarting the uploads.
        if (data != null && create == null) {
            create = data.getParcelable("extra_data_0");
            loadedUrl = data.getString("extra_data_url");
            // Adds one empty placeholder per picture so the callbacks can set slots by index. For
            // example, three pics give ["","",""].
            loadedPicIds = new ArrayList<String>();
            for(String pic:create.pics){
                loadedPicIds.add("");
            }
            mTitleText.setText(create.title);
            mPriceView.setText(create.displayPrice);
            initPicsRecyclerView();
        }

        // When there is no Create or no upload URL, a PublishFragmentChangedEvent with 0 is posted
        // on the bus for its listeners.
        if(create == null || TextUtils.isEmpty(loadedUrl)){
            DongxiApplication.getInstance().getEventBus().post(new PublishFragmentChangedEvent(0));
        }
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call, so
     * its fields, including create, carry over between uses.
     */
    public static PublishCreateFragment getInstance(){
        if(createFragment == null){
            createFragment = new PublishCreateFragment();
        }
        return createFragment;
    }

    // Moves the cover picture id to the front and joins the uploaded ids with commas.
    private String getLoadedPicIds(){
        // Moving the cover changes a copy, not loadedPicIds itself. With ids [a,b,c] and cover 2,
        // the copy becomes [c,a,b] and the result is "c,a,b".
        int coverPicPos = mPicsAdapter.getCurrentSelectedPicPos();
        List<String> ids = new ArrayList<String>(loadedPicIds);
        if (coverPicPos != 0) {
            String selectedId = ids.get(coverPicPos);
            ids.remove(coverPicPos);
            ids.add(0, selectedId);
        }


        // Empty ids are skipped, so a picture whose upload has not succeeded is left out and no
        // doubled comma appears. For example, [c,"",b] gives "c,b".
        StringBuilder sb = new StringBuilder();
        boolean isFirst = true;
        for(int cnt=0; cnt<ids.size(); cnt++){
            String id = ids.get(cnt);
            if(!TextUtils.isEmpty(id)){
                if(isFirst){
                    sb.append(id);
                    isFirst = false;
                }else{
                    sb.append(",");
                    sb.append(id);
                }
            }
        }
        return sb.toString();
    }


    private void initProgressDialog() {
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.doulist_please_wait));
    }

    private void showProgressDialog() {
        // The isShowing checks mean a repeated show or dismiss does nothing extra.
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }


}
