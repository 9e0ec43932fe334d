/*
 * Runs the account settings screen inside a tab host: three social-network rows (Sina, Tencent,
 * Zone), a system-message counter, links to other screens, and login, bind and logout. Bind state
 * lives in the application's shared Account object, and changeAccountState redraws the rows from
 * it after a login, a bind, a broadcast or a tab result. Sina goes through the Weibo SSO handler
 * and AuthDialogListener, whose token LoginWeiboTask or BindWeiboTask sends on a background
 * thread. The other two rows start web or bind activities on the parent. Account changes are
 * copied into preferences and URLHelper.USER_ID, then announced to registered UserStateListeners.
 */
package com.ralrebex.tv.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrebex.tv.RalreBexApplication;
import com.ralrebex.tv.R;
import com.ralrebex.tv.debug.Console;
import com.ralrebex.tv.model.Account;
import com.ralrebex.tv.model.Parameter;
import com.ralrebex.tv.service.UserService;
import com.ralrebex.tv.util.Constants;
import com.ralrebex.tv.util.LogRecord;
import com.ralrebex.tv.util.PreferenceUtil;
import com.ralrebex.tv.util.URLHelper;
import com.ralrebex.tv.widget.RalrebexToast;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must run as a child of TabActivity: several paths cast getParent() to TabActivity or start
 * activities on it, and the results of those activities are handled in onTabActivityResult.
 */
public class AccountSettingActivity extends BaseActivity implements View.OnClickListener, TabActivity.OnTabActivityResultListener, TabActivity.UnReadMessageCountListener {

    private TextView mTxtAccountInfo, mTxtScore, mTxtSysMsg, mTxtSysMsgCount, mTxtMyFavorite, mTxtScoreNew, mTxtIdentifyHistory;
    private RelativeLayout layoutSina, layoutTencent, layoutZone;
    private TextView tvSina, tvTencent, tvZone;
    private ImageView ivSina, ivTencent, ivZone;
    private Button buttonLogout;
    /**
     * Row text is compared with these strings to read a row's state. loginString means nothing is
     * bound and no user is logged in; unbindString means a user is logged in but this network is
     * not bound.
     */
    private String loginString, unbindString, bindedString;
    private RalrebexToast toast;
    private UserBindReceiver mUserBindReceiver;
    private IntentFilter mIntentFilter;
    private static final String TAG = "AccountSettingActivity";
    private SsoHandler mSsoHandler;
    /**
     * Set to 1 only in the Sina branch of onClick; while it is 1, onTabActivityResult hands every
     * result to mSsoHandler and skips its result-code checks.
     */
    private int snsType;
    private Weibo mWeibo;
    /**
     * Becomes true when a tab result carries RESULT_CODE_ACCOUNT_INFO; onBackPressed then passes
     * that code on as this activity's own result.
     */
    private boolean isSaveSuccessful;

    private Oauth2AccessToken accessToken;
    /**
     * Unread counts above this show as "99+": an extra of "150" displays "99+", while "42"
     * displays unchanged.
     */
    private static final int MAX_COUNT = 99;
    /**
     * Values passed to UserStateListener.userStateChanged: TYPE_DEFAULT after logout, TYPE_UPDATE
     * after a successful Sina login or a bind broadcast.
     */
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_UPDATE = 1;
    private List<UserStateListener> mUserStateListener = new ArrayList<UserStateListener>();

    public List<UserStateListener> getUserStateListener() {
        return mUserStateListener;
    }

    public void addUserStateLister(UserStateListener userStateListener) {
        mUserStateListener.add(userStateListener);
    }

    /**
     * Reads the size once before looping, so a listener added during notification is not called
     * this round. Every shown caller runs on the main thread (dialog click, onPostExecute,
     * onReceive), so listeners do too.
     */
    private void notifyUserStateChanged(int type) {
        if (mUserStateListener != null) {
            int size = mUserStateListener.size();
            for (int i = 0; i < size; i++) {
                mUserStateListener.get(i).userStateChanged(type);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: findView fills the view fields that setListener and init then
        // dereference.
        setContentView(R.layout.account_setting);
        findView();
        setListener();
        init();
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in init and runs before super.onDestroy, so the receiver is
        // removed while the activity is still intact.
        unregisterReceiver(mUserBindReceiver);
        super.onDestroy();
    }

    @Override
    public void findView() {
        mTxtAccountInfo = (TextView) findViewById(R.id.account_info);
        mTxtScore = (TextView) findViewById(R.id.textview_menu_item_score);
        mTxtScoreNew = (TextView) findViewById(R.id.textview_menu_sys_score_new);
        mTxtSysMsg = (TextView) findViewById(R.id.txt_sys_msg);
        mTxtSysMsgCount = (TextView) findViewById(R.id.txt_sys_msg_count);
        mTxtMyFavorite = (TextView) findViewById(R.id.my_favorite);
        mTxtIdentifyHistory = (TextView) findViewById(R.id.identify_history);

        tvSina = (TextView) findViewById(R.id.tv_sina);
        tvTencent = (TextView) findViewById(R.id.tv_tencent);
        tvZone = (TextView) findViewById(R.id.tv_zone);

        ivSina = (ImageView) findViewById(R.id.iv_sina);
        ivTencent = (ImageView) findViewById(R.id.iv_tencent);
        ivZone = (ImageView) findViewById(R.id.iv_zone);

        buttonLogout = (Button) findViewById(R.id.button_logout);
        layoutSina = (RelativeLayout) findViewById(R.id.rl_bind_sina);
        layoutTencent = (RelativeLayout) findViewById(R.id.rl_bind_tencent);
        layoutZone = (RelativeLayout) findViewById(R.id.rl_bind_zone);

        // Loaded once here because the row labels are later compared against these exact strings
        // to decide between login and bind.
        loginString = this.getString(R.string.account_not_login);
        unbindString = this.getString(R.string.account_notbind);
        bindedString = this.getString(R.string.account_alreadybind);
    }

    @Override
    public void setListener() {
        mTxtAccountInfo.setOnClickListener(this);
        mTxtScore.setOnClickListener(this);
        mTxtSysMsg.setOnClickListener(this);
        mTxtMyFavorite.setOnClickListener(this);
        mTxtIdentifyHistory.setOnClickListener(this);
        findViewById(R.id.app_offer).setOnClickListener(this);
        layoutSina.setOnClickListener(this);
        layoutTencent.setOnClickListener(this);
        layoutZone.setOnClickListener(this);
        buttonLogout.setOnClickListener(this);
    }

    // Shows bound/unbound state per network, or the not-logged-in state when nothing is bound
    private void changeAccountState(boolean sina, boolean tencent, boolean zone) {
        // Any bound network switches every row to bound/unbound labels. For (true, false, false),
        // the Sina row shows bindedString in #99404040, the same gray at alpha 0x99. The other two
        // rows show unbindString in solid gray, and the logout button becomes visible.
        if (sina || tencent || zone) {
            if (sina) {
                tvSina.setText(bindedString);
                tvSina.setTextColor(Color.parseColor("#99404040"));
                ivSina.setImageResource(R.drawable.sina_binded);
            } else {
                tvSina.setText(unbindString);
                tvSina.setTextColor(Color.parseColor("#404040"));
                ivSina.setImageResource(R.drawable.sina_unbind);
            }
            if (tencent) {
                tvTencent.setText(bindedString);
                tvTencent.setTextColor(Color.parseColor("#99404040"));
                ivTencent.setImageResource(R.drawable.tencent_binded);
            } else {
                tvTencent.setText(unbindString);
                tvTencent.setTextColor(Color.parseColor("#404040"));
                ivTencent.setImageResource(R.drawable.tencent_unbind);
            }
            if (zone) {
                tvZone.setText(bindedString);
                tvZone.setTextColor(Color.parseColor("#99404040"));
                ivZone.setImageResource(R.drawable.zone_binded);
            } else {
                tvZone.setText(unbindString);
                tvZone.setTextColor(Color.parseColor("#404040"));
                ivZone.setImageResource(R.drawable.zone_unbind);
            }
            buttonLogout.setVisibility(View.VISIBLE);
        } else if (!tencent && !zone && !sina) {
            tvSina.setText(loginString);
            tvSina.setTextColor(Color.parseColor("#404040"));
            tvTencent.setText(loginString);
            tvTencent.setTextColor(Color.parseColor("#404040"));
            tvZone.setText(loginString);
            tvZone.setTextColor(Color.parseColor("#404040"));
            buttonLogout.setVisibility(View.GONE);
        }
    }

    @Override
    public void init() {
        toast = new RalrebexToast(this);
        // The count arrives as a string extra. Null or "-1" leaves the badge as the layout defines
        // it, and any other value must parse as an integer.
        String sysMsgCount = getIntent().getStringExtra("intent_name_sys_msg_count");
        if (sysMsgCount != null && !sysMsgCount.equals("-1")) {
            if (Integer.parseInt(sysMsgCount) > MAX_COUNT) {
                sysMsgCount = "99+";
            }
            mTxtSysMsgCount.setText(sysMsgCount);
            mTxtSysMsgCount.setVisibility(View.VISIBLE);
        }

        // Weibo client handed to the SsoHandler that each Sina row click creates.
        mWeibo = Weibo.getInstance("YOUR_SINA_APP_KEY", "http://tvapi.example/tv_api/loginSina");
        // The initial row state comes from the in-memory Account on the application object, not
        // from preferences.
        boolean isSWeiboBind = ((RalreBexApplication) getApplication()).account.isSweiboCheck;
        boolean isQWeiboBind = ((RalreBexApplication) getApplication()).account.isQweibocheck;
        boolean isQZWeiboBind = ((RalreBexApplication) getApplication()).account.isQZonecheck;
        changeAccountState(isSWeiboBind, isQWeiboBind, isQZWeiboBind);

        mUserBindReceiver = new UserBindReceiver();
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("action.user.binded");
        // The receiver lives from onCreate to onDestroy and redraws rows whenever another screen
        // broadcasts a bind.
        registerReceiver(mUserBindReceiver, mIntentFilter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.account_info:// click personal information button
            // Each tracked action records a numeric event code through LogRecord before it acts.
            LogRecord.getInstance(AccountSettingActivity.this).setLogData(AccountSettingActivity.this, "61", "", "", "", "", "", "", "", "");
            Intent intent = new Intent(this, PersonalInformationActivity.class);
            startActivityForResult(intent, Constants.REQUEST_CODE_ACCOUNT_INFO);
            break;
        case R.id.textview_menu_item_score:// click user score page button
            LogRecord.getInstance(AccountSettingActivity.this).setLogData(AccountSettingActivity.this, "28", "", "", "", "", "", "", "", "");
            // The score page opens only when a non-empty path is stored in preferences; the common
            // URL parameters are appended after "?".
            String scorePath = PreferenceUtil.getInstance(this).getString("user_score_path", "");
            if (scorePath != null && scorePath.length() > 0) {
                String paramsString = URLHelper.getUrlParameter(this, new ArrayList<Parameter>());
                Intent i = new Intent(this, WebViewActivity.class);
                i.putExtra("intent_url", scorePath + "?" + paramsString);
                startActivity(i);
                Console.e(TAG, scorePath + "?" + paramsString);
            }
            // The new-score badge is hidden even when no score path is stored and nothing opens.
            mTxtScoreNew.setVisibility(View.INVISIBLE);
            break;
        case R.id.txt_sys_msg:
            startActivityForResult(new Intent(AccountSettingActivity.this, SystemMessageActivity.class), Constants.REQUEST_CODE_SYS_MSG);
            // Clears both this screen's badge and the parent tab's counter so the two stay in step
            // once messages are opened.
            if (mTxtSysMsgCount.isShown()) {
                mTxtSysMsgCount.setText("");
                mTxtSysMsgCount.setVisibility(View.INVISIBLE);
                ((TabActivity) getParent()).hideSysMsgCount();
            }
            break;
        case R.id.my_favorite:
            // Started on the parent, so the result is delivered to the tab host rather than to
            // this activity.
            getParent().startActivityForResult(new Intent(AccountSettingActivity.this, PersonalCenterActivity.class), Constants.REQUEST_CODE_PERSONAL_CENTER);
            break;
        case R.id.app_offer:
            startActivity(new Intent(AccountSettingActivity.this, SettingAppOfferActivity.class));
            break;
        case R.id.identify_history:
            startActivity(new Intent(AccountSettingActivity.this, IdentifyHistoriesActivity.class));
            break;
        case R.id.rl_bind_sina:
            // Decides from the live account flag, not the row text; an already bound Sina row
            // ignores the click.
            boolean isSWeiboBind = ((RalreBexApplication) getApplication()).account.isSweiboCheck;
            if (!isSWeiboBind) {
                LogRecord.getInstance(AccountSettingActivity.this).setLogData(AccountSettingActivity.this, "58", "", "", "", "", "", "", "", "");
                snsType = 1;
                // Built on the parent so the SSO result reaches the tab host and then
                // onTabActivityResult, where authorizeCallBack finishes the flow. The row text
                // passed now later tells AuthDialogListener whether to log in or to bind.
                mSsoHandler = new SsoHandler(this.getParent(), mWeibo);
                mSsoHandler.authorize(new AuthDialogListener(tvSina.getText().toString()));
            }
            break;
        case R.id.rl_bind_tencent:
            boolean isQWeiboBind = ((RalreBexApplication) getApplication()).account.isQweibocheck;
            if (!isQWeiboBind) {
                Intent loginIntent;
                // Row text equal to loginString means no user yet, so a web login is shown;
                // otherwise the user is logged in and only this network needs binding.
                if (tvTencent.getText().toString().equals(loginString)) {
                    LogRecord.getInstance(AccountSettingActivity.this).setLogData(AccountSettingActivity.this, "59", "", "", "", "", "", "", "", "");
                    loginIntent = new Intent(getActivity(), WebViewLoginActivity.class);
                    loginIntent.putExtra("intent_url_weibo_bind", URLHelper.HOST_TV_API + "loginQ?" + URLHelper.KEY_COPYRIGHT_ID + "=" + URLHelper.COPYRIGHT_ID);
                    // Results return to the parent; onTabActivityResult redraws the rows when the
                    // result code is RESULT_CODE_LOGIN_WEIBO or RESULT_CODE_SYS_BIND_WEIBO.
                    this.getParent().startActivityForResult(loginIntent, 3001);
                } else {
                    LogRecord.getInstance(AccountSettingActivity.this).setLogData(AccountSettingActivity.this, "63", "", "", "", "", "", "", "", "");
                    Intent bindIntent = new Intent(getActivity(), BindWeiboActivity.class);
                    bindIntent.putExtra("intent_url_weibo_bind", URLHelper.HOST_TV_API + "loginQ?" + URLHelper.KEY_COPYRIGHT_ID + "=" + URLHelper.COPYRIGHT_ID);
                    this.getParent().startActivityForResult(bindIntent, Constants.REQUEST_CODE_BIND_WEIBO);

                }
            }
            break;
        case R.id.rl_bind_zone:
            boolean isQZWeiboBind = ((RalreBexApplication) getApplication()).account.isQZonecheck;
            if (!isQZWeiboBind) {
                Intent loginIntent;
                // Same flow as the Tencent row, but both branches point at the loginQQ endpoint.
                if (tvZone.getText().toString().equals(loginString)) {
                    LogRecord.getInstance(AccountSettingActivity.this).setLogData(AccountSettingActivity.this, "60", "", "", "", "", "", "", "", "");
                    loginIntent = new Intent(getActivity(), WebViewLoginActivity.class);
                    loginIntent.putExtra("intent_url_weibo_bind", URLHelper.HOST_TV_API + "loginQQ?" + URLHelper.KEY_COPYRIGHT_ID + "=" + URLHelper.COPYRIGHT_ID);
                    this.getParent().startActivityForResult(loginIntent, 3001);
                } else {
                    LogRecord.getInstance(AccountSettingActivity.this).setLogData(AccountSettingActivity.this, "64", "", "", "", "", "", "", "", "");
                    Intent bindIntent = new Intent(getActivity(), BindWeiboActivity.class);
                    bindIntent.putExtra("intent_url_weibo_bind", URLHelper.HOST_TV_API + "loginQQ?" + URLHelper.KEY_COPYRIGHT_ID + "=" + URLHelper.COPYRIGHT_ID);
                    this.getParent().startActivityForResult(bindIntent, Constants.REQUEST_CODE_BIND_WEIBO);
                }
            }
            break;
        case R.id.button_logout: {
            LogRecord.getInstance(AccountSettingActivity.this).setLogData(AccountSettingActivity.this, "65", "", "", "", "", "", "", "", "");
            // 注销账号
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Only the positive button clears the account; cancel just closes the dialog.
            builder.setMessage(R.string.ralrebex_setting_logout_message).setTitle(R.string.ralrebex_title)
                    .setPositiveButton(R.string.ralrebex_setting_account_zhuxiao, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            LogRecord.getInstance(AccountSettingActivity.this).setLogData(AccountSettingActivity.this, "66", "", "", "", "", "", "", "", "");
                            clearAccount();
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            builder.show();
            break;
        }
        default:
            break;
        }
    }

    /**
     * Logs the user out locally by resetting the views, then the shared Account, URLHelper.USER_ID
     * and preferences, and finally telling listeners with TYPE_DEFAULT.
     */
    private void clearAccount() {
        if (mTxtSysMsgCount.isShown()) {
            mTxtSysMsgCount.setText("");
            mTxtSysMsgCount.setVisibility(View.INVISIBLE);
        }
        ((TabActivity) getParent()).hideSysMsgCount();

        // Unlike changeAccountState(false, false, false), this also resets the three icons to
        // their unbound images.
        tvSina.setText(loginString);
        tvSina.setTextColor(Color.parseColor("#404040"));
        ivSina.setImageResource(R.drawable.sina_unbind);
        tvTencent.setText(loginString);
        tvTencent.setTextColor(Color.parseColor("#404040"));
        ivTencent.setImageResource(R.drawable.tencent_unbind);
        tvZone.setText(loginString);
        tvZone.setTextColor(Color.parseColor("#404040"));
        ivZone.setImageResource(R.drawable.zone_unbind);
        buttonLogout.setVisibility(View.GONE);

        Account account = application.account;
        account.userId = "";
        account.nickName = "";
        account.isSweiboCheck = false;
        account.isQweibocheck = false;
        account.isQZonecheck = false;
        // URLHelper.USER_ID is a static copy of the id, so it is cleared along with the account.
        URLHelper.USER_ID = account.userId;
        PreferenceUtil.getInstance(getActivity()).putString("key_uid", account.userId);
        PreferenceUtil.getInstance(getActivity()).putString("key_nickname", account.nickName);
        PreferenceUtil.getInstance(getActivity()).putBoolean("key_is_sweibo_check", account.isSweiboCheck);
        PreferenceUtil.getInstance(getActivity()).putBoolean("key_is_qweibo_check", account.isQweibocheck);
        PreferenceUtil.getInstance(getActivity()).putBoolean("key_is_qzweibo_check", account.isQZonecheck);
        // Logout also clears is_advance_check, which login never sets in this class.
        PreferenceUtil.getInstance(getActivity()).putBoolean("is_advance_check", false);

        notifyUserStateChanged(TYPE_DEFAULT);
    }

    /**
     * Plain holder that carries the parsed login reply from doInBackground to onPostExecute.
     */
    class LoginResponse {
        public String userId;
        public String nickName;
        public boolean isSweiboCheck;
        public boolean isQweibocheck;
        public boolean isQZonecheck;

    }

    /**
     * Sends a Sina access token to the backend login call, then on success copies the returned
     * user into the shared Account, preferences and the row views.
     */
    class LoginWeiboTask extends AsyncTask<String, Void, LoginResponse> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected LoginResponse doInBackground(String... args) {
            String token = args[0];
            LoginResponse lr = null;
            Console.d(TAG, "response token received");
            // A null reply skips parsing, so the task returns null and onPostExecute shows the
            // failure toast.
            String result = UserService.getService().loginWeibo(AccountSettingActivity.this, "1", token, null, null);
            if (result != null) {
                Console.d(TAG, "login weibo ret" + result);
                try {
                    JSONObject ret = new JSONObject(result);
                    JSONObject response = ret.getJSONObject("Response");
                    if (response != null) {
                        String returnCode = response.getString("result-code");
                        // Only result-code "0" counts as success; any other code leaves lr null.
                        if (returnCode != null && "0".equals(returnCode)) {
                            lr = new LoginResponse();
                            lr.nickName = response.getString("nick_name");
                            lr.userId = response.getString("user_id");
                            String sw = response.getString("is_sweibo_check");
                            String qw = response.getString("is_qweibo_check");
                            String qz = response.getString("is_qzweibo_check");
                            // Any flag value other than "0" counts as bound, so "1" and "2" both
                            // give true.
                            if ("0".equals(sw)) {
                                lr.isSweiboCheck = false;
                            } else {
                                lr.isSweiboCheck = true;
                            }
                            if ("0".equals(qw)) {
                                lr.isQweibocheck = false;
                            } else {
                                lr.isQweibocheck = true;
                            }
                            if ("0".equals(qz)) {
                                lr.isQZonecheck = false;
                            } else {
                                lr.isQZonecheck = true;
                            }

                        }
                    }
                } catch (JSONException e) {
                }
            }
            // A missing key raises a JSONException that is caught silently, and lr keeps its state
            // at that moment: null if it failed before construction, otherwise partly filled.
            return lr;
        }

        @Override
        protected void onPostExecute(LoginResponse result) {
            // Success needs a result with a non-null userId; anything else shows the failure toast
            // and changes no state.
            if (result != null && result.userId != null) {
                Console.d(TAG + " dev :", "user id " + result.userId);
                Account account = ((RalreBexApplication) getApplication()).account;
                account.userId = result.userId;
                account.nickName = result.nickName;
                account.isSweiboCheck = result.isSweiboCheck;
                account.isQweibocheck = result.isQweibocheck;
                account.isQZonecheck = result.isQZonecheck;
                // The account, URLHelper.USER_ID and preferences are all updated before the redraw
                // and notification, so listeners see the new values.
                URLHelper.USER_ID = account.userId;
                PreferenceUtil.getInstance(getActivity()).putString("key_uid", account.userId);
                PreferenceUtil.getInstance(getActivity()).putString("key_nickname", account.nickName);
                PreferenceUtil.getInstance(getActivity()).putBoolean("key_is_sweibo_check", account.isSweiboCheck);
                PreferenceUtil.getInstance(getActivity()).putBoolean("key_is_qweibo_check", account.isQweibocheck);
                PreferenceUtil.getInstance(getActivity()).putBoolean("key_is_qzweibo_check", account.isQZonecheck);
                changeAccountState(account.isSweiboCheck, account.isQweibocheck, account.isQZonecheck);

                notifyUserStateChanged(TYPE_UPDATE);
            } else {
                toast.showToast("登录失败");
            }
        }
    }

    /**
     * Sends a Sina token to the backend bind call and returns 1 on success, or -1 for a null
     * reply, a missing Response, a non-"0" code or a JSON error.
     */
    class BindWeiboTask extends AsyncTask<String, Void, Integer> {
        int typeInt = -1;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(String... args) {
            String token = args[0];
            String type = "1";
            // typeInt becomes 1 from the type string and stays as the success value unless a
            // failure path overwrites it with -1.
            typeInt = Integer.valueOf(type);
            String result = UserService.getService().bindWeibo(AccountSettingActivity.this, type, token, null, null);
            if (result != null) {
                Console.d("dev:", "bind weibo ret" + result);
                try {
                    JSONObject ret = new JSONObject(result);
                    JSONObject response = ret.getJSONObject("Response");
                    if (response != null) {
                        String returnCode = response.getString("result-code");
                        if (returnCode == null || !"0".equals(returnCode)) {
                            typeInt = -1;
                        }

                    } else {
                        typeInt = -1;
                    }
                } catch (JSONException e) {
                    typeInt = -1;
                }
            } else {
                typeInt = -1;
            }
            return typeInt;
        }

        @Override
        protected void onPostExecute(Integer result) {
            Console.d(TAG + "  dev :", "绑定 result " + result);
            // On success only the Sina flag changes locally; the other two flags are written back
            // unchanged so that preferences match the account.
            if (result == -1) {
                toast.showToast("绑定失败");
            } else {
                // Bind success sets the Sina flag, writes the account's flags to preferences and
                // redraws. The response body supplies none of them.
                Account account = ((RalreBexApplication) getApplication()).account;
                account.isSweiboCheck = true;
                PreferenceUtil.getInstance(getActivity()).putBoolean("key_is_sweibo_check", account.isSweiboCheck);
                PreferenceUtil.getInstance(getActivity()).putBoolean("key_is_qweibo_check", account.isQweibocheck);
                PreferenceUtil.getInstance(getActivity()).putBoolean("key_is_qzweibo_check", account.isQZonecheck);
                changeAccountState(account.isSweiboCheck, account.isQweibocheck, account.isQZonecheck);
            }
        }
    }

    /**
     * Receives the Sina SSO outcome and starts either the login or the bind task from the row text
     * captured at click time.
     */
    class AuthDialogListener implements WeiboAuthListener {

        private String mState;

        /**
         * mState holds the Sina row label at the moment of the click, not its current value.
         */
        public AuthDialogListener(String state) {
            this.mState = state;
        }

        @Override
        public void onComplete(Bundle values) {
            String token = values.getString("access_token");
            String expires_in = values.getString("expires_in");
            accessToken = new Oauth2AccessToken(token, expires_in);
            // An invalid session ends the flow silently; neither task runs.
            if (accessToken.isSessionValid()) {
                // loginString starts a login and unbindString starts a bind. Any other label, such
                // as bindedString, matches neither branch and sends nothing.
                if (mState != null && mState.equals(loginString)) {
                    LoginWeiboTask task = new LoginWeiboTask();
                    task.execute(new String[] { token });
                } else if (mState != null && mState.equals(unbindString)) {
                    BindWeiboTask task = new BindWeiboTask();
                    task.execute(new String[] { token });
                }
            }
        }

        @Override
        public void onError(WeiboDialogError e) {
            // Errors and cancel are only logged; the rows keep their previous state.
            Console.e("dev: loginweibo ", e.getMessage());
        }

        @Override
        public void onCancel() {
            Console.e("dev: loginweibo cancel", "");
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Console.e("dev: loginweibo ", e.getMessage());
        }

    }

    /**
     * This override ignores every result; the handling in this class lives in onTabActivityResult.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onBackPressed() {
        // setResult has to run before super.onBackPressed finishes the activity, or the caller
        // would not receive the code.
        if (isSaveSuccessful) {
            setResult(Constants.RESULT_CODE_ACCOUNT_INFO);
        }
        super.onBackPressed();
    }

    @Override
    public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
        Console.d(TAG, "onTabActivityResult requestCode = " + requestCode + "|resultCode = " + resultCode);
        // While snsType is 1, every result, even one from the Tencent or Zone rows, goes to the
        // SSO handler.
        if (snsType == 1) {
            if (mSsoHandler != null) {
                mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        } else {
            // Login and bind screens update the shared Account themselves, so only a redraw from
            // it is needed here.
            if (resultCode == Constants.RESULT_CODE_LOGIN_WEIBO || resultCode == Constants.RESULT_CODE_SYS_BIND_WEIBO) {
                Account account = ((RalreBexApplication) getApplication()).account;
                changeAccountState(account.isSweiboCheck, account.isQweibocheck, account.isQZonecheck);
            } else if (resultCode == Constants.RESULT_CODE_ACCOUNT_INFO) {
                isSaveSuccessful = true;
            }

        }

        // Calls the superclass onActivityResult directly, bypassing this class's empty override.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void unReadMsgCountUpdate() {
        // Rereads the extra from the intent that started this activity, using the same null, "-1"
        // and "99+" rules as init.
        String sysMsgCount = getIntent().getStringExtra("intent_name_sys_msg_count");
        if (sysMsgCount != null && !sysMsgCount.equals("-1")) {
            if (Integer.parseInt(sysMsgCount) > MAX_COUNT) {
                sysMsgCount = "99+";
            }
            mTxtSysMsgCount.setText(sysMsgCount);
            mTxtSysMsgCount.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inner class so it can reach the activity's views and listeners; it reacts only to the
     * "action.user.binded" action registered in init.
     */
    public class UserBindReceiver extends BroadcastReceiver {
        public static final String TAG = "UserBindReceiver";

        @Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();
            Console.d("dev " + TAG + " ", "action ----------- " + action);
            // Account flags are read fresh on each broadcast, so the sender must update the shared
            // Account before broadcasting for the redraw to show the change.
            if (action != null && "action.user.binded".equals(action)) {
                boolean isSWeiboBind = ((RalreBexApplication) getApplication()).account.isSweiboCheck;
                boolean isQWeiboBind = ((RalreBexApplication) getApplication()).account.isQweibocheck;
                boolean isQZWeiboBind = ((RalreBexApplication) getApplication()).account.isQZonecheck;
                changeAccountState(isSWeiboBind, isQWeiboBind, isQZWeiboBind);
                notifyUserStateChanged(TYPE_UPDATE);
            }
        }

    }

    /**
     * Implemented by screens that need to react to login, bind or logout; see TYPE_DEFAULT and
     * TYPE_UPDATE for the values passed.
     */
    public interface UserStateListener {
        public void userStateChanged(int type);
    }

}
