/*
 * Shows one of three search forms chosen by an integer page type: by phone (1), by address (2), or
 * by what and where (any other value). A button press or the keyboard's search action becomes a
 * "searchtel", "searchaddr" or "searchpb" request run by MWrapperTask with a
 * ListingResponseHandler, alongside a StringTask request with fixed parameters. Voice buttons
 * start recognition through the parent fragment and record the pressed view in lastClickedId, so
 * onActivityResult knows which field receives the spoken text. A what/where search with no place
 * and no coordinates opens a dialog, whose answer arrives in the DialogInterface onClick.
 */
package it.evrelio.paginebianche.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import it.evrelio.core.model.AndroidShinystatRequest;
import it.evrelio.core.service.DialogBuilder;
import it.evrelio.core.service.LocationProvider;
import it.evrelio.core.task.MWrapperTask;
import it.evrelio.core.task.StringTask;
import it.evrelio.core.view.GpsTextView;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.service.Utils;
import it.evrelio.paginebianche.R;
import it.evrelio.paginebianche.actions.ListingResponseHandler;
import it.evrelio.paginebianche.utils.IntentUtils;

public class SearchFragment extends Fragment implements View.OnClickListener, DialogInterface.OnClickListener,
        TextView.OnEditorActionListener {

    private EditText whatField;
    private GpsTextView whereField;
    private EditText phoneField;
    private EditText addressField;
    /**
     * The last request built by onClick, kept so the dialog's positive button can send it again
     * with a default place.
     */
    private Request searchRequest;
    /**
     * Id of the last view passed to onClick. A voice result is applied only while this still names
     * the matching speak button.
     */
    private int lastClickedId;
    private String searchWhere;
    private String searchWhat;


    ImageButton speakWhatButton;
    ImageButton speakWhereButton;


    /**
     * Read from the arguments in onCreate. It selects the layout and which of the three input
     * fields exist, since the others stay null.
     */
    private int pageType;

    public static SearchFragment newInstance(int pageType, Activity activity){
        // Passing null for where and what leaves those keys out of the arguments.
        return newInstance(pageType,activity, null, null);
    }

    public static SearchFragment newInstance(int pageType, Activity activity,String where,String what){
        SearchFragment fragment = new SearchFragment();
        // The fragment is retained across configuration changes, so its fields and searchRequest
        // survive a rebuild.
        fragment.setRetainInstance(true);
        Bundle args = buildArguments(pageType, activity, where, what);
        fragment.setArguments(args);
        return fragment;
    }

    private static Bundle buildArguments(int pageType, Activity activity, String where, String what) {
        Bundle fromIntent = null;
        if (activity != null && activity.getIntent() != null){
            fromIntent = activity.getIntent().getExtras();
        }
        // When the activity's intent has extras they become the base of the arguments, so keys
        // such as "where" travel along; otherwise an empty Bundle is used.
        Bundle args = fromIntent != null ? fromIntent : new Bundle();
        args.putInt("SearchFragment.PAGE", pageType);
        if (where != null){
            args.putString("SearchFragment.WHERE",where);
        }
        if (what != null){
            args.putString("SearchFragment.WHAT",what);
        }
        return args;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments()!=null ? getArguments() : new Bundle();
        pageType = args.getInt("SearchFragment.PAGE",0);
        searchWhat = args.getString("SearchFragment.WHAT", null);
        // An explicit WHERE argument wins; otherwise the intent extra "where" is used, or null.
        searchWhere = args.getString("SearchFragment.WHERE", args.getString("where", null));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view;

        // Page 1 builds the phone form and page 2 the address form; every other value, including
        // the default 0, builds the what/where form.
        switch (pageType) {
            case (1):
                view = inflater
                    .inflate(R.layout.fragment_searchtel, container, false);
                ((ImageButton) view.findViewById(R.id.search_byphone_button))
                    .setOnClickListener(this);
                phoneField = (EditText) view.findViewById(R.id.phoneNumber);
                phoneField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
                phoneField.setOnEditorActionListener(this);
                ((ImageButton) view.findViewById(R.id.btn_tel_speak))
                    .setOnClickListener(this);
                break;
            case (2):
                view = inflater.inflate(R.layout.fragment_searchaddr,
                    container, false);
                ((ImageButton) view.findViewById(R.id.search_byaddress_button))
                    .setOnClickListener(this);
                addressField = (EditText) view.findViewById(R.id.address);
                addressField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
                addressField.setOnEditorActionListener(this);
                ((ImageButton) view.findViewById(R.id.btn_address_speak))
                    .setOnClickListener(this);
                break;
            default:
                view = inflater.inflate(R.layout.fragment_searchpb, container,
                    false);
                ((ImageButton) view.findViewById(R.id.search_pb_button))
                    .setOnClickListener(this);
                whatField = (EditText) view.findViewById(R.id.what);
                whatField.setHint( getResources().getBoolean(R.bool.is_tablet) ?
                        getResources().getString(R.string.search_hint_tablet) : getResources().getString(R.string.search_hint_smartphone));

                whereField = (GpsTextView) view.findViewById(R.id.where_gps);
                // This inner view has id R.id.where, so its keyboard search action reaches
                // onClick's R.id.where case.
                TextView whereText = (TextView) whereField.findViewById(R.id.where);
                whereText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
                whereText.setOnEditorActionListener(this);
                speakWhatButton = (ImageButton) view.findViewById(R.id.btn_what_speak);
                speakWhatButton.setOnClickListener(this);
                speakWhereButton = (ImageButton) view.findViewById(R.id.btn_where_speak);
                speakWhereButton.setOnClickListener(this);
                // Prefilled values apply only to the what/where form, since the other layouts have
                // no such fields.
                if (searchWhat != null) {
                    whatField.setText(searchWhat);
                }
                if (searchWhere != null) {
                    whereField.setText(searchWhere);
                }
                break;
        }

        return view;
    }

    @Override
    public void onClick(View view) {

        Request shinystatRequest = new AndroidShinystatRequest();
        // The id is stored before the switch, so onActivityResult can later check which speak
        // button started recognition.
        lastClickedId = view.getId();

        switch (lastClickedId) {
            case R.id.where:
            case R.id.search_pb_button:
                searchRequest = new Request("searchpb");
                searchRequest.setParam("what", whatField.getText().toString());
                searchRequest.setParam("where", whereField.getText().toString());
                Float lon = whereField.getLon();
                Float lat = whereField.getLat();
                // Missing coordinates are sent as empty strings rather than left out.
                searchRequest.setParam("lon", lon != null ? lon + "" : "");
                searchRequest.setParam("lat", lat != null ? lat + "" : "");

                // Because of short-circuiting, checkLocation and its dialog are reached only when
                // "what" is filled; each check shows its own message on failure.
                if (validateWhat(searchRequest) && checkLocation(searchRequest) ){

                    // When hasParam reports either coordinate missing, both are filled from
                    // LocationProvider after connecting.
                    if(!searchRequest.hasParam("lon") || !searchRequest.hasParam("lat")){
                        LocationProvider locationProvider = LocationProvider.getInstance();
                        locationProvider.connect();
                        searchRequest.setParam("lon", locationProvider.getLongitude() + "");
                        searchRequest.setParam("lat", locationProvider.getLatitude() + "");
                    }

                    shinystatRequest.setParam("PAG", "RICERCA_Q");
                    shinystatRequest.setParam("LISTING", "0");
                    // The StringTask request is started before the search itself, with parameters
                    // that differ for each search kind.
                    new StringTask("http.shinystat").startRequest(shinystatRequest);
                    new MWrapperTask(true, getActivity()).addListener(
                            new ListingResponseHandler(getActivity())).startRequest(searchRequest);
                }
                break;
            case R.id.search_byaddress_button:
            case R.id.address:
                searchRequest = new Request("searchaddr");
                searchRequest.setParam("where", addressField.getText().toString());
                if (validateWhere(searchRequest)) {
                    shinystatRequest.setParam("PAG", "RICERCA_S");
                    shinystatRequest.setParam("ACTION", "INDIRIZZO");
                    shinystatRequest.setParam("LISTING", "0");
                    new StringTask("http.shinystat").startRequest(shinystatRequest);
                    new MWrapperTask(true, getActivity()).addListener(
                            new ListingResponseHandler(getActivity())).startRequest(searchRequest);
                }
                break;
            case R.id.search_byphone_button:
            case R.id.phoneNumber:
                searchRequest = new Request("searchtel");
                searchRequest.setParam("tel", phoneField.getText().toString());
                if (validateTel(searchRequest)) {
                    shinystatRequest.setParam("PAG", "RICERCA_S");
                    shinystatRequest.setParam("ACTION", "NUMERO");
                    shinystatRequest.setParam("LISTING", "0");
                    new StringTask("http.shinystat").startRequest(shinystatRequest);
                    new MWrapperTask(true, getActivity()).addListener(
                            new ListingResponseHandler(getActivity())).startRequest(searchRequest);
                }
                break;
            case R.id.btn_what_speak:
                // Recognition is started on the parent fragment, while the result handling below
                // expects to run in this fragment's onActivityResult.
                IntentUtils.startVoiceRecognition(getParentFragment(),
                        R.string.speech_what_search, VOICE_WHAT);
                break;
            case R.id.btn_where_speak:
                IntentUtils.startVoiceRecognition(getParentFragment(),
                        R.string.speech_where_search, VOICE_WHERE);
                break;
            case R.id.btn_tel_speak:
                IntentUtils.startVoiceRecognition(getParentFragment(),
                        R.string.speech_tel_search, VOICE_TEL);
                break;
            case R.id.btn_address_speak:
                IntentUtils.startVoiceRecognition(getParentFragment(),
                        R.string.speech_addr_search, VOICE_ADDR);
                break;
            default:
        }
    }
    /**
     * Distinct request codes let onActivityResult route the phone result separately from the three
     * text results.
     */
    private static final int VOICE_ADDR = 12293;
    private static final int VOICE_TEL = 12291;
    private static final int VOICE_WHERE = 12290;
    private static final int VOICE_WHAT = 12289;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // What, where and address results share one path; only a successful result is used.
        if ((requestCode == VOICE_WHAT || requestCode == VOICE_WHERE
                || requestCode == VOICE_ADDR) && resultCode == Activity.RESULT_OK) {

            // Takes the first entry of EXTRA_RESULTS as the recognised sentence.
            String resultSentence = data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS).get(0);
            if (Utils.isNotEmpty(resultSentence)) {
                switch (lastClickedId) {
                    case R.id.btn_what_speak:
                        // Only voice results for the what and where fields call trackEvent;
                        // address and phone voice results do not.
                        trackEvent("PB_COSA_OK");
                        whatField.setText(resultSentence);
                        break;
                    case R.id.btn_where_speak:
                        trackEvent("PB_DOVE_OK");
                        whereField.setText(resultSentence);
                        break;
                    case R.id.btn_address_speak:
                        addressField.setText(resultSentence);
                        break;
                    default:
                }
            }
        } else if (requestCode == VOICE_TEL && resultCode == Activity.RESULT_OK) {
            String resultSentence = data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS).get(0);
            if (Utils.isNotEmpty(resultSentence)) {
                switch (lastClickedId) {
                    case R.id.btn_tel_speak:
                        // Spaces are removed before the digit check. For example, "06 1234 5678"
                        // becomes "0612345678" and is accepted; any other text puts a fixed
                        // message in the field instead.
                        String tmpTel = resultSentence.replace(" ", "");
                        if (tmpTel.matches("[0-9]+")) {
                            phoneField.setText(tmpTel);
                        }else{
                            phoneField.setText("Solo valori numerici!");
                        }
                        break;
                    default:
                }
            }
        }
    }

    /**
     * Sends one StringTask request whose ACTION is the given label.
     */
    private void trackEvent(String action) {
        Request shinystatRequest = new AndroidShinystatRequest();
        shinystatRequest.setParam("PAG", "RICERCA_RV");
        shinystatRequest.setParam("LISTING", "0");
        shinystatRequest.setParam("ACTION", action);
        new StringTask("http.shinystat").startRequest(shinystatRequest);
    }

    /**
     * Returns whether "what" is non-empty, showing a short toast when it is not; the two
     * validators below follow the same pattern for "where" and "tel".
     */
    private boolean validateWhat(Request request) {
        if (Utils.isNotEmpty(request.getParam("what"))) {
            return true;
        } else {
            Toast.makeText(getActivity(),
                    getResources().getString(R.string.missing_what),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    private boolean validateWhere(Request request) {
        if (Utils.isNotEmpty(request.getParam("where"))) {
            return true;
        } else {
            Toast.makeText(getActivity(),
                    getResources().getString(R.string.missing_address),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    private boolean validateTel(Request request) {
        if (Utils.isNotEmpty(request.getParam("tel"))) {
            return true;
        } else {
            Toast.makeText(getActivity(),
                    getResources().getString(R.string.missing_tel),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Because && binds tighter than ||, this passes when "where" is non-empty or when lon and lat
     * are both non-empty. For example, where "", lon "12.5", lat "" fails: the dialog is shown and
     * false is returned, so the search then depends on the dialog's answer.
     */
    public boolean checkLocation(Request request) {
        boolean ok = false;
        String where = request.getParam("where");
        String lon = request.getParam("lon");
        String lat = request.getParam("lat");
        if (Utils.isNotEmpty(where) || Utils.isNotEmpty(lon) && Utils.isNotEmpty(lat)) {
            return true;
        } else {
            new DialogBuilder(getActivity(),
                    getResources().getString(R.string.missing_where))
                    .setPositiveButton(getString(R.string.ok), this)
                    .setNegativeButton(getString(R.string.cancel), this).build();
        }
        return ok;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // The positive answer sets the stored request's place to the "italy" string and starts
            // it directly, without the StringTask request or the location fill done in onClick.
            searchRequest.setParam("where", getString(R.string.italy));
            new MWrapperTask(true, getActivity()).addListener(
                    new ListingResponseHandler(getActivity())).startRequest(searchRequest);
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            dialog.cancel();
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // The text view is passed on as if clicked; its id (R.id.where, R.id.address or
            // R.id.phoneNumber) matches a case in onClick. Returning true consumes the action.
            onClick(textView);
            return true;
        } else {
            return false;
        }
    }
}
