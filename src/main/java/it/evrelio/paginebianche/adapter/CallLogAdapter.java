/*
 * Shows a list of ContactInfo call records in reverse of the backing list's order, so the last
 * element appears at the top. Each row is one of two kinds, chosen by isSpam(): spam rows (type 1)
 * show a fixed title and the raw number and cannot be selected, while contact rows (type 0) show
 * the PB detail's name, formatted address and formatted number. getCallItem does the reversed
 * lookup that getItem, getItemViewType and getView all share. Rows use one inflated layout with a
 * CallViewHolder kept in the view tag.
 */
package it.evrelio.paginebianche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.seat.callmanager.data.CallNotification;
import it.seat.callmanager.data.ContactInfo;
import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.service.Utils;
import it.evrelio.paginebianche.R;

import java.util.List;

public class CallLogAdapter extends ArrayAdapter {
    public CallLogAdapter(Context context, int layoutResourceId, List objects) {
        super(context, layoutResourceId, objects);
    }

    @Override
    public Object getItem(int position) {
        // Sends getItem through the reversed lookup so that list callers see the same order as the
        // rows on screen.
        return getCallItem(position);
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns, so ListView recycles spam rows and
        // contact rows in separate pools.
        return 2;
    }

    // items are shown in reverse order
    public ContactInfo getCallItem(int position) {
        // Maps a screen position to the mirrored index in the backing list: with 5 items, position
        // 0 reads index 4 and position 4 reads index 0.
        return (ContactInfo) super.getItem(getCount() - 1 - position);
    }

    @Override
    public int getItemViewType(int position) {
        ContactInfo item = getCallItem(position);
        return item.isSpam() ? 1 : 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each row, which is what lets spam rows
        // be disabled.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return (getItemViewType(position) == 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = newView(parent);
        } else {
            // A recycled view tagged under R.id.request with a "searchgc" request is not reused; a
            // fresh row is inflated so the holder read below comes from newView.
            Request request = (Request) convertView.getTag(R.id.request);
            if (request != null && "searchgc".equals(request.getAction())) {
                convertView = newView(parent);
            }
        }

        CallViewHolder holder = (CallViewHolder) convertView.getTag();
        ContactInfo item = getCallItem(position);

        switch (getItemViewType(position)) {
            case 0:
                bindContact(holder, item);
                break;
            case 1:
                bindSpam(holder, item);

        }

        return convertView;
    }

    private void bindSpam(CallViewHolder holder, ContactInfo item) {
        holder.nameView.setText(R.string.pb_cm_spam_title);
        // Spam rows hide the address line and show the number unformatted, unlike bindContact.
        holder.addressView.setVisibility(View.GONE);
        holder.phoneView.setText(item.getPhoneNumber());
    }

    private void bindContact(CallViewHolder holder, ContactInfo item) {
        // Expects every non-spam item to carry a PB detail; a null here would fail on the next
        // line.
        FullResult result = item.getPbDetail();
        holder.nameView.setText(result.getName());
        holder.nameView.setSelected(true);
        holder.addressView.setText(Utils.formatAddress(result.getAddress(),
                result.getZip(), result.getCity(), result.getProvince()));
        holder.phoneView.setText(CallNotification.formatNumber(item.getPhoneNumber()));
    }

    private View newView(ViewGroup parent) {
        View convertView = LayoutInflater.from(getContext()).inflate(R.layout.component_listing_phones, parent, false);
        CallViewHolder viewHolder = new CallViewHolder();
        viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
        viewHolder.addressView = (TextView) convertView.findViewById(R.id.address);
        viewHolder.phoneView = (TextView) convertView.findViewById(R.id.phone);
        // Storing the holder in the tag lets getView rebind a recycled row without repeating the
        // findViewById lookups.
        convertView.setTag(viewHolder);
        return convertView;
    }

    public static class CallViewHolder {
        // phone
        public TextView nameView;
        public TextView addressView;
        public TextView phoneView;

    }
}
