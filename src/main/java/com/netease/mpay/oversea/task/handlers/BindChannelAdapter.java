/*
 * Fills a list with one row per bindable login channel. Each row shows the channel icon and label,
 * then one of two states. A bound channel shows the bound user name with an unbind or "bound"
 * marker. An unbound channel shows a bind prompt and an enter arrow. Rows of bound channels that
 * are not visible are disabled and carry no click handler. Every other row hands its holder to the
 * supplied listener when tapped.
 */
package com.netease.mpay.oversea.task.handlers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.widget.WidgetHelper;

import java.util.ArrayList;

public class BindChannelAdapter extends BaseAdapter {

    public interface OnBindEntryClickListener {
        void onEntryClick(final LoginTypeHolder<LoginTypeHolder.BindLoginInfo> loginResult);
    }

    protected Context context;
    protected int layoutId;
    protected ArrayList<LoginTypeHolder<LoginTypeHolder.BindLoginInfo>> items;
    protected OnBindEntryClickListener listener;

    public BindChannelAdapter(Context context, int layoutId,
                              ArrayList<LoginTypeHolder<LoginTypeHolder.BindLoginInfo>> items,
                              OnBindEntryClickListener listener) {
        this.context = context;
        this.layoutId = layoutId;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null when the position is at or past the end instead of throwing. A negative
        // position still reaches ArrayList.get and throws.
        return position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are. That is why every visibility, text and click
        // handler below is set again on each call: a recycled row must not keep the previous
        // item's state.
        if(convertView == null) {
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.netease_mpay_oversea__select_bind_entry, parent, false);
        }

        ImageView icon = (ImageView) convertView.findViewById(R.id.netease_mpay_oversea__bind_channel_icon);
        TextView title = (TextView) convertView.findViewById(R.id.netease_mpay_oversea__bind_channel_name);
        TextView username = (TextView) convertView.findViewById(R.id.netease_mpay_oversea__bind_channel_username);
        View goBind = convertView.findViewById(R.id.netease_mpay_oversea__bind_text);
        TextView bd = (TextView) convertView.findViewById(R.id.netease_mpay_oversea__unbind_text);
        View enter = convertView.findViewById(R.id.netease_mpay_oversea__enter);

        // Declared final so the click listener created below captures this position's holder.
        final LoginTypeHolder<LoginTypeHolder.BindLoginInfo>holder = items.get(position);
        icon.setImageDrawable(holder.data.info.getIcon());
        icon.setVisibility(View.VISIBLE);

        title.setText(holder.data.info.getLabel());
        title.setVisibility(View.VISIBLE);

        // Unbound rows always stay clickable. Only bound rows can turn it off.
        boolean entryClickable = true;

        // enabled marks a channel already bound. visible then decides whether the row offers "go
        // unbind" with an enter arrow, or shows a static "bound" label with no arrow and no click.
        if (holder.data.enabled) {
            username.setText(holder.data.label);
            username.setVisibility(View.VISIBLE);
            entryClickable = holder.data.visible;
            goBind.setVisibility(View.GONE);
            bd.setText(holder.data.visible ? R.string.netease_mpay_oversea__go_unbind : R.string.netease_mpay_oversea__bound);
            bd.setVisibility(View.VISIBLE);
            enter.setVisibility(holder.data.visible ? View.VISIBLE : View.GONE);
        } else {
            //未绑定
            username.setVisibility(View.GONE);
            goBind.setVisibility(View.VISIBLE);
            bd.setVisibility(View.GONE);
            enter.setVisibility(View.VISIBLE);
        }
        // Both flags follow entryClickable, so a disabled row also gets the disabled look.
        convertView.setClickable(entryClickable);
        convertView.setEnabled(entryClickable);
        if (entryClickable) {
            convertView.setOnClickListener(new WidgetHelper.ViewClickListener() {
                @Override
                protected void onViewClick(View view) {
                    // The listener is optional. A null listener turns taps into no-ops rather than
                    // crashes.
                    if(listener != null) {
                        listener.onEntryClick(holder);
                    }
                }
            });
        } else {
            // Clearing the handler keeps a recycled row from firing the click of the item it
            // showed before.
            convertView.setOnClickListener(null);
        }

        return convertView;
    }

}
