/*
 * Shows one page of a white-pages search response as a list, with optional tabs that switch
 * between two result sets, an HTML summary sentence built from the response's flags, paging rows,
 * an ad footer and option menus for type, filter, sort and map view. The response is read lazily
 * from the fragment arguments by getListingResponse and cached in a field. Click and menu handlers
 * read that field directly, so they rely on onCreateView or the menu callbacks having loaded it
 * first. Each navigation edits the response's own Request in place and sends it through
 * MWrapperTask with a ListingResponseHandler tagged "NAVIGA_LS". Building the view also sends a
 * shinystat tracking request, and the ad view is paused, resumed and destroyed along with the
 * fragment.
 */
package it.evrelio.paginebianche.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import it.seat.ads.AdRequestFactory;
import it.evrelio.core.model.AndroidShinystatRequest;
import it.evrelio.core.task.MWrapperTask;
import it.evrelio.core.task.StringTask;
import it.evrelio.mobile.core.model.Filter;
import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.model.PBListingResponse;
import it.evrelio.mobile.core.model.Parameters;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.model.Response;
import it.evrelio.mobile.core.model.Result;
import it.evrelio.mobile.core.model.Sort;
import it.evrelio.mobile.core.service.Utils;
import it.evrelio.paginebianche.ListingOnMapActivity;
import it.evrelio.paginebianche.R;
import it.evrelio.paginebianche.adapter.PriorityResultAdapter;
import it.evrelio.paginebianche.actions.CallClickListener;
import it.evrelio.paginebianche.actions.DetailResponseHandler;
import it.evrelio.paginebianche.actions.ListingResponseHandler;
import it.evrelio.paginebianche.tasks.DetailTask;

import java.util.ArrayList;

/**
 * One instance listens for the tab, paging and resume clicks and for list item clicks; onClick
 * tells these sources apart by view id.
 */
public class ListingFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Set once by getListingResponse; because the instance is retained, it and any edits made to
	 * its Request survive activity recreation.
	 */
	private PBListingResponse listingResponse;

	/**
	 * Assigned only by addAdView, which runs only when the response has results, so it stays null
	 * for empty listings; the lifecycle helpers check for that.
	 */
	private PublisherAdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeping the instance means the cached response and the parameters changed by earlier
		// clicks are reused after a rotation instead of being read again from the arguments.
		setRetainInstance(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Turns on the options menu callbacks below; the cast requires the host to be an
		// AppCompatActivity whose support action bar is set.
		setHasOptionsMenu(true);
        ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.listing_title));
    }

	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_listing, container, false);
		// This is normally the first call, so it loads and caches the response for the other
		// methods.
		final PBListingResponse response = getListingResponse();
		Request request = response.getRequest();
		Result other = response.getOther();
		
		// The tab strip appears only when the response carries an alternative result set. The
		// current tab is drawn gray on white and only the other tab gets a click listener, so
		// tapping the current tab does nothing.
		if (other != null) {
			view.findViewById(R.id.listing_header_tab).setVisibility(View.VISIBLE);
			TextView gcTab = (TextView) view.findViewById(R.id.gc_tab);
			TextView othersTab = (TextView) view.findViewById(R.id.others_tab);
			int whiteColor = getResources().getColor(R.color.pb_white);
			int grayColor = getResources().getColor(R.color.pb_gray);

			// For a GC search the left tab is the current one and shows the header label, and the
			// right tab names the other result set; the header row is also shown.
			if (response.isGCSearch()) {
				gcTab.setText(response.getListingHeaderLabel());
				gcTab.setTextColor(grayColor);
				gcTab.setBackgroundColor(whiteColor);
				othersTab.setText(response.getOther().getName());
				othersTab.setTextColor(whiteColor);
				othersTab.setBackgroundColor(grayColor);
				othersTab.setOnClickListener(this);

                final TextView listingHeader = (TextView) view.findViewById(R.id.listing_header);
				listingHeader.setVisibility(View.VISIBLE);
				// The image loads asynchronously; the title below is set at once and the top
				// drawable is added only when loading completes, maybe after the fragment is gone,
				// so the resources are the view's own.
				ImageLoader.getInstance().loadImage(response.getListingHeaderImage(), new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String s, View v, Bitmap img) {
						listingHeader.setCompoundDrawablesRelativeWithIntrinsicBounds(null, new BitmapDrawable(listingHeader.getResources(), img), null, null);
					}
				});
				listingHeader.setText(response.getListingHeaderTitle());
			} else {
				gcTab.setText(other.getName());
				gcTab.setTextColor(whiteColor);
				gcTab.setBackgroundColor(grayColor);
				gcTab.setOnClickListener(this);
				othersTab.setText(getResources().getString(R.string.tab_other_results));
				othersTab.setTextColor(grayColor);
				othersTab.setBackgroundColor(whiteColor);
			}
		}

		// The summary line is written for organic searches and random GC searches; a plain GC
		// search shows none.
		if (!response.isGCSearch() || response.isRandomGCSearch()) {
			fillResumeText(view);
		}
		
		if (response.hasResults()) {
			ListView resultsList = (ListView) view.findViewById(R.id.results_list);
			
			//CLICK PAGINA PRECEDENTE
			if (response.needsPaging() && response.getCurrentPage() > response.getFirstPage()) {
				View paging = inflater.inflate(R.layout.component_paging_prev, resultsList, false);
				paging.setOnClickListener(this);
				resultsList.addHeaderView(paging, "prev", false);
			}
			
			//CLICK PAGINA SUCCESIVA
			if (response.needsPaging()) {
			
				// On the last page a "more" row takes the place of "next" when the server reports
				// more results; onClick widens the search with the zoom level rather than going to
				// another page.
				if (response.getCurrentPage() < response.getLastPage()) {
					View paging = inflater.inflate(R.layout.component_paging_next, resultsList, false);
					paging.setOnClickListener(this);
					resultsList.addFooterView(paging, "next", false);

				} else if (response.hasMoreResults()) {
					View paging = inflater.inflate(R.layout.component_paging_more, resultsList, false);
					paging.setOnClickListener(this);
					resultsList.addFooterView(paging, "more", false);
				}
			}
			
			// Distance is shown when the sort is not relevance (a missing sortby counts as
			// relevance), or when the search is neither administrative-only nor administrative
			// outside its boundaries. Example: no sortby and an administrative-only search gives
			// false; sortby=name always gives true.
			boolean showDistance = !request.getParam("sortby", "relevance").equals("relevance") || 
					!(response.isAdministrativeOnlySearch() || (response.isAdministrativeSearch() && response.isOutsideBoundaries()));

			// Added after the paging footers, so the ad sits below the "next" or "more" row.
			addAdView(inflater, resultsList, response);

			ArrayList<FullResult> data = response.getResults();
			// A null result list is swapped for an empty one so the adapter always gets a list.
			if (data == null) {
				data = new ArrayList<FullResult>();
			}
			resultsList.setAdapter(new PriorityResultAdapter(getActivity(), R.layout.component_listing_item, data, showDistance));
			resultsList.setOnItemClickListener(this);
		}

		/*
		 * SHINYSTAT
		 */
		Request shinystatRequest = new AndroidShinystatRequest();

		// Parameters for the tracking hit are built up in order: pgmob values first, then the keys
		// below, which overwrite or rename them.
		if (Utils.isNotEmpty(response.getPgmob())) {
			// Params are seeded from the pgmob string, split on the literal "&amp;", and the
			// setParam calls below override matching keys.
			shinystatRequest.setParams(Parameters.fromString(response.getPgmob(), false, "&amp;"));
		}

		String pag = getArguments().getString("PAG");
		shinystatRequest.setParam("PAG", pag);

		// Only the LISTING_S page sends ACTION_2, and it falls back to "ERROR_2" when the argument
		// is missing or empty.
		if (Utils.isNotEmpty(pag) && pag.compareTo("LISTING_S") == 0) {
			String action2 = getArguments().getString("ACTION_2");
			if (!Utils.isNotEmpty(action2)) {
				action2 = "ERROR_2";
			}
			shinystatRequest.setParam("ACTION_2", action2);
		}

		shinystatRequest.setParam("ACTION", getArguments().getString("action"));
		shinystatRequest.setParam("LISTING", "1");
		// COSA holds the phone number for a phone lookup (when "tel" is set), otherwise the "what"
		// text.
		shinystatRequest.setParam("COSA", request.hasParam("tel") ? 
				request.getParam("tel") : request.getParam("what"));

		shinystatRequest.renameParam("QTA", "NR");
		// When no filter name is present, TR is sent as the literal text "null"; X and Y below use
		// the same placeholder.
		shinystatRequest.setParam("TR", request.hasParam("filtername") ?
			request.getParam("filtername") : "null");
		shinystatRequest.removeParam("version");
		
		String valueX = "null";
		String valueY = "null";

		if (Utils.isNotEmpty("" + response.getLatitude()))
			valueX = "" + response.getLatitude();

		if (Utils.isNotEmpty("" + response.getLongitude()))
			valueY = "" + response.getLongitude();

		shinystatRequest.setParam("X", valueX);
		shinystatRequest.setParam("Y", valueY);

		// FONTE is sent only when a "source" argument exists, using its toString value.
		if (getArguments().get("source") != null) {
			shinystatRequest.setParam("FONTE", getArguments().get("source").toString());
		}

		// The reply to the tracking request is not used; the view is returned without waiting for
		// it.
		new StringTask("http.shinystat").startRequest(shinystatRequest);

		return view;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu optionsMenu, MenuInflater inflater) {
		super.onCreateOptionsMenu(optionsMenu, inflater);

		PBListingResponse response = getListingResponse();

		// Menus appear only for result lists that are not branch searches; onPrepareOptionsMenu
		// checks the same condition.
		if (response.hasResults() && !response.isBranchesSearch()) {			
			inflater.inflate(R.menu.listing, optionsMenu);
			
			if (response.hasFilters()) {
				//Filterby options
				SubMenu filterSubMenu = optionsMenu.findItem(R.id.filterby_button).getSubMenu();
				// "All" has id Menu.NONE (0). Each filter gets its list index + 1, so ids
				// 1..n never clash with it. Filters that are equal share the first one's id,
				// because indexOf returns the first match.
				filterSubMenu.add(R.id.filterby_group, Menu.NONE, Menu.NONE, getResources().getString(R.string.all));
				// Example: filters [Bars, Hotels] become items 1 and 2 beside "All" (0);
				// onOptionsItemSelected handles them in its default case by title.
				for (Filter filter : response.getFilters()) {
					filterSubMenu.add(R.id.filterby_group, response.getFilters().indexOf(filter) + 1, Menu.NONE, filter.getName());
				}
				// An exclusive checkable group lets only one filter appear checked, and "All" is
				// checked first.
				filterSubMenu.setGroupCheckable(R.id.filterby_group, true, true);
				filterSubMenu.getItem(0).setChecked(true);
			}
		}
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu optionsMenu) {
		super.onPrepareOptionsMenu(optionsMenu);
		
		PBListingResponse response = getListingResponse();
		
		if (response.hasResults() && !response.isBranchesSearch()) {			
			//Type Button
			MenuItem typeButton = optionsMenu.findItem(R.id.type_button);
			// The type selector is shown only when the response has both a business count and a
			// people count; the checked item follows the request's "type" parameter, and a missing
			// or other value checks "both".
			if (typeButton != null && response.getBusinessNumber() != null && response.getPeopleNumber() != null) {
				typeButton.setVisible(true);
				
				int itemType = R.id.type_both;
				String type = response.getRequest().getParam("type");
				if ("people".equals(type)) {
					itemType = R.id.type_people;
				} else if ("business".equals(type)) {
					itemType = R.id.type_business;
				}
				MenuItem typeItem = typeButton.getSubMenu().findItem(itemType);
				typeItem.setChecked(true);
			}
			
			//Filterby Button
			MenuItem filterbyButton =  optionsMenu.findItem(R.id.filterby_button);
			if (filterbyButton != null && response.hasFilters()) {
				filterbyButton.setVisible(true);
			}
			
			//Sortby Button
			MenuItem sortbyButton = optionsMenu.findItem(R.id.sortby_button);
			// Random GC searches get no sort menu. The button is visible only with more than five
			// results, yet its submenu is still set up, so 5 results means hidden and 6 means
			// shown.
			if (!response.isRandomGCSearch() && sortbyButton != null && !Utils.isEmpty(response.getSorts())) {
				sortbyButton.setVisible(response.getResultsNumber() > 5);
				
				ArrayList<Sort> sorts = response.getSorts();
				int selectedId;
				MenuItem distanceItem = sortbyButton.getSubMenu().findItem(R.id.sortby_distance);
				// A relevance sort reveals its own item, while each geographic kind renames the
				// single distance item, so the last such sort in the list decides its title.
				for (Sort sort : sorts) {
					switch (sort.getId()) {
						case relevance:
							sortbyButton.getSubMenu().findItem(R.id.sortby_relevance).setVisible(true);
							break;
						case gps:
							distanceItem.setTitle(R.string.sortby_gps);
							break;
						case address:
							distanceItem.setTitle(R.string.sortby_geographic);
							break;
						case city:
							distanceItem.setTitle(R.string.sortby_administrative);
							break;
						case national:
							distanceItem.setTitle(R.string.sortby_national);
							break;
						default:
							//GESTIRE ORDINAMENTI SCONOSCIUTI
					}
				}

				// Name, descending name and relevance check their own items; any other sort value,
				// or none, checks the distance item.
				if (response.getSortby() != null) {
					switch (response.getSortby()) {
						case name:
							selectedId = R.id.sortby_name;
							break;
						case namedesc:
							selectedId = R.id.sortby_namedesc;
							break;
						case relevance:
							selectedId = R.id.sortby_relevance;
							break;
						case gps:
						case address:
						case city:
						case national:
						case distance:
						default:
							selectedId = R.id.sortby_distance;
					}
				} else {
					selectedId = R.id.sortby_distance;
				}

				MenuItem selectedItem = sortbyButton.getSubMenu().findItem(selectedId);
				selectedItem.setChecked(true);
			}
			
			// The map button is offered only on layouts where is_tablet is false.
			if (!getResources().getBoolean(R.bool.is_tablet)) {
				optionsMenu.findItem(R.id.listing_on_map_button).setVisible(true);
			}
			
			super.onPrepareOptionsMenu(optionsMenu);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Uses the cached field, which is loaded once the menu has been built. The request is
		// edited in place, so a sort or type choice stays set for later navigations.
		Request request = listingResponse.getRequest();
		item.setChecked(true);

		switch (item.getItemId()) {
			case R.id.type_both:
				request.setParam("type", "both");
				request.removeParam("page");
				navigateWithRequest(request, item);
				break;
				
			case R.id.type_people:
				request.setParam("type", "people");
				request.removeParam("page");
				navigateWithRequest(request, item);
				break;
				
			case R.id.type_business:
				request.setParam("type", "business");
				request.removeParam("page");
				navigateWithRequest(request, item);
				break;
				
			case R.id.sortby_relevance:
				request.setParam("sortby", "relevance");
				request.removeParam("page");
				navigateWithRequest(request, item);
				break;

			case R.id.sortby_name:
				request.setParam("sortby", "name");
				request.removeParam("page");
				navigateWithRequest(request, item);
				break;

			case R.id.sortby_namedesc:
				request.setParam("sortby", "namedesc");
				request.removeParam("page");
				navigateWithRequest(request, item);
				break;

			case R.id.sortby_distance:
				request.setParam("sortby", "distance");
				request.removeParam("page");
				navigateWithRequest(request, item);
				break;
			
			// The whole cached response is passed to the map screen under the "response" key.
			case R.id.listing_on_map_button:
				Intent intent = new Intent(getActivity(), ListingOnMapActivity.class);
				intent.putExtra("response", listingResponse);
				startActivity(intent);
				break;

			// Menu.NONE (0) is the id given to the "All" filter item, so choosing it clears
			// filterby.
			case Menu.NONE:
				//all filters
				request.removeParam("filterby");
				request.removeParam("page");
				navigateWithRequest(request, item);
				break;

			// Filter items are the only checkable items without their own case. Their lowercased
			// title becomes the filterby value, so "Hotels" becomes "hotels"; any other unmatched
			// item does nothing here.
			default:
				// Filters
				if (item.isCheckable()) {
					request.setParam("filterby", item.getTitle().toString().toLowerCase());
					request.removeParam("page");
					navigateWithRequest(request, item);
				}
				break;
		}
		
		// Returns the superclass result rather than true, even after a navigation has started.
		return super.onOptionsItemSelected(item);
	}
	
	
	/**
	 * Shared by every menu navigation: it clears the page so the new query starts at the first
	 * page, then sends the request with the listing handler.
	 */
	private void navigateWithRequest(Request request, MenuItem item) {
		item.setChecked(true);
		
		request.removeParam("page");
		new MWrapperTask(true, getActivity())
			.addListener(new ListingResponseHandler(getActivity()).setAction("NAVIGA_LS"))
			.startRequest(request);
	}

	@Override
	public void onClick(View v) {
		// Every branch, and any unmatched id, ends by sending the same shared request, so edits
		// made here also carry into later menu navigations.
		Request request = listingResponse.getRequest();
		
		switch (v.getId()) {
			// "More" drops the page and sends the response's zoom level as rgc to widen the
			// search.
			case R.id.paging_more:
				request.removeParam("page");
				request.setParam("rgc", listingResponse.getZoomLevel() + "");
				break;
				
			// The next and previous page numbers come from the response itself, not from
			// arithmetic done here.
			case R.id.paging_next:
				request.setParam("page", listingResponse.getNextPage() + "");
				break;
				
			case R.id.paging_prev:
				request.setParam("page", listingResponse.getPreviousPage() + "");
				break;
				
			// The resume text has a listener only in random GC mode, where tapping it switches the
			// sort to name.
			case R.id.resume:
				request.setParam("sortby", "name");
				break;

			// Switching tabs clears rgc, page, type, sort and filter so the other search type
			// starts fresh; only the GC tab also sends a CUSTOMER_SITE tracking hit.
			case R.id.gc_tab:
				Request shinystatRequest = new AndroidShinystatRequest();
				shinystatRequest.setParam("PAG", "CUSTOMER_SITE");
				shinystatRequest.setParam("LISTING", "1");
				new StringTask("http.shinystat").startRequest(shinystatRequest);

				request.removeParam("rgc");
				request.removeParam("page");
				request.removeParam("type");
				request.removeParam("sortby");
				request.removeParam("filterby");
				request.setParam("searchtype", "gc");
				break;

			case R.id.others_tab:
				request.removeParam("rgc");
				request.removeParam("page");
				request.removeParam("type");
				request.removeParam("sortby");
				request.removeParam("filterby");
				request.setParam("searchtype", "organic");
				break;
		}

		new MWrapperTask(true, getActivity())
				.addListener(new ListingResponseHandler(getActivity()).setAction("NAVIGA_LS"))
				.startRequest(request);
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
		FragmentActivity activity = getActivity();
		// Each row view must carry its own Request under the R.id.request tag; the paging and ad
		// rows are not selectable, so they never reach this method.
		Request request = (Request) v.getTag(R.id.request);
		// Example: with the "prev" header present, tapping list position 3 gives result index 2
		// for the detail handler.
		int realPosition = position - ((ListView)adapter).getHeaderViewsCount();

		// Requests whose action starts with "detail" open a detail page, configured with the
		// listing and index; any other action loads another listing.
		if (request.getAction().startsWith("detail")) {
			DetailResponseHandler handler = new DetailResponseHandler(activity).configure(listingResponse, realPosition, "SCHEDA_LISTATO");
			new DetailTask(activity, handler).startRequest(request);
			
		} else {
			ListingResponseHandler handler = new ListingResponseHandler(activity);
			new MWrapperTask(true, activity).addListener(handler).startRequest(request);
		}
	}
	
	@SuppressLint("NewApi")
	private void fillResumeText(View rootView) {
		// The summary is built as HTML from resource strings and later goes either into the
		// empty-state title or into the resume text view.
		String resume = "";
		Resources res = getResources();
		
		TextView resumeText = (TextView) rootView.findViewById(R.id.resume);

		if (listingResponse.isRandomGCSearch()) {
			resume += res.getString(R.string.resume_random_gc_search);
			resumeText.setOnClickListener(this);
		} else {
			// The array is indexed by case: 0 none, 1 one result, 2 one page, 3 several pages with
			// the count formatted in. Example: 42 results over several pages gives resumes[3] with
			// 42. If results exist but none of the three tests match, no count sentence is added.
			String[] resumes = res.getStringArray(R.array.resume_results_number);
			
			// A phone lookup with an empty result list counts as having no results here and later
			// adds the privacy hint.
			boolean isEmptyListing = isPhoneSearchWithoutResults();
			
			if (listingResponse.hasResults() && !isEmptyListing) {
				if (listingResponse.hasOneResult()) {//luogo ce n'è uno
					resume += resumes[1];

				} else if (listingResponse.hasOnePageResults()) {// più di uno ma
																	// 1 pagina
					resume += resumes[2];

				} else if (listingResponse.needsPaging()) {//luogo ce ne sono più di uno e sono più di 1 pagina

					resume += String.format(resumes[3], listingResponse.getResultsNumber());
				}
			} else {//nessun risultato
				resume += resumes[0];
			}
			
			// The bold "for ..." part uses the query text for white-pages and phone searches, and
			// the place for address searches.
			if (listingResponse.isPBSearch() || listingResponse.isPhoneSearch()) {
				
				String temporary = String.format(res.getString(R.string.resume_for), listingResponse.getWhat());
	
				resume += "<b>" + temporary + "</b>";
				
				if (isEmptyListing) {
					resume += ".<br/><br/>" + getString(R.string.resume_phone_maybe_privacy);
				}
				
			} else if (listingResponse.isAddressSearch()) {
				String temporary = String.format(res.getString(R.string.resume_for), listingResponse.getWhere());

				resume += "<b>" + temporary + "</b>";
			}
			
			if (listingResponse.isPBSearch()) {//SE PAGINE BIANCHE
				
				// Local, non-administrative searches get "around"; national and branch searches
				// end the sentence with a period instead.
				if (!listingResponse.isNationalSearch() && !listingResponse.isBranchesSearch()) {
					if (!listingResponse.isAdministrativeSearch()) {
						resume += res.getString(R.string.resume_around);
					}
				} else {
					resume += ".";
				}
				
				if (!listingResponse.isBranchesSearch()) {
					if (!listingResponse.isNationalSearch()) {
						resume += res.getString(R.string.resume_at);
					}
					
					// Administrative and geographic searches name the place typed by the user,
					// while GPS-only searches name the reverse-geocoded place.
					if (listingResponse.isAdministrativeSearch() || listingResponse.isGeographicSearch()) {

						String temporary = String.format(res.getString(R.string.resume_where), listingResponse.getWhere());

						resume += "<b>" + temporary + "</b>";
					} else if (listingResponse.isGPSOnlySearch()) {
						String temporary = String.format(res.getString(R.string.resume_where), listingResponse.getReverseGeocoding());

						resume += "<b>" + temporary + "</b>";
					}
				}
				
				// Inside this white-pages block the default is always relevance, so the distance
				// clause is added only when the request names another sort.
				String sortby = listingResponse.getRequest().getParam("sortby",
						listingResponse.isPBSearch() ? "relevance" : "distance");
				if (listingResponse.hasResults() && !sortby.equals("relevance")) {
					if (listingResponse.isNationalSearch()) {
						resume += res.getString(R.string.resume_national);
					} else {						
						// The plural form follows the result count, and then a reference point is
						// chosen: administrative cases use entry 0, non-geographic or GPS-only
						// searches entry 1, and geographic searches entry 2 (branches, with the
						// bold place) or entry 3.
						resume += res.getQuantityString(R.plurals.resume_distances, listingResponse.getResultsNumber());
						String[] distances = res.getStringArray(R.array.resume_distances_from);
						if ((listingResponse.isPBSearch() && listingResponse.isAdministrativeOnlySearch())
								|| (!listingResponse.isPBSearch() && listingResponse.isAdministrativeSearch())) {
							resume += distances[0];
						} else if ((listingResponse.isPBSearch() && !listingResponse.isGeographicSearch()) || listingResponse.isGPSOnlySearch()) {
							resume += distances[1];
						} else if (listingResponse.isGeographicSearch()) {
							if (listingResponse.isBranchesSearch()) {
								resume += "<b>" + String.format(distances[2], listingResponse.getWhere()) + "</b>";
							} else {
								resume += distances[3];
							}
						}
					}
				}
			}
		}
		
		// With no results the summary becomes the title of the empty state, the call buttons get a
		// listener, and the background follows orientation; setBackground needs API 16, so older
		// devices use setBackgroundDrawable.
		if (!listingResponse.hasResults()) {
			View emptyLayout = rootView.findViewById(R.id.empty_container);
			TextView title = (TextView) rootView.findViewById(R.id.title_no_results);

			View clickToCall = emptyLayout.findViewById(R.id.ppg_call_action);
			View clickToCallImg = emptyLayout.findViewById(R.id.ppg_call_action_img);
			CallClickListener listener = new CallClickListener(listingResponse.getResults());
			clickToCall.setOnClickListener(listener);
			clickToCallImg.setOnClickListener(listener);

			title.setText(Html.fromHtml(resume));
			emptyLayout.setVisibility(View.VISIBLE);

			boolean isLandscape = getResources().getBoolean(R.bool.is_landscape);
			int apiLevel = Build.VERSION.SDK_INT;
			Drawable background = getResources().getDrawable(isLandscape ? R.drawable.b_background_land : R.drawable.b_background);

			if (apiLevel < Build.VERSION_CODES.JELLY_BEAN) {
				rootView.setBackgroundDrawable(background);
			} else {
				rootView.setBackground(background);
			}

		} else {
			resumeText.setText(Html.fromHtml(resume));
			resumeText.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * True only for a phone lookup whose result list Utils.isEmpty reports as empty.
	 */
	private boolean isPhoneSearchWithoutResults() {
		return listingResponse.isPhoneSearch() 
				&& Utils.isEmpty(listingResponse.getResults());
	}
	
	@Override
	public void onPause() {
		// The ad is paused before the fragment pauses and resumed after it resumes.
		pauseAdView();
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();

		resumeAdView();
	}
	
	@Override
	public void onDestroy() {
		destroyAdView();
		super.onDestroy();
	}

	/**
	 * Reads the response from the "listing" key when an "index" argument exists, otherwise from
	 * "response"; the arguments must be set and hold a PBListingResponse under that key.
	 */
	private PBListingResponse getListingResponse() {
		if (listingResponse == null) {
			if (getArguments().get("index") != null) {
				listingResponse = (PBListingResponse) getArguments().get("listing");
			} else {
				listingResponse = (PBListingResponse) getArguments().get("response");
			}
		}

		return listingResponse;
	}
	private void addAdView(LayoutInflater inflater, ListView listingResults, Response response) {
		// Each call inflates a fresh ad view and stores it in the field, replacing any earlier
		// one; it is added as a non-selectable footer with no data, then its ad is requested for
		// this response.
		View adViewItem = adView = (PublisherAdView) inflater.inflate(R.layout.component_adview, listingResults, false);
		listingResults.addFooterView(adViewItem, null, false);

		adView.loadAd(AdRequestFactory.buildRequest(response));
	}

	private void pauseAdView() {
		if (adView != null) {
			adView.pause();
		}
	}

	private void resumeAdView() {
		if (adView != null) {
			adView.resume();
		}
	}

	private void destroyAdView() {
		if (adView != null) {
			adView.destroy();
		}
	}
}
