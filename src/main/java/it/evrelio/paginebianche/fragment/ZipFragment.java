/*
 * Runs a zip-code search screen with two modes, chosen by a radio group: zip codes by locality
 * (optionally with an address) or localities by zip code. The search buttons and the keyboard send
 * action both call search(), which fires a side request and then starts an MWrapperTask whose
 * String result comes back through onResult to handleResponse. A "geocode" result opens
 * ZipActivity with the parsed response, while a "searchbyzip" result is listed here in place of
 * the search forms. When the arguments already carry a "response", the fragment starts in that
 * result view and later searches take the city from it. The view callbacks and search() share the
 * state held in searchByLocality and response.
 */
package it.evrelio.paginebianche.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import it.evrelio.core.model.AndroidShinystatRequest;
import it.evrelio.core.task.MWrapperTask;
import it.evrelio.core.task.SimpleResultListener;
import it.evrelio.core.task.StringTask;
import it.evrelio.core.view.GpsTextView;
import it.evrelio.mobile.core.model.PBListingResponse;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.model.Response;
import it.evrelio.paginebianche.R;
import it.evrelio.paginebianche.ZipActivity;
import it.evrelio.paginebianche.adapter.ZipPlaceAdapter;

public class ZipFragment extends Fragment implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, TextView.OnEditorActionListener, SimpleResultListener {

	private ListView resultList;

	private View zipByLocality;
	private View localityByZip;
	private View zipByAddress;
	private RadioGroup zipRadioGroup;

	private GpsTextView cityGps;
	private EditText zipInput;
	private EditText address;

	/**
	 * Picks the request that search() builds. It starts true, so a search sends "geocode" until
	 * the radio group selects the zip-to-locality option.
	 */
	private boolean searchByLocality = true;
	
	/**
	 * Read from the "response" argument. When it is non-null, its places are listed and search()
	 * takes the city from it instead of the city field.
	 */
	Response response;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);  
		// A retained instance keeps response and searchByLocality across configuration changes
		// while the view is rebuilt.
		setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_zip, container, false);
		zipByLocality = view.findViewById(R.id.zip_by_locality);
		localityByZip = view.findViewById(R.id.locality_by_zip);
		zipByAddress = view.findViewById(R.id.zip_by_address);
		zipRadioGroup = (RadioGroup) view.findViewById(R.id.zip_rgroup);
		zipRadioGroup.setOnCheckedChangeListener(this);

		cityGps = (GpsTextView) view.findViewById(R.id.city_gps);
		zipInput = (EditText) view.findViewById(R.id.zip);
		zipInput.setOnEditorActionListener(this);

		address = (EditText) view.findViewById(R.id.address);

		// All three buttons share one listener. onClick ignores which button was pressed, and
		// search() decides the request from searchByLocality alone.
		zipByLocality.findViewById(R.id.search_btn_zip_by_locality)
				.setOnClickListener(this);
		zipByAddress.findViewById(R.id.search_btn_zip_by_address)
				.setOnClickListener(this);
		localityByZip.findViewById(R.id.search_btn_locality_by_zip)
				.setOnClickListener(this);

		resultList = (ListView) view.findViewById(R.id.result_zip_list);
		
		
		Bundle bundle = this.getArguments();
		
		response = (Response)bundle.get("response");
		
		// This is the view for a geocode result handed in by handleResponse. It lists the places
		// and hides every form except the address form, which stays visible only when the earlier
		// request had no "address" param.
		if(response != null){

						
			ZipPlaceAdapter adp = new ZipPlaceAdapter(
					this.getActivity(),
					 R.layout.component_zip,
					response.getPlaces());
			
			this.resultList.setAdapter(adp);
			this.resultList.setVisibility(View.VISIBLE);
			this.zipRadioGroup.setVisibility(View.GONE);
			this.zipByLocality.setVisibility(View.GONE);
			this.zipByAddress.setVisibility((response.getRequest().hasParam("address"))?View.GONE:View.VISIBLE);
			this.localityByZip.setVisibility(View.GONE);
			
		}

		return view;
	}
	
	@Override
	public void onResult(Request request, Object result) {		
		// The cast throws ClassCastException if the task delivers anything other than a String.
		handleResponse(request, (String) result);
	}
	
	public void handleResponse(Request req, String response) {
		
		PBListingResponse pbResponse=null;
		
		// If parsing fails, a search_error toast is shown and the method returns before any
		// request is attached.
		try {
			pbResponse = PBListingResponse.fromString(response);
		} catch (Exception e) {						
			Toast.makeText(
					this.getActivity(),
					this.getActivity().getResources().getString(R.string.search_error),
					Toast.LENGTH_SHORT).show();
			
			return;
		}
		
		// The originating request is attached so the next screen can read its params, such as the
		// hasParam("address") check in onCreateView.
		pbResponse.setRequest(req);

		if (pbResponse.getPlaces() != null) {
			if (req.getAction().equals("geocode")) {

				Intent intent = new Intent(this.getActivity(), ZipActivity.class);
				// The extra uses the "response" key, the same key onCreateView reads from its
				// arguments.
				intent.putExtra("response", pbResponse);
				this.getActivity().startActivityForResult(intent, 0);
				// Each branch sends its own side request with no listener, so its result is never
				// used. ACTION_2 is "CAP" for geocode and "LOCCAP" for searchbyzip.
				Request shinystatRequest = new AndroidShinystatRequest();
				shinystatRequest.setParam("PAG", "LISTING_U");
				shinystatRequest.setParam("ACTION_2", "CAP");
				shinystatRequest.setParam("LISTING", "1");
				new StringTask("http.shinystat")
				.startRequest(shinystatRequest);

			} else if (req.getAction().equals("searchbyzip")) {

				// Zip-to-locality results are shown in place here by hiding all four search
				// controls.
				ZipPlaceAdapter adp = new ZipPlaceAdapter(
						this.getActivity(),
						 R.layout.component_zip,
						pbResponse.getPlaces());
				this.resultList.setAdapter(adp);

				this.resultList.setVisibility(View.VISIBLE);
				this.zipRadioGroup.setVisibility(View.GONE);
				this.zipByLocality.setVisibility(View.GONE);
				this.zipByAddress.setVisibility(View.GONE);
				this.localityByZip.setVisibility(View.GONE);
				Request shinystatRequest = new AndroidShinystatRequest();
				shinystatRequest.setParam("PAG", "LISTING_U");
				shinystatRequest.setParam("ACTION_2", "LOCCAP");
				shinystatRequest.setParam("LISTING", "1");
				new StringTask("http.shinystat")
				.startRequest(shinystatRequest);

			}
		} else {
			// This toast appears only when places is null. A parsed response with any other action
			// and non-null places does nothing.
			Toast.makeText(this.getActivity(),
					this.getActivity().getString(R.string.search_zip_error),
					Toast.LENGTH_SHORT).show();
		}
		
	}
	
	@Override
	public void onNoResult(Request request) {
		
	}


	/**
	 * checkedId is ignored and the group is queried again. Any other id leaves the state
	 * unchanged, and zipByAddress is never toggled here.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (group.getCheckedRadioButtonId() == R.id.rbtn_zipbyloc) {
			this.searchByLocality = true;
			this.zipByLocality.setVisibility(View.VISIBLE);
			this.localityByZip.setVisibility(View.GONE);
		} else if (group.getCheckedRadioButtonId() == R.id.rbtn_locbyzip) {
			this.searchByLocality = false;
			this.zipByLocality.setVisibility(View.GONE);
			this.localityByZip.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		search();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the send action searches and consumes the event. Any other action returns false, so
		// the default editor handling runs.
		if (actionId == EditorInfo.IME_ACTION_SEND) {
			search();
			return true;
		}
		return false;
	}

	private void search() {
		Request request;
		
		if (this.searchByLocality) {
			
			// This side request is sent before the main request, on every search.
			Request shinystatRequest = new AndroidShinystatRequest();
			shinystatRequest.setParam("PAG", "RICERCA_U");
			shinystatRequest.setParam("ACTION", "CAP");
			shinystatRequest.setParam("LISTING", "0");
			new StringTask("http.shinystat")
			.startRequest(shinystatRequest);

			request = new Request("geocode");

			// Without a prior response, only the city typed in the GPS field is sent. Otherwise
			// the earlier response's place and the address text are sent together.
			if (response == null) {
				request.setParam("city", cityGps.getText().toString());
			}
			else{
				request.setParam("city", response.getWhere());
				request.setParam("address", address.getText().toString());
			}			
			
		} else {
			
			Request shinystatRequest = new AndroidShinystatRequest();
			shinystatRequest.setParam("PAG", "RICERCA_U");
			shinystatRequest.setParam("ACTION", "LOCCAP");
			shinystatRequest.setParam("LISTING", "0");
			new StringTask("http.shinystat")
			.startRequest(shinystatRequest);

			request = new Request("searchbyzip");
			// The zip text is sent as typed, with no validation.
			request.setParam("zip", zipInput.getText().toString());
			
		}
		
		// The result comes back to onResult on this fragment.
		new MWrapperTask(true,this.getActivity()).addListener(this).startRequest(request);
		
	}

}
