/*
 * RecyclerView adapter that lists SeatApp entries, each with a title, an icon, a description and
 * one button. On every bind, the button reads open-now when the package manager has a launch
 * intent for the app's package, otherwise install-now. Button clicks go to an optional
 * AdapterView.OnItemClickListener with a null parent and the holder's adapter position. The app
 * list is kept as passed in, so changes to it show only after the adapter is notified.
 */
package it.evrelio.paginebianche.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import it.evrelio.core.model.SeatApp;
import it.evrelio.paginebianche.R;

import java.util.List;

public class SeatAppAdapter extends RecyclerView.Adapter {
    /**
     * Kept by reference; getItemCount and getApp read it directly.
     */
    private final List<SeatApp> apps;
    private Context context;
    private AdapterView.OnItemClickListener itemClickListener;

    public SeatAppAdapter(Context context, List<SeatApp> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.component_seat_app, viewGroup, false);
        return new SeatAppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        PackageManager packageManager = context.getPackageManager();
        SeatApp app = getApp(i);
        // getLaunchIntentForPackage returns null when the package has no launchable activity,
        // which is the case this uses to mean "not installed".
        Intent launchIntent = packageManager.getLaunchIntentForPackage(app.packageString);
        SeatAppViewHolder holder = (SeatAppViewHolder) viewHolder;

        // an installed app can be opened, otherwise it has to be installed
        holder.button.setText(launchIntent != null ? R.string.open_now : R.string.install_now);
        holder.labelView.setText(app.titleRes);
        holder.iconView.setImageResource(app.iconRes);
        holder.descriptionView.setText(app.descriptionRes);
    }

    public SeatApp getApp(int position) {
        return apps.get(position);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    /**
     * Can be set or replaced at any time; while it is null, clicks are ignored.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onClickListener) {
        this.itemClickListener = onClickListener;
    }

    private class SeatAppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final Button button;
        private final ImageView iconView;
        private final TextView labelView;
        private final TextView descriptionView;

        public SeatAppViewHolder(View view) {
            super(view);

            button = (Button) view.findViewById(R.id.seatapp_button);
            iconView = (ImageView) view.findViewById(R.id.seatapp_ico);
            labelView = (TextView) view.findViewById(R.id.seatapp_label);
            descriptionView = (TextView) view.findViewById(R.id.seatapp_description);

            button.setOnClickListener(this);

            // the whole item forwards its touches to the button
            Rect hitRect = new Rect();
            view.getHitRect(hitRect);
            view.setTouchDelegate(new TouchDelegate(hitRect, button));
        }

        @Override
        public void onClick(View view) {
            // Skips clicks on a holder with no adapter position, for example one being removed, so
            // a stale index never reaches the listener.
            int position = getAdapterPosition();
            if (itemClickListener != null && position != RecyclerView.NO_POSITION) {
                // The parent argument is always null here, so listeners must not rely on it. This
                // adapter does not enable stable ids, so getItemId() yields NO_ID.
                itemClickListener.onItemClick(null, view, position, getItemId());
            }
        }
    }

}
