/*
 * A list adapter that shows login options. Each row pairs a name with an icon drawable found by
 * its resource name, and the row view is tagged with the item's login type. A null item list
 * behaves as an empty list.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class LoginAdapter extends BaseAdapter {

    public Activity activity;

    public ArrayList items;

    /**
     * The items are expected to be LoginItem objects, because getView casts each element to that
     * type.
     */
    public LoginAdapter(Activity activity, ArrayList items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent view; an existing convertView is reused as it is.
            convertView = activity.getLayoutInflater().inflate(R.layout.lilith_sdk_login_item, null);
        }

        // A new holder is built on every call and never stored, so the child views are looked up
        // again each time.
        ViewHolder holder = new ViewHolder();
        holder.icon = convertView.findViewById(R.id.lilith_sdk_login_item_login_icon);
        holder.nameText = convertView.findViewById(R.id.lilith_sdk_login_item_login_name);
        holder.container = convertView.findViewById(R.id.lilith_sdk_login_item_login);

        LoginItem item = (LoginItem) getItem(position);
        if (item != null) {
            holder.nameText.setText(item.getName());

            // getIdentifier returns 0 when no drawable has that name, and setBackgroundResource(0)
            // then removes the background.
            int resourceId = activity.getResources().getIdentifier(item.getIconName(), "drawable", activity.getPackageName());
            holder.icon.setBackgroundResource(resourceId);
            // The tag carries the login type, so code that handles the row can read the type from
            // the view.
            convertView.setTag(item.getLoginType());
        }

        return convertView;
    }

    public static class ViewHolder {

        public RelativeLayout container;

        public ImageView icon;

        public TextView nameText;
    }
}
