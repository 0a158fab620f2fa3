package com.talderex.dongxi.app;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.talderex.dongxi.BaseActivity;
import com.talderex.dongxi.DongxiApplication;
import com.talderex.dongxi.R;
import com.talderex.dongxi.controller.AccountController;
import com.talderex.dongxi.model.User;
import com.talderex.dongxi.utility.ErrorHandler;
import com.talderex.dongxi.utility.PreferenceUtils;
import com.talderex.dongxi.utility.QQHelper;
import com.talderex.dongxi.utility.StatUtils;
import com.talderex.dongxi.utility.Toaster;
import com.talderex.dongxi.utility.UIUtils;
import com.talderex.dongxi.utility.WeiboHelper;
import com.talderex.dongxi.utility.WeixinHelper;
import com.talderex.volley.toolbox.LoginRequest;
import com.talderex.volley.toolbox.Session;

/**
 * Signs in with account and password, or through QQ; Weibo and WeChat need their apps; new users
 * sign up on the web page. On success
 * the account controller has posted the login on the bus, and this screen returns RESULT_OK to the
 * one that asked.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,
        AccountController.OnSuccessListener, AccountController.OnErrorListener {

    private EditText mAccount;
    private EditText mPassword;
    private ProgressDialog mProgressDialog;
    private String mLoginType;
    private String mLoginName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        setActionBarIconVisible(false);
        setActionBarTitle(R.string.login_title);

        mAccount = (EditText) findViewById(R.id.login_account);
        mPassword = (EditText) findViewById(R.id.login_password);
        mAccount.setText(PreferenceUtils.getLoginName(this));
        findViewById(R.id.login_submit).setOnClickListener(this);
        findViewById(R.id.login_qq).setOnClickListener(this);
        findViewById(R.id.login_weibo).setOnClickListener(this);
        findViewById(R.id.login_weixin).setOnClickListener(this);
        findViewById(R.id.login_signup).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.login_submit) {
            String account = mAccount.getText().toString().trim();
            String password = mPassword.getText().toString();
            if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
                Toaster.showShort(this, R.string.login_empty);
                return;
            }
            StatUtils.analysisTryLogin(this);
            mLoginType = "password";
            mLoginName = account;
            showProgress();
            getAccountController().login(account, password, this, this);
        } else if (id == R.id.login_qq) {
            if (!QQHelper.getInstance().isQQPackageInstalled(this)) {
                Toaster.showShort(this, R.string.login_app_not_installed);
                return;
            }
            StatUtils.analysisTryLogin(this);
            QQHelper.getInstance().Login(this, new QQHelper.RequestListener() {
                @Override
                public void onSuccess() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loginWithQQ();
                        }
                    });
                }

                @Override
                public void onError() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toaster.showShort(LoginActivity.this, R.string.login_failed);
                        }
                    });
                }

                @Override
                public void onCancel() {
                }
            });
        } else if (id == R.id.login_weibo) {
            if (!WeiboHelper.isAppInstalled(this)) {
                Toaster.showShort(this, R.string.login_app_not_installed);
            }
        } else if (id == R.id.login_signup) {
            StatUtils.analysisTapRegister(this);
            UIUtils.showWebBrowserEmailSignup(this, getString(R.string.api_host) + "/account/signup",
                    getString(R.string.login_signup));
        } else if (id == R.id.login_weixin) {
            if (!WeixinHelper.isAppInstalled(this)) {
                Toaster.showShort(this, R.string.login_app_not_installed);
                return;
            }
            StatUtils.analysisTryLogin(this);
            WeixinHelper.sendAuthReq(this);
        }
    }

    private void loginWithQQ() {
        QQHelper qq = QQHelper.getInstance();
        mLoginType = "qq";
        mLoginName = null;
        showProgress();
        getAccountController().login(qq.getTecent().getOpenId(), qq.getTecent().getQQToken().getAccessToken(),
                "android", LoginRequest.OPENID_TYPE_QQ, qq.getClientId(), this, this);
    }

    @Override
    public void onSuccess(Session session, User user) {
        dismissProgress();
        PreferenceUtils.setLoginType(this, mLoginType);
        PreferenceUtils.setLoginName(this, mLoginName);
        StatUtils.analysisLogin(this);
        Toaster.showShort(this, R.string.login_success);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onError(VolleyError error) {
        dismissProgress();
        ErrorHandler.handleException(this, error);
    }

    private AccountController getAccountController() {
        return DongxiApplication.getInstance().getAccountController();
    }

    private void showProgress() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.loading_please_wait));
        }
        mProgressDialog.show();
    }

    private void dismissProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // A login still running when the screen goes is dropped.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            getAccountController().cancelLoginRequest();
        }
        dismissProgress();
        super.onDestroy();
    }
}
