/*
 * Lists the columns a user follows for PersonalCenterActivity, with an optional trailing "more"
 * row like other paged lists. Each row shows the column image, name, channel and time range, and
 * its cancel button starts a ChangeUserAttentionRunnable on a background thread with "del" and the
 * column id, reporting through activity.handler. Tapping the footer marks the adapter as loading
 * and asks the activity for another page. Tapping a row returns that column's id to the caller
 * with result code 3002 and closes the activity.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrebex.tv.R;
import com.ralrebex.tv.activity.PersonalCenterActivity;
import com.ralrebex.tv.debug.Console;
import com.ralrebex.tv.model.Attention;
import com.ralrebex.tv.runnable.ChangeUserAttentionRunnable;
import com.ralrebex.tv.util.DateUtil;
import com.ralrebex.tv.util.ImageUtil;
import com.ralrebex.tv.util.LogRecord;

import java.util.ArrayList;
import java.util.List;

public class UserAttentionAdapter extends BaseAdapter implements
    OnItemClickListener {

  private PersonalCenterActivity activity;

  private List<Attention> attentionList;

  private LayoutInflater mInflater;

  private int width;
  private int height;

  private boolean bMore;
  public boolean bAdding;

  /**
   * Thread of the latest cancel request, kept so only one runs at a time.
   */
  private Thread mThread;
  private static final String TAG = "UserAttentionAdapter";

  public UserAttentionAdapter(PersonalCenterActivity activity) {
    this.activity = activity;
    attentionList = new ArrayList<Attention>();
    mInflater = (LayoutInflater) activity
        .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    width = activity.getResources().getDimensionPixelSize(
        R.dimen.channel_icon_width);
    height = activity.getResources().getDimensionPixelSize(
        R.dimen.channel_icon_height);
    bMore = false;
    bAdding = false;
  }

  public void addMore() {
    bMore = true;
  }

  public void removeMore() {
    bMore = false;
  }

  public void addAllItem(List<Attention> list) {
    attentionList.addAll(list);
  }

  @Override
  public int getCount() {
    int size = attentionList.size();
    // With 5 items and bMore set the count is 6; with none it stays 0.
    return size + (bMore && attentionList.size() > 0 ? 1 : 0);
  }

  @Override
  public Object getItem(int position) {
    return position >= attentionList.size() ? null : attentionList
        .get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    boolean bContent = true;
    if(bMore && position == getCount() - 1) {
      bContent = false;
    }

    Holder holder = null;
    if(convertView == null) {
      if(bContent) {
          convertView = mInflater.inflate(R.layout.attention_item, null);
          holder = new Holder();

          holder.pic = (ImageView) convertView.findViewById(R.id.attention_item_pic);
          holder.title = (TextView) convertView.findViewById(R.id.attention_item_title);
          holder.source = (TextView) convertView.findViewById(R.id.attention_item_source);
          holder.time = (TextView) convertView.findViewById(R.id.attention_item_time);
          holder.cancel = (Button) convertView.findViewById(R.id.attention_item_cancel);

          convertView.setTag(holder);
      } else {
        if(bAdding) {
          convertView = LayoutInflater.from(activity).inflate(R.layout.list_more, null);
        } else {
          convertView = LayoutInflater.from(activity).inflate(R.layout.list_more_click, null);
        }
      }
    } else {
        // Footer views get no Holder tag here, so a null tag marks a view that must be inflated
        // again as a content row.
        if(bContent && convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.attention_item, null);
            holder = new Holder();

            holder.pic = (ImageView) convertView.findViewById(R.id.attention_item_pic);
            holder.title = (TextView) convertView.findViewById(R.id.attention_item_title);
            holder.source = (TextView) convertView.findViewById(R.id.attention_item_source);
            holder.time = (TextView) convertView.findViewById(R.id.attention_item_time);
            holder.cancel = (Button) convertView.findViewById(R.id.attention_item_cancel);

            convertView.setTag(holder);
        } else if(!bContent) {
            if(bAdding) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.list_more, null);
            } else {
                convertView = LayoutInflater.from(activity).inflate(R.layout.list_more_click, null);
            }
        } else {
            holder = (Holder)convertView.getTag();
        }
    }

    if(bContent) {
      // Clears the old bitmap so a recycled row does not show the previous image while the new one
      // loads.
      holder.pic.setImageBitmap(null);
      holder.pic.setTag(position);
      final Attention mAttention = attentionList.get(position);

      ImageUtil.getInstance().setListImage(activity, activity.handler, holder.pic, mAttention.tv_column_img, width, height, position);
      holder.title.setText(mAttention.tv_column_name);
      holder.source.setText(mAttention.tv_name);
      // Converts "yyyy-MM-dd HH:mm:ss" times to "HH:mm", so a row reads like 19:30-21:00.
      holder.time.setText(DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", mAttention.begin) + "-" + DateUtil.format("yyyy-MM-dd HH:mm:ss", "HH:mm", mAttention.end));
      // 取消关注
      holder.cancel.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          LogRecord.getInstance(activity).setLogData(activity, "41","","","","","","","","");
          // Taps while an earlier cancel thread is still alive are dropped.
          if (mThread == null || !mThread.isAlive()) {
            ChangeUserAttentionRunnable runnable = new ChangeUserAttentionRunnable(
                activity,
                activity.handler,
                "del",
                mAttention.tv_column_id);
            // The runnable is given the row position along with the column id.
            runnable.setPosition(position);
            mThread = new Thread(runnable);
            mThread.start();
          }
        }
      });
    }

    return convertView;
  }

  public boolean isMoreItem(int position) {
    return (bMore && position == getCount() - 1);
  }

  /**
   * Positions out of range are ignored; otherwise the row is removed and the list redrawn.
   */
  public void removeItem(int position) {
    if(attentionList.size() > position) {
      attentionList.remove(position);
      notifyDataSetChanged();
    }
  }

  @Override
  public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    if(isMoreItem(arg2)) {
      // Acts only when not already loading; setting bAdding and notifying redraws the footer with
      // the loading layout before the page request.
      if(!bAdding) {
        bAdding = true;
        notifyDataSetChanged();
        activity.initPageData(0);
      }
    } else {
      Console.d(TAG, "跳转到指定栏目");
      Intent intent = new Intent();
      intent.putExtra("intent_name_column_id",
          ((Attention) getItem(arg2)).tv_column_id);
      // The column id goes back under "intent_name_column_id" with result code 3002, then the
      // activity closes.
      activity.setResult(3002, intent);
      activity.finish();
      }
  }

  /**
   * Views of one content row, stored as its tag.
   */
  public class Holder {
    ImageView pic;
    TextView title;
    TextView source;
    TextView time;
    Button cancel;
  }
}
