/*
 * Takes a search text and sends it as the "what" param of a "searchfreephone" request through
 * MWrapperTask, with this fragment as the listener. onResult passes the raw string to showResults,
 * which parses it as a PBListingResponse and opens ListingActivity with it. The view also gets a
 * portrait or landscape background that depends on the API level.
 */
package it.evrelio.paginebianche.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import it.evrelio.core.model.AndroidShinystatRequest;
import it.evrelio.core.task.MWrapperTask;
import it.evrelio.core.task.SimpleResultListener;
import it.evrelio.core.task.StringTask;
import it.evrelio.mobile.core.model.PBListingResponse;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.service.Utils;
import it.evrelio.paginebianche.ListingActivity;
import it.evrelio.paginebianche.R;

public class FreephoneFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener, SimpleResultListener {
    private View rootView;
    private Button searchButton;
    private EditText searchText;

    @Override
    public void onResult(Request request, Object result) {
        this.showResults(request, (String) result);
    }

    @Override
    public void onNoResult(Request request) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        this.setRetainInstance(true);
    }

    @SuppressLint("NewApi")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sent on every view creation, so each configuration change of this retained fragment
        // sends it again.
        final Request r = new AndroidShinystatRequest();
        r.setParam("PAG", "RICERCA_S");
        r.setParam("ACTION", "VERDE");
        r.setParam("LISTING", "0");
        new StringTask("http.shinystat").startRequest(r);
        rootView = inflater.inflate(R.layout.fragment_freephone, container, false);
        
        final int sdk = android.os.Build.VERSION.SDK_INT;
        boolean isLandscape = getResources().getBoolean(R.bool.is_landscape);
        Drawable back = getResources().getDrawable(isLandscape ? R.drawable.b_background_land : R.drawable.b_background);
        // setBackground exists from API 16; older releases use setBackgroundDrawable with the same
        // drawable.
        if(sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
  		  rootView.setBackgroundDrawable(back);
        } else {
      	  rootView.setBackground(back);
        }
        
        searchButton = (Button) rootView.findViewById(R.id.freephone_search_btn);

        searchText = (EditText) rootView.findViewById(R.id.freephone_search_text);

        searchText.setOnEditorActionListener(this);
        searchButton.setOnClickListener(this);
        return rootView;
    }

    public void showResults(Request request, String string) {

        PBListingResponse response;
        try {
            // A parse failure shows the search_error toast and opens nothing.
            response = PBListingResponse.fromString(string);
        } catch (Exception e) {

            Toast.makeText(this.getActivity(), this.getActivity().getResources().getString(R.string.search_error), Toast.LENGTH_SHORT).show();
            return;
        }

        // The request travels with the listing so the next screen can read its params, as
        // DocumentListFragment reads "id" and "what" from the response it is given.
        response.setRequest(request);

        Intent intent = new Intent(this.getActivity(), ListingActivity.class);
        intent.putExtra("response", response);
        // Page extras for ListingActivity; they are put on the intent beside the response.
        intent.putExtra("PAG", "LISTING_S");
        intent.putExtra("ACTION_2", "VERDE");
        this.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        this.search();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the IME send action triggers a search; other actions return false and get their
        // default handling.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            this.search();
            return true;
        }
        return false;
    }

    private void search() {
        String text = searchText.getText().toString();
        // Empty text shows a toast and sends nothing.
        if (Utils.isEmpty(text)) {
            Toast.makeText(this.getActivity(), "Devi immettere qualcosa!", Toast.LENGTH_SHORT).show();
        } else {
            final Request request = new Request("searchfreephone");
            request.setParam("what", text);
            // The result comes back through onResult or onNoResult on this fragment.
            new MWrapperTask(true, this.getActivity()).addListener(this).startRequest(request);
        }
    }
}
