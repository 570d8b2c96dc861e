/*
 * Loads the stored favourites once in onCreate and keeps them on the retained instance.
 * onCreateView shows them through a RecentsResultAdapter over a copy of the results, or shows an
 * empty state. Deleting one entry removes it from both the adapter and the kept Response, then
 * writes that Response back as JSON, while deleting all drops the stored key. Tapping an entry
 * opens DetailActivity with a new Response that wraps the result and the current coordinates.
 */
package it.evrelio.paginebianche.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import it.evrelio.core.model.AndroidShinystatRequest;
import it.evrelio.core.service.DialogBuilder;
import it.evrelio.core.service.LocationProvider;
import it.evrelio.core.service.SettingsConfig;
import it.evrelio.core.task.StringTask;
import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.model.Response;
import it.evrelio.mobile.core.service.Utils;
import it.evrelio.paginebianche.DetailActivity;
import it.evrelio.paginebianche.BaseFragment;
import it.evrelio.paginebianche.R;
import it.evrelio.paginebianche.adapter.RecentsResultAdapter;

import java.util.ArrayList;

/**
 * Shows the favourites stored in SettingsConfig under "it.evrelio.mobile.favorites" as a serialized
 * Response, and lets the user remove one entry or all of them.
 */
public class FavouritesFragment extends BaseFragment
		implements
		DialogInterface.OnClickListener,
		View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Null when nothing is stored or after remove-all.
	 */
	private Response favourites = null;
	/**
	 * The delete button tapped last; its tag is read as the item's adapter position when the
	 * confirm dialog's positive button fires.
	 */
	private View pendingDeleteView;
	/**
	 * Created in onCreateView with the page param and reused by every item tap, which adds ACTION
	 * before sending.
	 */
	private Request shinystatRequest;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		setRetainInstance(true);
		String favString = SettingsConfig.getInstance().get("it.evrelio.mobile.favorites");

		if(Utils.isNotEmpty(favString)) {
			favourites = Response.fromString(favString);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.fragment_recents_favourites, container, false);
		ListView favsList = (ListView) rootView.findViewById(R.id.favs_recent_list);
		favsList.setOnItemClickListener(this);

		if (favourites != null && favourites.getResults().size() > 0) {
			// The adapter gets a new list holding the same FullResult references, so each removal
			// has to be applied to both lists, as the delete dialog does.
			ArrayList<FullResult> items = new ArrayList<FullResult>(favourites.getResults());
			RecentsResultAdapter adapter = new RecentsResultAdapter(getActivity(), R.layout.component_recents_favs_results_item, items, this, true, "favourites");
			favsList.setAdapter(adapter);
		} else {
			showEmptyState(rootView);
		}

        this.logPageView();
        shinystatRequest = new AndroidShinystatRequest();
        shinystatRequest.setParam("PAG", "PREFERITI");

        return rootView;
	}

    private void logPageView() {
        final Request request = new AndroidShinystatRequest();
        request.setParam("PAG", "PREFERITI");
        request.setParam("ACTION", "LISTING");
        request.setParam("LISTING", "0");
        new StringTask("http.shinystat").startRequest(request);
    }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		getActivity().getMenuInflater().inflate(R.menu.recents_favourites, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Both buttons of this dialog route to onClick(DialogInterface, int) below.
		if (item.getItemId() == R.id.action_remove_all) {
			DialogBuilder removeAllDialog = new DialogBuilder(getActivity(), getString(R.string.remove_all_title)).setPositiveButton(getString(R.string.yes), this).setNegativeButton(getString(R.string.no), this);
			removeAllDialog.build();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Handles the remove-all dialog. The positive button with a stored value clears it. Either
	 * button with nothing stored shows the no-saved-elements toast. The negative button with a
	 * stored value does nothing.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		String favString = SettingsConfig.getInstance().get("it.evrelio.mobile.favorites");

		if (which == DialogInterface.BUTTON_POSITIVE && Utils.isNotEmpty(favString)) {
			SettingsConfig.getInstance().remove("it.evrelio.mobile.favorites");
			// The adapter holds a copy, so the kept list is dropped too, or a rebuilt view shows it again.
			favourites = null;
			ListView favsList = (ListView) getActivity().findViewById(R.id.favs_recent_list);
			ArrayAdapter<FullResult> adapter = (ArrayAdapter<FullResult>) favsList.getAdapter();
			// A stored but empty list showed the empty state with no adapter set.
			if (adapter != null) {
				adapter.clear();
				adapter.notifyDataSetChanged();
			}
			this.showEmptyState(getView());
		} else if (Utils.isEmpty(favString)) {
			Toast.makeText(getActivity(), getString(R.string.no_saved_elements), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.delete) {
			this.pendingDeleteView = v;
			DialogBuilder removeDialog = new DialogBuilder(getActivity(), getString(R.string.remove_item_title)).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						ListView favsList = (ListView) getActivity().findViewById(R.id.favs_recent_list);
						ArrayAdapter<FullResult> adapter = (ArrayAdapter<FullResult>) favsList.getAdapter();
						// Reads the entry from the adapter, so the index comes from the tapped
						// row, not from favourites.
						FullResult result = adapter.getItem((Integer) pendingDeleteView.getTag());
						adapter.remove(result);
						adapter.notifyDataSetChanged();
						// The same instance sits in both lists, so this removal matches the one
						// just taken from the adapter.
						favourites.getResults().remove(result);
						// Persists only the remaining entries under the same key that onCreate
						// reads.
						SettingsConfig.getInstance().set("it.evrelio.mobile.favorites", FavouritesFragment.this.favourites.toJson());
						if (FavouritesFragment.this.favourites.getResults().isEmpty())
							FavouritesFragment.this.showEmptyState(FavouritesFragment.this.getView());
					}
				}
			}).setNegativeButton(getString(R.string.no), null);
			removeDialog.build();
		}
	}

	@SuppressLint("NewApi")
	private void showEmptyState(View rootView) {
		ListView favsRecentList = (ListView) rootView.findViewById(R.id.favs_recent_list);
		favsRecentList.setVisibility(ListView.GONE);
		TextView noElements = (TextView) rootView.findViewById(R.id.no_elements);
		SpannableStringBuilder sb = new SpannableStringBuilder(getString(R.string.no_favourites));
		Bitmap stared = BitmapFactory.decodeResource(getResources(), R.drawable.add_contact_favourites);
		ImageSpan span = new ImageSpan(getActivity(), stared);
		// The bitmap replaces the character at offset 83 of the no_favourites string, so this
		// offset has to follow that string's text in every translation; a string shorter than 84
		// characters makes setSpan throw.
		sb.setSpan(span, 83, 84, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		noElements.setText(sb, TextView.BufferType.SPANNABLE);
		noElements.setVisibility(TextView.VISIBLE);
		TextView noElementsTitle = (TextView) rootView.findViewById(R.id.no_elements_title);
		noElementsTitle.setVisibility(View.VISIBLE);

		boolean isLandscape = getResources().getBoolean(R.bool.is_landscape);
		final int sdk = android.os.Build.VERSION.SDK_INT;
		Drawable back = getResources().getDrawable(isLandscape ? R.drawable.b_background_land : R.drawable.b_background);
		// setBackground exists from API 16; older releases use setBackgroundDrawable with the same
		// drawable.
		if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			rootView.setBackgroundDrawable(back);
		} else {
			rootView.setBackground(back);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
		// The tapped row's item is the FullResult stored in favourites, which the new Response
		// carries as its detail along with an empty Request.
		FullResult selectedResult = (FullResult) parent.getItemAtPosition(position);

		LocationProvider geoloc = LocationProvider.getInstance();
		geoloc.connect();

		Response response = new Response();
		response.setLongitude(geoloc.getLongitude());
		response.setLatitude(geoloc.getLatitude());
		response.setDetail(selectedResult);
		response.setRequest(new Request());

        // Sets ACTION on the request built in onCreateView, so it goes out with PAG=PREFERITI and
        // ACTION=DETAIL together.
        shinystatRequest.setParam("ACTION", "DETAIL");
        new StringTask("http.shinystat").startRequest(shinystatRequest);

		getActivity().startActivity(new Intent(getActivity(), DetailActivity.class).putExtra("response", response));
	}
}
