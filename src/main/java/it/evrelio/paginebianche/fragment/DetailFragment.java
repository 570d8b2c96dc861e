/*
 * Shows the full detail of one directory result, whether it comes from a serialized response or is
 * picked out of a listing by index. onCreateView resolves the response, sends a tracking request
 * with the result's position, and fills the layout. It then adds child fragments for phones,
 * emails, websites, info, apps, media and video, but only for the data present, all sharing one
 * bundle that carries the response. The options menu and a choice dialog act on the same response:
 * favorites, phonebook, calendar, navigation, map and sharing. An ad banner, when shown, follows
 * the fragment's pause, resume and destroy calls.
 */
package it.evrelio.paginebianche.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.nostra13.universalimageloader.core.ImageLoader;

import it.seat.ads.AdRequestFactory;
import it.evrelio.core.model.AndroidShinystatRequest;
import it.evrelio.core.service.DeviceHelper;
import it.evrelio.core.service.DialogBuilder;
import it.evrelio.core.service.LocationProvider;
import it.evrelio.core.service.SettingsConfig;
import it.evrelio.core.task.SimpleResultListener;
import it.evrelio.core.task.StringTask;
import it.evrelio.mobile.core.model.BusinessView;
import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.model.PBListingResponse;
import it.evrelio.mobile.core.model.Phone;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.model.Response;
import it.evrelio.mobile.core.model.RichCard;
import it.evrelio.mobile.core.model.SocialNetwork;
import it.evrelio.mobile.core.service.Utils;
import it.evrelio.paginebianche.BaseActivity;
import it.evrelio.paginebianche.DetailOnMapActivity;
import it.evrelio.paginebianche.R;
import it.evrelio.paginebianche.actions.DetailResponseHandler;
import it.evrelio.paginebianche.adapter.ListingAdapter;
import it.evrelio.paginebianche.tasks.DetailTask;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Acts as the click listener for both the contact-choice dialog and its own views (static map and
 * previous/next buttons), and as the result listener for string tasks that deliver a map image
 * URL.
 */
public class DetailFragment extends Fragment implements DialogInterface.OnClickListener, View.OnClickListener, SimpleResultListener {

    /**
     * Optional source listing, present when the detail was opened from a result list. It supplies
     * the neighbours for the previous/next buttons and the paging numbers for the tracking
     * position.
     */
    private PBListingResponse listing;
    /**
     * The response whose getDetail() is the shown result. It is set from the arguments in
     * onCreateView and then read by the menu, dialog and ad code, so those rely on onCreateView
     * having run first.
     */
    private Response response;
    private View rootView;
    /**
     * Stays null unless showAdBanner found the banner view, so the lifecycle ad helpers do nothing
     * when no ad was shown.
     */
    private PublisherAdView adView;

    private String appName = "SeatMobile";
    private String appVersion = "43";


    /**
     * The delivered object is cast to String without a check, so a task reporting here must
     * deliver a URL string; an empty URL leaves the map hidden.
     */
    @Override
    public void onResult(Request request, Object object) {
        String url = (String) object;
        showStaticMap(request, url);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The instance survives configuration changes, so listing, response and adView keep their
        // values; onCreateView still reassigns response and listing from the arguments each time
        // the view is rebuilt.
        setRetainInstance(true);

        // Force the overflow menu even on devices with a hardware menu key
        try {
            ViewConfiguration config = ViewConfiguration.get(getActivity());
            // The field is private to ViewConfiguration, so it is reached by reflection. If it is
            // missing or inaccessible, the exception is swallowed below and the device keeps its
            // default menu-key behaviour.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            // Ignore
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);

        // This reads response, which onCreateView has already set, since the view is created
        // before onActivityCreated. One specific detail id gets a fixed title; every other detail
        // gets a title that depends on whether the device is a tablet.
        if ("torino/mario-rossi.xyzxyzxyzx".equals(response.getDetail().getId())) {
            ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Mario Rossi");
        } else {
            // The tablet flag comes from a resource boolean, so it follows the resource qualifiers
            // chosen for the device.
            boolean isTablet = getResources().getBoolean(R.bool.is_tablet);

            if (!isTablet) {
                ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Dettaglio");
            } else {
                ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setTitle("PagineBianche");
            }
        }
    }

    @Override
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {

        rootView = inflater.inflate(R.layout.fragment_detail, container, false);

        // The arguments carry either a ready "response" or a "listing" plus an "index". getInt
        // returns 0 when "index" is absent.
        String action = getArguments().getString("action");

        response = (Response) getArguments().get("response");
        listing = (PBListingResponse) getArguments().get("listing");
        int index = getArguments().getInt("index");


        // With only a listing, a response is built around the result at index, copying the
        // listing's coordinates and search term. If both arguments are null, response stays null
        // and getDetail() below fails.
        if (response == null && listing != null) {
            response = new Response();
            response.setLongitude(listing.getLongitude());
            response.setLatitude(listing.getLatitude());
            response.setWhat(listing.getWhat());
            response.setDetail(listing.getResults().get(index));
        }

        FullResult detail = response.getDetail();

        // SHINYSTAT
        Request shrequest = AndroidShinystatRequest.buildDetailRequest(response, action);
        // extract position of the result in the whole listing
        int pos = 0;
        String pgr = "0";
        if (listing != null){
            pos = index;
            // The position is absolute across pages. For example, page 3 with 10 results per page
            // and index 4 gives 4 + 2*10 = 24.
            pos = pos + ((listing.getCurrentPage()-1)*listing.getResultsInPage());
            // Priority results override the paged position: index 0 reports position and PGR 1,
            // and any other index reports 2, whatever the page.
            if (listing.getResults().get(index).isPriority()){
                pos = (index == 0) ? 1 : 2;
                pgr = (index == 0) ? "1" : "2";
            }
        }
        
        // PAG is set only for types P and B, with B split on the insertionist flag; any other type
        // sends no PAG.
        if (FullResult.Type.P == detail.getType()) {
            shrequest.setParam("PAG", "DETAIL_U");
        } else if (FullResult.Type.B == detail.getType()) {
            if (detail.isInsertionist()) {
                shrequest.setParam("PAG", "DETAIL_A");
            } else {
                shrequest.setParam("PAG", "DETAIL_B");
            }
        }
        shrequest.setParam("POS", ""+pos);
        shrequest.setParam("PGR", ""+pgr);
        shrequest.setParam("ACTION", action);
        // The tracking request runs as a string task with no listener, and nothing here reads its
        // result.
        new StringTask("http.shinystat").startRequest(shrequest);

        boolean isTablet = getResources().getBoolean(R.bool.is_tablet);

        // Previous/next buttons appear only on phones with a listing. For example, with 10
        // results, index 0 shows only "next" and index 9 shows only "previous".
        if (listing != null && !isTablet && index > -1) {
            Log.d("DetailFragment", "index: " + index);
            if (index > 0) {
                View detailPreviousButton = rootView.findViewById(R.id.prec);
                setupNavButton(listing, index - 1, detailPreviousButton);
            }

            if (index < (listing.getResults().size() - 1)) {
                View detailNextButton = rootView.findViewById(R.id.succ);
                setupNavButton(listing, index + 1, detailNextButton);
            }
        }


        ArrayList<FullResult> results = new ArrayList<FullResult>();

        final it.evrelio.core.activity.BaseActivity activity = (it.evrelio.core.activity.BaseActivity) getActivity();

        Bundle bundleParam = new Bundle();
        bundleParam.putSerializable("response", response);

        ListView detailList = (ListView) rootView.findViewById(R.id.detail);

        results.add(detail);

        // The detail is shown as a one-item list through the same adapter and row layout used for
        // result lists.
        detailList.setAdapter(new ListingAdapter(getActivity(), R.layout.component_result, results));

        // On phones the static map is requested at the screen width, with a height of a quarter of
        // the width. For example, 1080 px wide gives 1080x270.
        if (!isTablet) {
            int width = getResources().getDisplayMetrics().widthPixels;
            Request staticRequest = SettingsConfig.getInstance().getRequest("http.staticmap");
            staticRequest.setParam("x", "" + detail.getLongitude());
            staticRequest.setParam("y", "" + detail.getLatitude());
            staticRequest.setParam("xpix", "" + width);
            staticRequest.setParam("ypix", "" + (width / 4));
            staticRequest.setParam("cs", "" + detail.getLongitude() + "+" + detail.getLatitude() + "+73");
            ImageView staticmap = (ImageView) rootView.findViewById(R.id.staticmap);

            staticmap.setVisibility(View.VISIBLE);

            ImageLoader.getInstance().displayImage(staticRequest.toString(false), staticmap);

            // A tap on the map goes to onClick, which opens the full map activity.
            staticmap.setOnClickListener(this);
        }

        if (detail.hasFreeWifi())
            rootView.findViewById(R.id.free_wifi).setVisibility(View.VISIBLE);

        getChildFragmentManager();

        // Show right fragment
        if (detail.getPhones() != null) {
            // Each section is added only when its data exists, and each goes into its own
            // container view. All sections receive the same bundleParam holding the response.
            addFragment(PhoneFragment.class.getCanonicalName(), bundleParam, R.id.fragment_phones);
        }

        if (detail.getEmails() != null) {
            addFragment(EmailFragment.class.getCanonicalName(), bundleParam, R.id.fragment_email);
        }

        if (detail.getWwws() != null || detail.getFanpage() != null || detail.getVisualsite() != null) {
            addFragment(ClusterInfoFragment.class.getCanonicalName(), bundleParam, R.id.fragment_website);
        }

        if (detail.hasInfo() || detail.hasBranches() || detail.getMain() != null) {
            addFragment(InfoFragment.class.getCanonicalName(), bundleParam, R.id.fragment_info);
        }

        if (detail.hasMobileApp()) {
            addFragment(MobileAppFragment.class.getCanonicalName(), bundleParam, R.id.fragment_web);
        }


        BusinessView businessView = detail.getBusinessView();
        ArrayList<RichCard> photogallery = detail.getPhotogallery();
        String gplus = null;
        ArrayList<SocialNetwork> socialList = detail.getSocialNetworks();


		if (socialList!= null){
			
			// The loop stops at the first network whose type text is "gplus", so only that URL
			// decides whether the media section is added.
			for (SocialNetwork socialNetwork : socialList) {
				System.out.println(socialNetwork.getType().toString());
				
			  if ("gplus".equals(socialNetwork.getType().toString())){
			     gplus = socialNetwork.getUrl();
			     break;
				}
			}
		}

        // The media section is shown when there is a business view, a photo gallery or a gplus
        // link.
        if (businessView != null || photogallery != null || gplus != null)
            addFragment(MediaFragment.class.getCanonicalName(), bundleParam, R.id.fragment_gmedia);

        if (detail.hasMedia()) {
            addFragment(VideoFragment.class.getCanonicalName(), bundleParam, R.id.fragment_media);
        }

        // The banner is attempted only after the detail's sections have been added.
        showAdBanner(response);

        ((ScrollView) rootView.findViewById(R.id.scroll_detail)).smoothScrollTo(0, 0);
     
        return rootView;
    }

    /**
     * Child sections are delegated to the hosting activity, which places the fragment named by its
     * canonical class name into viewId with the given extras.
     */
    private void addFragment(String fragmentAbsolutePath, Bundle extras, int viewId) {
        BaseActivity activity = BaseActivity.getBaseActivity(DetailFragment.this);
        activity.showFragment(fragmentAbsolutePath, extras, viewId);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing and resuming the banner with the fragment keeps the ad from running while the
        // fragment is not visible.
        pauseAd();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeAd();
    }

    @Override
    public void onDestroy() {
        // The ad view is destroyed before the fragment's own teardown, while adView still refers
        // to it.
        destroyAd();
        super.onDestroy();
    }

    /**
     * The button stores a "detailpb" request for the neighbour's id and the neighbour's index as
     * view tags. onClick later reads both tags back, so both must be set on any view wired to this
     * listener.
     */
    private void setupNavButton(PBListingResponse listing, int position, View navButton) {
        FullResult neighbour = listing.getResults().get(position);
        Request detailRequest = new Request("detailpb");
        detailRequest.setParam("id", neighbour.getId());
        navButton.setTag(R.id.request, detailRequest);
        navButton.setTag(R.id.position, position);
        navButton.setOnClickListener(this);
        navButton.setVisibility(View.VISIBLE);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Sorting, filtering and type items that another menu may have added are removed before
        // the detail menu is inflated.
        menu.removeItem(R.id.type_button);
        menu.removeItem(R.id.filterby_button);
        menu.removeItem(R.id.sortby_button);

        inflater.inflate(R.menu.detail, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);


        FullResult fullResult = response.getDetail();
        // Each visibility check first tests detailExists, so a null detail hides all four items
        // instead of throwing.
        boolean detailExists = (fullResult != null);

        menu.findItem(R.id.show_on_map).setVisible(detailExists && fullResult.getGeolevel() != null);
        // Results from a national search never show "show on map", even when a geolevel is
        // present.
        if (listing != null && listing.isNationalSearch()) {
            MenuItem item = menu.findItem(R.id.show_on_map);
            item.setVisible(false);
        }
        menu.findItem(R.id.open_with_nav).setVisible(detailExists && fullResult.getLatitude() != null);

        menu.findItem(R.id.add_contact).setVisible(detailExists && fullResult.getId() != null);
        menu.findItem(R.id.share).setVisible(detailExists && fullResult.getId() != null);

    }

    /**
     * The chosen action reads the current detail. Returning true marks the item as handled;
     * unknown ids return false so other handlers can process them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        FullResult fullResult = response.getDetail();

        switch (item.getItemId()) {
            // Handle item selection

            case R.id.add_contact:
                // The dialog lists the destinations from the where_to_add_contact array, and the
                // selection index arrives in onClick(DialogInterface, int).
                new DialogBuilder(getActivity(),
                        getString(R.string.where_to_store_contact),
                        getResources().getStringArray(R.array.where_to_add_contact),
                        this).build();
                break;


            case R.id.open_with_nav:

                final LocationProvider lp = LocationProvider.getInstance();

                lp.connect();

                // The directions URL takes its start point from the location provider's current
                // coordinates and its destination from the detail's coordinates.
                Intent navIntent = new Intent(
                        android.content.Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?saddr=" + lp.getLatitude() + "," + lp.getLongitude() + "&daddr=" + fullResult.getLatitude() + "," + fullResult.getLongitude()));

                getActivity().startActivity(navIntent);

                break;


            case R.id.show_on_map:
                // SHINYSTAT Tracking
                new StringTask("http.shinystat").startRequest(AndroidShinystatRequest.buildDetailRequest(response, "MAPPA"));
                // The whole response is passed to the map activity as an extra, so it must be
                // serializable.
                Intent mapIntent = new Intent(getActivity(), DetailOnMapActivity.class);
                mapIntent.putExtra("response", this.response);
                DetailFragment.this.startActivity(mapIntent);
                break;

            case R.id.share:
                // SHINYSTAT Tracking
                new StringTask("http.shinystat").startRequest(AndroidShinystatRequest.buildDetailRequest(response, "CONDIVIDI"));
                String itemName = "";
                if (fullResult.getType() != null) {
                    if ("P".equalsIgnoreCase(fullResult.getType().toString())) {
                        itemName = fullResult.getName();
                    } else {
                        itemName = fullResult.getName();
                    }
                } else {
                    itemName = fullResult.getName();
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = buildShareText(fullResult);
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_title) + " " + itemName);
                // The chooser lets the user pick the sharing app. The subject is the share title
                // followed by the result's name, and the body comes from buildShareText.
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_using)));

                break;

            default:
                return false;
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        // Any click that is not on the static map is treated as a previous/next button and relies
        // on the tags set in setupNavButton.
        if (v.getId() == R.id.staticmap) {
            // SHINYSTAT Tracking
            new StringTask("http.shinystat").startRequest(AndroidShinystatRequest.buildDetailRequest(response, "MAPPA"));
            Intent mapIntent = new Intent(getActivity(), DetailOnMapActivity.class);
            mapIntent.putExtra("response", this.response);
            DetailFragment.this.startActivity(mapIntent);

        } else {
            Request request = (Request) v.getTag(R.id.request);
            // The tag is unboxed to int, so a missing position tag throws here.
            int position = (Integer) v.getTag(R.id.position);

            // The handler is told the listing and the neighbour's position, so the next detail can
            // keep navigating within the same listing.
            DetailResponseHandler handler = new DetailResponseHandler(getActivity())
                    .configure(listing, position, "DETTAGLIO");

            new DetailTask(getActivity(), handler).startRequest(request);
        }
    }

    /**
     * The value of which follows the order of the where_to_add_contact array: 0 saves a favorite,
     * 1 opens the phonebook editor, 2 creates a calendar event, and any other value does nothing
     * but close the dialog.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        FullResult fullResult = response.getDetail();


        if (fullResult == null) {
            Toast.makeText(getActivity(), getString(R.string.add_phonebook_error), Toast.LENGTH_SHORT).show();

        } else {

            Intent contactIntent;

            switch (which) {
                // Add to favorites
                case 0:

                    Response favoritesResponse = null;

                    // Favorites are stored as a single JSON string in the settings. It is parsed
                    // into a Response, and a new empty Response is used when the setting is absent
                    // or empty.
                    String favoritesResponseString = SettingsConfig.getInstance().get("it.evrelio.mobile.favorites");

                    if (Utils.isNotEmpty(favoritesResponseString))
                        favoritesResponse = Response.fromString(favoritesResponseString);

                    if (Utils.isEmpty(favoritesResponse)) {
                        favoritesResponse = new Response();
                        favoritesResponse.setResults(new ArrayList<FullResult>());
                    }

                    boolean inFavorites = false;

                    for (FullResult result : favoritesResponse.getResults()) {
                        // The scan continues over all favorites but only ever turns inFavorites
                        // on. A detail with an empty id never matches, so it can be added again on
                        // each save.
                        inFavorites = Utils.isNotEmpty(fullResult.getId()) && fullResult.getId().equals(result.getId()) ? true : inFavorites;
                    }

                    if (!inFavorites) {
                        favoritesResponse.getResults().add(fullResult);
                        SettingsConfig.getInstance().set("it.evrelio.mobile.favorites", favoritesResponse.toJson());
                        // The response gets a fresh empty Request before the tracking request is
                        // built from it.
                        response.setRequest(new Request());
                        // SHINYSTAT Tracking
                        new StringTask("http.shinystat").startRequest(AndroidShinystatRequest.buildDetailRequest(response, "SALVA_PREFERITI"));
                        Toast.makeText(getActivity(), getString(R.string.add_contact_success), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.add_contact_fail), Toast.LENGTH_SHORT).show();
                    }

                    break;

                // Add to phonebook
                case 1:
                    contactIntent = new Intent();

                    // Up to three emails are copied, into the primary, secondary and tertiary
                    // insert fields; any further emails are left out.
                    int emailNum = fullResult.getEmails() != null ? fullResult.getEmails().size() : 0;

                    if (fullResult.hasEmailAddress()) {
                        // Add 1st email
                        contactIntent.putExtra(ContactsContract.Intents.Insert.EMAIL, fullResult.getEmails().get(0));

                        // Add 2nd email if any
                        if (emailNum > 1) {
                            contactIntent.putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL, fullResult.getEmails().get(1));
                        }

                        // Add 3rd email if any
                        if (emailNum > 2) {
                            contactIntent.putExtra(ContactsContract.Intents.Insert.TERTIARY_EMAIL, fullResult.getEmails().get(2));
                        }
                    }

                    if (fullResult.getCategory() != null && fullResult.getCategory().getDescription() != null)
                        contactIntent.putExtra(ContactsContract.Intents.Insert.COMPANY, fullResult.getCategory().getDescription());

                    contactIntent.putExtra(ContactsContract.Intents.Insert.NAME, fullResult.getName());

                    // The notes hold at most the first website.
                    String notes = "";
                    if (fullResult.getWwws() != null && fullResult.getWwws().size() > 0) {
                        if (Utils.isNotEmpty(notes)) notes += "\n";
                        notes = fullResult.getWwws().get(0);
                    }

                    contactIntent.putExtra(ContactsContract.Intents.Insert.NOTES, notes);

                    int phoneNum = fullResult.getPhones() != null ? fullResult.getPhones().size() : 0;

                    // Each phone is added with its list index, which decides whether it fills the
                    // primary, secondary or tertiary phone slot.
                    for (int k = 0; k < phoneNum; k++) {
                        addPhoneExtras(contactIntent, fullResult.getPhones().get(k), k);
                    }

                    String address = formatAddress(fullResult);

                    if (address != "") {
                        contactIntent.putExtra(ContactsContract.Intents.Insert.POSTAL, address);
                    }

                    // Edit or create contact

                    Uri uri = fullResult.getPhones() != null && !fullResult.getPhones().isEmpty()
                            ? DeviceHelper.findContactLookupUri(getActivity(), fullResult.getPhones().get(0).getNumber())
                            : null;

                    // The contact lookup uses only the first phone number. If it finds a contact,
                    // that contact is opened for editing; otherwise a new contact is inserted with
                    // the same extras.
                    if (fullResult.getPhones() != null && uri != null) {
                        contactIntent.setAction(Intent.ACTION_EDIT);
                        contactIntent.setDataAndType(uri, ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                    } else {
                        contactIntent.setAction(Intent.ACTION_INSERT);
                        contactIntent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                    }

                    // SHINYSTAT Tracking
                    new StringTask("http.shinystat").startRequest(AndroidShinystatRequest.buildDetailRequest(response, "CONTATTI"));

                    DetailFragment.this.startActivity(contactIntent);

                    break;

                // Add event to calendar
                case 2:

                    // SHINYSTAT Tracking
                    new StringTask("http.shinystat").startRequest(AndroidShinystatRequest.buildDetailRequest(response, "CALENDARIO"));

                    // build calendar intent
                    String eventLocation = formatAddress(fullResult);
                    // The phone list is built with one number per line. For example, two phones
                    // give "n1\nn2\n", and the description becomes "Contatta <name> ai numeri:
                    // n1\nn2\n".
                    String stringToAdd = "";

                    if (fullResult.getPhones() != null) {
                        for (Phone p : fullResult.getPhones()) {
                            stringToAdd += p.getNumber() + "\n";
                        }
                    }


                    if (stringToAdd != "") {
                        stringToAdd = " ai numeri: " + stringToAdd;
                    }

                    // The event intent is built from the generic calendar event item type with
                    // all-day, title, description and location extras, and the calendar app does
                    // the saving.
                    contactIntent = new Intent(Intent.ACTION_EDIT)
                            .setType("vnd.android.cursor.item/event");

                    contactIntent.putExtra("allDay", true);
                    contactIntent.putExtra("title", fullResult.getName());
                    contactIntent.putExtra("description", "Contatta " + fullResult.getName() + stringToAdd);
                    contactIntent.putExtra("eventLocation", eventLocation);

                    // start intent
                    DetailFragment.this.startActivity(contactIntent);

                    break;

                default:
                    //Do Nothing
            }

            // The dialog is dismissed after any choice, but not when the detail is null, where
            // only the error toast is shown.
            dialog.dismiss();
        }
    }

    /**
     * The shared text is laid out as the detail URL, a blank line, the name, the formatted
     * address, and one phone number per line.
     */
    private String buildShareText(FullResult detail) {
        String address = formatAddress(detail);
        String phoneList = "";
        int number = detail.getPhones() != null ? detail.getPhones().size() : 0;

        for (int k = 0; k < number; k++) {
            phoneList += detail.getPhones().get(k).getNumber() + "\n";
        }

        String text = detail.getUrlDetail() + "\n\n"
                + detail.getName() + "\n"
                + address + "\n"
                + phoneList;

        return text;
    }


    /* Private utility methods */

    private String formatAddress(FullResult detail) {
        // The address is built from the inside out: city, then province in brackets, then the zip
        // code in front, then the street in front. For example, street A, zip Z, city C and
        // province P give "A, Z C (P)". Each null part is skipped, and a detail with no parts
        // gives "".
        String address = "";

        if (detail.getCity() != null) {
            address += detail.getCity();
        }

        if (detail.getProvince() != null) {
            address += " (" + detail.getProvince() + ")";
        }

        if (detail.getZip() != null) {
            address = detail.getZip() + " " + address;
        }

        if (detail.getAddress() != null) {
            address = detail.getAddress() + ", " + address;

        }

        return address;
    }

    /**
     * A phone type is mapped to a work-oriented contact type. Types outside the four known ones
     * return early and add nothing.
     */
    private void addPhoneExtras(Intent contactIntent, Phone phone, int order) {
        String tag = "";

        int type = -1;

        Phone.Type enumType = phone.getType();

        if (enumType.equals(Phone.Type.fisso)) {
            type = ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
        } else if (enumType.equals(Phone.Type.cellulare)) {
            type = ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE;
        } else if (enumType.equals(Phone.Type.numero_verde)) {
            type = ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;
        } else if (enumType.equals(Phone.Type.fax)) {
            type = ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK;
        } else {
            return;
        }


        if (type != -1) {
            // Order 0, 1 and 2 map to the primary, secondary and tertiary phone extras; order 3
            // and above is ignored, so at most three phones are stored.
            if (order == 0) {
                tag = ContactsContract.Intents.Insert.PHONE;
                contactIntent.putExtra(tag, phone.getNumber());
                tag = ContactsContract.Intents.Insert.PHONE_TYPE;
                contactIntent.putExtra(tag, type);
            } else if (order == 1) {
                tag = ContactsContract.Intents.Insert.SECONDARY_PHONE;
                contactIntent.putExtra(tag, phone.getNumber());
                tag = ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE;
                contactIntent.putExtra(tag, type);
            } else if (order == 2) {
                tag = ContactsContract.Intents.Insert.TERTIARY_PHONE;
                contactIntent.putExtra(tag, phone.getNumber());
                tag = ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE;
                contactIntent.putExtra(tag, type);
            }
        }
    }

    /**
     * Public so that onResult can show a map image that arrives after the view was built. An empty
     * URL leaves the image view as it was.
     */
    public void showStaticMap(Request request, String url) {

        if (Utils.isNotEmpty(url)) {
            ImageView staticmap = (ImageView) rootView.findViewById(R.id.staticmap);

            staticmap.setVisibility(View.VISIBLE);

            ImageLoader.getInstance().displayImage(url, staticmap);
        }

    }

    /**
     * Any failed task reported here shows a generic error and closes the hosting activity, not
     * just this fragment.
     */
    @Override
    public void onNoResult(Request request) {
        Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_SHORT).show();

        getActivity().finish();
    }

    /**
     * The banner is shown only when the detail's tif equals f and it has no events; in every other
     * case the method returns and adView stays null.
     */
    private void showAdBanner(Response response) {
        if (!FullResult.Tif.f.equals(response.getDetail().getTif()) || !Utils.isEmpty(response.getDetail().getEvents()))
            return;

        // The banner view is looked up in the activity's layout, not in rootView, and is loaded
        // only when that layout contains it.
        adView = (PublisherAdView) getActivity().findViewById(R.id.neodata_banner);

        if (adView != null) {
            adView.loadAd(AdRequestFactory.buildRequest(response));
            adView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Like the pause and destroy helpers below, this does nothing when no banner was shown.
     */
    private void resumeAd() {
        if (adView != null) {
            adView.resume();
        }
    }

    private void pauseAd() {
        if (adView != null) {
            adView.pause();
        }
    }

    private void destroyAd() {
        if (adView != null) {
            adView.destroy();
        }
    }
}
