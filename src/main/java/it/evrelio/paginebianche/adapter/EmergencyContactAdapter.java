/*
 * Lists FullResult emergency contacts, each row showing the name and, when there is one, the first
 * phone number. Tapping any phone view opens a confirmation dialog; on "Si" it sends a Shinystat
 * tracking request and then dials. Tapping the name or the arrow either starts a "searchpb" search
 * built from the item's mobile detail URL and the GpsTextView location, or falls back to the call
 * dialog. When the search has no usable location, a prompt appears whose positive button re-sends
 * the stored request with Italy as the place. The request field is therefore shared:
 * searchFromResult must fill it before the prompt's onClick can use it. onResult turns a listing
 * response string into a ListingActivity launch.
 */
package it.evrelio.paginebianche.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import it.evrelio.core.model.AndroidShinystatRequest;
import it.evrelio.core.service.DialogBuilder;
import it.evrelio.core.service.LocationProvider;
import it.evrelio.core.task.MWrapperTask;
import it.evrelio.core.task.SimpleResultListener;
import it.evrelio.core.task.StringTask;
import it.evrelio.core.view.GpsTextView;
import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.model.PBListingResponse;
import it.evrelio.mobile.core.model.Phone;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.service.Utils;
import it.evrelio.paginebianche.ListingActivity;
import it.evrelio.paginebianche.R;
import it.evrelio.paginebianche.actions.ListingResponseHandler;
import it.evrelio.paginebianche.utils.IntentUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Adapter per gestire la lista dei contatti per i numeri di emergenza
 */
public class EmergencyContactAdapter extends ArrayAdapter<FullResult> implements DialogInterface.OnClickListener,View.OnClickListener,SimpleResultListener{
    /**
     * The Activity hosts the dialogs, toasts and started activities and is also the MWrapperTask's
     * context.
     */
    private Activity activity;
    private int layoutResId;
    private GpsTextView locationView;
    /**
     * Sent as ACTION in the call tracking and as ACTION_2 in searches and in the ListingActivity
     * intent.
     */
    private String action;
    /**
     * Holds the last search built by searchFromResult so the missing-location prompt can re-send
     * it.
     */
    private Request request;

    public EmergencyContactAdapter(Activity activity, int layoutResourceId, List<FullResult> objects,GpsTextView locationView,String action) {
        super(activity, layoutResourceId, objects);
        this.activity = activity;
        this.layoutResId = layoutResourceId;
        this.locationView=locationView;
        this.action=action;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        // No holder is used: recycled rows are found again with findViewById each time.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(layoutResId, parent, false);
       }
        FullResult result=getItem(position);
        LinearLayout directCall=(LinearLayout)convertView.findViewById(R.id.emergency_direct_call);

        TextView  number=     (TextView)convertView.findViewById(R.id.emergency_contact_number);
        TextView  contact_name=(TextView) convertView.findViewById(R.id.emergency_contact_name);
        ImageView button =(ImageView) convertView.findViewById(R.id.emergency_image_btn);
        ImageView arrow= (ImageView) convertView.findViewById(R.id.emergency_arrow);

        contact_name.setText(result.getName());
        // Each clickable view carries its row's FullResult in its tag; onClick reads the item back
        // from the tag rather than from a position.
        contact_name.setTag(result);
        contact_name.setOnClickListener(this);
        arrow.setTag(result);


        ArrayList<Phone> list_phone=result.getPhones();
        // With phones, the first number is shown, the direct-call strip and its views open the
        // call dialog, and the arrow is hidden. Without phones, only the arrow stays active.
        if(Utils.isNotEmpty(list_phone)) {
            number.setText(list_phone.get(0).getNumber());
            number.setTag(result);
            number.setOnClickListener(this);
            button.setTag(result);
            button.setOnClickListener(this);
            directCall.setTag(result);
            directCall.setVisibility(View.VISIBLE);
            directCall.setOnClickListener(this);
            arrow.setVisibility(View.GONE);
        }else{
            directCall.setVisibility(View.GONE);
            arrow =(ImageView)convertView.findViewById(R.id.emergency_arrow);
            arrow.setVisibility(View.VISIBLE);
            arrow.setOnClickListener(this);
        }
        return convertView;
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id. The three phone views all go straight to the call
        // dialog.
        switch (view.getId()) {
            case R.id.emergency_direct_call:
                FullResult result_call = (FullResult) view.getTag();
                showCallConfirmDialog(result_call);
                break;

            case R.id.emergency_image_btn:
                FullResult result_btn = (FullResult) view.getTag();
                showCallConfirmDialog(result_btn);
                break;
            case R.id.emergency_contact_number:
                FullResult numb = (FullResult) view.getTag();
                showCallConfirmDialog(numb);
                break;

            case R.id.emergency_contact_name:
                FullResult result_name = (FullResult) view.getTag();
                // The name and the arrow open the detail search when a detail URL exists;
                // otherwise they fall back to the call dialog when there is a phone to call.
                if (Utils.isNotEmpty(result_name.getUrlDetailMobile())) {
                    searchFromResult(result_name);
                }
                else if (Utils.isNotEmpty(result_name.getPhones())) {
                    showCallConfirmDialog(result_name);
                }
                break;
            // The arrow follows the same rule as the name: open the detail search if a detail URL
            // exists, else call if there is a phone.
            case R.id.emergency_arrow:
                FullResult result_arrow = (FullResult) view.getTag();
                if (Utils.isNotEmpty(result_arrow.getUrlDetailMobile())) {
                    searchFromResult(result_arrow);
                }
                else if (Utils.isNotEmpty(result_arrow.getPhones())) {
                    showCallConfirmDialog(result_arrow);
                }
                break;

        }
    }

    /**
     * Requires the result to have at least one phone, since both the title and the dial use
     * phones.get(0).
     */
    private void showCallConfirmDialog(final FullResult result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Stai chiamando il numero: "+result.getPhones().get(0).getNumber());
        builder.setMessage("Vuoi procedere?")
                .setCancelable(false)
                .setPositiveButton("Si",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //shinystat nel caso di chiamata diretta
                                Request shinyStatRequest = new AndroidShinystatRequest();
                                // The tracking hit records a direct call (PAG=CHIAMATA) with the
                                // contact name as COSA. It is started before dialing, and its
                                // outcome is not awaited.
                                shinyStatRequest.setParam("PAG", "CHIAMATA");
                                shinyStatRequest.setParam("COSA", result.getName());
                                shinyStatRequest.setParam("ACTION", action);
                                new StringTask("http.shinystat").startRequest(shinyStatRequest);
                                // Dials the same first number shown in the title and passes the
                                // whole result along.
                                IntentUtils.dialPhone(activity, result.getPhones().get(0).getNumber(), result);
                            }
                        })
                .setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();

    }
    @Override
    public void onResult(Request request, Object response) {
        PBListingResponse listingResponse = null;
        try {
            listingResponse = PBListingResponse.fromString((String) response);

        } catch (Exception e) {
            Toast.makeText(activity, activity.getResources().getString(R.string.search_error),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // Attaches the originating request so the listing screen knows which search produced these
        // results.
        listingResponse.setRequest(request);

        Intent intent = new Intent(activity, ListingActivity.class);
        intent.putExtra("response", listingResponse);
        // Marks the opened listing as LISTING_S and forwards this adapter's action as ACTION_2.
        intent.putExtra("PAG", "LISTING_S");
        intent.putExtra("ACTION_2", action);
        activity.startActivity(intent);
    }

    @Override
    public void onNoResult(Request request) {

    }
    /**
     * Builds the detail search and stores it in the request field, then sends it only if
     * checkLocationParams accepts it. The response goes to a ListingResponseHandler.
     */
    public void searchFromResult(FullResult result) {
        //lancio la richiesta url_detail_mobile
        request= new Request("searchpb");
        // The mobile detail URL itself is sent as the "what" term.
        request.setParam("what", result.getUrlDetailMobile());
        request.setParam("where", locationView.getText().toString());
        request.setParam("LISTING_TYPE", "LISTING_S");
        request.setParam("ACTION_2", action);

        Float lon = locationView.getLon();
        Float lat = locationView.getLat();
        // Missing coordinates become empty strings, so lon null and lat 41.9 give lon="" and
        // lat="41.9".
        String s_lon = (lon != null) ? "" + lon : "";
        String s_lat = (lat != null) ? "" + lat : "";
        request.setParam("lon", s_lon);
        request.setParam("lat", s_lat);

        if (checkLocationParams(request)) {
            //se non ci sono le coordinate aggiunge da GPS
            if (!request.hasParam("lon") || !request.hasParam("lat")) {
                LocationProvider locationProvider = LocationProvider.getInstance();
                locationProvider.connect();
                request.setParam("lon", "" + locationProvider.getLongitude());
                request.setParam("lat", "" + locationProvider.getLatitude());
            }
            new MWrapperTask(true,activity).addListener(new ListingResponseHandler(activity)).startRequest(request);
        }

    }
    /**
     * Accepts a non-empty where, or both lon and lat non-empty. For example, where "" with lon
     * "12.5" and lat "41.9" passes, while all three empty fails. On failure it builds the
     * missing_where prompt, whose buttons route to onClick(DialogInterface, int), and returns
     * false.
     */
    public boolean checkLocationParams(Request request) {
        String where = request.getParam("where");
        String lon = request.getParam("lon");
        String lat = request.getParam("lat");

        if (Utils.isNotEmpty(where) || (Utils.isNotEmpty(lon) && Utils.isNotEmpty(lat))) {
            return true;
        } else {
            DialogBuilder builder = new DialogBuilder(activity, activity.getResources().getString(R.string.missing_where));
            String ok = activity.getString(R.string.ok);
            String cancel = activity.getString(R.string.cancel);
            builder.setPositiveButton(ok, this).setNegativeButton(cancel, this).build();
            return false;
        }
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // imposto su where la dicitura che corrisponde alle risposte "verso l'italia"
            request.setParam("where", activity.getString(R.string.italy));
            new MWrapperTask(true,activity).addListener(new ListingResponseHandler(activity)).startRequest(request);
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            dialog.cancel();
        }
    }


}
