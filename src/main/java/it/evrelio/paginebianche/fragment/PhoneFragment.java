/*
 * Shows the phone numbers of the detail Response passed in the "response" argument. With several
 * numbers, only the first is visible and the expand and collapse arrows show or hide the rest.
 * Each row carries its Phone as a view tag so the shared onClick can read it. A tap sends one or
 * two requests through StringTask and then dials through IntentUtils. The response field is set in
 * onCreateView and read by onClick.
 */
package it.evrelio.paginebianche.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.evrelio.core.model.AndroidShinystatRequest;
import it.evrelio.core.task.StringTask;
import it.evrelio.mobile.core.model.Phone;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.model.Response;
import it.evrelio.mobile.core.service.Utils;
import it.evrelio.paginebianche.R;
import it.evrelio.paginebianche.utils.IntentUtils;

import java.util.ArrayList;

public class PhoneFragment extends Fragment implements View.OnClickListener {

    private Response response;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout componentView = (LinearLayout) inflater.inflate(R.layout.component_cluster_info, container, false);
        componentView.requestFocus();
        RelativeLayout headerView = (RelativeLayout) componentView.findViewById(R.id.relative_header);
        // The argument must hold a Response whose detail has a phone list, or the lines below
        // throw.
        response = (Response) getArguments().get("response");

        TextView titleView = (TextView) headerView.findViewById(R.id.title);
        titleView.setText(R.string.phones);

        final ImageView expandDown = (ImageView) componentView.findViewById(R.id.expand_down);
        final ImageView collapseUpView = (ImageView) componentView.findViewById(R.id.collapse_up);

        ArrayList<Phone> phones = response.getDetail().getPhones();
        final int count = phones.size();

        // A single number needs no arrows, so both are hidden; any other count, zero included,
        // takes the branch below.
        if (count == 1) {
            TextView phoneView = createPhoneView(phones.get(0));
            componentView.addView(phoneView);

            expandDown.setVisibility(View.GONE);
            collapseUpView.setVisibility(View.GONE);
        } else {

            // The array keeps the rows so the arrow listeners can toggle rows 1 to count-1 without
            // searching the layout.
            final TextView[] phoneViews = new TextView[count];

            for (int i = 0; i < count; i++) {
                TextView phoneView = createPhoneView(phones.get(i));
                componentView.addView(phoneView);
                phoneViews[i] = phoneView;

                // Only row 0 starts visible; with 3 numbers, rows 1 and 2 are hidden until the
                // expand arrow is tapped.
                if (i > 0) {
                    phoneView.setVisibility(View.GONE);
                }

            }

            // Expanding swaps the arrows and reveals every row after the first; the collapse
            // listener below reverses both steps, so only one arrow is visible at a time.
            expandDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    expandDown.setVisibility(View.GONE);
                    collapseUpView.setVisibility(View.VISIBLE);
                    for (int i = 1; i < count; i++) {
                        phoneViews[i].setVisibility(View.VISIBLE);
                    }
                }
            });

            collapseUpView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    expandDown.setVisibility(View.VISIBLE);
                    collapseUpView.setVisibility(View.GONE);
                    for (int i = 1; i < count; i++) {
                        phoneViews[i].setVisibility(View.GONE);
                    }
                }
            });
        }

        // Focus is requested again now that the phone rows have been added.
        componentView.requestFocus();

        return componentView;
    }

    private static int visibleCount = 10;

    private TextView createPhoneView(Phone phone) {
        TextView phoneView = new TextView(getActivity());
        phoneView.setTextSize(18.0F);
        phoneView.setText(phone.getNumber());
        // The tag keyed by R.id.phone_number is how onClick recovers which Phone was tapped.
        phoneView.setTag(R.id.phone_number, phone);
        phoneView.setOnClickListener(this);
        return phoneView;
    }

    @Override
    public void onClick(View v) {
        Phone phone = (Phone) v.getTag(R.id.phone_number);

        // A detail request marked "OPERATORE" is sent on every tap; its result is not read here.
        Request shystatRequest = AndroidShinystatRequest.buildDetailRequest(response, "OPERATORE");
        StringTask asyncTask = new StringTask("http.shinystat");
        asyncTask.startRequest(shystatRequest);

        // Only a numero_verde phone triggers the second request, which carries the tapped number
        // as COSA.
        if (Utils.isNotEmpty(phone.getType()) && phone.getType() == Phone.Type.numero_verde) {
            shystatRequest = new AndroidShinystatRequest();
            shystatRequest.setParam("PAG", "CHIAMATA");
            shystatRequest.setParam("COSA", phone.getNumber());
            shystatRequest.setParam("ACTION", "VERDE");
            asyncTask = new StringTask("http.shinystat");
            asyncTask.startRequest(shystatRequest);

        }

        // Dialing also needs the detail, so it happens only when a response was stored.
        if (response != null) {
            IntentUtils.dialPhone(getActivity(), phone.getNumber(), response.getDetail());
        }

    }

}
