/*
 * Binds FullResult search results to listing rows through a ListingViewHolder kept in each row's
 * tag. Optional lines (subname, category) appear only when the item has them. Mobile-top items
 * also get call-now and take-me-there buttons, unless the adapter was built with showCallButtons
 * false. Each row is also tagged under R.id.request with a Request parsed from the item's URL;
 * CallLogAdapter.getView checks that tag before reusing a row.
 */
package it.evrelio.paginebianche.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.service.Utils;
import it.evrelio.paginebianche.R;
import it.evrelio.paginebianche.actions.ContactClickListener;

import java.text.DecimalFormat;
import java.util.List;

public class ListingAdapter extends ArrayAdapter<FullResult> {
    private Context context;
    /**
     * The three-argument constructor sets this to true; only the four-argument one can turn the
     * buttons off.
     */
    private boolean showCallButtons;

    public ListingAdapter(Context context, int resource, List<FullResult> objects) {
        super(context, resource, objects);
        this.context = context;
        this.showCallButtons = true;
    }

    public ListingAdapter(Context context, int resource, List<FullResult> objects, boolean showCallButtons) {
        super(context, resource, objects);
        this.context = context;
        this.showCallButtons = showCallButtons;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = newView(parent);
        }

        ListingViewHolder holder = (ListingViewHolder) convertView.getTag();
        FullResult item = getItem(position);

        holder.nameView.setText(item.getName());
        holder.nameView.setSelected(true);
        holder.addressView.setText(item.getAddress());
        holder.capAndCityView.setText(formatLocation(item.getZip(), item.getCity(), item.getProvince()));

        // Each optional view is hidden first and shown only when data exists, so a recycled row
        // never keeps the previous item's subname, category or buttons.
        holder.subnameView.setVisibility(View.GONE);
        if (item.getSubname() != null) {
            holder.subnameView.setText(item.getSubname());
            holder.subnameView.setVisibility(View.VISIBLE);
        }

        holder.categoryView.setVisibility(View.GONE);
        if (item.getCategory() != null) {
            holder.categoryView.setText(item.getCategory().getDescription());
            holder.categoryView.setVisibility(View.VISIBLE);
        }

        holder.buttonsView.setVisibility(View.GONE);
        if (item.isMobileTop() && this.showCallButtons) {
            // Casts getContext() to Activity, so the adapter must be built with an Activity
            // whenever mobile-top items can show buttons.
            ContactClickListener clickListener = new ContactClickListener((Activity) getContext(), item);
            // Call-now visibility and click handling are set only on devices with telephony. The
            // button is hidden when the item has no phones.
            if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                holder.callNowView.setVisibility(Utils.isEmpty(item.getPhones()) ? View.GONE : View.VISIBLE);
                holder.callNowView.setOnClickListener(clickListener);
            }
            holder.takeMeThereView.setOnClickListener(clickListener);
            holder.buttonsView.setVisibility(View.VISIBLE);
        }

        // The distance text is always computed and set, but the view is left GONE.
        holder.distanceView.setVisibility(View.GONE);
        holder.distanceView.setText(formatDistance(item.getDistance(), item.getGeolevel()));

        // Cleared first so a recycled row cannot carry the previous item's request; it is set
        // again only when the item has a URL.
        convertView.setTag(R.id.request, null);
        if (Utils.isNotEmpty(item.getUrl())) {
            Request request = Request.fromUrl(item.getUrl(), true);
            convertView.setTag(R.id.request, request);
        }
        return convertView;
    }

    private View newView(ViewGroup parent) {
        View convertView = LayoutInflater.from(getContext()).inflate(R.layout.component_listing_item, parent, false);
        ListingViewHolder viewHolder = new ListingViewHolder(convertView);
        convertView.setTag(viewHolder);
        return convertView;
    }

    /**
     * Shows a distance only when geolevel is null or below 3 and a distance exists; otherwise it
     * shows "ND". For 1234 m, integer division gives 12, then 12/10 = 1.2, shown as "1.2 km"
     * (decimal separator per default locale). For 999 the result is "999 m".
     */
    private String formatDistance(Integer distance, Integer geoLevel) {
        if ((geoLevel == null || geoLevel < 3) && distance != null) {

            if (distance >= 1000) {
                DecimalFormat df = new DecimalFormat("##.#");
                double roundedDistance = Math.floor(distance/100) / 10;
                return df.format(roundedDistance) + " km";
            } else {
                return distance + " m";
            }
        } else {
            return "ND";
        }
    }

    /**
     * For zip "00100", city "Roma" and province "RM" this gives "00100 Roma (RM)". Without a city
     * it gives "00100 (RM)", and without a province it gives "00100 Roma".
     */
    private String formatLocation(String zip, String city, String province) {
        String formattedString = city;

        // TODO spostare in String.format
        if (province != null) {
            formattedString = (city != null ? city + " " : "") + "(" + province + ")";
        }

        if (zip != null) {
            formattedString = zip + " " + formattedString;
        }

        return formattedString;
    }

    public static class ListingViewHolder {
        TextView nameView;
        public TextView addressView;
        public TextView capAndCityView;
        TextView subnameView;
        TextView categoryView;
        View callNowView;
        View takeMeThereView;
        View buttonsView;

        public TextView distanceView;
        public View footerView;

        public TextView labelView;
        public ImageView iconView;
        public View itemView;

        /**
         * Finds the row views once per inflated row; getView then reuses them through the tag.
         */
        public ListingViewHolder(View view) {
            this.nameView = (TextView) view.findViewById(R.id.name);
            this.addressView = (TextView) view.findViewById(R.id.address);
            this.capAndCityView = (TextView) view.findViewById(R.id.cap_and_city);
            this.subnameView = (TextView) view.findViewById(R.id.subname);
            this.categoryView = (TextView) view.findViewById(R.id.category);
            this.callNowView = view.findViewById(R.id.call_now);
            this.takeMeThereView = view.findViewById(R.id.take_me_there);
            this.buttonsView = view.findViewById(R.id.buttons);
            this.distanceView = (TextView) view.findViewById(R.id.distance);
        }
    }
}
