/*
 * Runs one interactive guessing activity on screen. Most of its screen changes are driven by
 * messages on the Handler H, which is handed to InteractionService.start and to the fetch and
 * share runnables; most of these messages carry an Action. Each case swaps a screen into
 * optionLayout or into the rule or rank layouts beside it: rules, a default teaser, the option
 * picker, a waiting or timer view, statistics, a result or a rank list. A tap sends the option
 * index through handleClick and keeps it in mSelectID. A bitmap snapshot of the old content then
 * turns away while the new content turns in, and the flags isConsequent and isAnimationRolling
 * decide how later messages rebuild the screen. The activity finishes itself when stopped unless
 * it launched one of its own screens, and it stops the service and saves the advance checkbox when
 * destroyed.
 */
package com.ralrebex.tv.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ralrebex.tv.RalreBexApplication;
import com.ralrebex.tv.R;
import com.ralrebex.tv.adapter.CurrentRankAdapter;
import com.ralrebex.tv.debug.Console;
import com.ralrebex.tv.model.Action;
import com.ralrebex.tv.model.ActionModel;
import com.ralrebex.tv.model.ActionNeededData;
import com.ralrebex.tv.model.ActionPreloadData;
import com.ralrebex.tv.model.PreloadData;
import com.ralrebex.tv.runnable.GetActionRunnable;
import com.ralrebex.tv.runnable.GetActionShareRunnable;
import com.ralrebex.tv.service.InteractionService;
import com.ralrebex.tv.util.Constants;
import com.ralrebex.tv.util.ContextUtil;
import com.ralrebex.tv.util.ImageUtil;
import com.ralrebex.tv.util.LogRecord;
import com.ralrebex.tv.util.PreferenceUtil;
import com.ralrebex.tv.util.TextSizeUtil;
import com.ralrebex.tv.widget.RalrebexToast;
import com.ralrebex.tv.widget.NoBackListView;
import com.ralrebex.tv.widget.OptionView;
import com.ralrebex.tv.widget.Rotate3dAnimation;
import com.ralrebex.tv.widget.ShareDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ActionActivity extends Activity implements View.OnClickListener {
	
	public static final String TAG = "ActionActivity";
	
	/**
	 * Read by onStop, where true makes leaving the screen finish the activity. onResume sets it
	 * back to true. The real-data, rank, rule and login launches clear it first so this activity
	 * stays alive while those screens are in front.
	 */
	private boolean isNeedFinish = true;
	/**
	 * Message code that sets RESULT_CODE_FINISH_ACTION_ACTIVITY and finishes. It is posted 6000 ms
	 * after a statistics or result screen whose display field is "1".
	 */
	public static final int FINISH_ACTIVITY = 10;
	/**
	 * Extra key under which onCreate expects a serialized ActionNeededData that carries the
	 * activity id and the host url.
	 */
	public static final String INTENT_ACTION_DATA = "data_sent_by_intent";
    private ShareDialog mShareDialog;
    private Action mAction;
    private InteractionService mInteractionService;
    /**
     * Key for the per-id bitmap caches in ActionPreloadData. It is also the id passed to the
     * service, to the fetch retry and to the rank and rule screens.
     */
    private String mActiveId;
    private String mActionHostUrl;
    private boolean isServiceStart;
    
    private RelativeLayout mainLayout;
    private RelativeLayout contentLayout;
    private TextView linkName;
    private ImageButton rank;
    private ImageButton share;
    private ImageButton realData;
    private ViewFlipper mCommentFlipper;
    private ScrollView ruleScrollView;
    private TextView ruleText;
    private RelativeLayout optionLayout;
    private RelativeLayout optionAndBg;
    
    private RelativeLayout rankLayout;
    private ImageView adBg;
    /**
     * Set to true by the picker, the wait or timer case and the result case, and cleared by the
     * statistics case. While true, wait and timer views read the pick from option_list at
     * mSelectID instead of the user_option fields, and the statistics and result cases snapshot
     * and flip the old screen.
     */
    private boolean isConsequent;
    /**
     * Index of the last tapped option. Every tap handler sets it before getReadyToRotation, so the
     * wait or timer view built there reads the right entry of option_list.
     */
    private int mSelectID;
    /**
     * Timer label of the most recent TimerView. MSG_UPDATE_TIME writes into it only while it is
     * non-null and visible.
     */
    private TextView mTimerText;
    /**
     * Directory prefix received with MSG_SET_AD_BACKGROUND. File names are appended to it
     * directly, so it has to end with a path separator: "/x/ad/" gives "/x/ad/templet_tile.png".
     * It is also passed on to the rank and rule screens.
     */
    private String adImageDir;
    private TextView textShare;
    private ImageView imageViewIcon;
    /**
     * Counts how often the comment flipper's in-animation has ended. It is reset to 0 whenever the
     * comment display restarts or finishes.
     */
    private int nCountFlipper;
    /**
     * Shows a bitmap snapshot of optionAndBg during a flip, so the old screen can turn away while
     * the new one is already built, hidden, behind it.
     */
    private ImageView mLastStatView;
    /**
     * True from getReadyToRotation until the second half of the rotation ends, or until
     * applyRotation returns while animations are off.
     */
    private boolean isAnimationRolling;

    /**
     * Asset names for playSound. They are opened with AssetManager.openFd, which only accepts
     * assets stored uncompressed in the package.
     */
    private static final String CLICK_SOUND = "push.mp3";
    private static final String ANIMATION_SOUND = "hudong.mp3";
    /**
     * Both flags are cleared in onPause and set again in onResume. While paused, playSound stays
     * silent and applyRotation swaps the content at once without animating.
     */
    private boolean isSoundEnable = true;
    private boolean isAnimationEnable = true;
    
    private TextSizeUtil mTextUtil;
    private LinearLayout mainLinearLayout;
    private boolean isInit;
    /**
     * Pixel width from R.dimen.ol_width, used as the target width of the text-fitting calls.
     * textDoubleWidth is twice it and goes to the wider cells: the two-option contents, the first
     * cell of the five- and seven-option layouts, and the list rows.
     */
    private int textWidth;
    private int textDoubleWidth;
    private ImageView optionBg;
    /**
     * One player shared by every SoundThread and released in onDestroy. Each play resets it first,
     * so a new sound cuts off the one still playing.
     */
    private MediaPlayer mMediaPlayer;
    private View mActionWaiting;
    private View mActionErrorInfo;
    private PreloadData mData;
    /**
     * Its state is stored under the preference key is_advance_check, and getRisk sends it as "1"
     * or "0" with every pick.
     */
    private CheckBox mAdvanceCheckBox;
    private TextView mAdvanceTips;
    /**
     * Milliseconds that the advance tips stay visible before the MSG_HANDLER_ADVANCETIPS_INVISABLE
     * message hides them.
     */
    private static final int TIPS_DURATION = 5000;
    private LinearLayout mAdvanceLinear;
    
    private TextView defaultTextView;
    private View defaultView;
    
    private NoBackListView mActionRankListView;
    private TextView scoreThisTime;
    private TextView scoreTotal;
    private TextView rate;
    
    /**
     * Codes for the screen-change cases of the Handler; each of these messages carries an Action
     * in obj. The switch also handles the literal codes 5 and 7.
     */
    protected static final int ACTION_RULE_AND_ADPRELOAD = 0; 
    protected static final int ACTION_ADPRELOAD = 1; 
    protected static final int ACTION_PREPARE_OVER = 2; 
    protected static final int ACTION_SHOWRANK = 6; 
    protected static final int BARRAGE_BEGIN = 3; 
    protected static final int LOTTERY_BEGIN = 4; 
    private RalrebexToast toast;
    /**
     * Codes for showing the error view and for the share-success toast.
     */
    protected static final int ACTION_ERROR_INFO = 101;
    protected static final int TOAST_STATE_SHARE_OK = 102;
    /**
     * Default share text from R.string.share_action. It is used when fetching the share content
     * fails.
     */
    private String mShareText;
    /**
     * 处理当前类的消息
     * */
    public Handler H = new Handler() {
    	// The Handler is created during field initialisation, so it is bound to the looper of the
    	// thread that constructs the activity, and every case runs on that thread. The cases use
    	// views looked up in findView, so none of them may be handled before findView has run.
    	@Override
		public void handleMessage(android.os.Message msg) {
    		super.handleMessage(msg);
    		Console.e(TAG, "msg.what=" + msg.what);
            // Most cases first hide the waiting view and store the new Action. They then set the
            // function and share buttons and the comment line before building the screen.
            switch (msg.what) {
            case ACTION_RULE_AND_ADPRELOAD:
            	setWaitingInvisible();
                Console.e(TAG, "ACTION_STATE_RULE");
                // Rules screen: the rank, real-data and share buttons stay hidden, and
                // showRuleView replaces the content and rank areas with the description text.
                mAction = (Action) msg.obj;
                showFuncButton(false);
                showShareButton(false);
                handleComment();
                showRuleView();
                break;
                
            case ACTION_ADPRELOAD:
    			// Teaser screen shown before the options open: rank and real-data buttons, the
    			// default text and a round background with the ad image.
    			setWaitingInvisible();
                mAction = (Action) msg.obj;
                showFuncButton(true);
                showShareButton(false);
                handleComment();
                // The round shape is chosen here directly, whatever the option count, because this
                // case calls setRoundBg itself instead of going through setBgAndAd.
                optionBg.setVisibility(View.VISIBLE);
                optionBg.setBackgroundResource(R.drawable.option_center_round);
                adBg.setVisibility(View.VISIBLE);
                setRoundBg();
                showDefaultView();
                break;
                
            case ACTION_PREPARE_OVER:
                // Option picker: the content layout takes the place of the rule and rank views. A
                // new option view, chosen by the size of option_list, goes into optionLayout.
                mAdvanceLinear.setVisibility(View.VISIBLE);
            	setWaitingInvisible();
                mAction = (Action) msg.obj;
                showFuncButton(true);
                showShareButton(false);
                handleComment();
                if (!contentLayout.isShown()) {
                    contentLayout.setVisibility(View.VISIBLE);
                }
                if (ruleScrollView.isShown()) {
                	ruleScrollView.setVisibility(View.GONE);
                }
                if (rankLayout.isShown()) {
                	rankLayout.setVisibility(View.GONE);
                }
                optionAndBg.setVisibility(View.VISIBLE);
                if (optionLayout != null) {
                	optionLayout.removeAllViews();
                	optionLayout.addView(getOptionOrStatisticsView(true));
                }
                // Marks the picker as shown, so the following wait, timer and result screens use
                // the tapped option and flip.
                isConsequent = true;
                break;
                
            // Rank screen: the function and share buttons are hidden and showRank fills the list
            // and its header.
            case ACTION_SHOWRANK:
                setWaitingInvisible();
                mAction = (Action) msg.obj;
                showFuncButton(false);
                showShareButton(false);
                Console.e(TAG, "showRank");
                showRank();
                break;
                
            case BARRAGE_BEGIN:
                mAdvanceLinear.setVisibility(View.VISIBLE);
            	// The case is skipped while a flip is running. The tap handler already put the
            	// wait or timer view in place through getReadyToRotation, and rebuilding it here
            	// would swap out the content that is turning in.
            	if (!isAnimationRolling) {
	                setWaitingInvisible();
	                mAction = (Action) msg.obj;
	                showFuncButton(false);
	                showShareButton(false);
	                handleComment();
	                optionLayout.removeAllViews();
	                // Type "0" waits for the result and type "1" shows a countdown. Any other type
	                // leaves optionLayout empty.
	                if ("0".equals(mAction.type)) {
	                	WaitResultView waitResultView = new WaitResultView(ActionActivity.this);
	                	optionLayout.addView(waitResultView.getView());
	                } else if ("1".equals(mAction.type)) {
	                	TimerView timerView = new TimerView(ActionActivity.this);
	                	optionLayout.addView(timerView.getView());
	                }
	                isConsequent = true;
            	}
                break;
                
            // Statistics screen with the share button shown. For type "0" the per-option rates
            // replace the current option view, and the flip from the previous screen runs only
            // when isConsequent is set.
            case 5:
                mAdvanceLinear.setVisibility(View.VISIBLE);
                setWaitingInvisible();
                mAction = (Action) msg.obj;
                showFuncButton(false);
                showShareButton(true);
                handleComment();
                if (isConsequent) {
                	// BARRAGE_BEGIN also puts the waiting or timer view into optionLayout; for type
                	// "0" the lines below replace it. The call has to come
                	// before optionLayout changes so the snapshot shows the previous screen.
                	getReadyToRotation(BARRAGE_BEGIN);
                }
                if ("0".equals(mAction.type)) {
                    optionLayout.removeAllViews();
                    optionLayout.addView(getOptionOrStatisticsView(false));
                    // With display "1" the activity closes itself 6 s after the statistics appear.
                    // sendMessageDelayed is this Handler's own method, so the message returns to
                    // the FINISH_ACTIVITY case.
                    if (mAction.display != null && mAction.display.equals("1")) {
                    	Message m = new Message();
                    	m.what = FINISH_ACTIVITY;
                    	sendMessageDelayed(m, 6000);
                    }
                }
                // The rotation starts only after the new view is in optionLayout, so the second
                // half turns in the statistics and not the old content.
                if (isConsequent) {
                	applyRotation();
                	playSound(ANIMATION_SOUND);
                }
                // Cleared so that a later wait or timer view reads the user_option fields and a
                // later statistics message does not flip.
                isConsequent = false;
                break;
                
            // Result screen: a ResultView replaces whatever optionLayout holds. option_num has to
            // be a decimal integer, or parseInt throws here and inside ResultView.
            case LOTTERY_BEGIN:
                mAdvanceLinear.setVisibility(View.VISIBLE);
                setWaitingInvisible();
                mAction = (Action) msg.obj;
                showFuncButton(false);
                showShareButton(true);
                handleComment();
                if (isConsequent) {
                	getReadyToRotation(BARRAGE_BEGIN);
                }
                optionLayout.removeAllViews();
                ResultView resultView = new ResultView(ActionActivity.this);
                resultView.setOptionNum(Integer.parseInt(mAction.option_num));
                optionLayout.addView(resultView.getView());
                // For type "1" with display "1" the activity closes itself 6 s after the result
                // appears.
                if ("1".equals(mAction.type)) {
	                if (mAction.display != null && mAction.display.equals("1")) {
	                	Message m = new Message();
	                	m.what = FINISH_ACTIVITY;
	                	sendMessageDelayed(m, 6000);
	                }
                }
                if (isConsequent) {
                	applyRotation();
                	playSound(ANIMATION_SOUND);
                }
                // Unlike the statistics case, this leaves the flag set, so a further result or
                // statistics message also flips.
                isConsequent = true;
             break;
                
            // Reply to the retry started from the error view. init restores the advance checkbox
            // and its tips before the waiting view is hidden.
            case Constants.MSG_HANDLER_SUCCESS_GET_ACTION:
                mAction = (Action) msg.obj;
                init();
                setWaitingInvisible();
                break;
                
            // Shows the error view. Tapping it starts another fetch through the onClick case for
            // view_action_error_info.
            case ACTION_ERROR_INFO:
                setWaitingInvisible();
                mActionErrorInfo.setVisibility(View.VISIBLE);
            	break;
            	
            case TOAST_STATE_SHARE_OK:
            	toast.showToast("分享成功");
            	break;
            // Share failed. isNeedFinish is cleared so onStop keeps this activity alive while
            // LoginActivity is in front. isOpenWeiboLogin stops a second failure from opening
            // another login until onActivityResult resets it.
            case Constants.MSG_HANDLER_FAILED_ACTION_SHARE:
            	toast.showToast("分享失败，请检查网络");
            	isNeedFinish = false;
            	if (!isOpenWeiboLogin) {
            		isOpenWeiboLogin = true;
	            	Intent it = new Intent(ActionActivity.this, LoginActivity.class);
	            	startActivityForResult(it, Constants.REQUEST_CODE_LOGIN_WEIBO);
            	}
            	break;
            	
            case Constants.MSG_HANDLER_FAILED_ACTION_SUBMIT_ANSWER:
            	toast.showToast("网络不给力，答案提交失败");
            	break;
            	
            case Constants.MSG_HANDLER_FAILED_AUTH_ACTION_SHARE:
            	toast.showToast("微博授权已失效");
            	break;
            	
            // Share text fetched for the link goes to the share dialog. On failure the local
            // default text is used instead.
            case Constants.MSG_HANDLER_GET_SHARE_CONTENT_SUCCESS:
            	sendShare((String) msg.obj, "text/plain", "");
            	break;
            	
            case Constants.MSG_HANDLER_GET_SHARE_CONTENT_FAILED:
            	sendShare(mShareText, "text/plain", "");
            	break;
            	
            // obj is the ad image directory. The tile and icon bitmaps come from the per-id cache
            // first, then from templet_tile.png and templet_icon.png in that directory. A bitmap
            // that is found is stored in the cache again and applied; a missing one leaves the
            // current background or icon as it is.
            case Constants.MSG_SET_AD_BACKGROUND:
            	adImageDir = (String)msg.obj;
    			Bitmap tileBitmap = ActionPreloadData.getInstance().getTileBitmap(mActiveId);
    			Bitmap iconBitmap = ActionPreloadData.getInstance().getIconBitmap(mActiveId);
    			if (tileBitmap == null) {
    			    Console.e(TAG, "we need getImageFromFiles " + adImageDir + "templet_tile.png");
    			    tileBitmap = getImageFromFiles(adImageDir + "templet_tile.png");
    			}
    			if (iconBitmap == null) {
    			    Console.e(TAG, "we need getImageFromFiles " + adImageDir + "templet_icon.png");
    			    iconBitmap = getImageFromFiles(adImageDir + "templet_icon.png");
    			}
    			if (tileBitmap != null) {
    				ActionPreloadData.getInstance().setTileBitmap(mActiveId, tileBitmap);
    				// ContextUtil.getRepeatBg wraps the tile bitmap, and the result becomes the
    				// background of the main layout.
    				mainLayout.setBackgroundDrawable(ContextUtil.getRepeatBg(ActionActivity.this, tileBitmap));
    			}
    			if (iconBitmap != null) {
    				ActionPreloadData.getInstance().setIconBitmap(mActiveId, iconBitmap);
    				imageViewIcon.setImageBitmap(iconBitmap);
    			}
            	break;
            	
            case Constants.MSG_HANDLER_ADVANCETIPS_INVISABLE:
            	mAdvanceTips.setVisibility(View.GONE);
            	break;
            	
            // Countdown text. It is dropped when no TimerView label exists or when the label is
            // not visible.
            case Constants.MSG_UPDATE_TIME:
            	if (mTimerText != null && mTimerText.getVisibility() == View.VISIBLE) {
            		mTimerText.setText(msg.obj + "");
            	}
            	break;
            	
            // Used by the delayed close after a final statistics or result screen.
            case FINISH_ACTIVITY:
            	setResult(Constants.RESULT_CODE_FINISH_ACTION_ACTIVITY);
            	finish();
            	break;
            	
            // Retry posted by startService after a failed start.
            case 7:
            	startService();
            	break;
            	
            default:
            	break;
            }
    	};
    }; 
    /**
     * 第一步初始化资源
     * */
    @Override
	public void onCreate(Bundle savedInstanceState) {
        // The intent extra must be present, or reading mActionId throws. A broadcast announces the
        // opening before anything else, and the service is started before the layout is set.
        super.onCreate(savedInstanceState);
        Intent openAction = new Intent("intent.open.action.activity");
        sendBroadcast(openAction);
        ActionNeededData data = (ActionNeededData) getIntent().getSerializableExtra(INTENT_ACTION_DATA);
        mActiveId = data.mActionId;
        mActionHostUrl = data.mActionHostUrl;
        Console.e("mActiveId","ActionActivity onCreate mActiveId = " + mActiveId);
        mInteractionService = InteractionService.getService(this);
        startService();
        setContentView(R.layout.action_activity);
		findView();
		mShareText = this.getResources().getString(R.string.share_action);
		toast = new RalrebexToast(this);
		// Cell widths for the text fitting, e.g. a dimension of 150 px gives textWidth 150 and
		// textDoubleWidth 300.
		textWidth = this.getResources().getDimensionPixelSize(R.dimen.ol_width);
		textDoubleWidth = textWidth*2;
		mTextUtil = new TextSizeUtil();
		mMediaPlayer = new MediaPlayer();
		// The waiting view stays up until the first screen message calls setWaitingInvisible.
		mActionWaiting.setVisibility(View.VISIBLE);
	}
    
    /**
     * Hands H to the service along with the id and host url. On a false result it posts message 7
     * after 2000 ms, and that case calls this method again. Start is therefore retried every 2 s
     * until it succeeds or onDestroy removes the pending message.
     */
    private void startService() {
    	Console.e("MT", "try to start InterActionService");
    	isServiceStart = mInteractionService.start(mActiveId, mActionHostUrl, H);
		if (!isServiceStart) {
			Console.e("MT", "InterActionService start fail");
			// retry the start later
			Message message = Message.obtain();
			message.what = 7;
			H.sendMessageDelayed(message, 2000);
		}
		else {
			Console.e("MT", "InterActionService start success");
		}
    }
    
    @Override
    public void onResume() {
    	// Re-enables finishing on stop, sound and animation after the activity returns from any
    	// screen it launched.
    	super.onResume();
    	isNeedFinish = true;
    	isSoundEnable = true;
    	isAnimationEnable = true;
    }
    
    @Override
    public void onPause() {
    	// From here until onResume, applyRotation swaps the content without animating and
    	// playSound stays silent.
    	super.onPause();
    	isSoundEnable = false;
    	isAnimationEnable = false;
    }
    
    @Override
    public void onStop() {
    	// Leaving for anything other than the activity's own sub-screens finishes it with the
    	// finish result code. The sub-screen launches clear isNeedFinish before they start.
    	super.onStop();
    	if (isNeedFinish) {
	    	setResult(Constants.RESULT_CODE_FINISH_ACTION_ACTIVITY);
			finish();
    	}
    }
    
    @Override
    public void onDestroy() {
    	// Removes any pending service retry so it cannot start the service again, and clears the
    	// shared ActionModel. The service is stopped only if a start succeeded. The checkbox state
    	// is stored once more, as on every tap, and the media player is released last.
    	super.onDestroy();
    	Console.e("ActionActivity", "onDestroy");
    	H.removeMessages(7);
    	ActionModel.getInstance().clear();
    	Console.e("mActiveId","ActionActivity onDestroy stop InterAction Service");
    	if (isServiceStart) {
			Console.e("MT", "try to stop InterActionService");
			InteractionService.getService(this).stop();
			isServiceStart = false;
		}
    	PreferenceUtil.getInstance(this).putBoolean("is_advance_check", mAdvanceCheckBox.isChecked());
    	mMediaPlayer.release();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
    	// The back key is handled here with the finish result, and the method returns false for
    	// it. All other keys go to the default handling.
    	boolean returnVal = false;
    	switch (keyCode) {
    	case KeyEvent.KEYCODE_BACK:
    		 setResult(Constants.RESULT_CODE_FINISH_ACTION_ACTIVITY);
	         finish();
	         break;
    		
    	default:
    		returnVal = super.onKeyDown(keyCode, event);
    		break;
    	}
    	
    	return returnVal;
    	
    }

    /**
     * Looks up every view and wires the click listeners. It also builds the rank header and the
     * default teaser view, and ends with init, which restores the checkbox state.
     */
    private void findView() {
    	mActionWaiting = findViewById(R.id.view_action_waiting);
    	mActionErrorInfo = findViewById(R.id.view_action_error_info);
    	mActionErrorInfo.setOnClickListener(this);
        mainLayout = (RelativeLayout) findViewById(R.id.activity_layout_main);
    	contentLayout = (RelativeLayout) findViewById(R.id.activity_layout_content);
    	linkName = (TextView) findViewById(R.id.link_tv_name);
    	mCommentFlipper = (ViewFlipper) findViewById(R.id.flipper_comment_tv_name);
    	optionLayout = (RelativeLayout) findViewById(R.id.activity_layout_option);
    	optionAndBg = (RelativeLayout) findViewById(R.id.activity_option_and_bg);
    	rankLayout = (RelativeLayout) findViewById(R.id.rank_layout);
    	ruleText = (TextView) findViewById(R.id.rule_text);
    	ruleScrollView = (ScrollView) findViewById(R.id.rule_scrollview);
    	ImageButton back = (ImageButton) findViewById(R.id.activity_ib_back);
    	back.setOnClickListener(this);
    	rank = (ImageButton) findViewById(R.id.activity_ib_rank);
    	rank.setOnClickListener(this);
    	share = (ImageButton) findViewById(R.id.activity_ib_share);
    	share.setOnClickListener(this);
    	textShare = (TextView) findViewById(R.id.activity_ib_share_text);
    	realData = (ImageButton) findViewById(R.id.activity_ib_realdata);
    	realData.setOnClickListener(this);
    	findViewById(R.id.activity_ib_rule).setOnClickListener(this);
    	imageViewIcon = (ImageView) findViewById(R.id.imageview_bg_icon);
    	optionBg = (ImageView) findViewById(R.id.iv_activity_option_bg);
    	adBg = (ImageView) findViewById(R.id.iv_activity_ad_bg);
    	mainLinearLayout = (LinearLayout) findViewById(R.id.main_layout);
    	mAdvanceCheckBox = (CheckBox) findViewById(R.id.cb_advance);
    	mAdvanceCheckBox.setOnClickListener(this);
    	mAdvanceTips = (TextView) findViewById(R.id.tv_advance_tips);
    	mAdvanceTips.setOnClickListener(this);
    	mLastStatView = (ImageView)findViewById(R.id.iv_activity_last_stat);
    	mAdvanceLinear = (LinearLayout)findViewById(R.id.ll_advance_cb);
    	initRankView();
    	initDefaultView();
    	init();
    }
    
    /**
     * Restores the advance checkbox from is_advance_check. When it is checked, the tips show and a
     * delayed message hides them after TIPS_DURATION; when it is not, any pending hide message is
     * removed. It runs again when a retried fetch succeeds.
     */
    void init() {
		mAdvanceCheckBox.setChecked(PreferenceUtil.getInstance(this)
			.getBoolean("is_advance_check", false));
		if (mAdvanceCheckBox.isChecked()) {
			mAdvanceTips.setVisibility(View.VISIBLE);
			Message msg = Message.obtain();
			msg.what = Constants.MSG_HANDLER_ADVANCETIPS_INVISABLE;
			H.sendMessageDelayed(msg, TIPS_DURATION);
		} else {
			mAdvanceTips.setVisibility(View.INVISIBLE);
			H.removeMessages(Constants.MSG_HANDLER_ADVANCETIPS_INVISABLE);
		}
    }

    /**
     * Derives the option count from the step: "2" uses option_list, "5" uses stat_list, and "3" or
     * "4" use option_num. Any other step gives 0 and leaves the backgrounds as they are. Fewer
     * than four options get round backgrounds and four or more get rectangular ones, e.g. 3 ->
     * round, 6 -> rect. With isNeedAdImg false the ad image is hidden.
     */
    private void setBgAndAd(boolean isNeedAdImg) {
    	int num = 0;
    	if ("2".equals(mAction.step)) {
    		num = mAction.option_list.size();
    	} else if("5".equals(mAction.step)) {
    		num = mAction.stat_list.size();
    	} else if ("3".equals(mAction.step) || "4".equals(mAction.step)) {
    		// option_num has to be a decimal integer here, or parseInt throws.
    		num = Integer.parseInt(mAction.option_num);
    	}
    	if (num != 0) {
    		if (num < 4) {
    			optionBg.setBackgroundResource(R.drawable.option_center_round);
    			if (isNeedAdImg) {
    				setRoundBg();
    				adBg.setVisibility(View.VISIBLE);
    			} else {
    				adBg.setVisibility(View.INVISIBLE);
    			}
    		} else {
    			optionBg.setBackgroundResource(R.drawable.option_center_rect);
    			if (isNeedAdImg) {
    				setRectBg();
    				adBg.setVisibility(View.VISIBLE);
    			} else {
    				adBg.setVisibility(View.INVISIBLE);
    			}
    		}
    	}
    }
    
    /**
     * A non-empty comment plays through displayComment unless it equals the comment stored in the
     * flipper's tag, so the same comment is not played twice. With no comment, the title shows at
     * once only if the flipper is hidden or has never played. A flipper that is still running is
     * left to finish, and its animation listener then shows the title.
     */
    private void handleComment() {
        String comment = (String) mCommentFlipper.getTag();
        if (mAction.comment != null && mAction.comment.length() > 0) {
            if (comment == null || !mAction.comment.equals(comment)) {
				Console.i("comment", "will display comment");
                displayComment();
            }
        } else if (mCommentFlipper.getVisibility() != View.VISIBLE || comment == null) {
            mCommentFlipper.setVisibility(View.GONE);
            nCountFlipper = 0;
            linkName.setVisibility(View.VISIBLE);
            linkName.setText(mAction.title);
        }
    }
    
    /**
     * Splits the comment into lines, adds a blank line at the end and flips through them upward.
     * The comment is stored as the flipper's tag, which handleComment compares against.
     */
    private void displayComment() {
        mCommentFlipper.stopFlipping();
        mCommentFlipper.removeAllViews();

        int width = ContextUtil.getDisplayWidth(this);
        // Lines may fill three fifths of the screen width, and a last line of at most one fifth is
        // merged into the line before it.
        int displayWidth = width * 3 / 5;
        int mergeWidth = width * 1 / 5;
        ArrayList<String> list = new ArrayList<String>();
        String comment = mAction.comment;
        mCommentFlipper.setTag(comment);
        int textLen = comment.length();
        int start = 0;
        float lineWidth = 0;
        // This pixel size is used only for the width estimate. The TextViews built below use 20
        // sp.
        int textSize = getResources().getDimensionPixelSize(R.dimen.action_comment_textsize);
        float lastLen = 0;
        // split the comment into lines that fit three fifths of the screen width
        for (int i = 0; i < textLen; i++) {
            // The width estimate counts characters with codes below 256 at half the text size
            // (integer division) and all others at the full size. With textSize 30 on a 1280 px
            // screen the limit is 768, so a line closes after 26 wide characters (780 px) or 52
            // narrow ones at 15 px each.
            if (comment.charAt(i) < 256) {
                lineWidth += textSize / 2;
            } else {
                lineWidth += textSize;
            }
            // A line closes on the character that reaches the limit, and that character stays on
            // the line. lastLen then holds at least displayWidth, which is always above mergeWidth,
            // so a line closed this way is never merged with the one before it.
            if (lineWidth >= displayWidth) {
                String text;
                if (i == textLen - 1) {
                    text = comment.substring(start);
                } else {
                    text = comment.substring(start, i + 1);
                }
                list.add(text);
                lastLen = lineWidth;
                lineWidth = 0;
                start = i + 1;
            } else if (i == textLen - 1) {
                String text = comment.substring(start);
                list.add(text);
                lastLen = lineWidth;
            }
        }

        // a short last line is joined to the one before
        int size = list.size();
        // On a 1280 px screen mergeWidth is 256, so a tail of up to eight wide characters at 30 px
        // (240 px) is appended to the previous line.
        if (size > 1 && lastLen <= mergeWidth) {
            list.set(size - 2, list.get(size - 2) + list.get(size - 1));
            list.remove(size - 1);
        }

        size = list.size();
        // Every line gets an equal share of 3000 ms, e.g. 3 lines flip every 1000 ms. The share is
        // computed before the blank line is added. The list is not empty here, because
        // handleComment calls this method only with a non-empty comment.
        int time = 3000 / size;
        // The trailing blank entry lets the last text line scroll out of view before flipping
        // stops.
        list.add("");
        size++;

        mCommentFlipper.setFlipInterval(time);
        Animation inAnimation = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
        mCommentFlipper.setInAnimation(inAnimation);
        mCommentFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_out));

        nCountFlipper = 0;
        // Once the in-animation has ended as many times as the flipper has children, the blank one
        // included, flipping stops and the title returns in place of the comment.
        inAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
                nCountFlipper++;
                if (nCountFlipper >= mCommentFlipper.getChildCount()) {
                    mCommentFlipper.stopFlipping();
                    nCountFlipper = 0;
                    mCommentFlipper.setVisibility(View.GONE);
                    linkName.setVisibility(View.VISIBLE);
                    linkName.setText(mAction.title);
                }
            }
        });

        if (mCommentFlipper.getChildCount() > 0) {
            mCommentFlipper.removeAllViews();
        }

        for (int i = 0; i < size; i++) {
			Console.i("comment", list.get(i));
            TextView tv = new TextView(this);
            tv.setText(list.get(i));
            tv.setMaxLines(1);
            tv.setPadding(0, getResources().getDimensionPixelSize(R.dimen.action_comment_toppadding), 0, 0);
            // Each line is a single bold line at 20 sp, centred horizontally.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            tv.setShadowLayer(1, 0, 1, 0x00fee27e);
            tv.setTextColor(0xff000000);
            tv.setSingleLine(true);
            tv.setTypeface(Typeface.DEFAULT_BOLD);
            tv.setGravity(Gravity.CENTER_HORIZONTAL);
            mCommentFlipper.addView(tv);
        }
        linkName.setVisibility(View.GONE);
        mCommentFlipper.setVisibility(View.VISIBLE);
        mCommentFlipper.startFlipping();
    }
    
    // 开始旋转动画
    private void applyRotation() {
    	// The flip has two halves of 350 ms each, 700 ms in all. The snapshot in mLastStatView
    	// turns from 0 to 90 degrees, is then hidden, and the live optionAndBg turns from 270 to
    	// 360. isAnimationRolling is cleared only when the second half ends.
    	if (isAnimationEnable) {
            // Create a new 3D rotation with the supplied parameter
            // The animation listener is used to trigger the next animation
            final Rotate3dAnimation rotationFront = new Rotate3dAnimation(0, 90, true, false);
            rotationFront.setDuration(350);
            rotationFront.setFillAfter(false);
            rotationFront.setInterpolator(new AccelerateInterpolator());
            rotationFront.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
                    // 将上一次的统计资料隐藏，显示正在更新的统计资料
                    optionAndBg.setVisibility(View.VISIBLE);
                    mLastStatView.setVisibility(View.GONE);
					Rotate3dAnimation rotationBack = new Rotate3dAnimation(270, 360, true, false);
					rotationBack.setDuration(350);
					rotationBack.setFillAfter(false);
					rotationBack.setInterpolator(new AccelerateInterpolator());
					rotationBack.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							isAnimationRolling = false;
						}
					});
					optionAndBg.startAnimation(rotationBack);
				}
			});
            mLastStatView.startAnimation(rotationFront);
    	} else {
    		// No animation while paused: the new content is shown at once.
    		optionAndBg.setVisibility(View.VISIBLE);
    		mLastStatView.setVisibility(View.GONE);
    		isAnimationRolling = false;
    	}
    }
    
    /**
     * Shows or hides the rank and real-data buttons together. When there is no real_time url, the
     * real-data button gets the disabled image, and its click case then does nothing.
     */
    void showFuncButton(boolean flag) {

        if (flag) {
            rank.setVisibility(View.VISIBLE);
            realData.setVisibility(View.VISIBLE);

            if (mAction.real_time == null || mAction.real_time.length() == 0) {
                realData.setImageResource(R.drawable.bt_realdata_disable);
            }
        } else {
            rank.setVisibility(View.INVISIBLE);
            realData.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * Does nothing unless account.isWeiboBind() returns true. Showing fades in the button and a
     * text label; after 2800 ms the label hides and the share icon returns. Hiding stops both
     * fades and restores the icon. Making the button clickable here enables it again after a share
     * tap disabled it.
     */
    void showShareButton(boolean flag) {
        if (((RalreBexApplication) getApplication()).account.isWeiboBind()) {
            if (flag) {
                share.setVisibility(View.VISIBLE);
                share.setClickable(true);
                share.startAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha));
                // The icon is cleared so that only the text label shows until the delayed runnable
                // restores the icon.
                share.setImageBitmap(null);
                textShare.setVisibility(View.VISIBLE);
                textShare.startAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha));
                textShare.postDelayed(new Runnable() {
					
					@Override
					public void run() {
		                textShare.setVisibility(View.INVISIBLE);
		                textShare.clearAnimation();
		                share.setImageResource(R.drawable.action_share);
						
					}
				}, 2800);
            } else {
                share.setVisibility(View.INVISIBLE);
                textShare.clearAnimation();
                textShare.setVisibility(View.INVISIBLE);
                share.clearAnimation();
                share.setImageResource(R.drawable.action_share);
            }
        }
    }

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Writes log record "14" with the id, link and status when an Action is loaded, then
		// finishes with the finish result code.
		case R.id.activity_ib_back:
			if (!"".equals(mActiveId) && mAction != null) {
				LogRecord.getInstance(this).setLogData(this, "14", "", "", mActiveId, mAction.link_id, mAction.activity_status, "", "", "");
			}
    		setResult(Constants.RESULT_CODE_FINISH_ACTION_ACTIVITY);
			finish();
			break;
			
		// Checking shows the tips for TIPS_DURATION. The choice is stored at once as well as again
		// in onDestroy.
		case R.id.cb_advance:
			if (mAdvanceCheckBox.isChecked()) {
				mAdvanceTips.setVisibility(View.VISIBLE);
				Message msg = Message.obtain();
				msg.what = Constants.MSG_HANDLER_ADVANCETIPS_INVISABLE;
				H.sendMessageDelayed(msg, TIPS_DURATION);
			} else {
				mAdvanceTips.setVisibility(View.GONE);
			}
			PreferenceUtil.getInstance(this).putBoolean(
				"is_advance_check",
				mAdvanceCheckBox.isChecked());
			break;
		// Starts another fetch on a new thread when an id exists and shows the waiting view.
		// isInit is cleared so that the next screen message hides the waiting view again.
		case R.id.view_action_error_info:
			if (mActiveId != null && mActiveId.length() > 0) {
	            new Thread(new GetActionRunnable(this, mActiveId, H)).start();
			}
            mActionWaiting.setVisibility(View.VISIBLE);
            isInit = false;
            v.setVisibility(View.GONE);
			break;
		// Opens real_time in WebViewActivity only when the url is set. isNeedFinish is cleared so
		// that onStop keeps this activity alive.
		case R.id.activity_ib_realdata:
            if (mAction.real_time != null && mAction.real_time.length() > 0) {
            	isNeedFinish = false;
                Intent i = new Intent(this, WebViewActivity.class);
                i.putExtra("intent_url", mAction.real_time);
                startActivity(i);
            }
			break;
		// Logs "91", then opens the rank screen with the id, the activity name and the ad image
		// directory, but only when an id exists.
		case R.id.activity_ib_rank:
            LogRecord.getInstance(this).setLogData(this, "91", "", "", "", "", "", "", "", "");
            if (mActiveId != null && mActiveId.length() != 0) {
            	isNeedFinish = false;
                Intent i = new Intent(this, CurrentRankActivity.class);
                i.putExtra("id", mActiveId);
                i.putExtra("name", mAction.activity_name);
                i.putExtra("data", adImageDir);
                startActivity(i);
            }
			break;
		// The button stays disabled until showShareButton(true) enables it, so repeated taps do
		// not start several share requests. H is handed to the runnable, and the share-content
		// cases of the switch open the dialog.
		case R.id.activity_ib_share:
            LogRecord.getInstance(this).setLogData(this, "90", "", "", "", "", "", "", "", "");
			share.setClickable(false);
			Console.e("jxj GetActionShareRunnable Id:", mActiveId + "--" + mAction.link_id);
			new Thread(new GetActionShareRunnable(this, H, mAction.link_id)).start();
			break;
		case R.id.tv_advance_tips:
			mAdvanceTips.setVisibility(View.GONE);
			break;
		// Opens the rule screen with the id, name, description and ad image directory when an id
		// exists. isNeedFinish is cleared first so that onStop keeps this activity alive.
		case R.id.activity_ib_rule:
	            if (mActiveId != null && mActiveId.length() != 0) {
	            	isNeedFinish = false;
	                Intent i = new Intent(this, ActionRuleActivity.class);
	                i.putExtra("id", mActiveId);
	                i.putExtra("name", mAction.activity_name);
	                i.putExtra("rule", mAction.description);
	                i.putExtra("data", adImageDir);
	                startActivity(i);
	            }
			break;
		default:
			break;
		}
	}
	
	/**
	 * Advance flag sent with every pick: "1" when the checkbox is checked, otherwise "0".
	 */
	private String getRisk() {
		return mAdvanceCheckBox.isChecked() ? "1" : "0";
	}
	
	/**
	 * Decodes the file at fileName into a bitmap. It returns null when the file cannot be opened
	 * or read and when BitmapFactory cannot decode the data.
	 */
	static Bitmap getImageFromFiles(String fileName) {
		Bitmap image = null;
		try { 
			File f = new File(fileName);
			InputStream is = new FileInputStream(f);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {}
		return image;
	}
	
	 /**
	  * Plays only when the key_sound_check preference (default true) and isSoundEnable both allow
	  * it. A failure in openFd throws IOException, which is dropped, and nothing plays.
	  */
	 void playSound(String fileName) {
			boolean sound = PreferenceUtil.getInstance(this).getBoolean("key_sound_check", true);
			if (sound && isSoundEnable) {
				AssetManager am = getResources().getAssets();
				try {
					AssetFileDescriptor fd = am.openFd(fileName);
					new SoundThread(fd).start();
				} catch (IOException e) {
				}			
			}
	}
	 
	 /**
	  * Runs the blocking prepare off the main thread. The calls on the shared player have to go in
	  * this order: reset, data source, prepare, start. Any exception is dropped and that sound is
	  * skipped.
	  */
	 private class SoundThread extends Thread {

	     private AssetFileDescriptor mFd;
	     SoundThread(AssetFileDescriptor fd) {
	             super();
	             mFd = fd;

	    }

	     public void run() {
	            try {
	                mMediaPlayer.reset();
	                mMediaPlayer.setDataSource(mFd.getFileDescriptor(), mFd.getStartOffset(), mFd.getLength());
	                // The descriptor may be closed as soon as setDataSource returns, because the
	                // player has taken what it needs from it.
	                mFd.close();
	                mMediaPlayer.prepare();
	                mMediaPlayer.start();
	            } catch (IllegalArgumentException e) {
	            } catch (IllegalStateException e) {
	            } catch (IOException e) {
	            }
	     }
	}
	 
	/**
	 * Shows the rule text in place of the content and rank areas and hides the advance checkbox.
	 * An empty or null description leaves the text that was there before.
	 */
	void showRuleView() {
		mAdvanceLinear.setVisibility(View.INVISIBLE);
		contentLayout.setVisibility(View.GONE);
    	rankLayout.setVisibility(View.GONE);
    	ruleScrollView.setVisibility(View.VISIBLE);
    	if (mAction.description != null && mAction.description.length() != 0) {
            ruleText.setText(mAction.description);
        } else {
    		if (mAction.description != null && mAction.description.length() > 0) {
    			ruleText.setText(mAction.description);
    		}
        }
	}
	
	/**
	 * Inflates the teaser view once. showDefaultView puts this same instance back into
	 * optionLayout each time.
	 */
	void initDefaultView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		defaultView = inflater.inflate(R.layout.action_default, null);
		defaultTextView = (TextView)defaultView.findViewById(R.id.textview_action_default_score);
	}
	
	/**
	 * Puts the teaser view into optionLayout and shows the title instead of the comment flipper.
	 * show_desc is cut to 8 characters and sized by its length; an empty or null show_desc leaves
	 * the earlier text.
	 */
	void showDefaultView() {
		optionLayout.removeAllViews();
		optionLayout.addView(defaultView);
	    mAdvanceLinear.setVisibility(View.VISIBLE);
		mCommentFlipper.setVisibility(View.GONE);
	    linkName.setVisibility(View.VISIBLE);
	    linkName.setText(mAction.title);
		contentLayout.setVisibility(View.VISIBLE);
    	rankLayout.setVisibility(View.GONE);
    	ruleScrollView.setVisibility(View.GONE);
    	if (mAction.show_desc != null && mAction.show_desc.length() != 0) {
    		String desc = limitDescText(mAction.show_desc);
    		defaultTextView.setText(desc);
    		defaultTextView.setTextSize(limitDescTextSize(desc));
        } else {
    		if (mAction.show_desc != null && mAction.show_desc.length() > 0) {
    			String desc = limitDescText(mAction.show_desc);
    			defaultTextView.setText(desc);
    			defaultTextView.setTextSize(limitDescTextSize(desc));
    		}
        }
	}

	/**
	 * Text of 1 to 4 characters gets 34, anything else gets 22. TextView.setTextSize with a plain
	 * number means sp. E.g. "加油" -> 34 and "ABCDEFGH" -> 22.
	 */
	private int limitDescTextSize(String desc) {
		if (desc != null && desc.length() <= 4 && desc.length() > 0) {
			return 34;
		}
		return 22;
	}

	/**
	 * Null becomes the empty string, and longer text keeps its first 8 characters, e.g.
	 * "ABCDEFGHIJ" -> "ABCDEFGH".
	 */
	private String limitDescText(String desc) {
		if (desc == null) {
			desc = "";
		} else if (desc.length() > 8) {
			desc = desc.substring(0, 8);
		}
		return desc;
	}
    
    /**
     * The header holding both scores and the rate is added once, before any adapter is set; older
     * ListView versions require headers to be added before setAdapter.
     */
    private void initRankView() {
    	mActionRankListView = (NoBackListView) rankLayout.findViewById(R.id.listView_current_rank_action);
		LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View header = inflate.inflate(R.layout.current_rank_header, null);
		scoreThisTime = (TextView) header.findViewById(R.id.score_thistime);
		scoreTotal = (TextView) header.findViewById(R.id.score_total);
		rate = (TextView) header.findViewById(R.id.current_rank);
		mActionRankListView.addHeaderView(header);
		mActionRankListView.setHeaderDividersEnabled(true);
    }
    
    /**
     * Rank screen: a new adapter over mAction.top is set on each call, and the header texts come
     * from activity_score, item_score and rate, e.g. rate 87 -> "领先全国87%的用户".
     */
    void showRank() {
    	mAdvanceLinear.setVisibility(View.INVISIBLE);
    	contentLayout.setVisibility(View.GONE);
    	ruleScrollView.setVisibility(View.GONE);
    	rankLayout.setVisibility(View.VISIBLE);
    	CurrentRankAdapter rankAdapter = new CurrentRankAdapter(ActionActivity.this, mAction.top);
    	mActionRankListView.setAdapter(rankAdapter);
    	scoreThisTime.setText("本场积分：" + mAction.activity_score);
    	scoreTotal.setText("栏目总积分：" + mAction.item_score);
    	rate.setText("领先全国"+mAction.rate+"%的用户");
    }
    
    /**
     * Cuts a name to 5 characters. Null and shorter names pass through unchanged, e.g. "ABCDEFG"
     * -> "ABCDE".
     */
    String getShortName(String name) {
    	if (name != null && name.length() > 5) {
    		name = name.substring(0, 5);
    	}
    	return name;
    }

	/**
	 * Any return clears isOpenWeiboLogin, so a later share failure may open the login screen
	 * again. The result is passed to the share dialog when one exists.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		isOpenWeiboLogin = false;
		if (mShareDialog != null) {
			mShareDialog.authResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * True from the moment a failed share opens LoginActivity until onActivityResult runs.
	 */
	private boolean isOpenWeiboLogin;
	/**
	 * Countdown screen. Only the inflated action_timer layout returned by getView goes into
	 * optionLayout.
	 */
	class TimerView extends View {
		private TextView score;
		private TextView limitNum;

		private Context mContext;
		private View view;
		private TextView timer;
		
		public TimerView(Context context) {
			super(context);
			mContext = context;
			init();
		}
		
		private void init() {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.action_timer, null);
			score = (TextView) view.findViewById(R.id.option_timer_score);
			timer = (TextView) view.findViewById(R.id.current_timer);
			limitNum = (TextView) view.findViewById(R.id.option_limitnum);
			// While isConsequent is false, the promised score comes from user_option_score. Once
			// it is true, the score comes from the tapped option at mSelectID.
			if (!isConsequent && mAction.user_option_score != null  && mAction.user_option_score.length() > 0) {
		        score.setText("竞猜成功您将获得"+mAction.user_option_score+"积分");
			} else if (isConsequent && mAction.option_list != null && mAction.option_list.size() > 0){
				score.setText("竞猜成功您将获得"+mAction.option_list.get(mSelectID).score+"积分"); 
			}
		    limitNum.setText("您还有"+mAction.limit_num+"次机会");
		    // Registers this label as the one MSG_UPDATE_TIME writes to.
		    mTimerText = timer;
		    setBgAndAd(true);
		}

		public View getView() {
			return view;
		}
	}
	
	/**
	 * Result screen filled from isAnswer, score and total_score. Only the inflated action_result
	 * layout returned by getView is added to optionLayout.
	 */
	class ResultView extends View {
		private TextView getOrLose;
		private TextView totalScore;
		private TextView rightOrWrong;
		private TextView score;

		private Context mContext;
		private View view;
		private ImageView bg;
		
		public ResultView(Context context) {
			super(context);
			mContext = context;
			init();
		}
		
		private void init() {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.action_result, null);
			score = (TextView) view.findViewById(R.id.score);
			getOrLose = (TextView) view.findViewById(R.id.active_get);
		    rightOrWrong = (TextView) view.findViewById(R.id.result_text);
		    totalScore = (TextView) view.findViewById(R.id.total_score);
		    bg = (ImageView) view.findViewById(R.id.result_bg);
		    // More than 3 options gets the rectangular score background, the same threshold at
		    // which setBgAndAd switches to rectangular.
		    if (Integer.parseInt(mAction.option_num) > 3) {
		    	bg.setBackgroundResource(R.drawable.result_scorebg_rect);
		    } else {
		    	bg.setBackgroundResource(R.drawable.result_scorebg_round);
		    }
		    // isAnswer "-1" is a failed guess, where a score of "0" reads as gained (获得) and any
		    // other score as deducted (扣除). "1" is a success. Any other value keeps the texts from
		    // the layout.
		    if ("-1".equals(mAction.isAnswer)) {
		        rightOrWrong.setText("竞猜失败");
		        if ("0".equals(mAction.score)) {
		            getOrLose.setText("获得");                	
		        } else {
		            getOrLose.setText("扣除");
		        }
		    }else if ("1".equals(mAction.isAnswer)) {
		        rightOrWrong.setText("竞猜成功");
		        getOrLose.setText("获得");
		    }
		    score.setText(mAction.score);
		    totalScore.setText("总积分"+mAction.total_score);
		    setBgAndAd(true);
		}
		public View getView() {
			return view;
		}

		/**
		 * Applies the same rule as init: more than 3 options gives the rectangular background,
		 * e.g. 4 -> rect and 3 -> round.
		 */
		public void setOptionNum(int num) {
	    	if (num > 3) {
	    		bg.setBackgroundResource(R.drawable.result_scorebg_rect);
	    	} else {
	    		bg.setBackgroundResource(R.drawable.result_scorebg_round);
	    	}
			
		}
		
	}

	/**
	 * Screen shown while a type "0" pick waits for its result, showing the chosen content and the
	 * score it can win.
	 */
	class WaitResultView extends View {
		private TextView score;
		private TextView content;

		private Context mContext;
		private View view;
		
		public WaitResultView(Context context) {
			super(context);
			mContext = context;
			init();
		}
		
		private void init() {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.action_wait_result, null);
			score = (TextView) view.findViewById(R.id.option_score);
			content = (TextView) view.findViewById(R.id.current_option);
			// While isConsequent is false, the chosen content and score come from
			// user_option_content and user_option_score. Once it is true, they come from
			// option_list at mSelectID.
			if (!isConsequent && mAction.user_option_content != null && mAction.user_option_content.length() > 0) {
				content.setText(mAction.user_option_content);
		        score.setText("竞猜成功您将获得"+mAction.user_option_score+"积分");
				Console.e("ActionActivity", "waitResult isConsequent is " + isConsequent);
			} else if (isConsequent && mAction.option_list != null && mAction.option_list.size() > 0){
				content.setText(mAction.option_list.get(mSelectID).content);
				score.setText("竞猜成功您将获得"+mAction.option_list.get(mSelectID).score+"积分"); 
				Console.e("ActionActivity", "waitResult isConsequent is " + isConsequent);
			}
			setBgAndAd(true);
		}
		
		public View getView() {
			return view;
		}
	}
	
	/**
	 * Implemented by each option screen. getOptionView fills it for picking, and getStatisticsView
	 * fills it with rates and right answers.
	 */
	public interface ActionOptionListener {
		public View getOptionView();
		public View getStatisticsView();
	}
	
	/**
	 * Single-option screen with a score line and two names from score_list. A tap sends index 0
	 * and shows the timer label in place of the two texts, without a snapshot or flip.
	 */
	class OneOptionView extends View implements ActionOptionListener{
		private TextView winScore;
		private TextView limitNum;
		private TextView timer;
		private ImageView selector;

		private Context mContext;
		/**
		 * Shadow the activity's mainLayout and optionLayout; optionLayout is the tappable area
		 * inside one_option_view.
		 */
		private RelativeLayout mainLayout;
		private RelativeLayout optionLayout;
		private View view;

		private TextView firstTxt;
		private TextView secondTxt;
		private TextView mainTxt;
		
		public OneOptionView(Context context) {
			super(context);
			mContext = context;
			init();
		}
		
		private void init() {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.one_option_view, null);
			
			mainLayout = (RelativeLayout) view.findViewById(R.id.main_layout);
			optionLayout = (RelativeLayout) view.findViewById(R.id.option_layout);
			firstTxt = (TextView) view.findViewById(R.id.first_txt);
			secondTxt = (TextView) view.findViewById(R.id.second_txt);
			mainTxt = (TextView) view.findViewById(R.id.main_txt);
			winScore = (TextView) view.findViewById(R.id.win_score);
			limitNum = (TextView) view.findViewById(R.id.limit_num);
			timer = (TextView) view.findViewById(R.id.timer);
			selector = (ImageView) view.findViewById(R.id.selector);
			optionLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					playSound(CLICK_SOUND);
	                selector.setImageResource(R.drawable.button_selected);
	                firstTxt.setVisibility(View.INVISIBLE);
	                secondTxt.setVisibility(View.INVISIBLE);
	                timer.setVisibility(View.VISIBLE);
	                optionLayout.setClickable(false);
	                // The advance flag is set on the service before the click is sent.
	                mInteractionService.isAdvance = getRisk();
	                mInteractionService.handleClick(0);
	                mSelectID = 0;
				}
			});
		    setBgAndAd(false);
		}

		@Override
		public View getOptionView() {
			// score_list must hold exactly two entries. The first entry's score decides whether
			// the score line is filled, e.g. "2" and "1" -> "2  :  1", and the first entry's name
			// decides the VS line, which has both names cut to 5 characters.
			if (mAction.score_list != null && mAction.score_list.size() == 2) {
				if (mAction.score_list.get(0).score != null && mAction.score_list.get(0).score.length() > 0) {
					firstTxt.setText(mAction.score_list.get(0).score+"  :  "+mAction.score_list.get(1).score);
				}
				if (mAction.score_list.get(0).name != null && mAction.score_list.get(0).name.length() > 0) {
					secondTxt.setText(getShortName(mAction.score_list.get(0).name)+"  VS  "+getShortName(mAction.score_list.get(1).name));
				}
			}
			if (mAction.option_list != null && mAction.option_list.size() == 1) {
				mainTxt.setText(mAction.option_list.get(0).content);
				winScore.setText("可得"+mAction.option_list.get(0).score+"积分");
			}
			// A limit_num above 0 shows the remaining chances. 0 or less disables the tap. A value
			// that does not parse leaves the tap enabled and the text as the layout has it.
			try {
				int num = Integer.parseInt(mAction.limit_num);
				if (num > 0) {
					limitNum.setText("您还有"+mAction.limit_num+"次机会");
				} else {
				    optionLayout.setClickable(false);
					limitNum.setText("您还有0次机会");
				}
			} catch (Exception e) {}
			return view;
		}
		
		@Override
		public View getStatisticsView() {
			return null;
		}
	}
	
	/**
	 * Two-option screen. A tap marks the chosen image, sends the pick and flips to the wait or
	 * timer view.
	 */
	class TwoOptionsView extends View implements ActionOptionListener {
		private TextView score1;
		private TextView score2;
		private TextView content1;
		private TextView content2;
		private LinearLayout option1;
		private LinearLayout option2;
		private ImageView image1;
		private ImageView image2;

		private Context mContext;
		private View view;

		public TwoOptionsView(Context context) {
			super(context);
			mContext = context;
			init();
		}
		
		private void init() {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.two_options_view, null);
			content1 = (TextView) view.findViewById(R.id.content_1);
			content2 = (TextView) view.findViewById(R.id.content_2);
			score1 = (TextView) view.findViewById(R.id.score_1);
			score2 = (TextView) view.findViewById(R.id.score_2);
			option1 = (LinearLayout) view.findViewById(R.id.option_1);
			option2 = (LinearLayout) view.findViewById(R.id.option_2);
			image1 = (ImageView) view.findViewById(R.id.image_1);
			image2 = (ImageView) view.findViewById(R.id.image_2);
			option1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					image1.setBackgroundResource(R.drawable.option_2_1_1_selected);
					handleOptionClick(0);
				}
			});
			option2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					image2.setBackgroundResource(R.drawable.option_2_1_2_selected);
					handleOptionClick(1);
				}
			});
			setBgAndAd(false);
		}

		/**
		 * Order matters. Clicks are disabled first so that no second pick can be made. mSelectID
		 * is set before getReadyToRotation because the wait or timer view built there reads
		 * option_list at that index. The snapshot then captures the selected image that the click
		 * listener has just set.
		 */
		public void handleOptionClick(int index) {
			disableClick();
            mInteractionService.isAdvance = getRisk();
            mInteractionService.handleClick(index);
            mSelectID = index;
            getReadyToRotation(BARRAGE_BEGIN);
			applyRotation();
			playSound(ANIMATION_SOUND);
		}
		
		/**
		 * Makes both cells untappable. It runs on a pick and again when the statistics are shown.
		 */
		public void disableClick() {
			option1.setClickable(false);
			option2.setClickable(false);
		}

		@Override
		public View getOptionView() {
			// option_list must hold exactly two entries. Contents are fitted to textDoubleWidth,
			// and scores get the 积分 suffix in orange, e.g. 20 -> "20积分".
			if (mAction.option_list != null && mAction.option_list.size() == 2) {
				mTextUtil.setTextFitSize(content1, mAction.option_list.get(0).content, textDoubleWidth);
				mTextUtil.setTextFitSize(content2, mAction.option_list.get(1).content,textDoubleWidth);
				score2.setText(mAction.option_list.get(1).score+"积分");
				score1.setText(mAction.option_list.get(0).score+"积分");
				score1.setTextColor(getResources().getColor(R.color.text_orange));
				score2.setTextColor(getResources().getColor(R.color.text_orange));
			}
			return view;
		}
		
		@Override
		public View getStatisticsView() {
			disableClick();
			// stat_list must hold exactly two entries. Each cell shows its rate as a percentage in
			// the content field (62 -> "62%") and the option content in the score field.
			if (mAction.stat_list != null && mAction.stat_list.size() == 2) {
				mTextUtil.setTextFitSize(content1, mAction.stat_list.get(0).rate+"%", textWidth);
				score1.setText(mAction.stat_list.get(0).content);
				// option_id must be non-null. Only a right pick is coloured: it turns correct and
				// the other option turns wrong, while a wrong pick leaves both in their option
				// colours. With no pick neither option is selected.
				if (mAction.stat_list.get(0).option_id.equals(mAction.user_option_id)) {
					image1.setBackgroundResource(R.drawable.option_2_1_1_selected);
					image2.setBackgroundResource(R.drawable.option_2_1_2_normal);
					if ("1".equals(mAction.stat_list.get(0).answer)) {
						content1.setTextColor(getResources().getColor(R.color.action_correct));
						score1.setTextColor(getResources().getColor(R.color.action_correct));
						content2.setTextColor(getResources().getColor(R.color.action_wrong));
						score2.setTextColor(getResources().getColor(R.color.action_wrong));
					} 
				} else if (mAction.stat_list.get(1).option_id.equals(mAction.user_option_id)) {
					image2.setBackgroundResource(R.drawable.option_2_1_2_selected);
					image1.setBackgroundResource(R.drawable.option_2_1_1_normal);
					if ("1".equals(mAction.stat_list.get(1).answer)) {
						content2.setTextColor(getResources().getColor(R.color.action_correct));
						score2.setTextColor(getResources().getColor(R.color.action_correct));
						content1.setTextColor(getResources().getColor(R.color.action_wrong));
						score1.setTextColor(getResources().getColor(R.color.action_wrong));
					}
				}
				mTextUtil.setTextFitSize(content2, mAction.stat_list.get(1).rate+"%", textWidth);
				score2.setText(mAction.stat_list.get(1).content);
			}
			return view;
		}
	}
	
	/**
	 * Three-option screen; it has the same tap flow as the two-option screen, with every cell
	 * fitted to textWidth.
	 */
	class ThreeOptionsView extends View implements ActionOptionListener {
		private TextView score1;
		private TextView score2;
		private TextView score3;
		private TextView content1;
		private TextView content2;
		private TextView content3;
		private LinearLayout option1;
		private LinearLayout option2;
		private LinearLayout option3;
		private ImageView image1;
		private ImageView image2;
		private ImageView image3;

		
		private Context mContext;
		private View view;

		public ThreeOptionsView(Context context) {
			super(context);
			mContext = context;
			init();
		}
		
		private void init() {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.three_options_view, null);
			content1 = (TextView) view.findViewById(R.id.content_1);
			content2 = (TextView) view.findViewById(R.id.content_2);
			content3 = (TextView) view.findViewById(R.id.content_3);
			score1 = (TextView) view.findViewById(R.id.score_1);
			score2 = (TextView) view.findViewById(R.id.score_2);
			score3 = (TextView) view.findViewById(R.id.score_3);
			option1 = (LinearLayout) view.findViewById(R.id.option_1);
			option2 = (LinearLayout) view.findViewById(R.id.option_2);
			option3 = (LinearLayout) view.findViewById(R.id.option_3);

			image1 = (ImageView) view.findViewById(R.id.image_1);
			image2 = (ImageView) view.findViewById(R.id.image_2);
			image3 = (ImageView) view.findViewById(R.id.image_3);
			
			option1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					image1.setBackgroundResource(R.drawable.option_3_1_1_selected);
					handleOptionClick(0);
				}
			});
			option2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					image2.setBackgroundResource(R.drawable.option_3_1_2_selected);
					handleOptionClick(1);
				}
			});
			option3.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					image3.setBackgroundResource(R.drawable.option_3_1_3_selected);
					handleOptionClick(2);
				}
			});
		setBgAndAd(false);
		}

		/**
		 * Same order as in TwoOptionsView: disable the cells, set the flag, send the pick, store
		 * the index, then take the snapshot and flip.
		 */
		public void handleOptionClick(int index) {
			disableClick();
            mInteractionService.isAdvance = getRisk();
            mInteractionService.handleClick(index);
            mSelectID = index;
            getReadyToRotation(BARRAGE_BEGIN);
			applyRotation();
			playSound(ANIMATION_SOUND);
		}
		
		public void disableClick() {
			option1.setClickable(false);
			option2.setClickable(false);
			option3.setClickable(false);
		}

		@Override
		public View getOptionView() {
			// option_list must hold exactly three entries, each with its content fitted to
			// textWidth and its score in orange.
			if (mAction.option_list != null && mAction.option_list.size() == 3) {
				mTextUtil.setTextFitSize(content1, mAction.option_list.get(0).content, textWidth);
				score1.setText(mAction.option_list.get(0).score+"积分");
				score1.setTextColor(getResources().getColor(R.color.text_orange));
				mTextUtil.setTextFitSize(content2, mAction.option_list.get(1).content,textWidth);
				score2.setText(mAction.option_list.get(1).score+"积分");
				score2.setTextColor(getResources().getColor(R.color.text_orange));
				mTextUtil.setTextFitSize(content3, mAction.option_list.get(2).content,textWidth);
				score3.setText(mAction.option_list.get(2).score+"积分");
				score3.setTextColor(getResources().getColor(R.color.text_orange));
			}
			return view;
		}

		@Override
		public View getStatisticsView() {
			disableClick();
			// stat_list must hold exactly three entries. The user's pick gets the selected image
			// and the correct or wrong colour from its answer field. Every other option turns
			// black with the normal image.
			if (mAction.stat_list != null && mAction.stat_list.size() == 3) {
				mTextUtil.setTextFitSize(content1, mAction.stat_list.get(0).rate+"%", textWidth);
				score1.setText(mAction.stat_list.get(0).content);
				if (mAction.stat_list.get(0).option_id.equals(mAction.user_option_id)) {
					image1.setBackgroundResource(R.drawable.option_3_1_1_selected);
					if ("1".equals(mAction.stat_list.get(0).answer)) {
						content1.setTextColor(getResources().getColor(R.color.action_correct));
						score1.setTextColor(getResources().getColor(R.color.action_correct));
					} else {
						content1.setTextColor(getResources().getColor(R.color.action_wrong));
						score1.setTextColor(getResources().getColor(R.color.action_wrong));
					}
				} else {
					content1.setTextColor(0xff000000);
					score1.setTextColor(0xff000000);
					image1.setBackgroundResource(R.drawable.option_3_1_1_normal);
				}
				mTextUtil.setTextFitSize(content2, mAction.stat_list.get(1).rate+"%", textWidth);
				score2.setText(mAction.stat_list.get(1).content);
				if (mAction.stat_list.get(1).option_id.equals(mAction.user_option_id)) {
					image2.setBackgroundResource(R.drawable.option_3_1_2_selected);
					if ("1".equals(mAction.stat_list.get(1).answer)) {
						content2.setTextColor(getResources().getColor(R.color.action_correct));
						score2.setTextColor(getResources().getColor(R.color.action_correct));
					} else {
						content2.setTextColor(getResources().getColor(R.color.action_wrong));
						score2.setTextColor(getResources().getColor(R.color.action_wrong));
					}
				} else {
					content2.setTextColor(0xff000000);
					score2.setTextColor(0xff000000);
					image2.setBackgroundResource(R.drawable.option_3_1_2_normal);
				}
				mTextUtil.setTextFitSize(content3, mAction.stat_list.get(2).rate+"%", textWidth);
				score3.setText(mAction.stat_list.get(2).content);
				if (mAction.stat_list.get(2).option_id.equals(mAction.user_option_id)) {
					image3.setBackgroundResource(R.drawable.option_3_1_3_selected);
					if ("1".equals(mAction.stat_list.get(2).answer)) {
						content3.setTextColor(getResources().getColor(R.color.action_correct));
						score3.setTextColor(getResources().getColor(R.color.action_correct));
					} else {
						content3.setTextColor(getResources().getColor(R.color.action_wrong));
						score3.setTextColor(getResources().getColor(R.color.action_wrong));
					}
				} else {
					content3.setTextColor(0xff000000);
					score3.setTextColor(0xff000000);
					image3.setBackgroundResource(R.drawable.option_3_1_3_normal);
				}
			}
			return view;
		}
	}
	
	
	/**
	 * Four-option screen built from OptionView cells. Every cell starts at state 0, a tapped cell
	 * turns to 1, and in the statistics each cell takes its getOptionStat code.
	 */
	class FourOptionsView extends View implements ActionOptionListener {
		private OptionView option1;
		private OptionView option2;
		private OptionView option3;
		private OptionView option4;

		private Context mContext;
		private View view;

		public FourOptionsView(Context context) {
			super(context);
			mContext = context;
			init();
		}
		
		private void init() {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.four_options_view, null);
			option1 = (OptionView) view.findViewById(R.id.option_1);
			option2 = (OptionView) view.findViewById(R.id.option_2);
			option3 = (OptionView) view.findViewById(R.id.option_3);
			option4 = (OptionView) view.findViewById(R.id.option_4);
			
			option1.setState(0);
			option2.setState(0);
			option3.setState(0);
			option4.setState(0);
			
			option1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					option1.setState(1);
					handleOptionClick(0);
				}
			});
			option2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					option2.setState(1);
					handleOptionClick(1);
				}
			});
			option3.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					option3.setState(1);
					handleOptionClick(2);
				}
			});
			option4.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					option4.setState(1);
					handleOptionClick(3);
				}
			});
		setBgAndAd(false);
		}
		
		/**
		 * Same order as in TwoOptionsView, so that the snapshot shows the tapped cell and the view
		 * built behind it reads the right index.
		 */
		public void handleOptionClick(int index) {
			disableClick();
            mInteractionService.isAdvance = getRisk();
            mInteractionService.handleClick(index);
            mSelectID = index;
            getReadyToRotation(BARRAGE_BEGIN);
			applyRotation();
			playSound(ANIMATION_SOUND);
		}

		public void disableClick() {
			option1.setClickable(false);
			option2.setClickable(false);
			option3.setClickable(false);
			option4.setClickable(false);
		}
		
		@Override
		public View getOptionView() {
			// option_list must hold exactly four entries. Each cell shows its content fitted to
			// textWidth and its score with the 积分 suffix.
			if (mAction.option_list != null && mAction.option_list.size() == 4) {
				option1.setOptionName(mAction.option_list.get(0).content, textWidth);
				option1.setOptionScore(mAction.option_list.get(0).score+"积分");
				option2.setOptionName(mAction.option_list.get(1).content, textWidth);
				option2.setOptionScore(mAction.option_list.get(1).score+"积分");
				option3.setOptionName(mAction.option_list.get(2).content, textWidth);
				option3.setOptionScore(mAction.option_list.get(2).score+"积分");
				option4.setOptionName(mAction.option_list.get(3).content, textWidth);
				option4.setOptionScore(mAction.option_list.get(3).score+"积分");
			}
			return view;
		}

		@Override
		public View getStatisticsView() {
			disableClick();
			// stat_list must hold exactly four entries. Each cell shows its rate, e.g. 25 ->
			// "25%", its content, and a getOptionStat code from 2 to 5.
			if (mAction.stat_list != null && mAction.stat_list.size() == 4) {
				option1.setOptionName(mAction.stat_list.get(0).rate+"%", textWidth);
				option1.setOptionScore(mAction.stat_list.get(0).content);
				option1.setState(getOptionStat(0));

				option2.setOptionName(mAction.stat_list.get(1).rate+"%", textWidth);
				option2.setOptionScore(mAction.stat_list.get(1).content);
				option2.setState(getOptionStat(1));

				option3.setOptionName(mAction.stat_list.get(2).rate+"%", textWidth);
				option3.setOptionScore(mAction.stat_list.get(2).content);
				option3.setState(getOptionStat(2));
				
				option4.setOptionName(mAction.stat_list.get(3).rate+"%", textWidth);
				option4.setOptionScore(mAction.stat_list.get(3).content);
				option4.setState(getOptionStat(3));
			}
			return view;
		}
	}
	
	/**
	 * Five-option screen, like the four-option one except that the first cell is fitted to
	 * textDoubleWidth in both states.
	 */
	class FiveOptionsView extends View implements ActionOptionListener {
		private OptionView option1;
		private OptionView option2;
		private OptionView option3;
		private OptionView option4;
		private OptionView option5;

		private Context mContext;
		private View view;

		public FiveOptionsView(Context context) {
			super(context);
			mContext = context;
			init();
		}
		
		private void init() {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.five_options_view, null);
			option1 = (OptionView) view.findViewById(R.id.option_1);
			option2 = (OptionView) view.findViewById(R.id.option_2);
			option3 = (OptionView) view.findViewById(R.id.option_3);
			option4 = (OptionView) view.findViewById(R.id.option_4);
			option5 = (OptionView) view.findViewById(R.id.option_5);
			
			option1.setState(0);
			option2.setState(0);
			option3.setState(0);
			option4.setState(0);
			option5.setState(0);
			
			option1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					option1.setState(1);
					handleOptionClick(0);
				}
			});
			option2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					option2.setState(1);
					handleOptionClick(1);
				}
			});
			option3.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					option3.setState(1);
					handleOptionClick(2);
				}
			});
			option4.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					option4.setState(1);
					handleOptionClick(3);
				}
			});
			option5.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					option5.setState(1);
					handleOptionClick(4);
				}
			});
		setBgAndAd(false);
		}

		/**
		 * Same tap order as the other fixed screens: disable, flag, send, store the index,
		 * snapshot and flip, then the sound.
		 */
		public void handleOptionClick(int index) {
			disableClick();
			mInteractionService.isAdvance = getRisk();
            mInteractionService.handleClick(index);
            mSelectID = index;
            getReadyToRotation(BARRAGE_BEGIN);
			applyRotation();
			playSound(ANIMATION_SOUND);
		}
		
		public void disableClick() {
			option1.setClickable(false);
			option2.setClickable(false);
			option3.setClickable(false);
			option4.setClickable(false);
			option5.setClickable(false);
		}

		@Override
		public View getOptionView() {
			if (mAction.option_list != null && mAction.option_list.size() == 5) {
				option1.setOptionName(mAction.option_list.get(0).content, textDoubleWidth);
				option1.setOptionScore(mAction.option_list.get(0).score+"积分");
				option2.setOptionName(mAction.option_list.get(1).content, textWidth);
				option2.setOptionScore(mAction.option_list.get(1).score+"积分");
				option3.setOptionName(mAction.option_list.get(2).content, textWidth);
				option3.setOptionScore(mAction.option_list.get(2).score+"积分");
				option4.setOptionName(mAction.option_list.get(3).content, textWidth);
				option4.setOptionScore(mAction.option_list.get(3).score+"积分");
				option5.setOptionName(mAction.option_list.get(4).content, textWidth);
				option5.setOptionScore(mAction.option_list.get(4).score+"积分");
			}
			return view;
		}

		@Override
		public View getStatisticsView() {
			disableClick();
			// stat_list must hold exactly five entries; the first cell again gets the double
			// width.
			if (mAction.stat_list != null && mAction.stat_list.size() == 5) {

				option1.setOptionName(mAction.stat_list.get(0).rate+"%", textDoubleWidth);
				option1.setOptionScore(mAction.stat_list.get(0).content);
				option1.setState(getOptionStat(0));
				option2.setOptionName(mAction.stat_list.get(1).rate+"%", textWidth);
				option2.setOptionScore(mAction.stat_list.get(1).content);
				option2.setState(getOptionStat(1));
				
				option3.setOptionName(mAction.stat_list.get(2).rate+"%", textWidth);
				option3.setOptionScore(mAction.stat_list.get(2).content);
				option3.setState(getOptionStat(2));
				option4.setOptionName(mAction.stat_list.get(3).rate+"%", textWidth);
				option4.setOptionScore(mAction.stat_list.get(3).content);
				option4.setState(getOptionStat(3));
				option5.setOptionName(mAction.stat_list.get(4).rate+"%", textWidth);
				option5.setOptionScore(mAction.stat_list.get(4).content);
				option5.setState(getOptionStat(4));
			}
			return view;
		}
	}
	
	/**
	 * Six-option screen. All cells use textWidth, and the tap and statistics flow matches the
	 * four-option screen.
	 */
	class SixOptionsView extends View implements ActionOptionListener {
		private OptionView option1;
		private OptionView option2;
		private OptionView option3;
		private OptionView option4;
		private OptionView option5;
		private OptionView option6;

		private Context mContext;
		private View view;

		public SixOptionsView(Context context) {
			super(context);
			mContext = context;
			init();
		}
		
		private void init() {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.six_options_view, null);
			option1 = (OptionView) view.findViewById(R.id.option_1);
			option2 = (OptionView) view.findViewById(R.id.option_2);
			option3 = (OptionView) view.findViewById(R.id.option_3);
			option4 = (OptionView) view.findViewById(R.id.option_4);
			option5 = (OptionView) view.findViewById(R.id.option_5);
			option6 = (OptionView) view.findViewById(R.id.option_6);

			option1.setState(0);
			option2.setState(0);
			option3.setState(0);
			option4.setState(0);
			option5.setState(0);
			option6.setState(0);
			
			option1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					option1.setState(1);
					handleOptionClick(0);
				}
			});
			option2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					option2.setState(1);
					handleOptionClick(1);
				}
			});
			option3.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					option3.setState(1);
					handleOptionClick(2);
				}
			});
			option4.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					option4.setState(1);
					handleOptionClick(3);
				}
			});
			option5.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					option5.setState(1);
					handleOptionClick(4);
				}
			});
			option6.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					option6.setState(1);
					handleOptionClick(5);
				}
			});
		setBgAndAd(false);
		}

		public void handleOptionClick(int index) {
			disableClick();
            mInteractionService.isAdvance = getRisk();
            mInteractionService.handleClick(index);
            mSelectID = index;
            getReadyToRotation(BARRAGE_BEGIN);
			applyRotation();
			playSound(ANIMATION_SOUND);
		}
		
		public void disableClick() {
			option1.setClickable(false);
			option2.setClickable(false);
			option3.setClickable(false);
			option4.setClickable(false);
			option5.setClickable(false);
			option6.setClickable(false);
		}

		@Override
		public View getOptionView() {
			// option_list must hold exactly six entries; otherwise the cells keep their layout
			// texts.
			if (mAction.option_list != null && mAction.option_list.size() == 6) {
				option1.setOptionName(mAction.option_list.get(0).content, textWidth);
				option1.setOptionScore(mAction.option_list.get(0).score+"积分");
				option2.setOptionName(mAction.option_list.get(1).content, textWidth);
				option2.setOptionScore(mAction.option_list.get(1).score+"积分");
				option3.setOptionName(mAction.option_list.get(2).content, textWidth);
				option3.setOptionScore(mAction.option_list.get(2).score+"积分");
				option4.setOptionName(mAction.option_list.get(3).content, textWidth);
				option4.setOptionScore(mAction.option_list.get(3).score+"积分");
				option5.setOptionName(mAction.option_list.get(4).content, textWidth);
				option5.setOptionScore(mAction.option_list.get(4).score+"积分");
				option6.setOptionName(mAction.option_list.get(5).content, textWidth);
				option6.setOptionScore(mAction.option_list.get(5).score+"积分");
			}
			return view;
		}

		@Override
		public View getStatisticsView() {
			disableClick();
			// stat_list must hold exactly six entries, each cell getting its rate, content and
			// getOptionStat code.
			if (mAction.stat_list != null && mAction.stat_list.size() == 6) {
				option1.setOptionName(mAction.stat_list.get(0).rate+"%", textWidth);
				option1.setOptionScore(mAction.stat_list.get(0).content);
				option1.setState(getOptionStat(0));
				
				option2.setOptionName(mAction.stat_list.get(1).rate+"%", textWidth);
				option2.setOptionScore(mAction.stat_list.get(1).content);
				option2.setState(getOptionStat(1));
				
				option3.setOptionName(mAction.stat_list.get(2).rate+"%", textWidth);
				option3.setOptionScore(mAction.stat_list.get(2).content);
				option3.setState(getOptionStat(2));
				
				option4.setOptionName(mAction.stat_list.get(3).rate+"%", textWidth);
				option4.setOptionScore(mAction.stat_list.get(3).content);
				option4.setState(getOptionStat(3));
				
				option5.setOptionName(mAction.stat_list.get(4).rate+"%", textWidth);
				option5.setOptionScore(mAction.stat_list.get(4).content);
				option5.setState(getOptionStat(4));
				
				option6.setOptionName(mAction.stat_list.get(5).rate+"%", textWidth);
				option6.setOptionScore(mAction.stat_list.get(5).content);
				option6.setState(getOptionStat(5));
			}
			return view;
		}
	}
	
	/**
	 * Seven-option screen, where the first cell is fitted to textDoubleWidth in both states.
	 */
	class SevenOptionsView extends View implements ActionOptionListener {
		private OptionView option1;
		private OptionView option2;
		private OptionView option3;
		private OptionView option4;
		private OptionView option5;
		private OptionView option6;
		private OptionView option7;

		private Context mContext;
		private View view;

		public SevenOptionsView(Context context) {
			super(context);
			mContext = context;
			init();
		}
		
		private void init() {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.seven_options_view, null);
			option1 = (OptionView) view.findViewById(R.id.option_1);
			option2 = (OptionView) view.findViewById(R.id.option_2);
			option3 = (OptionView) view.findViewById(R.id.option_3);
			option4 = (OptionView) view.findViewById(R.id.option_4);
			option5 = (OptionView) view.findViewById(R.id.option_5);
			option6 = (OptionView) view.findViewById(R.id.option_6);
			option7 = (OptionView) view.findViewById(R.id.option_7);
			
			option1.setState(0);
			option2.setState(0);
			option3.setState(0);
			option4.setState(0);
			option5.setState(0);
			option6.setState(0);
			option7.setState(0);
			
			option1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					option1.setState(1);
					handleOptionClick(0);
				}
			});
			option2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					option2.setState(1);
					handleOptionClick(1);
				}
			});
			option3.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					option3.setState(1);
					handleOptionClick(2);
				}
			});
			option4.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					option4.setState(1);
					handleOptionClick(3);
				}
			});
			option5.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					option5.setState(1);
					handleOptionClick(4);
				}
			});
			option6.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					option6.setState(1);
					handleOptionClick(5);
				}
			});
			option7.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					option7.setState(1);
					handleOptionClick(6);
				}
			});
		setBgAndAd(false);
		}

		public View getView() {
			return view;
		}

		public void handleOptionClick(int index) {
			disableClick();
            mInteractionService.isAdvance = getRisk();
            mInteractionService.handleClick(index);
            mSelectID = index;
            getReadyToRotation(BARRAGE_BEGIN);
			applyRotation();
			playSound(ANIMATION_SOUND);
		}
		
		public void disableClick() {
			option1.setClickable(false);
			option2.setClickable(false);
			option3.setClickable(false);
			option4.setClickable(false);
			option5.setClickable(false);
			option6.setClickable(false);
			option7.setClickable(false);
		}

		@Override
		public View getOptionView() {
			// option_list must hold exactly seven entries; the remaining six cells use textWidth.
			if (mAction.option_list != null && mAction.option_list.size() == 7) {
				option1.setOptionName(mAction.option_list.get(0).content, textDoubleWidth);
				option1.setOptionScore(mAction.option_list.get(0).score+"积分");
				option2.setOptionName(mAction.option_list.get(1).content, textWidth);
				option2.setOptionScore(mAction.option_list.get(1).score+"积分");
				
				option3.setOptionName(mAction.option_list.get(2).content, textWidth);
				option3.setOptionScore(mAction.option_list.get(2).score+"积分");
				
				option4.setOptionName(mAction.option_list.get(3).content, textWidth);
				option4.setOptionScore(mAction.option_list.get(3).score+"积分");
				
				option5.setOptionName(mAction.option_list.get(4).content, textWidth);
				option5.setOptionScore(mAction.option_list.get(4).score+"积分");
				
				option6.setOptionName(mAction.option_list.get(5).content, textWidth);
				option6.setOptionScore(mAction.option_list.get(5).score+"积分");
				
				option7.setOptionName(mAction.option_list.get(6).content, textWidth);
				option7.setOptionScore(mAction.option_list.get(6).score+"积分");
			}
			return view;
		}

		@Override
		public View getStatisticsView() {
			disableClick();
			// stat_list must hold exactly seven entries, with the first cell at double width as in
			// the option state.
			if (mAction.stat_list != null && mAction.stat_list.size() == 7) {
				option1.setOptionName(mAction.stat_list.get(0).rate+"%", textDoubleWidth);
				option1.setOptionScore(mAction.stat_list.get(0).content);
				option1.setState(getOptionStat(0));
				
				option2.setOptionName(mAction.stat_list.get(1).rate+"%", textWidth);
				option2.setOptionScore(mAction.stat_list.get(1).content);
				option2.setState(getOptionStat(1));
				
				option3.setOptionName(mAction.stat_list.get(2).rate+"%", textWidth);
				option3.setOptionScore(mAction.stat_list.get(2).content);
				option3.setState(getOptionStat(2));
				
				option4.setOptionName(mAction.stat_list.get(3).rate+"%", textWidth);
				option4.setOptionScore(mAction.stat_list.get(3).content);
				option4.setState(getOptionStat(3));
				
				option5.setOptionName(mAction.stat_list.get(4).rate+"%", textWidth);
				option5.setOptionScore(mAction.stat_list.get(4).content);
				option5.setState(getOptionStat(4));
				
				option6.setOptionName(mAction.stat_list.get(5).rate+"%", textWidth);
				option6.setOptionScore(mAction.stat_list.get(5).content);
				option6.setState(getOptionStat(5));
				
				option7.setOptionName(mAction.stat_list.get(6).rate+"%", textWidth);
				option7.setOptionScore(mAction.stat_list.get(6).content);
				option7.setState(getOptionStat(6));
			}
			return view;
		}
	}
	
	/**
	 * Eight-option screen. All cells use textWidth, and the tap and statistics flow matches the
	 * four-option screen.
	 */
	class EightOptionsView extends View implements ActionOptionListener {
		private OptionView option1;
		private OptionView option2;
		private OptionView option3;
		private OptionView option4;
		private OptionView option5;
		private OptionView option6;
		private OptionView option7;
		private OptionView option8;

		private Context mContext;
		private View view;

		public EightOptionsView(Context context) {
			super(context);
			mContext = context;
			init();
		}
		
		private void init() {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.eight_options_view, null);
			option1 = (OptionView) view.findViewById(R.id.option_1);
			option2 = (OptionView) view.findViewById(R.id.option_2);
			option3 = (OptionView) view.findViewById(R.id.option_3);
			option4 = (OptionView) view.findViewById(R.id.option_4);
			option5 = (OptionView) view.findViewById(R.id.option_5);
			option6 = (OptionView) view.findViewById(R.id.option_6);
			option7 = (OptionView) view.findViewById(R.id.option_7);
			option8 = (OptionView) view.findViewById(R.id.option_8);
			
			option1.setState(0);
			option2.setState(0);
			option3.setState(0);
			option4.setState(0);
			option5.setState(0);
			option6.setState(0);
			option7.setState(0);
			option8.setState(0);
			
			option1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					option1.setState(1);
					handleOptionClick(0);
				}
			});
			option2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					option2.setState(1);
					handleOptionClick(1);
				}
			});
			option3.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					option3.setState(1);
					handleOptionClick(2);
				}
			});
			option4.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					option4.setState(1);
					handleOptionClick(3);
				}
			});
			option5.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					option5.setState(1);
					handleOptionClick(4);
				}
			});
			option6.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					option6.setState(1);
					handleOptionClick(5);
				}
			});
			option7.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					option7.setState(1);
					handleOptionClick(6);
				}
			});
			option8.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					option8.setState(1);
					handleOptionClick(7);
				}
			});
		setBgAndAd(false);
		}

		public void handleOptionClick(int index) {
			disableClick();
            mInteractionService.isAdvance = getRisk();
            mInteractionService.handleClick(index);
            mSelectID = index;
            getReadyToRotation(BARRAGE_BEGIN);
			applyRotation();
			playSound(ANIMATION_SOUND);
		}
		

		public void disableClick() {
			option1.setClickable(false);
			option2.setClickable(false);
			option3.setClickable(false);
			option4.setClickable(false);
			option5.setClickable(false);
			option6.setClickable(false);
			option7.setClickable(false);
			option8.setClickable(false);
		}
		
		@Override
		public View getOptionView() {
			// option_list must hold exactly eight entries; a larger list is shown by
			// ListOptionsView instead.
			if (mAction.option_list != null && mAction.option_list.size() == 8) {

				option1.setOptionName(mAction.option_list.get(0).content, textWidth);
				option1.setOptionScore(mAction.option_list.get(0).score+"积分");
				option2.setOptionName(mAction.option_list.get(1).content, textWidth);
				option2.setOptionScore(mAction.option_list.get(1).score+"积分");
				option3.setOptionName(mAction.option_list.get(2).content, textWidth);
				option3.setOptionScore(mAction.option_list.get(2).score+"积分");
				option4.setOptionName(mAction.option_list.get(3).content, textWidth);
				option4.setOptionScore(mAction.option_list.get(3).score+"积分");
				option5.setOptionName(mAction.option_list.get(4).content, textWidth);
				option5.setOptionScore(mAction.option_list.get(4).score+"积分");
				option6.setOptionName(mAction.option_list.get(5).content, textWidth);
				option6.setOptionScore(mAction.option_list.get(5).score+"积分");
				option7.setOptionName(mAction.option_list.get(6).content, textWidth);
				option7.setOptionScore(mAction.option_list.get(6).score+"积分");
				option8.setOptionName(mAction.option_list.get(7).content, textWidth);
				option8.setOptionScore(mAction.option_list.get(7).score+"积分");
			}
			return view;
		}

		@Override
		public View getStatisticsView() {
			disableClick();
			// stat_list must hold exactly eight entries, each cell getting its rate, content and
			// getOptionStat code.
			if (mAction.stat_list != null && mAction.stat_list.size() == 8) {

				option1.setOptionName(mAction.stat_list.get(0).rate+"%", textWidth);
				option1.setOptionScore(mAction.stat_list.get(0).content);
				option1.setState(getOptionStat(0));
					
				option2.setOptionName(mAction.stat_list.get(1).rate+"%", textWidth);
				option2.setOptionScore(mAction.stat_list.get(1).content);
				option2.setState(getOptionStat(1));
				
				option3.setOptionName(mAction.stat_list.get(2).rate+"%", textWidth);
				option3.setOptionScore(mAction.stat_list.get(2).content);
				option3.setState(getOptionStat(2));
				
				option4.setOptionName(mAction.stat_list.get(3).rate+"%", textWidth);
				option4.setOptionScore(mAction.stat_list.get(3).content);
				option4.setState(getOptionStat(3));
				
				option5.setOptionName(mAction.stat_list.get(4).rate+"%", textWidth);
				option5.setOptionScore(mAction.stat_list.get(4).content);
				option5.setState(getOptionStat(4));
				
				option6.setOptionName(mAction.stat_list.get(5).rate+"%", textWidth);
				option6.setOptionScore(mAction.stat_list.get(5).content);
				option6.setState(getOptionStat(5));
				
				option7.setOptionName(mAction.stat_list.get(6).rate+"%", textWidth);
				option7.setOptionScore(mAction.stat_list.get(6).content);
				option7.setState(getOptionStat(6));
				
				option8.setOptionName(mAction.stat_list.get(7).rate+"%", textWidth);
				option8.setOptionScore(mAction.stat_list.get(7).content);
				option8.setState(getOptionStat(7));
			}
			return view;
		}
	}
	
	/**
	 * Used for more than eight options. options is the same list object the adapter reads, so
	 * refilling it and calling notifyDataSetChanged redraws the rows.
	 */
	class ListOptionsView extends View implements AdapterView.OnItemClickListener ,ActionOptionListener{
		private List<Option> options = new ArrayList<Option>();
		private List<com.ralrebex.tv.model.Option> mOptionList = new ArrayList<com.ralrebex.tv.model.Option>();
		private OptionsListAdapter mAdapter;
		private Context mContext;
		private View view;
		private ListView optionsList;

		public ListOptionsView(Context context) {
			super(context);
			mContext = context;
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.list_options_view, null);
			optionsList = (ListView) view.findViewById(R.id.options_list);
			optionsList.setCacheColorHint(0);
			optionsList.setSelector(android.R.color.transparent);
			optionsList.setOnItemClickListener(this);
			mAdapter = new OptionsListAdapter(mContext, options);
			optionsList.setAdapter(mAdapter);
			setBgAndAd(false);
		}

		public View getView() {
			return view;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
			optionsList.setEnabled(false);
			options.get(position).optionState = 1;
			mAdapter.notifyDataSetChanged();
            mInteractionService.isAdvance = getRisk();
            mInteractionService.handleClick(position);
            mSelectID = position;
            getReadyToRotation(BARRAGE_BEGIN);
			applyRotation();
			playSound(ANIMATION_SOUND);
		}

		@Override
		public View getOptionView() {
			// Each row shows its content and its score with the 积分 suffix, in state 0. A list of
			// eight or fewer entries leaves the rows as they were.
			if (mAction.option_list != null && mAction.option_list.size() > 8) {
				mOptionList = mAction.option_list;
				options.clear();
				for (com.ralrebex.tv.model.Option modelOption : mOptionList) {
					Option mOption = new Option(modelOption.content, modelOption.score + "积分", 0);
					options.add(mOption);
				}
			}
			mAdapter.notifyDataSetChanged();
			return view;
		}

		@Override
		public View getStatisticsView() {
			optionsList.setEnabled(false);
			// Each row shows its rate as the name, e.g. 12 -> "12%", its content as the score, and
			// a getOptionStat code that Holder.setState turns into colours.
			if (mAction.stat_list != null && mAction.stat_list.size() > 8) {
				
				options.clear();
				for (int n = 0; n < mAction.stat_list.size(); n++) {
					Option mOption = new Option(mAction.stat_list.get(n).rate + "%", mAction.stat_list.get(n).content, getOptionStat(n));
					options.add(mOption);
				}
			}
			mAdapter.notifyDataSetChanged();
			return view;
		}
	}
	
	// 4/5: the user's option, right/wrong; 2/3: another option, right/wrong
	private int getOptionStat(int postion) {
		int optionState = 0;
		// option_id must be non-null. E.g. the user picked option "7", whose answer is "1" -> 4;
		// another option whose answer is "0" -> 3; another whose answer is "1" -> 2.
		if (mAction.stat_list.get(postion).option_id.equals(mAction.user_option_id)) {
			if ("1".equals(mAction.stat_list.get(postion).answer)) {
				optionState = 4;
			} else {
				optionState = 5;
			}
		} else {
			if ("1".equals(mAction.stat_list.get(postion).answer)) {
				optionState = 2;
			} else {
				optionState = 3;
			}
		}
		return optionState;
	}
	
	/**
	 * Row data for the list adapter: the name, the score text, and a state code as read by
	 * Holder.setState.
	 */
	class Option {
		public int optionState;
		public String name;
		public String score;
		
		public Option(String name, String score, int optionState) {
			this.name = name;
			this.score = score;
			this.optionState = optionState;
		}
	}
	
	/**
	 * Reads the list it was given directly, without copying it, so changes made by ListOptionsView
	 * show after notifyDataSetChanged.
	 */
	class OptionsListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<Option> options;

		public OptionsListAdapter(
				Context context, List<Option> options) {
			this.options = options;
			mInflater = (LayoutInflater) 
					context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return options.size();
		}

		public Object getItem(int position) {
			return options.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView together with its Holder tag and inflates option_view only when none
		 * is passed in. The state is reapplied on every call, because a recycled row keeps the
		 * colours of its previous position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			Option mOption = options.get(position);
			
			Holder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.option_view, null);
				holder = new Holder();
				holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.root_layout);
				holder.name = (TextView) convertView.findViewById(R.id.option_name);
				holder.score = (TextView) convertView.findViewById(R.id.option_score);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			mTextUtil.setTextFitSize(holder.name, mOption.name, textDoubleWidth);
			holder.score.setText(mOption.score);
			holder.setState(mOption.optionState);
			return convertView;
		}
		
		public class Holder {
			LinearLayout rootLayout;
			TextView name;
			TextView score;
			
			/**
			 * 0 is a plain row and 1 a tapped row on the selected background. 2 is another option
			 * that was right, shown in the correct colour; 3 is another option that was wrong,
			 * shown in black. 4 and 5 are the user's pick in the correct or wrong colour on the
			 * selected background. Any other code leaves the row as it was.
			 */
			public void setState(int state) {
				switch (state) {
				case 0:
					rootLayout.setBackgroundColor(0xffffffff);
					name.setTextColor(0xff000000);
					score.setTextColor(getResources().getColor(R.color.text_orange));
					break;
				case 1:
					rootLayout.setBackgroundColor(getResources().getColor(R.color.action_selected));
					name.setTextColor(0xff000000);
					score.setTextColor(getResources().getColor(R.color.text_orange));
					break;
				case 2:
					rootLayout.setBackgroundColor(0xffffffff);
					name.setTextColor(getResources().getColor(R.color.action_correct));
					score.setTextColor(getResources().getColor(R.color.action_correct));
					break;
				case 3:
					rootLayout.setBackgroundColor(0xffffffff);
					name.setTextColor(0xff000000);
					score.setTextColor(0xff000000);
					break;
				case 4:
					rootLayout.setBackgroundColor(getResources().getColor(R.color.action_selected));
					name.setTextColor(getResources().getColor(R.color.action_correct));
					score.setTextColor(getResources().getColor(R.color.action_correct));
					break;
				case 5:
					rootLayout.setBackgroundColor(getResources().getColor(R.color.action_selected));
					name.setTextColor(getResources().getColor(R.color.action_wrong));
					score.setTextColor(getResources().getColor(R.color.action_wrong));
					break;
				default:
					break;
				}
			}
			
		}
	}

	/**
	 * Creates the dialog on first use and reuses it after that. If show throws, the exception is
	 * logged, and the text and a bitmap of mainLinearLayout are still handed to the dialog.
	 */
	public void sendShare(String body, String type, String title) {
		if (mShareDialog == null)
			mShareDialog = new ShareDialog(this);
		try {
			mShareDialog.show();
		} catch (Exception e) {
			Console.e("MT", e.toString());
			Console.printStackTrace(e);
		}
		mShareDialog.refreshDialog(body);
		mShareDialog.convertViewToBitmap(mainLinearLayout);
	}
	
	/**
	 * Must run before optionLayout changes. It sets isAnimationRolling, copies optionAndBg into
	 * mLastStatView as a bitmap, and hides the live area with INVISIBLE, which keeps its size in
	 * the layout. For BARRAGE_BEGIN it then builds the wait view for type "0" or the timer view
	 * for type "1" behind the snapshot.
	 */
	private void getReadyToRotation(int stat) {
		isAnimationRolling = true;
		Bitmap bitmap = ImageUtil.convertViewToBitmap(optionAndBg);
		mLastStatView.setBackgroundDrawable(new BitmapDrawable(bitmap));
		optionAndBg.setVisibility(View.INVISIBLE);
		mLastStatView.setVisibility(View.VISIBLE);
		switch(stat) {
		case BARRAGE_BEGIN:
			showFuncButton(false);
            optionLayout.removeAllViews();
            if ("0".equals(mAction.type)) {
            	WaitResultView waitResultView = new WaitResultView(this);
            	optionLayout.addView(waitResultView.getView());
            } else if ("1".equals(mAction.type)) {
            	TimerView timerView = new TimerView(this);
            	optionLayout.addView(timerView.getView());
            }
		break;
		default:
		break;
		}
	}
	
	private void setWaitingInvisible(){
		// Hides the waiting view on the first call after the start or after a retry from the error
		// view. Later calls leave it as it is.
		if(!isInit){
			mActionWaiting.setVisibility(View.GONE);
			isInit = true;
		}
	}
	
	/**
	 * Chooses the view by list size: 1 to 8 use the fixed layouts and anything larger uses the
	 * list, e.g. 3 -> ThreeOptionsView and 12 -> ListOptionsView. An empty list gives null. The
	 * list that is read must be non-null. Each call builds a new view whose constructor calls
	 * setBgAndAd(false).
	 */
	private View getOptionOrStatisticsView(boolean isOption) {
		int num = 0;
		View view = null;
		if (isOption) {
			num = mAction.option_list.size();
		} else {
			num = mAction.stat_list.size();
		}
		ActionOptionListener listener = null;
		if (num < 1) {
			view = null;
		} else {
			switch (num) {
			case 1:
				listener = new OneOptionView(this);
				break;
			case 2:
				listener = new TwoOptionsView(this);
				break;
			case 3:
				listener = new ThreeOptionsView(this);
				break;
			case 4:
				listener = new FourOptionsView(this);
				break;
			case 5:
				listener = new FiveOptionsView(this);
				break;
			case 6:
				listener = new SixOptionsView(this);
				break;
			case 7:
				listener = new SevenOptionsView(this);
				break;
			case 8:
				listener = new EightOptionsView(this);
				break;
			default:
				listener = new ListOptionsView(this);
				break;
			}
			if (isOption) {
				view = listener.getOptionView();
			} else {
				view = listener.getStatisticsView();
			}
		}
		return view;
	}

	/**
	 * Uses a custom round ad image only when ActionPreloadData has data for this id: the cached
	 * circle bitmap, otherwise templet_circle.png from adImageDir, which is cached once decoded.
	 * In every other case the default round drawable is used.
	 */
	private void setRoundBg() {
		mData = ActionPreloadData.getInstance().getData(mActiveId);
    	if (mData != null) {
    		Bitmap bg = ActionPreloadData.getInstance().getCircleBitmap(mActiveId);
			if (bg == null) {
				bg = getImageFromFiles(adImageDir + "templet_circle.png");
			}
			if (bg != null) {
				ActionPreloadData.getInstance().setCircleBitmap(mActiveId, bg);
    			adBg.setBackgroundDrawable(new BitmapDrawable(bg));
			} else {
				adBg.setBackgroundResource(R.drawable.interaction_ad_default_round);
			}
    	} else {
			adBg.setBackgroundResource(R.drawable.interaction_ad_default_round);
    	}
	}
	
	/**
	 * Same lookup as setRoundBg with the rectangle bitmap and templet_rectangle.png, falling back
	 * to the default rectangular drawable.
	 */
	private void setRectBg() {
		mData = ActionPreloadData.getInstance().getData(mActiveId);
    	if (mData != null) {
    		Bitmap bg = ActionPreloadData.getInstance().getRectangleBitmap(mActiveId);
			if (bg == null) {
				bg = getImageFromFiles(adImageDir + "templet_rectangle.png");
			}
			if (bg != null) {
				ActionPreloadData.getInstance().setRectangleBitmap(mActiveId, bg);
    			adBg.setBackgroundDrawable(new BitmapDrawable(bg));
			} else {
				adBg.setBackgroundResource(R.drawable.interaction_ad_default_rect);
			}
    	} else {
			adBg.setBackgroundResource(R.drawable.interaction_ad_default_rect);
    	}
		
	}
	
	/**
	 * Writes the same log record "14" as the back button when an Action is loaded, then sets the
	 * finish result before the default back handling finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		if (!"".equals(mActiveId) && mAction != null) {
			LogRecord.getInstance(this).setLogData(this, "14", "", "", mActiveId, mAction.link_id, mAction.activity_status, "", "", "");
		}
		setResult(Constants.RESULT_CODE_FINISH_ACTION_ACTIVITY);
		super.onBackPressed();
	}
}
