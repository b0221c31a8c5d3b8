/*
 * Runs a sign-in screen that works from a mobile number and an SMS code. A code request posts a
 * signed call and, on success, starts a 60-second countdown on the code button through a Handler.
 * Submitting checks the inputs, sets the requesting flag and runs LoginTask on a worker thread.
 * The task posts its outcome back to the main thread as ProgressResult updates. Those updates
 * store the session and token, show a toast and call returnToCaller. Subclasses change the layout
 * through getLayoutResId and the after-login step by overriding returnToCaller.
 */
package com.obvovik.news.libs.activity.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.brivonia.analytics.EventReporter;
import com.brivonia.app.stack.ActivityStack;
import com.brivonia.app.stack.StatusBarUtil;
import com.brivonia.app.util.ToastUtil;
import com.brivonia.exception.ApiException;
import com.brivonia.http.BlockingHttpClient;
import com.brivonia.http.HttpClient;
import com.brivonia.http.RequestParams;
import com.brivonia.http.ResponseCallback;
import com.obvovik.news.libs.R;
import com.obvovik.news.libs.common.DeviceInfo;
import com.obvovik.news.libs.common.Session;
import com.obvovik.news.libs.utils.Navigator;
import com.obvovik.news.libs.utils.PointHelper;
import com.obvovik.news.libs.model.UserBean;

import org.json.JSONObject;

/**
 * Handles clicks for the agreement link, the exit and login buttons, the clear button and the code
 * button.
 */
public class LoginFragment extends Fragment implements View.OnClickListener {

    private EditText usernameField;
    private EditText codeField;
    private View clearButton;
    private TextView checkCodeButton;
    private View pointGuide;

    private ProgressDialog progressDialog;

    /**
     * Seconds elapsed since the last code was sent; the button label shows 60 minus this value.
     */
    private int countdown = 0;

    /**
     * Guards against a second login while LoginTask runs; cleared through setRequesting(false) on
     * failure or when the task ends.
     */
    private boolean requesting = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout comes from getLayoutResId, so a subclass can swap the whole screen and keep
        // this wiring.
        return inflater.inflate(getLayoutResId(), null);
    }

    /**
     * RegisterFragment overrides this; the layout must still define every id looked up in
     * onViewCreated.
     */
    protected int getLayoutResId() {
        return R.layout.fragment_login;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView profileView = (TextView) view.findViewById(R.id.profile);
        profileView.setText(Html.fromHtml("注册登录后代表你已同意《<font color='#555555'>用户协议</font>》"));
        profileView.setOnClickListener(this);
        view.findViewById(R.id.login).setOnClickListener(this);

        pointGuide = view.findViewById(R.id.point_guide);

        usernameField = (EditText) view.findViewById(R.id.username);
        codeField = (EditText) view.findViewById(R.id.passwd);
        clearButton = view.findViewById(R.id.actionbar_input_clear);
        checkCodeButton = (TextView) view.findViewById(R.id.checkCode);

        clearButton.setOnClickListener(this);
        checkCodeButton.setOnClickListener(this);
        view.findViewById(R.id.exit).setOnClickListener(this);

        // The clear button is visible only while the username field holds text.
        usernameField.addTextChangedListener(new SimpleTextWatcher(usernameField) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if (s.length() == 0) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });
        // Losing focus always hides the clear button; gaining focus shows it again only if the
        // field is not empty.
        usernameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    if (usernameField.getText().length() != 0) {
                        clearButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        codeField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME Done action submits, but the method returns true for every action,
                // so the keyboard never handles any action itself.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                        submitLogin();
                        break;
                }
                return true;
            }
        });
        // saveLogin stores this username after a successful login; here it is filled back in and
        // focus moves on to the code field.
        SharedPreferences accountSp = getActivity().getSharedPreferences("account", Context.MODE_PRIVATE);
        if (accountSp.getString("username", null) != null) {
            usernameField.setText(accountSp.getString("username", null));
            codeField.requestFocus();
        }

        // With the point switch off the point guide is hidden; with it on the plain title is
        // hidden instead.
        if (!PointHelper.isPointSwitchOn()) {
            pointGuide.setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.login_title).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.profile) {
            Navigator.openNewsUrl(getActivity(), System.getProperty("api.host", "http://api.portal.example") + "/more/useragreement/");
        } else if (id == R.id.exit) {
            getActivity().finish();
        } else if (id == R.id.login) {
            submitLogin();
        } else if (id == R.id.actionbar_input_clear) {
            usernameField.setText("");
        } else if (id == R.id.checkCode) {
            EventReporter.trackEvent(getActivity(), "account_code");
            requestVerifyCode();
        }
    }

    private void requestVerifyCode() {
        // The length is checked on the untrimmed text and must be exactly 11 characters; the value
        // sent is trimmed.
        int len = usernameField.getText().toString().length();
        if (len == 0) {
            ToastUtil.showCenter("请输入手机号");
        } else if (len != 11) {
            ToastUtil.showCenter("请输入正确的手机号");
        } else {
            // The dialog is cancelable and is dismissed in onFinished, whether the request
            // succeeds or fails.
            progressDialog = ProgressDialog.show(getActivity(), "", "", false, true);

            RequestParams params = new RequestParams();
            params.putString("mobile", usernameField.getText().toString().trim());
            HttpClient.postSigned("auth/sendMobileLoginCode", params, new ResponseCallback() {
                @Override
                public void onDataObject(JSONObject obj) {
                    FragmentActivity activity = getActivity();
                    // The reply can arrive after the activity is gone, so the button and Handler
                    // are touched only while it is alive.
                    if (!StatusBarUtil.isActivityDestroyed(activity)) {
                        ToastUtil.showLoginToast(activity);

                        // Resetting to 0 shows "60s" at once; the first tick comes one second
                        // later, so a new request always restarts the full countdown.
                        countdown = 0;
                        checkCodeButton.setEnabled(false);
                        checkCodeButton.setText(getCountdownText());
                        handler.sendEmptyMessageDelayed(0, 1000);
                    }
                }

                @Override
                public void onError() {
                    if (isAdded()) {
                        // Only error code 20023 leads to a visible response here, the
                        // ForbiddenDialog; other errors show nothing from this callback.
                        int returnCode = getReturnCode();
                        if (returnCode == 20023) {
                            new ForbiddenDialog(getActivity()).show();
                        }
                    }
                }

                @Override
                public void onFinished() {
                    // Nulling the field after dismissing keeps a later onFinished from dismissing
                    // it twice.
                    if (isAdded() && progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
            });
        }
    }

    /**
     * Each message is one tick: it counts up, updates the label and posts the next tick one second
     * later. Tick 1 shows "59s". Tick 60 shows "0s" and then at once restores the label and
     * enables the button. The Handler is bound to the looper of the thread that creates the
     * fragment.
     */
    Handler handler = new Handler(Looper.myLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            countdown++;
            checkCodeButton.setText(getCountdownText());
            if (countdown < 60) {
                handler.sendEmptyMessageDelayed(0, 1000);
            } else {
                checkCodeButton.setText("获取验证码");
                checkCodeButton.setEnabled(true);
            }
            return true;
        }
    });

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The countdown ticks update this view's button.
        handler.removeCallbacksAndMessages(null);
    }

    private String getCountdownText() {
        return (60 - countdown) + "s";
    }

    private void submitLogin() {
        // A login already in flight only shows a wait toast; the fields are not read again.
        if (requesting) {
            ToastUtil.showCenter("请稍等");
        } else {
            int len = usernameField.getText().toString().length();
            if (len == 0) {
                ToastUtil.showCenter("请输入手机号");
            } else if (len != 11) {
                ToastUtil.showCenter("请输入正确的手机号");
            } else if (codeField.getText().toString().length() < 1) {
                ToastUtil.showCenter("请输入验证码");
            } else {
                // The flag is set before the task starts so that repeated taps or Done presses are
                // rejected in the meantime.
                requesting = true;
                LoginTask task = new LoginTask(LoginFragment.this, usernameField.getText().toString(),
                        codeField.getText().toString());
                // The thread-pool executor lets this task run beside other AsyncTasks instead of
                // waiting behind them on the serial executor.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    protected void showForbiddenDialog() {
        new ForbiddenDialog(getActivity()).show();
    }

    protected void setRequesting(boolean requesting) {
        this.requesting = requesting;
    }

    /**
     * The caller passes a task intent and its own hashCode, which is used to find the activity in
     * ActivityStack. That activity then starts the task intent, for a result only when a
     * requestCode other than -1 is given. RESULT_OK is set and this activity finishes in every
     * case, even when no caller is found.
     */
    protected void returnToCaller() {
        Intent intent = getActivity().getIntent();
        if (intent.hasExtra("taskIntent") && intent.hasExtra("hashCode")) {
            Activity activity = ActivityStack.getInstance().getActivity(intent.getIntExtra("hashCode", 999));
            if (activity != null) {
                int requestCode = intent.getIntExtra("requestCode", -1);
                Intent taskIntent = intent.getParcelableExtra("taskIntent");
                if (requestCode != -1) {
                    activity.startActivityForResult(taskIntent, requestCode);
                } else {
                    activity.startActivity(taskIntent);
                }
            }
        }
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    /**
     * Performs the token request on a worker thread. It reports back through publishProgress, so
     * every session, preference and UI change happens on the main thread.
     */
    private static class LoginTask extends AsyncTask<Void, Object, Void> {

        private ProgressDialog loadingDialog;

        private final LoginFragment fragment;

        private String username;
        private String code;

        private boolean loggedIn = false;

        public LoginTask(LoginFragment fragment, String username, String code) {
            this.fragment = fragment;
            this.username = username;
            this.code = code;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shown before the request starts; finishTask dismisses it when the task ends.
            loadingDialog = ProgressDialog.show(fragment.getActivity(), "", "", false, true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            JSONObject obj;
            try {
                RequestParams reqParams = new RequestParams();
                reqParams.putString("mobile", username);
                reqParams.putString("code", code);
                // A blocking call; it is allowed here only because doInBackground runs off the
                // main thread.
                obj = BlockingHttpClient.requestJson(reqParams, "auth/accessToken");
                publishProgress(new ProgressResult(0, true, obj));
            } catch (ApiException e) {
                e.printStackTrace();
                // Code 20023 becomes progress code -1, which opens the ForbiddenDialog; any other
                // API error becomes code 0 with the message as payload.
                if (e.getCode() == 20023) {
                    publishProgress(new ProgressResult(-1, false, e.getMessage()));
                } else {
                    publishProgress(new ProgressResult(0, false, e.getMessage()));
                }
                // Returning here means the 99 marker is never published after a failure, so
                // finishLogin is not reached.
                return null;
            }
            // A separate marker runs finishLogin as a later update, after saveLogin has set
            // loggedIn on success.
            publishProgress(new ProgressResult(99, true, null));
            return null;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);

            // Progress codes: -1 means forbidden, 0 carries the outcome and the success flag, and
            // 99 means finish. Any other code is ignored.
            ProgressResult result = (ProgressResult) values[0];
            if (result.getCode() == -1) {
                if (fragment != null) {
                    fragment.showForbiddenDialog();
                }
            } else if (result.getCode() == 0) {
                if (result.isSuccess()) {
                    saveLogin((JSONObject) result.getPayload());
                } else {
                    if (fragment != null) {
                        fragment.setRequesting(false);
                        ToastUtil.showCenter((String) result.getPayload());
                    }
                }
            } else if (result.getCode() == 99) {
                finishLogin();
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // onPostExecute runs after the queued progress updates on the main thread, so the flag
            // and the dialog are cleared on every path.
            finishTask();
        }

        protected void finishTask() {
            if (fragment != null) {
                fragment.setRequesting(false);
            }
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }

        /**
         * Session.user and Session.token are assigned before the check, so a reply without
         * access_token still replaces the user, but nothing is persisted. Both writes use commit,
         * so they are on disk before the toast and the caller step.
         */
        private void saveLogin(JSONObject obj) {
            Session.user = new UserBean(obj);
            Session.token = obj.optString("access_token", null);
            if (Session.token == null || Session.user == null) {
                ToastUtil.showCenter("登录异常");
                loggedIn = false;
            } else {
                loggedIn = true;

                DeviceInfo.getPrefs().edit().putString("access_token", Session.token).commit();
                DeviceInfo.getPrefs().edit().putString("user", obj.toString()).commit();
                if (fragment != null && fragment.isAdded()) {
                    AccountHelper.syncCyanAccount(fragment.getActivity(), null);

                    Activity activity = fragment.getActivity();
                    JSONObject firstLoginInfo = obj.optJSONObject("first_login_info");
                    if (firstLoginInfo != null) {
                        String isFirst = firstLoginInfo.optString("is_first", "0");
                        String point   = firstLoginInfo.optString("point", "0");
                        // The points toast needs is_first "1" and a point value that is neither
                        // empty nor "0". For example, is_first "1" with point "20" shows the
                        // points toast, while point "0" falls through to the plain success toast.
                        if (!TextUtils.isEmpty(point) && "1".equals(isFirst) && !"0".equals(point)) {
                            PointHelper.showPointToast(point);
                        } else {
                            ToastUtil.showIconToast(activity, "登录成功", R.mipmap.toast_icon_success);
                        }
                    } else {
                        ToastUtil.showIconToast(activity, "登录成功", R.mipmap.toast_icon_success);
                    }

                    // This is the username that onViewCreated reads back to pre-fill the field
                    // next time.
                    SharedPreferences sp = activity.getSharedPreferences("account", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("username", username);
                    editor.apply();
                }
            }
        }

        private void finishLogin() {
            // finishLogin acts only if saveLogin accepted the reply and the fragment is still
            // attached.
            if (fragment != null && fragment.isAdded() && loggedIn) {
                fragment.returnToCaller();
            }
        }

        /**
         * Carries one progress step from the worker thread: a code, a success flag and either the
         * JSON reply or an error message.
         */
        private static class ProgressResult {
            private int code;
            private boolean success;
            private Object payload;

            public ProgressResult(int code, boolean success, Object payload) {
                this.code = code;
                this.success = success;
                this.payload = payload;
            }

            public int getCode() {
                return code;
            }

            public boolean isSuccess() {
                return success;
            }

            public Object getPayload() {
                return payload;
            }
        }
    }
}
