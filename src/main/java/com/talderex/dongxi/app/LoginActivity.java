package com.talderex.dongxi.app;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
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
 * sign up on the web page or register by mobile code (menu). On success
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.login_register, Menu.NONE, R.string.login_register);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.login_register) {
            return super.onOptionsItemSelected(item);
        }
        final View form = getLayoutInflater().inflate(R.layout.dialog_login_register, null);
        form.findViewById(R.id.register_send_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register(form, false);
            }
        });
        new AlertDialog.Builder(this).setTitle(R.string.login_register).setView(form)
                .setPositiveButton(R.string.login_register, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        register(form, true);
                    }
                }).show();
        return true;
    }

    /**
     * Sends the verify code to the phone, or registers with it and signs in with the login code it
     * gives. Both calls block, so they run off the main thread.
     */
    private void register(View form, final boolean register) {
        final String phone = field(form, R.id.register_phone), code = field(form, R.id.register_code),
                name = field(form, R.id.register_name), password = field(form, R.id.register_password);
        if (register) {
            mLoginType = "mobile";
            mLoginName = phone;
            showProgress();
        }
        new Thread() {
            @Override
            public void run() {
                String reply = null;
                try {
                    reply = register ? AccountController.register(code, name, password)
                            : AccountController.getMobileVerifyCode(phone);
                } catch (Exception e) { // an error reply has no login_code
                    e.printStackTrace();
                }
                final String answer = reply != null && !reply.contains("\"code\"") ? reply : null;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (answer == null) {
                            dismissProgress();
                            Toaster.showShort(LoginActivity.this, R.string.register_failed);
                        } else if (register) {
                            getAccountController().login(answer, LoginActivity.this, LoginActivity.this);
                        } else {
                            Toaster.showShort(LoginActivity.this, R.string.register_code_sent);
                        }
                    }
                });
            }
        }.start();
    }

    private static String field(View form, int id) {
        return ((EditText) form.findViewById(id)).getText().toString().trim();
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
