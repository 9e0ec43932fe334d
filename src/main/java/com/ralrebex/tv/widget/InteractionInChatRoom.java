/*
 * Shows one chat-room quiz question at a time and reports the viewer's answer. Outside code posts
 * messages to the public handler, each with an Action in obj when it carries one, and the handler
 * switches the widget between three views: the options to pick from, the choice waiting for its
 * result, and the answer statistics, or hides it. Each view sets the shared title row and swaps
 * the adapter of the same ListView; OptionAdapter and StatisticsAdapter both lay two entries per
 * row. Delayed self-messages hide the widget after 10 s when a question is left untouched, and 5 s
 * after statistics appear.
 */
package com.ralrebex.tv.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrebex.tv.R;
import com.ralrebex.tv.debug.Console;
import com.ralrebex.tv.model.Action;
import com.ralrebex.tv.model.Option;
import com.ralrebex.tv.model.Stat;
import com.ralrebex.tv.service.InteractionService;
import com.ralrebex.tv.util.Constants;
import com.ralrebex.tv.util.PreferenceUtil;

import java.util.List;

public class InteractionInChatRoom extends LinearLayout implements View.OnClickListener {
    public static final String TAG = "InteractionInChatRoom";
    private ListView mListView;
    private TextView mTvQuestion;
    private TextView mTvContent;
    private RelativeLayout mRlBottom;
    private RelativeLayout mRlTitle;
    private ImageView mIvArrow;
    
    /**
     * Last Action received through the handler; the view setters and StatisticsAdapter read it, so
     * it must be set before any of them runs.
     */
    private Action mAction;
    /**
     * Whether the option list is open; a title tap flips it through titleOnClick.
     */
    private boolean isExpanded;
    private boolean isChosen;
    private boolean isTipOnShow;
    
    private InteractionService mInteractionService;
    private CheckBox mCbAdvance;     //开启高风险模式
    private TextView mTvAdvanceTip;  //高风险模式note
    private RalrebexToast toast;
    private Context mContext;
    
    private static final int SET_VIEW_INVISIBLE = 10001; //设置消息不可见的handler
    private static final int SET_VIEW_INVISIBLE_DELAY = 10002; //设置消息不可见的handler 延时
    private static final long mStatisticsShowTime = 5*1000;  //统计数据显示的时间：5s
    /**
     * An untouched question hides after 10000 ms. Expanding the title or showing the statistics
     * cancels this timer.
     */
    private static final long VIEW_INVISIBLE_DELAY_TIME = 10*1000;  //消息栏un invisible 时间
    
    /**
     * Text of the option the viewer tapped; cleared for every new question and used by the waiting
     * view when the Action carries no chosen text.
     */
    private String mUserOptionContent;
    
    public InteractionInChatRoom(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public InteractionInChatRoom(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // Inflates the layout into this view itself, then starts hidden because setViewInvisible
        // runs before any question arrives.
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.interaction_in_chatroom, this);
        mRlBottom = (RelativeLayout) rootView.findViewById(R.id.rl_iicr_bottom);
        mRlTitle = (RelativeLayout) rootView.findViewById(R.id.rl_iicr_title);
        mTvQuestion = (TextView)rootView.findViewById(R.id.tv_iicr_title_question);
        mTvContent = (TextView) rootView.findViewById(R.id.tv_iicr_title_content);
        mCbAdvance = (CheckBox) rootView.findViewById(R.id.cb_iicr_advance);
        mListView = (ListView) rootView.findViewById(R.id.lv_iicr_option);
        mIvArrow = (ImageView) rootView.findViewById(R.id.iv_iicr_title_arrow);
        ImageButton ivHelp = (ImageButton) rootView.findViewById(R.id.ib_iicr_advance_help);
        mTvAdvanceTip = (TextView) rootView.findViewById(R.id.tv_advance_tips);
        
        //监听
        mRlTitle.setOnClickListener(this);
        ivHelp.setOnClickListener(this);
        // Saves the high-risk checkbox state on every change, so the choice lasts across widgets
        // and restarts.
        mCbAdvance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceUtil.getInstance(mContext).putBoolean("is_advance_check", mCbAdvance.isChecked());
            }
        });
      //设置InVisible
        setViewInvisible();
        
        mInteractionService = InteractionService.getService(mContext);
        toast = new RalrebexToast(mContext);
        // The listener is already set, so when the stored value is true, restoring it fires the
        // listener, which writes the same value back.
        mCbAdvance.setChecked(PreferenceUtil.getInstance(mContext).getBoolean("is_advance_check", false));
    }

    // 点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.rl_iicr_title:
            // Each title tap toggles between expanded and collapsed.
            titleOnClick(!isExpanded);
            break;
        case R.id.ib_iicr_advance_help:
            // The help button toggles the tip text, and isTipOnShow tracks whether it is shown.
            if (!isTipOnShow) {
                mTvAdvanceTip.setVisibility(View.VISIBLE);
            } else {
                mTvAdvanceTip.setVisibility(View.GONE);
            }
            isTipOnShow = !isTipOnShow;
            break;
        }
    }
    
    /**
     * 标题栏点击事件
     */
    private void titleOnClick(boolean expandStat) {
        // Expanding shows the list and cancels the 10 s hide timer; collapsing does not restart
        // that timer, so a question opened once stays visible until another message arrives.
        isExpanded = expandStat;
        if (isExpanded) {
            mRlBottom.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.VISIBLE);
            mIvArrow.setImageResource(R.drawable.arrow_iicr_up);
            handler.removeMessages(SET_VIEW_INVISIBLE_DELAY);
        } else {
            mListView.setVisibility(View.GONE);
            mRlBottom.setVisibility(View.GONE);
            // Collapsing also closes the tip and resets its flag, so the next help tap shows it
            // again.
            mTvAdvanceTip.setVisibility(View.GONE);
            isTipOnShow = false;
            mIvArrow.setImageResource(R.drawable.arrow_iicr_down);
        }
    }
    
    /**
     * Collapses the list, then hides the title row, leaving nothing of the widget visible.
     */
    private void setViewInvisible() {
        titleOnClick(false);  //关闭列表
        mRlTitle.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
    }
    
    /**
     * 获取风险模式
     */
    private String getRisk() {
        // Encodes the checkbox as "1" when checked and "0" otherwise; the option taps copy this to
        // the service before sending a choice.
        return mCbAdvance.isChecked() ? "1" : "0";
    }
    
    /*********************** 设置各种View *********************************/
    
    /**
     * 设定选择选项的View
     */
    private void setSelectView() {
        // Drops any pending statistics hide, so a timer left from the last question cannot close
        // this new one.
        handler.removeMessages(SET_VIEW_INVISIBLE);
        mRlTitle.setVisibility(View.VISIBLE);
        mRlTitle.setClickable(true);
        mTvContent.setVisibility(GONE);
        mTvQuestion.setText(mAction.title);
        // Reset here so the new question accepts exactly one tap, and can take focus again.
        isChosen = false;    //点击一次后修改，防止重复点击
        mListView.setFocusable(true);
        OptionAdapter optionAdapter = new OptionAdapter(mContext, mAction.option_list);
        mListView.setAdapter(optionAdapter);
        mIvArrow.setVisibility(View.VISIBLE);
        // Cleared so the waiting view never shows an answer from an earlier question.
        mUserOptionContent = "";
        
        //默认 10 s 无效便setInvisiable
        handler.removeMessages(SET_VIEW_INVISIBLE_DELAY);
        // Replaces any earlier 10 s timer with a fresh one, so only the latest question's
        // countdown can fire.
        Message msg = Message.obtain();
        msg.what = SET_VIEW_INVISIBLE_DELAY;
        handler.sendMessageDelayed(msg, VIEW_INVISIBLE_DELAY_TIME);
    }
    
    /**
     * 设定等待结果的view
     */
    private void setWaitResultView() {
        handler.removeMessages(SET_VIEW_INVISIBLE);
        mRlTitle.setVisibility(View.VISIBLE);
        // Prefers the chosen text carried by the Action and falls back to the option tapped
        // locally when that text is null or empty.
        mTvQuestion.setText(mAction.title);
        //如果是发送问题时，没有用户答案
        if (mAction.user_option_content != null && mAction.user_option_content.length() > 0) {
            mTvContent.setText("\u4f60\u9009\u62e9\u4e86 (" + mAction.user_option_content + ")");
        } else {
            mTvContent.setText("\u4f60\u9009\u62e9\u4e86 (" + mUserOptionContent + ")");
        }
        mTvContent.setVisibility(View.VISIBLE);
        mTvContent.setTextColor(Color.DKGRAY);
        // With no options there is nothing to expand, so the list is closed, the arrow is hidden
        // while keeping its space, and title taps are disabled.
        if (mAction.option_list == null || mAction.option_list.size() == 0) {
            titleOnClick(false);
            mIvArrow.setVisibility(View.INVISIBLE);
            mRlTitle.setClickable(false);
        } else {
            mIvArrow.setVisibility(View.VISIBLE);
            mRlTitle.setClickable(true);
        }
    }
    
    /**
     * 设置统计数据页面 
     */
    private void setStatisticsView() {
        mIvArrow.setVisibility(View.VISIBLE);
        mRlTitle.setVisibility(View.VISIBLE);
        mRlTitle.setClickable(true);
        mTvQuestion.setText(mAction.title);
        // isAnswer "1" shows the earned score in the correct colour, and "-1" shows the wrong
        // colour; any other value leaves the text and colour as they were before.
        if ("1".equals(mAction.isAnswer)) {
            mTvContent.setText("\u56de\u7b54\u6b63\u786e\uff0c\u5956\u52b1" + mAction.score + "\u79ef\u5206");
            mTvContent.setTextColor(getResources().getColor(R.color.action_correct));
        } else if ("-1".equals(mAction.isAnswer)) {
            mTvContent.setTextColor(getResources().getColor(R.color.action_wrong));
            // A positive score chooses the deduction text, so "10" puts 10 into it, while "0"
            // picks the fixed zero-score text; a score that is not an integer throws here.
            if (Integer.parseInt(mAction.score) > 0) {
                mTvContent.setText("\u56de\u7b54\u9519\u8bef\uff0c\u6263\u9664"+mAction.score+"\u79ef\u5206");
            } else {
                mTvContent.setText("\u56de\u7b54\u9519\u8bef\uff0c\u5956\u52b1 0 \u79ef\u5206");
            }
        }
        
        // The list keeps its visibility, so after an answer has collapsed it, the statistics
        // appear only once the title is expanded.
        StatisticsAdapter statisticsAdapter = new StatisticsAdapter(mContext, mAction.stat_list);
        mListView.setAdapter(statisticsAdapter);
        statisticsAdapter.notifyDataSetChanged();
        
        //设置5秒后不可见
        handler.removeMessages(SET_VIEW_INVISIBLE_DELAY);
        // Swaps the 10 s question timer for a 5 s statistics timer.
        Message msg = Message.obtain();
        msg.what = SET_VIEW_INVISIBLE;
        handler.sendMessageDelayed(msg, mStatisticsShowTime);
    }
    
    /**
     * Public so outside code can post to it; the no-argument constructor binds it to the looper of
     * the thread that builds this view, and every message is logged. Codes 0, 1, 6, the
     * submit-failure code and both self-timers hide the widget.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Console.e(TAG, "msg.what is " + msg.what);
            switch (msg.what) {
                case 0:
                    setViewInvisible();
                    break;
                case 1:
                    setViewInvisible();
                    break;
                case 2:
                    // Codes 2, 3 and 5 store the Action even when its type is not "0", but they
                    // change the view only for type "0".
                    mAction = (Action)msg.obj;
                    Console.d(TAG, mAction.type);
                    if ("0".equals(mAction.type)) {  //显示问题
                        setSelectView();
                    }
                    break;
                case 3:
                    mAction = (Action)msg.obj;
                    if ("0".equals(mAction.type)) { //显示等待结果
                        setWaitResultView();
                    }
                    break;
                case 5:
                    mAction = (Action)msg.obj;
                    if ("0".equals(mAction.type)) {  //显示统计数据
                        setStatisticsView();
                    } 
                    break;
                case 6:
                    setViewInvisible();
                    break;
                // A failed submit shows a network-error toast and hides the question.
                case Constants.MSG_HANDLER_FAILED_ACTION_SUBMIT_ANSWER:   //答案发送失败
                    toast.showToast("网络不给力，答案提交失败");
                    setViewInvisible();
                    break;
                case SET_VIEW_INVISIBLE:
                    setViewInvisible();
                    break;
                case SET_VIEW_INVISIBLE_DELAY:
                    setViewInvisible();
                    break;
            }
        }
    };
    
    /**
     * Lays options two per row, left at index 2*row and right at 2*row+1, and sends a tap's option
     * index to InteractionService.
     */
    class OptionAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<Option> mOptions;
        private int optionSize;
        private Context mContext;
        public OptionAdapter(Context context, List<Option> options) {
            this.mOptions = options;
            this.mContext = context;
            optionSize = mOptions.size();
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            // Rounds up, so 5 options give 3 rows and 4 give 2.
            return (optionSize % 2 == 0) ? (optionSize / 2) : (optionSize / 2 + 1);
        }

        public Object getItem(int position) {
            return mOptions.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder twHolder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.two_option_item_iicr, null);
                twHolder = new Holder();
                twHolder.rlLeft = (RelativeLayout) convertView.findViewById(R.id.rl_option_left);
                twHolder.rlLeft.setBackgroundColor(Color.WHITE);
                twHolder.rlRight = (RelativeLayout) convertView.findViewById(R.id.rl_option_right);
                twHolder.rlRight.setBackgroundColor(Color.WHITE);
                twHolder.tvTL = (TextView) convertView.findViewById(R.id.tv_top_left);
                twHolder.tvTL.setTextColor(Color.BLACK);
                twHolder.tvBL = (TextView) convertView.findViewById(R.id.tv_bottom_left);
                twHolder.tvBL.setTextColor(getResources().getColor(R.color.text_orange));
                twHolder.tvTR = (TextView) convertView.findViewById(R.id.tv_top_right);
                twHolder.tvTR.setTextColor(Color.BLACK);
                twHolder.tvBR = (TextView) convertView.findViewById(R.id.tv_bottom_right);
                twHolder.tvBR.setTextColor(getResources().getColor(R.color.text_orange));
                convertView.setTag(twHolder);
            } else {
                twHolder = (Holder) convertView.getTag();
            }
            // The index sent on a tap is 2*position, so row 2's left option is index 4.
            final Option optionLeft = mOptions.get(position * 2);
            twHolder.tvTL.setText(optionLeft.content);
            twHolder.tvBL.setText(optionLeft.score + getResources().getString(R.string.user_score));
            final Holder holder = twHolder;
            twHolder.rlLeft.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isChosen makes only the first tap per question count; later taps on either
                    // side return at once.
                    if (isChosen) return; //已经点击过一个答案
                    mListView.setFocusable(false);   //不接受焦点
                    // Copies the risk flag to the service before handleClick, so the submission
                    // uses the current checkbox state.
                    mInteractionService.isAdvance = getRisk();
                    mInteractionService.handleClick(position * 2);
                    holder.rlLeft.setBackgroundColor(getResources().getColor(R.color.action_selected));
                    // Collapses the list and records the chosen text, which setWaitResultView
                    // shows later.
                    titleOnClick(false);
                    isChosen = true;
                    mUserOptionContent = optionLeft.content;
                }
            });
            
            // 右边不存在时
            if (position == getCount() - 1 && optionSize % 2 != 0) {
                // Only an odd count leaves a half row: with 5 options, row 2 has index 4 on the
                // left and no right option.
                twHolder.rlRight.setVisibility(View.GONE);
            } else {
                twHolder.rlRight.setVisibility(View.VISIBLE);
                final Option optionRight = mOptions.get(position * 2 + 1);
                twHolder.tvTR.setText(optionRight.content);
                twHolder.tvBR.setText(optionRight.score + getResources().getString(R.string.user_score));
                twHolder.rlRight.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isChosen) return;
                        mListView.setFocusable(false);
                        mInteractionService.isAdvance = getRisk();
                        mInteractionService.handleClick(position * 2 + 1);
                        holder.rlRight.setBackgroundColor(getResources().getColor(R.color.action_selected));
                        titleOnClick(false);
                        isChosen = true;
                        mUserOptionContent = optionRight.content;
                    }
                    
                });
            }
            return convertView;
        }
    }
    
    /**
     * Same two-per-row layout as OptionAdapter, showing each option's content and rate, with
     * colours set from mAction.user_option_id and each stat's answer flag.
     */
    class StatisticsAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<Stat> mStats;
        private Context mContext;
        private int statSize;
        
        public StatisticsAdapter(Context context, List<Stat> stats) {
            this.mStats = stats;
            this.mContext = context;
            statSize = mStats.size();
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return (statSize % 2 == 0) ? (statSize / 2) : (statSize / 2 + 1);
        }

        public Object getItem(int position) {
            return mStats.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            Holder twHolder;
            // Rows may be reused, so every branch below sets both background and text colours and
            // nothing carries over from the previous row.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.two_option_item_iicr, null);
                twHolder = new Holder();
                twHolder.rlLeft = (RelativeLayout) convertView.findViewById(R.id.rl_option_left);
                twHolder.rlRight = (RelativeLayout) convertView.findViewById(R.id.rl_option_right);
                twHolder.tvTL = (TextView) convertView.findViewById(R.id.tv_top_left);
                twHolder.tvBL = (TextView) convertView.findViewById(R.id.tv_bottom_left);
                twHolder.tvTR = (TextView) convertView.findViewById(R.id.tv_top_right);
                twHolder.tvBR = (TextView) convertView.findViewById(R.id.tv_bottom_right);
                convertView.setTag(twHolder);
            } else {
                twHolder = (Holder) convertView.getTag();
            }
            Stat statLeft = mStats.get(position * 2);
            // Calls equals on the stat's option_id, so option_id must not be null; the user's
            // option gets the selected background, in the correct colour if its answer is "1" and
            // otherwise in the wrong colour.
            if (statLeft.option_id.equals(mAction.user_option_id)) {
                twHolder.rlLeft.setBackgroundColor(getResources().getColor(R.color.action_selected));
                if ("1".equals(statLeft.answer)) {
                    twHolder.tvTL.setTextColor(getResources().getColor(R.color.action_correct));
                    twHolder.tvBL.setTextColor(getResources().getColor(R.color.action_correct));
                } else {
                    twHolder.tvTL.setTextColor(getResources().getColor(R.color.action_wrong));
                    twHolder.tvBL.setTextColor(getResources().getColor(R.color.action_wrong));
                }
            } else {
                // Options the user did not pick keep a white background, with correct answers
                // marked in the correct colour and the rest in black.
                twHolder.rlLeft.setBackgroundColor(Color.WHITE);
                if ("1".equals(statLeft.answer)) {
                    twHolder.tvTL.setTextColor(getResources().getColor(R.color.action_correct));
                    twHolder.tvBL.setTextColor(getResources().getColor(R.color.action_correct));
                } else {
                    twHolder.tvTL.setTextColor(Color.BLACK);
                    twHolder.tvBL.setTextColor(Color.BLACK);
                }
            }
            twHolder.tvTL.setText(statLeft.content);
            twHolder.tvBL.setText(statLeft.rate + "%");
            
            // 右边不存在时
            if (position == getCount() - 1 && statSize % 2 != 0) {
                twHolder.rlRight.setVisibility(View.GONE);
            } else {
                twHolder.rlRight.setVisibility(View.VISIBLE);
                Stat statRight = mStats.get(position * 2 + 1);
                
                // 用户的选中项
                if (statRight.option_id.equals(mAction.user_option_id)) {
                    twHolder.rlRight.setBackgroundColor(getResources().getColor(R.color.action_selected));
                    if ("1".equals(statRight.answer)) {     //正确答案
                        twHolder.tvTR.setTextColor(getResources().getColor(R.color.action_correct));
                        twHolder.tvBR.setTextColor(getResources().getColor(R.color.action_correct));
                    } else {
                        twHolder.tvTR.setTextColor(getResources().getColor(R.color.action_wrong));
                        twHolder.tvBR.setTextColor(getResources().getColor(R.color.action_wrong));
                    }
                } else {
                    twHolder.rlRight.setBackgroundColor(Color.WHITE);
                    if ("1".equals(statRight.answer)) {
                        twHolder.tvTR.setTextColor(getResources().getColor(R.color.action_correct));
                        twHolder.tvBR.setTextColor(getResources().getColor(R.color.action_correct));
                    } else {
                        twHolder.tvTR.setTextColor(Color.BLACK);
                        twHolder.tvBR.setTextColor(Color.BLACK);
                    }
                }
                twHolder.tvTR.setText(statRight.content);
                twHolder.tvBR.setText(statRight.rate + "%");
            }
            return convertView;
        }
    }

    /**
     * Cached views of one two-option row, kept in the row's tag so a reused row skips
     * findViewById; both adapters fill it from the same layout.
     */
    private class Holder {
        RelativeLayout rlLeft;
        RelativeLayout rlRight;
        TextView tvTL;
        TextView tvBL;
        TextView tvTR;
        TextView tvBR;
    }
}
