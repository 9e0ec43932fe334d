/*
 * Shows system messages in a list, with an optional trailing "more" row. bMore adds that row only
 * when at least one message is held, and bAdding chooses between a loading layout and a clickable
 * one. Each row view is tagged with a Boolean saying whether it is a message row, which decides
 * whether a recycled view can be reused. Taps on message rows are handled by a listener set in
 * getView: type 1 opens MainActivity at a column, and type 2 logs the tap and opens ActionActivity
 * for a result.
 */
package com.ralrebex.tv.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrebex.tv.R;
import com.ralrebex.tv.activity.ActionActivity;
import com.ralrebex.tv.activity.MainActivity;
import com.ralrebex.tv.debug.Console;
import com.ralrebex.tv.model.ActionNeededData;
import com.ralrebex.tv.model.SysMessage;
import com.ralrebex.tv.util.Constants;
import com.ralrebex.tv.util.Dates;
import com.ralrebex.tv.util.ImageUtil;
import com.ralrebex.tv.util.LogRecord;

import java.util.ArrayList;
import java.util.List;

public class SysMsgAapter extends BaseAdapter implements OnItemClickListener {
  
  private static final String TAG = "SysMsgAapter";

  private Activity activity = null;
 
  private List<SysMessage> messageList = new ArrayList<SysMessage>();
  
  /**
   * bMore shows the footer row; bAdding is set from outside and picks the loading layout for it.
   */
  private boolean bMore;
  public boolean bAdding;
  
  /**
   * Pixel size requested for each message icon.
   */
  private int mIconQW = 0;
  private int mIconQH = 0;
  
  public void addMore() {
    bMore = true;
  }
  
  public void removeMore() {
    bMore = false;
  }
  
  /**
   * Appends without notifying; the list updates only after notifyDataSetChanged.
   */
  public void addAllItem(List<SysMessage> list) {
    messageList.addAll(list);
  }
  
  public SysMsgAapter(Activity activity) {
    this.activity = activity;
    bMore = false;
    bAdding = false;
    mIconQW = activity.getResources().getDimensionPixelSize(R.dimen.system_message_icon_quality_w);
    mIconQH = activity.getResources().getDimensionPixelSize(R.dimen.system_message_icon_quality_h);
  }

  @Override
  public int getCount() {
    int size = messageList.size();
    // With 10 messages and bMore set the count is 11; with no messages it stays 0, so a footer
    // never shows alone.
    return size + (bMore && messageList.size() > 0 ? 1 : 0);
  }

  @Override
  public Object getItem(int position) {
    // The footer position yields null.
    return position >= messageList.size() ? null : messageList.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    boolean bContent = true;
    if(bMore && position == getCount() - 1) {
      bContent = false;
    }
    
    if(convertView == null) {
      if(bContent) {
        convertView = LayoutInflater.from(activity).inflate(R.layout.sys_msg_item_new, null);
      } else {
        if(bAdding) {
          convertView = LayoutInflater.from(activity).inflate(R.layout.list_more, null);
        } else {
          convertView = LayoutInflater.from(activity).inflate(R.layout.list_more_click, null);
        }
      }
    } else {
      // The Boolean tag set at the end of getView tells whether the recycled view was a message
      // row; footer rows are always inflated again so the layout follows the current bAdding.
      Boolean preContent = (Boolean)convertView.getTag();
      if(bContent && !preContent) {
        convertView = LayoutInflater.from(activity).inflate(R.layout.sys_msg_item_new, null);
      } else if(!bContent) {
        if(bAdding) {
          convertView = LayoutInflater.from(activity).inflate(R.layout.list_more, null);
        } else {
          convertView = LayoutInflater.from(activity).inflate(R.layout.list_more_click, null);
        }
      }
    }
    
    if(bContent) {
      final SysMessage msg = (SysMessage) getItem(position);
      TextView textViewContent = (TextView) convertView.findViewById(R.id.textview_sys_msg_item_content);
      TextView textViewReserve = (TextView) convertView.findViewById(R.id.textview_sys_msg_item_reserve);
      
      textViewContent.setText(msg.content);
      String opt = null;
      // Types 1 and 2 pass a label to Dates.setTimeType along with the time; other types pass
      // null.
      if(msg.actionType == 1) {
        opt = "预约提醒";
      } else if(msg.actionType == 2) {
        opt = "互动提醒";
      }
      Dates.setTimeType(textViewReserve, msg.time, opt);
      
      ImageView imageViewIcon = (ImageView) convertView.findViewById(R.id.imageview_sys_msg_item);
      // The icon is tagged with its position, which setListImage also receives.
      imageViewIcon.setTag(position);
      ImageUtil.getInstance().setListImage(activity, null, imageViewIcon, msg.actionImg, mIconQW, mIconQH, position);
      
      // A new listener is set on every bind, replacing the one a recycled view held, so a tap acts
      // on the message now shown.
      convertView.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          if(msg.actionType == 1) {
            Console.d(TAG, "跳转到指定栏目: " + msg.actionId);
            Intent intent = new Intent(activity, MainActivity.class);
            intent.putExtra("columnId", msg.actionId);
            activity.startActivity(intent);
          } else if(msg.actionType == 2) {
            Console.d(TAG, "打开活动页面");
            if (msg != null) {
              LogRecord.getInstance(activity).setLogData(activity, "13","","",msg.actionId,"","","","","");
            }
            Intent i = new Intent(activity, ActionActivity.class);
            ActionNeededData data = new ActionNeededData();
            data.mActionId = msg.actionId;
            data.mActionHostUrl = msg.apiDomain;
            i.putExtra("data_sent_by_intent", data);
            // Started for a result with REQUEST_CODE_START_ACTION_ACTIVITY, so the outcome returns
            // to the hosting activity.
            activity.startActivityForResult(i, Constants.REQUEST_CODE_START_ACTION_ACTIVITY);
          } else if(msg.actionType == 3) {
          }
        }
      });
    }
    
    // Every returned view gets this tag, footer rows tagged false, so the reuse check above works
    // next time.
    convertView.setTag(bContent);

    return convertView;
  }

  @Override
  public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    
  }
  
  public boolean isMoreItem(int position) {
    return (bMore && position == getCount() - 1);
  }

}
