/*
 * Feeds an expandable list of sport events grouped by day, where each group is a
 * SportEventsDataModel and its epgList supplies the children. Group header views are zero-height,
 * so the day label is drawn inside the first child row of each group using getGroupDate. setData
 * and addData change the list handed to the constructor in place, and addData merges a page whose
 * first day equals the last held day into that day's epgList. getChildView keeps row views in a
 * ViewHolder and skips rebinding when the row already shows the same model.
 */
package com.ralrebex.tv.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrebex.tv.R;
import com.ralrebex.tv.debug.Console;
import com.ralrebex.tv.model.HomeDataModel.SportEventDataModel;
import com.ralrebex.tv.model.HomeDataModel.SportEventsDataModel;
import com.ralrebex.tv.model.RecommendPageFormat;
import com.ralrebex.tv.util.DateUtil;
import com.ralrebex.tv.util.ImageUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SportEventsAdapter extends BaseExpandableListAdapter {

  public final static String TAG = SportEventsAdapter.class.getSimpleName();

  /**
   * Replaced by the constructor's list, so later setData and addData calls write into the caller's
   * list.
   */
  private ArrayList<SportEventsDataModel> data = new ArrayList<SportEventsDataModel>();

  private Context context;

  private RecommendPageFormat format;

  private DateUtil dateUtil;

  /**
   * Date string in "yyyy-MM-dd" form that getGroupDate treats as today; it is parsed again on each
   * call.
   */
  private String mTimeStamp;

  public SportEventsAdapter(Context context, ArrayList<SportEventsDataModel> data, RecommendPageFormat format, String timeStamp) {
    this.context = context;
    this.data = data;
    this.format = format;
    this.mTimeStamp = timeStamp;
    dateUtil = new DateUtil();
  }

  public void setLayout(RecommendPageFormat format) {
    this.format = format;
  }

  /**
   * Copies into the held list rather than replacing it, so callers holding the list from getData
   * see the change. A null list leaves it empty.
   */
  public void setData(ArrayList<SportEventsDataModel> data) {
    this.data.clear();
    if (data != null) {
      this.data.addAll(data);
    }
  }

  /**
   * Appends a further page of days without creating a duplicate group at the seam: with held days
   * [A, B] and a new page [B, C], the new B events join the held B's epgList, then C is added,
   * giving [A, B, C].
   */
  public void addData(ArrayList<SportEventsDataModel> addData) {
    // 防备当前数据被清空的情况
    if (data == null || data.size() == 0) {
      setData(addData);
      return;
    }

    SportEventsDataModel lastModel = data.get(data.size() - 1);
    if (addData == null || addData.size() == 0) {
      return;
    }
    SportEventsDataModel firstModel = addData.get(0);
    // Days are matched by their exact string; the held lastModel's epgList is changed in place.
    if (lastModel.day.equals(firstModel.day)) {
      lastModel.epgList.addAll(firstModel.epgList);
      // subList(1, ...) skips the already merged first group, so a one-group page adds no new
      // group.
      data.addAll(addData.subList(1, addData.size()));
    } else {
      data.addAll(addData);
    }
  }

  public ArrayList<SportEventsDataModel> getData() {
    return data;
  }

  /**
   * Turns a "yyyy-MM-dd" day into a month/day label. On the first or last group, the today label
   * is used when the date matches mTimeStamp's. If parsing fails, the text is returned as
   * far as it got.
   */
  public String getGroupDate(int groupPosition) {
    SportEventsDataModel model = data.get(groupPosition);
    String day = model.day;
    // A fresh formatter is needed on each call because applyPattern below changes its pattern.
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    try {
      Date date = format.parse(day);
      // 转化为 xx 月 xx 日 的格式
      format.applyPattern("MM 月 dd 日");
      day = format.format(date);

      // 如果是第一个或者最后一个
      if (groupPosition == 0 || groupPosition == getGroupCount() - 1) {
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
        // DateFormat.parse reads only as much of mTimeStamp as the pattern needs, so both dates
        // are midnight of their days and compare equal only on the same calendar day.
        Date dateNow = format1.parse(mTimeStamp);
        if (date.equals(dateNow)) {
          // 设置为当天赛事
          day = context.getString(R.string.today_events);
        }
      }

    } catch (ParseException e) {
      // If the first parse fails, day stays the raw string; if only mTimeStamp fails, it keeps the
      // month/day label.
      Console.printStackTrace(e);
    }

    return day;
  }

  @Override
  public int getGroupCount() {
    return data.size();
  }

  @Override
  public int getChildrenCount(int groupPosition) {
    return data.get(groupPosition).epgList.size();
  }

  @Override
  public SportEventsDataModel getGroup(int groupPosition) {
    return data.get(groupPosition);
  }

  @Override
  public SportEventDataModel getChild(int groupPosition, int childPosition) {
    return data.get(groupPosition).epgList.get(childPosition);
  }

  @Override
  public long getGroupId(int groupPosition) {
    // Ids are plain positions and hasStableIds is false, so the list cannot rely on them after
    // data changes; child ids repeat across groups.
    return groupPosition;
  }

  @Override
  public long getChildId(int groupPosition, int childPosition) {
    return childPosition;
  }

  @Override
  public boolean hasStableIds() {
    return false;
  }

  @Override
  public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
    // Builds a new zero-height view on every call, ignoring convertView, so group headers take no
    // space and the date appears in the first child row instead.
    TextView text = new TextView(context);
    text.setTag(Integer.valueOf(groupPosition));
    text.setHeight(0);
    return text;
  }

  @Override
  public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

    ViewHolder viewHolder = null;
    if (convertView == null) {
      viewHolder = new ViewHolder();

      convertView = LayoutInflater.from(context).inflate(R.layout.sport_events_item, null);
      viewHolder.columnView = (ImageView) convertView.findViewById(R.id.column_snap);
      viewHolder.columnName = (TextView) convertView.findViewById(R.id.column_name);
      viewHolder.columnIntroduce = (TextView) convertView.findViewById(R.id.column_introduce);
      viewHolder.columnTVName = (TextView) convertView.findViewById(R.id.column_tv_name);
      viewHolder.columnTime = (TextView) convertView.findViewById(R.id.column_time);
      viewHolder.interactiveView = (ImageView) convertView.findViewById(R.id.interactive);

      viewHolder.groupTitle = (TextView) convertView.findViewById(R.id.group_title);

      convertView.setTag(viewHolder);
    } else {
        viewHolder = (ViewHolder) convertView.getTag();
    }

    SportEventDataModel model = null;
    // Bounds checks guard against positions that no longer exist after the data changed.
    if (data.size() > groupPosition) {
      SportEventsDataModel models = data.get(groupPosition);
      if (models.epgList != null && models.epgList.size() > childPosition) {
        model = models.epgList.get(childPosition);
      }
    }
    if (model == null) {
      // A recycled view returned here keeps whatever it last showed.
      return convertView;
    }

    // Skips reloading the image and texts when this view already shows the same model; equality is
    // whatever SportEventDataModel.equals defines.
    if (model.equals(viewHolder.currentModel)) {
      return convertView;
    }

    if (model != null) {
      // The image is requested square, with one dimension for width and height; context is cast to
      // Activity, so the adapter must be built with one.
      ImageUtil.getInstance().setImage((Activity) context, null, viewHolder.columnView, model.columnBackgroundImage,
          context.getResources().getDimensionPixelSize(R.dimen.column_textsize_infostream_snap),
          context.getResources().getDimensionPixelSize(R.dimen.column_textsize_infostream_snap));
      viewHolder.columnName.setText(model.columnName);
      viewHolder.columnTVName.setText(model.tvName);
      viewHolder.columnIntroduce.setText(model.recommendTitle);

      String timeString = dateUtil.getTVTime(model.begin) + "-" + dateUtil.getTVTime(model.end);
      viewHolder.columnTime.setText(timeString);

      // Only the first child of a group shows the date title; the others hide it, since a recycled
      // view may still have it visible.
      if (childPosition == 0) {
        viewHolder.groupTitle.setText(getGroupDate(groupPosition));
        viewHolder.groupTitle.setVisibility(View.VISIBLE);
      } else {
        viewHolder.groupTitle.setVisibility(View.GONE);
      }

      // Only activeStatus "0" hides the icon, with INVISIBLE keeping its space; any other value,
      // null included, shows it.
      viewHolder.interactiveView.setVisibility("0".equals(model.activeStatus) ? View.INVISIBLE : View.VISIBLE);

      viewHolder.currentModel = model;
    }

    return convertView;
  }

  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition) {
    return true;
  }

  private TextView createGroupView() {
    TextView tvTitle= (TextView) LinearLayout.inflate(context, R.layout.section_group_header, null);
    return tvTitle;
  }

  /**
   * Row views plus the model last bound into them, which getChildView compares to skip repeat
   * binding.
   */
  public final class ViewHolder {
    public TextView groupTitle;

    public ImageView columnView;
    public TextView columnName;
    public TextView columnIntroduce;
    public TextView columnTVName;
    public TextView columnTime;

    public ImageView interactiveView;

    public SportEventDataModel currentModel;
  }
}
