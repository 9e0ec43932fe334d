/*
 * Binds a list of offered apps to rows that show a logo, a name and a description on a settings
 * screen. The constructor keeps the offer list it is given. getView recycles rows through a holder
 * and loads each logo through ImageUtil, passing the activity's handler.
 */
package com.ralrebex.tv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrebex.tv.R;
import com.ralrebex.tv.activity.SettingAppOfferActivity;
import com.ralrebex.tv.model.OfferApp;
import com.ralrebex.tv.model.OfferApps;
import com.ralrebex.tv.util.ImageUtil;

import java.util.List;

public class AppOfferAdapter extends BaseAdapter
{
    private LayoutInflater mInflater;
    private SettingAppOfferActivity activity;
    /**
     * This is the same list object held by the OfferApps passed in, so the count and the rows
     * follow that list as it stands.
     */
    private List<OfferApp> offerList;
    
    public AppOfferAdapter(SettingAppOfferActivity ctx, OfferApps offerApps)
    {
        activity = ctx;
        offerList = offerApps.offerList;
        
        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
    public int getCount() {
        return offerList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return offerList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        OfferApp mOffer = offerList.get(position);
        
        // A recycled row already keeps its views in its tag, so findViewById runs only when a row
        // is first inflated.
        Holder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.offer_item, null);
            holder = new Holder();
            holder.logo = (ImageView)convertView.findViewById(R.id.offer_item_logo);
            holder.name = (TextView) convertView.findViewById(R.id.offer_item_name);
            holder.desc = (TextView) convertView.findViewById(R.id.offer_item_desc);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        
        // The logo is cleared and set to the default picture first, so a recycled row does not
        // keep showing the previous row's logo while the new one is requested.
        holder.logo.setImageBitmap(null);
        holder.logo.setImageResource(R.drawable.bg_default_picture);
        // The tag is set to the row position, which is the same value passed to setListImage, so
        // the ImageView records which row it currently shows.
        holder.logo.setTag(position);
        
        ImageUtil.getInstance().setListImage(activity, activity.handler, holder.logo, mOffer.appLogo, position);
        
        holder.name.setText(mOffer.name);
        holder.desc.setText(mOffer.description);

        return convertView;
    }
    
    private static class Holder {
        ImageView  logo;
        TextView   name;
        TextView   desc;
    }
}
