/*
 * Dialog that lets the user choose a new route start for the map detail fragment it was created
 * for. A typed address is sent as a geocode request, and the coordinates in the reply are handed
 * to the fragment. With an empty field, the position already held by the GPS view is used instead.
 * The fragment is stored as the target fragment, so it can be recovered after the dialog is
 * recreated.
 */
package it.evrelio.paginebianche.newstart;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import it.evrelio.core.service.DeviceHelper;
import it.evrelio.core.task.MWrapperTask;
import it.evrelio.core.task.SimpleResultListener;
import it.evrelio.core.view.GpsTextView;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.model.Response;
import it.evrelio.mobile.core.service.Utils;
import it.evrelio.paginebianche.R;
import it.evrelio.paginebianche.fragment.DetailOnMapFragment;

public class SetNewStartDialog extends DialogFragment implements View.OnClickListener,
        SimpleResultListener {
    /**
     * Kept only to attach the click listener; onClick tells the buttons apart by view id.
     */
    private TextView confirmButton;

    /**
     * Receives the chosen start through setRouteStart; onCreate reads it back from the target
     * fragment.
     */
    private DetailOnMapFragment detailFragment;

    @Override
    public void onResult(Request request, Object result) {
        // The result is the raw response text, which applyResponse parses. A dialog the user has
        // closed meanwhile is no longer attached, and the reply is dropped.
        if (getActivity() == null) return;
        applyResponse(request, (String) result);
    }

    public SetNewStartDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the map fragment, again after the dialog is made anew, e.g. on rotation
        detailFragment = (DetailOnMapFragment) getTargetFragment();
    }

    public static SetNewStartDialog newInstance(DetailOnMapFragment mapFragment) {
        // Create dialogs through this factory. It sets the target fragment that onCreate reads, so
        // a bare constructor call would leave detailFragment null.
        SetNewStartDialog dialogFragment = new SetNewStartDialog();
        dialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        dialogFragment.setTargetFragment(mapFragment, 0);
        return dialogFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                                  ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_set_new_start, container);
        GpsTextView where = (GpsTextView) view.findViewById(R.id.where_gps);
        ((TextView) where.findViewById(R.id.where)).setHint(getResources().getString(R.string.position_now));
        confirmButton = (TextView) view.findViewById(R.id.btn_confirm_new_start);
        confirmButton.setOnClickListener(this);
        ((TextView) view.findViewById(R.id.btn_cancel)).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // Typed text takes priority and is geocoded, and the start is set (and the dialog closed)
        // when the reply arrives.
        // The stored coordinates are used only when the field is empty.
        if (view.getId() == R.id.btn_confirm_new_start) {
            GpsTextView where = (GpsTextView) getView().findViewById(R.id.where_gps);
            String text = where.getText().toString();
            // Either coordinate may be null. If one is missing and the field is empty, the dialog
            // closes without changing the start.
            final Float longitude = where.getLon();
            final Float latitude = where.getLat();
            if (Utils.isNotEmpty(text)) {
                Request request = new Request("geocode").setParam("where", text);
                new MWrapperTask(true).addListener(this).startRequest(request);
                // the dialog stays open until the geocode reply arrives
                return;
            } else if (longitude != null & latitude != null) {
                detailFragment.setRouteStart(longitude, latitude);
            }
        }
        // Reached for cancel and for confirm without text, so both close the dialog.
        getDialog().dismiss();
    }

    public void applyResponse(Request request, String result) {
        Response responseDescr = null;
        try {
            responseDescr = Response.fromString(result);
        } catch (Exception e) {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.search_error), Toast.LENGTH_SHORT).show();
            return;
        }
        // An error response still closes the dialog, but the start stays unchanged.
        if (!DeviceHelper.isResponseError(responseDescr)) {
            Float longitude = responseDescr.getLongitude();
            Float latitude = responseDescr.getLatitude();
            detailFragment.setRouteStart(longitude, latitude);
        }
        dismiss();
    }

    @Override
    public void onNoResult(Request request) {
        if (getActivity() == null) return;
        // When the geocode request yields nothing, a toast is shown and the dialog closes.
        Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
        dismiss();
    }
}
