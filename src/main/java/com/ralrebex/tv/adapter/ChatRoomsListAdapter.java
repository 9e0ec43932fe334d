/*
 * Shows chat rooms as rows with a name, a description, an online/maximum count and an icon. The
 * list starts empty, and addData swaps in a whole new list. BaseAdapter lists redraw only after
 * notifyDataSetChanged, so the owner must call it after addData. Every row's icon comes from the
 * single image URL passed to the constructor.
 */
package com.ralrebex.tv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrebex.tv.R;
import com.ralrebex.tv.activity.ChatRoomsListActivity;
import com.ralrebex.tv.model.ChatRoom;
import com.ralrebex.tv.model.ChatRooms;
import com.ralrebex.tv.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class ChatRoomsListAdapter extends BaseAdapter
{
    @SuppressWarnings("unused")
    private static final String TAG = "ChatRoomsListAdapter";
    /**
     * This list starts empty, so getCount returns 0 until addData is called.
     */
    private List<ChatRoom> mChatRoomsList = new ArrayList<ChatRoom>();
    private LayoutInflater mInflater;
    private ChatRoomsListActivity mContext;
    private String columnImageUrl;
    
    public ChatRoomsListAdapter(ChatRoomsListActivity context, String imageUrl)
    {
        mContext = context;
        columnImageUrl = imageUrl;
        
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    /**
     * Replaces the list reference rather than appending to it, so earlier rooms are dropped. From
     * then on the adapter reads the ChatRooms object's own list.
     */
    public void addData(ChatRooms chatRooms)
    {
        mChatRoomsList = chatRooms.chatRoomsList;
    }
    
    @Override
    public int getCount() {
        return mChatRoomsList.size();
    }

    @Override
    public Object getItem(int position) {
        return mChatRoomsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ChatRoom mChatRoom = mChatRoomsList.get(position);
        
        Holder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.chatroom_item, null);
            holder = new Holder();
            holder.name = (TextView) convertView.findViewById(R.id.tv_chatroom_item_name);
            holder.totalNum = (TextView) convertView.findViewById(R.id.tv_chatroom_item_totalnum);
            holder.icon = (ImageView) convertView.findViewById(R.id.chatroom_item_icon);
            // The icon is loaded only when a row is first inflated. Every row uses the same
            // columnImageUrl, so a recycled row already shows the right image. Width and height
            // both use the column_textsize_infostream_snap dimension.
            ImageUtil.getInstance().setImage(mContext, mContext.handler, holder.icon, 
               columnImageUrl, mContext.getResources().getDimensionPixelSize(R.dimen.column_textsize_infostream_snap), 
               mContext.getResources().getDimensionPixelSize(R.dimen.column_textsize_infostream_snap));
            holder.description =(TextView) convertView.findViewById(R.id.tv_chatroom_item_description);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        
        holder.name.setText(mChatRoom.name);
        holder.description.setText(mChatRoom.description);
        // Shows the online count over the maximum; for example, onlineNum 12 and maxNum 50 give
        // "12/50".
        holder.totalNum.setText(mChatRoom.onlineNum + "/" + mChatRoom.maxNum);
        
        return convertView;
    }
    
    /**
     * getView fills in only icon, name, totalNum and description.
     */
    private static class Holder {
        ImageView icon;
        TextView name;
        TextView totalNum;
        TextView description;
        
        RelativeLayout pkLayout;
        ImageView   icon1;
        TextView    name1;
        TextView    num1;
        
        ImageView   icon2;
        TextView    name2;
        TextView    num2;
    }
}
