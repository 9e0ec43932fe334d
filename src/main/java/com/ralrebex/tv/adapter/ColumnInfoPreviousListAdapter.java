/*
 * Lists past episodes of a column as rows showing a begin value and a title. When an entry is
 * clicked, it hands that entry's id back to the calling screen. getView binds rows through a
 * recycled holder. onItemClick runs only if the activity sets this adapter as the list's item
 * click listener.
 */
package com.ralrebex.tv.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralrebex.tv.R;
import com.ralrebex.tv.activity.ColumnInfoActivity;
import com.ralrebex.tv.model.OldColumn;
import com.ralrebex.tv.model.TVColumn;
import com.ralrebex.tv.util.Constants;

import java.util.List;

public class ColumnInfoPreviousListAdapter extends ArrayAdapter<OldColumn> implements AdapterView.OnItemClickListener
{
	private LayoutInflater mInflater;
	private ColumnInfoActivity activity;
	
	public ColumnInfoPreviousListAdapter(ColumnInfoActivity ctx, int textViewResourceId, List<OldColumn> objects) 
	{
		super(ctx, textViewResourceId, objects);
		this.activity = ctx;
		mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public class OldColumnHolder
	{
		/**
		 * This field is bound to the view with the item title id, but it shows the begin value.
		 */
		TextView textviewBegin;
		TextView textviewTitle;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		OldColumnHolder holder = null;
	
		if (null == convertView) 
		{
			convertView = mInflater.inflate(R.layout.column_info_list_item, null);
			
			holder = new OldColumnHolder();
			holder.textviewBegin = (TextView)convertView.findViewById(R.id.textView_column_info_list_item_title);
			holder.textviewTitle = (TextView)convertView.findViewById(R.id.textView_column_info_list_item_content);
			
			convertView.setTag(holder);
		} 
		else 
		{
			holder = (OldColumnHolder)convertView.getTag();
		}
		
		// getItem reads the list passed to the constructor through ArrayAdapter.
		OldColumn column = getItem(position);
		holder.textviewBegin.setText(column.begin);
		holder.textviewTitle.setText(column.title);
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		Intent intent = new Intent();
		OldColumn oldColumn = getItem(position);
		// Only the id is copied into the new TVColumn; its other fields keep their defaults.
		TVColumn newColumn = new TVColumn();
		newColumn.id = oldColumn.id;
		
		intent.putExtra("intent_name_column_info_column", newColumn);
		// The caller reads the result code and the extra named intent_name_column_info_column.
		// finish closes this screen right after, so the result is delivered to the caller.
		activity.setResult(Constants.RESULT_CODE_COLUMN_INFO_PREVIOUS_COLUMN_LIST, intent);
		activity.finish();
	}	
}
