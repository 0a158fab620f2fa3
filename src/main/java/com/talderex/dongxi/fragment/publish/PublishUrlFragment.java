/*
 * Takes a link that is typed in or arrives as shared text and asks the story controller to parse
 * it. On success it fetches the item from the parsed URL and reports the result on the application
 * event bus: code 1 with the Create and URL on success, code 2 with the field text on any failure
 * or timeout. While the requests run, a fetching page shows simulated progress driven by three
 * chained CountDownTimers. The isFetchItemProcessFinished flag is shared by the network callbacks,
 * the timeout timer and dismissFetchingPage. Views are bound and the bus is registered in
 * onCreateView, and the bus is unregistered in onDestroy.
 */
package com.talderex.dongxi.fragment.publish;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talderex.dongxi.BaseFragment;
import com.talderex.dongxi.DongxiApplication;
import com.talderex.dongxi.R;
import com.talderex.dongxi.adapter.PublishGuideImageGroupAdapter;
import com.talderex.dongxi.event.PublishFragmentChangedEvent;
import com.talderex.dongxi.model.Create;
import com.talderex.dongxi.model.PublishUrl;
import com.talderex.dongxi.utility.ErrorHandler;
import com.talderex.dongxi.utility.StatUtils;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.UnsupportedEncodingException;

public class PublishUrlFragment extends BaseFragment {

    private static String TAG = PublishUrlFragment.class.getSimpleName();

    @InjectView(R.id.vp_publish_guide) ViewPager guideViewPager;
    @InjectView(R.id.vpi_publish_guide) CirclePageIndicator guidePageIndicator;

    @InjectView(R.id.et_publish_link) EditText linkEdt;
    @InjectView(R.id.iv_publish_link_edit_clear) ImageView editClear;

    @InjectView(R.id.publish_get_link_info) Button startFetchButton;

    @InjectView(R.id.tv_publish_load_percent) TextView loadPercentTextView;
    @InjectView(R.id.pb_publish_fetch_item_progress) ProgressBar loadPercentBar;
    @InjectView(R.id.rl_publish_fetch_item_page) RelativeLayout fetchingItemPage;

    /**
     * Percent currently shown by the fake progress; startFakeProgressing resets it to 0 and the
     * timers advance it.
     */
    int mLoadPercent = 0;
    /**
     * Filled from the parse response and read by startFetchItem; set to empty when parsing fails.
     */
    private String mParsedUrl;

    /**
     * Set true once the fetch succeeds, fails or the fetching page is hidden; the timeout timer
     * only posts a failure while this is false.
     */
    private boolean isFetchItemProcessFinished = false;

    final int FIRST_LOAD_PERIOD = 3000;
    final int SECOND_LOAD_PERIOD = 5000;
    final int PROGRESS_SCALE = 1;
    /**
     * 30 000 ms: the span of the timeout timer that starts after the second progress phase.
     */
    final int REQUEST_TIME_OUT = 30 * 1000;
    /**
     * Math.random() * 10 truncates to 0..9, so the first phase stops at a value from 51 to 60,
     * fixed per fragment instance.
     */
    final int FIRST_PERIOD_STOP = 60 - (int)(Math.random() * 10);
    /**
     * Same rule gives a second-phase ceiling from 91 to 100.
     */
    final int SECOND_PERIOD_STOP = 100 - (int)(Math.random() * 10);
    final int normalDelay = 0;
    final int longDelay = 2000;
    /**
     * Shown on a successful fetch in place of 100.
     */
    final int FINISH_LOAD_PERCENT = 99;

    String sharedText = "";

    /**
     * Keeps the shared intent from being processed again when onResume runs more than once on this
     * instance.
     */
    private boolean isIntentDataHandled = false;

    Create mCreate;


    @OnClick(R.id.iv_publish_link_edit_clear)
    void clearInfo () {
        linkEdt.setText("");
    }

    /**
     * Text that is empty or only whitespace after trimming starts nothing; otherwise the trimmed
     * text is parsed.
     */
    @OnClick(R.id.publish_get_link_info)
    void getLinkInfo () {
        if (!TextUtils.isEmpty(linkEdt.getText().toString().trim())) {
            startParseUrl();
        }

    }

    /**
     * Clears the finished flag before showing the page so the timeout timer started later does not
     * see a stale true. The parse runs asynchronously; on success it chains into startFetchItem,
     * and on error it posts code 2 with the untrimmed field text.
     */
    private void startParseUrl () {
        try {
            isFetchItemProcessFinished = false;
            showFetchingPage();

            DongxiApplication.getInstance().getStoryController().startParseUrl(getActivity(), linkEdt.getText().toString().trim(), new Response.Listener<PublishUrl>() {

                @Override
                public void onResponse(PublishUrl publishUrl) {
                    mParsedUrl = publishUrl.url.toString();
                    startFetchItem();
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    isFetchItemProcessFinished = true;
                    ErrorHandler.handleException(PublishUrlFragment.this.getActivity(), error);
                    mParsedUrl = "";

                    DongxiApplication.getInstance().getEventBus().post(new PublishFragmentChangedEvent(2, linkEdt.getText().toString()));
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mContentView = inflater.inflate(R.layout.fm_publish_url, container, false);
        // Injection must come before the init calls below, because each of them dereferences the
        // bound view fields.
        ButterKnife.inject(this, mContentView);

        initEditView();
        initGuideViewPager();

        initProgressBar();

        // Paired with the unregister in onDestroy.
        DongxiApplication.getInstance().getEventBus().register(this);

        return mContentView;
    }

    private void initProgressBar() {
        loadPercentBar.setIndeterminate(false);
        loadPercentBar.setInterpolator(new AccelerateInterpolator());
        loadPercentBar.setProgress(0);
        // SRC_IN recolours the bar's progress drawable with the app red while keeping its shape.
        loadPercentBar.getProgressDrawable().setColorFilter(getActivity().getResources().getColor(R.color.dongxi_red), android.graphics.PorterDuff.Mode.SRC_IN);
    }

    private void initEditView() {
        linkEdt.setRawInputType(InputType.TYPE_CLASS_TEXT);
        linkEdt.setTextIsSelectable(true);

        linkEdt.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text, even whitespace only, shows the button, although getLinkInfo
                // then ignores blank input.
                String url = linkEdt.getText().toString();
                if (!TextUtils.isEmpty(url)) {
                    showFetchButton();
                } else {
                    dismissFetchButton();
                }
            }
        });
    }

    private void showFetchButton() {
        // The GONE check makes repeated keystrokes no-ops once the button is showing, so the fade
        // is not restarted each time.
        if (startFetchButton != null && startFetchButton.getVisibility() == View.GONE) {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setDuration(300);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The button is made visible when the animation starts so the fade-in is
                    // actually drawn.
                    startFetchButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            startFetchButton.startAnimation(animation);
        }
    }

    private void dismissFetchButton() {
        // The button is set GONE only in onAnimationEnd, so the fade-out plays on a visible view
        // first.
        if (startFetchButton != null && startFetchButton.getVisibility() == View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
            animation.setInterpolator(new AccelerateInterpolator());
            animation.setDuration(300);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    startFetchButton.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            startFetchButton.startAnimation(animation);
        }
    }

    private PublishGuideImageGroupAdapter mGuideAdapter = null;
    private void initGuideViewPager() {
        mGuideAdapter = new PublishGuideImageGroupAdapter(getActivity(), getFragmentManager());

        guideViewPager.setAdapter(mGuideAdapter);
        // The indicator follows the pager's pages; it must be given the pager after the adapter is
        // set.
        guidePageIndicator.setViewPager(guideViewPager);
        guidePageIndicator.requestFocus();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatUtils.analysisShowPublishUrl(getActivity());

        Bundle bundle = getArguments();

        if (bundle != null) {
            // When the fragment is opened from outside the app, the launching intent is handled
            // once; otherwise the fetching page is hidden. With no arguments, nothing here runs.
            boolean isFromOutter = bundle.getBoolean("extra_data_from");
            if (isFromOutter == true) {
                if (!isIntentDataHandled) {
                    isIntentDataHandled = true;
                    getIntentData();
                }
            } else {
                dismissFetchingPage();
            }
        }
    }

    /**
     * Get the intent go into this app
     */
    private void getIntentData() {
        Intent intent = getActivity().getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Intent.ACTION_SEND.endsWith(action) is true when the action equals ACTION_SEND or is any
        // suffix of that string.
        if (action != null && Intent.ACTION_SEND.endsWith(action)) {
            if (type != null && type.equals("text/plain")) {
                handleSendText(intent);
            }
        }
    }

    void handleSendText(Intent intent) {
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);

        // Testing for "http" also covers "https". The whole shared text, not only the URL part,
        // goes into the field.
        if (!TextUtils.isEmpty(sharedText) &&
                (sharedText.contains("http") ||
                        sharedText.contains("https"))) {
            if (!TextUtils.isEmpty(sharedText)) {
                // Setting the text fires the watcher, which shows the fetch button before
                // getLinkInfo starts the parse at once.
                linkEdt.setText(sharedText);
                getLinkInfo();
            }
        }
    }

    @Override
    public void onDestroy() {
        DongxiApplication.getInstance().getEventBus().unregister(this);
        super.onDestroy();
    }

    /**
     * Second request, which uses the URL produced by the parse step, so it must run only after
     * mParsedUrl is set.
     */
    private void startFetchItem() {
        try {
            DongxiApplication.getInstance().getStoryController().startFetchItem(
                    getActivity(), mParsedUrl, new Response.Listener<Create>() {

                        @Override
                        public void onResponse(Create create) {
                            setTextProgress(FINISH_LOAD_PERCENT, normalDelay);
                            mCreate = create;
                            isFetchItemProcessFinished = true;
                            // Event code 1 carries the fetched Create and the parsed URL.
                            DongxiApplication.getInstance().getEventBus().post(new PublishFragmentChangedEvent(1, create, mParsedUrl));
                            dismissFetchingPage();
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Hiding the page also sets the finished flag, before the error is
                            // handled and code 2 is posted.
                            dismissFetchingPage();
                            ErrorHandler.handleException(PublishUrlFragment.this.getActivity(), error);
                            isFetchItemProcessFinished = true;

                            DongxiApplication.getInstance().getEventBus().post(new PublishFragmentChangedEvent(2, linkEdt.getText().toString()));
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            dismissFetchingPage();
            e.printStackTrace();
        }
    }

    /**
     * Fake progress starts only when the page goes from GONE to VISIBLE, so one timer chain runs
     * per showing.
     */
    private void showFetchingPage() {
        if(fetchingItemPage != null && fetchingItemPage.getVisibility() == View.GONE) {
            fetchingItemPage.setVisibility(View.VISIBLE);

            startFakeProgressing();
        }
    }

    /**
     * The timers are built in reverse order so each onFinish can start the next one. Example with
     * FIRST_PERIOD_STOP 55: 50 ms ticks over 3000 ms give about 60 steps of +1, so the display
     * holds at 55. The second phase adds about 50 steps at 100 ms and stops at its ceiling, for
     * example 95. Only the 30 s timeout timer checks isFetchItemProcessFinished.
     */
    private void startFakeProgressing() {
        mLoadPercent = 0;

        final CountDownTimer timeoutTimer = new CountDownTimer(REQUEST_TIME_OUT, 1000) {
            @Override
            public void onTick(long l) {
                // Checked once a second, so after a finish the timer stops within about a second
                // and its onFinish never runs.
                if (isFetchItemProcessFinished) {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (!isFetchItemProcessFinished) {
                    DongxiApplication.getInstance().getEventBus().post(new PublishFragmentChangedEvent(2, linkEdt.getText().toString()));
                }
            }
        };

        final CountDownTimer secondTimer = new CountDownTimer(SECOND_LOAD_PERIOD, 100) {

            @Override
            public void onTick(long l) {
                mLoadPercent ++;
                // Past the ceiling the value is clamped and the display is not updated, so the
                // shown figure stays at the stop value.
                if (mLoadPercent > SECOND_PERIOD_STOP) {
                    mLoadPercent = SECOND_PERIOD_STOP;
                } else {
                    setTextProgress(mLoadPercent, normalDelay);
                }
            }

            @Override
            public void onFinish() {
                // Forces the ceiling even if the ticks did not reach it, before the timeout watch
                // begins.
                mLoadPercent = SECOND_PERIOD_STOP;
                setTextProgress(mLoadPercent, normalDelay);

                timeoutTimer.start();
            }
        };

        CountDownTimer countDownTimer = new CountDownTimer(FIRST_LOAD_PERIOD, 50) {
            @Override
            public void onTick(long l) {
                mLoadPercent += PROGRESS_SCALE;
                if (mLoadPercent > FIRST_PERIOD_STOP) {
                    mLoadPercent = FIRST_PERIOD_STOP;
                } else {
                    setTextProgress(mLoadPercent, normalDelay);
                }
            }

            @Override
            public void onFinish() {
                secondTimer.start();
            }
        };

        countDownTimer.start();
    }

    private void setTextProgress(final int percent, int delayTime) {
        // Handler() binds to the calling thread's looper, so even a zero delay defers the update
        // to a later pass of that loop.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                loadPercentTextView.setText(percent + " %");
                loadPercentBar.setProgress(percent);
            }
        }, delayTime);

    }

    private void dismissFetchingPage() {
        if (fetchingItemPage != null && fetchingItemPage.getVisibility() == View.VISIBLE) {
            fetchingItemPage.setVisibility(View.GONE);

            // Setting the flag here also lets hiding the page from onResume end a pending timeout.
            isFetchItemProcessFinished = true;
        }
    }

}
