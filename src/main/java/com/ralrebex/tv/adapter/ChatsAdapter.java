/*
 * Builds and keeps one view per chat message for a chat room list instead of recycling rows.
 * chatMsgsList and chatMsgsViews are parallel lists: addMsg, removeMsg and removeLocalMsg change
 * both together, and getView returns the stored view at the same index. generateChatView builds
 * each view. It picks a notice layout or a chat bubble layout from the message type. It places
 * bubbles left or right based on the room type, the sender and, in type "1" rooms, the chosen
 * option. onClick can open a kick-out dialog, and its OK button starts at most one
 * KickOutChatRoomRunnable thread at a time.
 */
package com.ralrebex.tv.adapter;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrebex.tv.R;
import com.ralrebex.tv.activity.ChatsActivity;
import com.ralrebex.tv.debug.Console;
import com.ralrebex.tv.model.Account;
import com.ralrebex.tv.model.ChatMsg;
import com.ralrebex.tv.model.ChatRankInfo;
import com.ralrebex.tv.model.ChatRoom;
import com.ralrebex.tv.runnable.KickOutChatRoomRunnable;
import com.ralrebex.tv.util.DensityUtil;
import com.ralrebex.tv.util.ImageUtil;
import com.ralrebex.tv.widget.DashedLine;
import com.ralrebex.tv.widget.OKCancelDialog;

import java.util.ArrayList;
import java.util.List;

public class ChatsAdapter extends BaseAdapter implements View.OnClickListener 
{
    private final static String TAG = ChatsAdapter.class.getName();
    private ChatsActivity activity;
    /**
     * Public and parallel to chatMsgsViews, so index i in each list refers to the same message.
     * getCount reads this list's size.
     */
    public List<ChatMsg> chatMsgsList = new ArrayList<ChatMsg>();
    /**
     * Each view is built once per message and getView hands it out unchanged; convertView is never
     * reused.
     */
    public List<View> chatMsgsViews = new ArrayList<View>();
    private LayoutInflater inflater;
    /**
     * Shared by every sending and resend view; the height matches the parent.
     */
    private LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    private String roomID;
    private Account account;
    /**
     * generateChatView sets portrait and side rules only for types "0" and "1"; other types get a
     * bare bubble.
     */
    private String chatroomType;
    /**
     * Option id of the first pk entry, set only for room type "1". Messages carrying this option
     * are laid out on the left.
     */
    private String leftVoteId;
    private String createUserID;
    private int screenWidthDP;
    private int screenWidthPX;
    private int toolsMsgColor;
    private KickOutDialog kickoutDialog;
    /**
     * The last kick-out thread. doOKBtn starts a new one only after this one has finished.
     */
    private Thread kickOutThread;
    
    public ChatsAdapter(ChatsActivity activity, ChatRoom chatRoom, Account account)
    {
        roomID = chatRoom.chatID;
        this.activity = activity;
        this.account = account;
        chatroomType = chatRoom.type;
        createUserID = chatRoom.createUser;
        // Only type "1" rooms read pkList, and the list needs at least one entry or get(0) throws.
        // Other room types leave leftVoteId null.
        if("1".equals(chatroomType)){
            leftVoteId = chatRoom.pkList.get(0).optionId;
        }
        // init runs inside the constructor, so the screen width and colours are read before any
        // message view is built.
        init();
    }
    
    private void init()
    {
        inflater = LayoutInflater.from(activity);
        
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The pixel width later bounds each bubble's width, as screenWidthPX minus an offset.
        screenWidthPX = dm.widthPixels;
        screenWidthDP = DensityUtil.px2dp(activity, screenWidthPX);
        Console.d(TAG, "width = " + screenWidthDP + ",px = " + screenWidthPX);
        toolsMsgColor = activity.getResources().getColor(R.color.chatroom_notice_text);
    }
    
    /**
     * Appends only the view. addMsg also appends the message, which keeps both lists aligned.
     */
    public void addMsgView(ChatMsg msg, boolean isNew)
    {
        LinearLayout container = generateChatView(msg, isNew);
        chatMsgsViews.add(container);
    }
    
    private LinearLayout generateChatView(final ChatMsg msg, boolean isNew)
    {
        LinearLayout container = null;
        // Space kept free beside a bubble: 100 dp converted to pixels, plus 44 more pixels when
        // send-state views are added.
        int offset = DensityUtil.dp2px(activity, 100);
        
        // Types 0, 2, 3 and 4 are notice messages; type 1 is a user chat message
        if("2".equals(msg.type)||"0".equals(msg.type) || "3".equals(msg.type)||"4".equals(msg.type)){
            container = (LinearLayout)inflater.inflate(R.layout.chat_msg_container_tools, null);
            TextView content = (TextView)container.findViewById(R.id.chat_content);
            content.setText(msg.content);
            // Unless showType is "1", the notice is just its text on the vote background. With "1"
            // it becomes a ranking board inside chat_linear.
            if (msg.showType == null || !"1".equals(msg.showType)) {
                content.setBackgroundResource(R.drawable.chat_msg_vote_bg);
                content.setPadding(20, 10, 20, 10);
            } else {
                LinearLayout noticeLinearView = (LinearLayout)container.findViewById(R.id.chat_linear);
                noticeLinearView.setBackgroundResource(R.drawable.chat_msg_vote_bg);
                noticeLinearView.setPadding(20, 10, 20, 10);
                LinearLayout.LayoutParams pa = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                pa.setMargins(0, 10, 0, 10);
                noticeLinearView.setLayoutParams(pa);
                
                // The ranking board is a dashed line, then one row per rank such as "2. a:30" for
                // rank 2, nickName a and score 30, then a second dashed line, then the user's own
                // rank aligned right.
                DashedLine line1 = new DashedLine(activity);
                line1.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 15));
                noticeLinearView.addView(line1);
                List<ChatRankInfo> ranks = msg.ranks;
                // msg.ranks must not be null here. An empty list gives only the two dashed lines
                // and the own-rank line.
                for (int l = 0; l < ranks.size();l++) {
                    ChatRankInfo rankInfo = ranks.get(l);
                    LinearLayout rl = new LinearLayout(activity);
                    rl.setOrientation(LinearLayout.HORIZONTAL);
                    TextView rankView = new TextView(activity);
                    rankView.setText(rankInfo.rank+". ");
                    rankView.setGravity(Gravity.LEFT);
                    rankView.setPadding(0, 0, 0, 0);
                    rankView.setTextColor(toolsMsgColor);
                    TextView rankView1 = new TextView(activity);
                    rankView1.setText(rankInfo.nickName+":"+rankInfo.score);
                    rankView1.setGravity(Gravity.LEFT);
                    rankView1.setPadding(0, 0, 0, 0);
                    rankView1.setTextColor(toolsMsgColor);
                    rl.addView(rankView);
                    rl.addView(rankView1);
                    noticeLinearView.addView(rl, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                }
                DashedLine line2 = new DashedLine(activity);
                line2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 15));
                noticeLinearView.addView(line2);
                
                TextView myselfView = new TextView(activity);
                myselfView.setText((activity.getString(R.string.self_rank) + msg.userRank));
                myselfView.setGravity(Gravity.RIGHT);
                myselfView.setTextColor(activity.getResources().getColor(R.color.tools_msg_color));
                noticeLinearView.addView(myselfView);
            }
        } else if("1".equals(msg.type)){
            container = (LinearLayout)inflater.inflate(R.layout.chat_msg_container, null);
            TextView content = (TextView)container.findViewById(R.id.chat_content);
            TextView userNameView = (TextView)container.findViewById(R.id.user_name);
            userNameView.setText(msg.nickName + activity.getString(R.string.say));
            content.setText(msg.content);
            Console.d(TAG, "chatroomType = " + chatroomType + ",userId = " + account.userId + "," + msg.userId);
            LinearLayout contentSendLayout = (LinearLayout)container.findViewById(R.id.chat_content_send_linear);
            LinearLayout nameLinear = (LinearLayout)container.findViewById(R.id.name_linear);
            // In room type "0", the user's own messages have the portrait on the right and
            // everyone else's on the left.
            if("0".equals(chatroomType)){
                
                final LinearLayout portraitViewLayout = (LinearLayout)inflater.inflate(R.layout.chat_msg_portrait_s, null);
                ImageView portraitView = (ImageView)portraitViewLayout.findViewById(R.id.account_portrait);
                // Only the room creator gets a click listener, and only on other users' messages.
                // The tag carries the message so onClick can read it.
                if (account.userId.equals(createUserID)&&!account.userId.equals(msg.userId)) {
                    portraitViewLayout.setOnClickListener(this);
                    portraitViewLayout.setTag(msg);
                }
                // The avatar is requested only for a non-blank URL; otherwise no avatar is loaded.
                if(msg.avatar != null && !("".equals(msg.avatar.trim()) )){
                    ImageUtil.getInstance().setAvatar(activity, activity.handler, portraitView, msg.avatar);
                }
                // For an own message, the portrait is appended after the bubble, which puts it on
                // the right, and the bubble is grey.
                if(account.userId.equals(msg.userId)){
                    userNameView.setText(activity.getString(R.string.myself) + activity.getString(R.string.say));
                    content.setText(msg.content);
                    portraitViewLayout.setPadding(25, 0, 0, 0);
                    container.addView(portraitViewLayout);
                    content.setBackgroundResource(R.drawable.chat_grey);
                } else {
                    portraitViewLayout.setPadding(0, 0, 25, 0);
                    // Index 0 puts another user's portrait before the bubble, on the left. A
                    // message from the room creator also gets the owner prefix and its own
                    // background.
                    container.addView(portraitViewLayout, 0);
                    content.setBackgroundResource(R.drawable.chat_yellow);
                    if (createUserID != null && !"".equals(createUserID) && createUserID.equals(msg.userId)) {
                        content.setBackgroundResource(R.drawable.chat_me_left);
                        userNameView.setText(activity.getString(R.string.chat_room_owner) + msg.nickName + activity.getString(R.string.say));
                        content.setText(msg.content);
                    }
                }
                
                // A new message gets a sending view and a hidden resend view. Each is inserted at
                // index 0, so the resend view ends up first, ahead of the sending view and the
                // existing children.
                if(isNew){
                    View sendingView = inflater.inflate(R.layout.chat_new_msg_sending, null);
                    LinearLayout sentFailedView = (LinearLayout) inflater.inflate(R.layout.chat_new_msg_resend, null);
                    sendingView.setLayoutParams(params);
                    sentFailedView.setLayoutParams(params);
                    contentSendLayout.addView(sendingView, 0);
                    contentSendLayout.addView(sentFailedView, 0);
                    sentFailedView.setVisibility(View.GONE);
                    // The extra 44 pixels leave room for the send-state views within the width
                    // limit.
                    offset += 44;
                }
                // Spacers of weight 1 at the front of the row, the name line and the content line
                // push the user's own messages to the right edge.
                if (account.userId.equals(msg.userId)) {
                    userNameView.setGravity(Gravity.RIGHT);
                    addTempSpaceView(container);
                    addTempSpaceView(nameLinear);
                    addTempSpaceView(contentSendLayout);
                }
            } else if("1".equals(chatroomType)){
                LinearLayout portraitLinearView = (LinearLayout)inflater.inflate(R.layout.chat_msg_portrait, null);
                ImageView portraitView = (ImageView)portraitLinearView.findViewById(R.id.account_portrait);
                // The portrait block also shows the sender's option text.
                TextView accountVoteView = (TextView)portraitLinearView.findViewById(R.id.account_vote);
                accountVoteView.setText(msg.optionContent);
                if(msg.avatar != null && !("".equals(msg.avatar.trim()))){
                    ImageUtil.getInstance().setAvatar(activity, activity.handler, portraitView, msg.avatar);
                }
                if(leftVoteId.equals(msg.optionId)){
                    portraitLinearView.setPadding(0, 0, 25, 0);
                    container.addView(portraitLinearView, 0);
                    // On either side, a message from the current user changes only its label and
                    // bubble, not its side.
                    if(account.userId.equals(msg.userId)){
                        userNameView.setText(activity.getString(R.string.myself) + activity.getString(R.string.say));
                        content.setText(msg.content);
                        content.setBackgroundResource(R.drawable.chat_me_left);
                    } else {
                        content.setBackgroundResource(R.drawable.chat_yellow);
                    }
                } else{
                    portraitLinearView.setPadding(25, 0, 0, 0);
                    container.addView(portraitLinearView);
                    if(account.userId.equals(msg.userId)){
                        userNameView.setText(activity.getString(R.string.myself) + activity.getString(R.string.say));
                        content.setText(msg.content);
                        content.setBackgroundResource(R.drawable.chat_me_right);
                    } else{
                        content.setBackgroundResource(R.drawable.chat_grey);
                    }
                }
                
                if(isNew){
                    View sendingView = inflater.inflate(R.layout.chat_new_msg_sending, null);
                    LinearLayout sentFailedView = (LinearLayout)inflater.inflate(R.layout.chat_new_msg_resend, null);
                    sendingView.setLayoutParams(params);
                    sentFailedView.setLayoutParams(params);
                    // On the left side, the send-state views go after the children already there
                    // and the content text is right-aligned. On the right side, they are inserted
                    // before the existing children.
                    if(leftVoteId.equals(msg.optionId)){
                        contentSendLayout.addView(sendingView);
                        contentSendLayout.addView(sentFailedView);
                        content.setGravity(Gravity.RIGHT);
                            } else{
                        contentSendLayout.addView(sendingView, 0);
                        contentSendLayout.addView(sentFailedView, 0);
                    }
                    sentFailedView.setVisibility(View.GONE);
                    offset += 44;
                }
                
                // Messages on the right get the same weight-1 spacers as the user's own messages
                // in type "0" rooms.
                if(!leftVoteId.equals(msg.optionId)){
                    userNameView.setGravity(Gravity.RIGHT);
                    addTempSpaceView(container);
                    addTempSpaceView(nameLinear);
                    addTempSpaceView(contentSendLayout);
                }
            }
            
            // Bubble width limit in pixels. For example, if screenWidthPX is 1920 and 100 dp
            // converts to 150, a new message has an offset of 194 and gets 1920 - 194 = 1726.
            int maxWidth = screenWidthPX - offset;
            
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    maxWidth, LayoutParams.WRAP_CONTENT);
            // The same LayoutParams object is given to both the content line and the name line, so
            // both get the same fixed width.
            if(contentSendLayout != null){
                contentSendLayout.setLayoutParams(lp);
                    }
            if(nameLinear != null){
                nameLinear.setLayoutParams(lp);
                    }
        }
        
        return container;
    }
    
    /**
     * Inserts the view at position. addMsg with a position inserts the message at the same index.
     */
    public void addMsgView(ChatMsg msg, boolean isNew, int position)
    {
        LinearLayout container = generateChatView(msg, isNew);
        chatMsgsViews.add(position, container);
    }
    
    /**
     * Adds a zero-width view with weight 1 at index 0. It takes the free width and pushes the
     * other children to the end of the row.
     */
    private void addTempSpaceView(LinearLayout container)
    {
        TextView tempSpaceView = new TextView(activity);
        tempSpaceView.setLayoutParams(new LinearLayout.LayoutParams(0, 
                tempSpaceView.getHeight(), 1.0f));
        container.addView(tempSpaceView, 0);
    }

    @Override
    public int getCount() {
        return chatMsgsList.size();
    }

    @Override
    public Object getItem(int position) {
        return chatMsgsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// chatMsgsList is public and getCount uses its size. If the view list is shorter, or the
		// message's type built no view, an empty placeholder view is returned.
		if(position >=chatMsgsViews.size() || chatMsgsViews.get(position) == null)
		{
			return new View(activity);
		}
        return chatMsgsViews.get(position);
    }
    
    /**
     * Builds the view before storing the message, then returns the new message's index, which is
     * the last one.
     */
    public int addMsg(ChatMsg msg, boolean isNew)
    {
        addMsgView(msg, isNew);
        chatMsgsList.add(msg);
        return chatMsgsList.size() - 1;
    }
    
    /**
     * position must lie within 0..size. If it does not, the view insert throws first and the
     * message list is left unchanged.
     */
    public int addMsg(ChatMsg msg, boolean isNew, int position)
    {
        addMsgView(msg, isNew, position);
        chatMsgsList.add(position, msg);
        return chatMsgsList.size() - 1;
    }
    
    /**
     * Removes the entry at index from both lists so they stay aligned. An index out of range
     * throws from the view list first, so the message list is left unchanged.
     */
    public void removeMsg(int index)
    {
        removeMsgView(index);
        chatMsgsList.remove(index);
    }
    
    private void removeMsgView(int index)
    {
        chatMsgsViews.remove(index);
    }
    
    /**
     * Drops every message whose index field is not -1, together with its view. Walking from the
     * end means each removal leaves the indices of the entries still to check unchanged.
     */
    public void removeLocalMsg()
    {
        int size = chatMsgsList.size();
        for (int j = size - 1; j >= 0; j--) {
            ChatMsg curMsg = chatMsgsList.get(j);
            if (curMsg.index != -1) {
                chatMsgsList.remove(j);
                chatMsgsViews.remove(j);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // Acts only on a view whose id is account_desc and whose tag holds a ChatMsg; any other
        // click does nothing.
        switch (v.getId()) {
        case R.id.account_desc:
            ChatMsg currMsg = (ChatMsg)v.getTag();
            if (currMsg != null) {
                kickOut(roomID, currMsg.nickName, currMsg.userId);
            }
            break;
        }
        
    }
    
    /**
     * One dialog is created on first use and then reused. Its data is replaced before each show,
     * and its text is formatted from the nickname after show.
     */
    private void kickOut(String chatRoomID, String nickname, String kickOutUserID)
    {
        if (kickoutDialog == null) {
            kickoutDialog = new KickOutDialog(activity, R.style.identify_dialog);
        }
        kickoutDialog.setDialogData(chatRoomID, nickname, kickOutUserID);
        kickoutDialog.show();
        kickoutDialog.updateContent();
    }
    
    /**
     * Confirmation dialog for removing a user from the room. The content view it writes to comes
     * from OKCancelDialog.
     */
    class KickOutDialog extends OKCancelDialog
    {
        
        private ChatsActivity activity;
        public String nickname;
        public String chatRoomID;
        public String kickOutUserID;

        public KickOutDialog(ChatsActivity context, int theme)
        {
            super(context, theme);
            this.activity = context;
        }
        
        public void setDialogData(String chatRoomID, String nickname, String kickOutUserID)
        {
            this.nickname = nickname;
            this.chatRoomID = chatRoomID;
            this.kickOutUserID = kickOutUserID;
        }

        @Override
        public void updateContent()
        {
            content.setText(String.format(activity.getString(R.string.chat_room_kick_out_alert), nickname));
        }

        @Override
        public void doOKBtn()
        {
            // kickOutThread belongs to the adapter, so repeated confirms while a kick-out is still
            // running start nothing new.
            if (kickOutThread == null || !kickOutThread.isAlive()) {
                kickOutThread = new Thread(new KickOutChatRoomRunnable(activity, chatRoomID, kickOutUserID, false));
                kickOutThread.start();
            }
        }

        @Override
        public void doCancelBtn()
        {
            
        }
        
    }
    
}
