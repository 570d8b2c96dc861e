/*
 * Searches Italian telephone prefixes in two modes: by locality name or by prefix. A radio group
 * switches the mode, swaps which input field is visible and logs a Shinystat page view. The search
 * button, and the send action on the prefix field, call search(), which builds a Request for the
 * current mode and passes it, with a new ResponseTask, to a TaskRunner that was given this
 * fragment as its ResultListener. onResult fills the list with a PlaceAdapter or shows the
 * no-result text and logs the listing; onNoResult shows an error toast.
 */
package it.evrelio.paginebianche.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import it.evrelio.core.model.AndroidShinystatRequest;
import it.evrelio.core.task.MWrapperTask;
import it.evrelio.core.task.ResponseTask;
import it.evrelio.core.task.ResultListener;
import it.evrelio.core.task.StringTask;
import it.evrelio.core.view.GpsTextView;
import it.evrelio.mobile.core.model.Place;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.model.Response;
import it.evrelio.mobile.core.service.Utils;
import it.evrelio.paginebianche.R;
import it.evrelio.paginebianche.adapter.PlaceAdapter;
import it.evrelio.paginebianche.tasks.TaskRunner;

import java.util.ArrayList;

/**
 * Il fragment che gestisce la ricerca dei prefissi italiani.
 */
public class ItaPrefixFragment extends Fragment implements
    View.OnClickListener,
    RadioGroup.OnCheckedChangeListener,
    TextView.OnEditorActionListener,
    ResultListener<Response> {

  /**
   * Se <i>false</i> la ricerca viene fatta per prefisso.
   */
  private boolean byLocality = true;

  /**
   * Created in onCreate with this fragment as listener; search() runs every query through it, and
   * the lifecycle callbacks below pause, resume and destroy it.
   */
  private TaskRunner<Response> searchRunner;

  private View rootView;
  private RadioGroup searchTypeGroup;
  /**
   * Only one of localityText and prefixText is visible at a time; onCheckedChanged swaps them and
   * search() reads the one matching byLocality.
   */
  private GpsTextView localityText;
  private TextView prefixText;

  private Button calcButton;
  /**
   * resultList and noResultText are also shown alternately: onResult makes exactly one of them
   * visible.
   */
  private ListView resultList;
  private TextView noResultText;

  /**
   * Indice passato a {@link #newInstance(int, Activity)}.
   */
  private int index;

  /**
   * setRetainInstance(true) keeps this same object across configuration changes, so byLocality,
   * index and the runner survive a rotation while the views are rebuilt in onCreateView.
   */
  public static ItaPrefixFragment newInstance(int index, Activity activity) {
    ItaPrefixFragment fragment = new ItaPrefixFragment();
    fragment.setRetainInstance(true);
    fragment.index = index;
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    // Because the instance is retained, onCreate runs once for it rather than on every rotation,
    // so a single runner is kept.
    searchRunner = new TaskRunner<Response>(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    rootView = inflater.inflate(R.layout.fragment_ita_prefix, container, false);

    searchTypeGroup = (RadioGroup) rootView.findViewById(R.id.prefix_ita_rgroup);
    searchTypeGroup.setOnCheckedChangeListener(this);

    localityText = (GpsTextView) rootView.findViewById(R.id.prefixbylocal_text);
    prefixText = (TextView) rootView.findViewById(R.id.localbyprefix_text);
    // Only the prefix field gets an editor listener; a locality search starts from the button
    // alone.
    prefixText.setOnEditorActionListener(this);

    calcButton = (Button) rootView.findViewById(R.id.prefix_ita_btn_calc);
    calcButton.setOnClickListener(this);

    resultList = (ListView) rootView.findViewById(R.id.result_ita_prefix_list);

    noResultText = (TextView) rootView.findViewById(R.id.no_result_found);

    return rootView;
  }

  @Override
  public void onPause() {
    super.onPause();
    searchRunner.pause();
  }

  @Override
  public void onResume() {
    super.onResume();
    searchRunner.resume();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    searchRunner.destroy();
  }

  /**
   * Picks the branch from the action set in search(): "searchprefixbylocality" for locality
   * searches, and anything else, the "searchbyprefix" request, for prefix ones. Both branches show
   * the places or the no-result text the same way and differ only in the ACTION_2 value logged,
   * PREF or LOCPREF.
   */
  @Override
  public void onResult(Request request, Response response) {
    if (request.getAction().equals("searchprefixbylocality")) {
      if (Utils.isNotEmpty(response.getPlaces())) {
        PlaceAdapter adapter = new PlaceAdapter(getActivity(), R.layout.component_ita_prefix,
            response.getPlaces());
        resultList.setAdapter(adapter);

        resultList.setVisibility(View.VISIBLE);
        noResultText.setVisibility(View.GONE);

        Request req = new AndroidShinystatRequest();
        req.setParam("PAG", "LISTING_U");
        req.setParam("ACTION_2", "PREF");
        req.setParam("LISTING", "0");

        // The tracking request is fire-and-forget; nothing reads its reply.
        new StringTask("http.shinystat").startRequest(req);
      } else {
        noResultText.setText(R.string.no_result_found);

        resultList.setVisibility(View.GONE);
        noResultText.setVisibility(View.VISIBLE);
      }
    } else {
      ArrayList<Place> places = response.getPlaces();
      if (Utils.isNotEmpty(places)) {
        PlaceAdapter adapter = new PlaceAdapter(getActivity(), R.layout.component_ita_prefix, places);
        resultList.setAdapter(adapter);

        resultList.setVisibility(View.VISIBLE);
        noResultText.setVisibility(View.GONE);

        Request req = new AndroidShinystatRequest();
        req.setParam("PAG", "LISTING_U");
        req.setParam("ACTION_2", "LOCPREF");
        req.setParam("LISTING", "0");

        new StringTask("http.shinystat").startRequest(req);
      } else {
        noResultText.setText(R.string.no_result_found);

        resultList.setVisibility(View.GONE);
        noResultText.setVisibility(View.VISIBLE);
      }
    }
  }

  @Override
  public void onNoResult(Request request) {
    // Shown whenever the runner reports no result for a request, whichever mode it came from.
    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.search_error),
        Toast.LENGTH_SHORT).show();
  }

  /**
   * Each switch logs a RICERCA_U page view with ACTION PREF for locality and LOCPREF for prefix;
   * any other checked id leaves the mode and views untouched and logs nothing.
   */
  @Override
  public void onCheckedChanged(RadioGroup group, int checkedId) {
    if (group.getCheckedRadioButtonId() == R.id.rbtn_prefixbyloc_ita) {

      byLocality = true;
      localityText.setVisibility(View.VISIBLE);
      prefixText.setVisibility(View.GONE);

      Request req = new AndroidShinystatRequest();
      req.setParam("PAG",
          "RICERCA_U");
      req.setParam("ACTION",
          "PREF");
      req.setParam("LISTING", "0");

      new StringTask("http.shinystat").startRequest(req);

    } else if (group.getCheckedRadioButtonId() == R.id.rbtn_locbyprefix_ita) {

      byLocality = false;
      localityText.setVisibility(View.GONE);
      prefixText.setVisibility(View.VISIBLE);

      Request req = new AndroidShinystatRequest();
      req.setParam("PAG",
          "RICERCA_U");
      req.setParam("ACTION",
          "LOCPREF");
      req.setParam("LISTING", "0");

      new StringTask("http.shinystat").startRequest(req);

    }
  }

  @Override
  public void onClick(View v) {
    search();
  }

  private void search() {
    Request request;
    // A fresh ResponseTask is built per search; the text fields are sent as typed, so an empty
    // field still sends a request.
    ResponseTask task = new ResponseTask(getActivity(), MWrapperTask.getEndpoint(), Response.class,
        true);
    task.setTranslucent(true);

    if (byLocality) {
      request = new Request("searchprefixbylocality");
      request.setParam("where", localityText.getText().toString());
    } else {
      request = new Request("searchbyprefix");
      request.setParam("prefix", prefixText.getText().toString());
      // Prefix searches also ask for a page size of 330 results; locality searches send no page
      // size.
      request.setParam("pagesize", "330");
    }

    searchRunner.execute(task, request);
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    boolean handled = false;
    if (actionId == EditorInfo.IME_ACTION_SEND) {
      search();
      handled = true;
    }
    return handled;
  }
}
