/*
 * Shows a document listing as an expandable list of named groups and their child entries, built
 * from the PBListingResponse passed in the fragment arguments under "response". The request inside
 * that response sets the mode. With an "id" param, the search bar is hidden, a title shows the
 * first document's name, and that document's sections become the groups. Otherwise each result
 * becomes a group of its documents, and tapping one starts a "searchdocuments" request by id. The
 * search bar starts another "searchdocuments" request by free text, and groupResults reports
 * malformed data to Crashlytics through an error code that stays -1 when nothing is wrong.
 */
package it.evrelio.paginebianche.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import it.evrelio.core.model.AndroidShinystatRequest;
import it.evrelio.core.task.StringTask;
import it.evrelio.mobile.core.model.Cluster;
import it.evrelio.mobile.core.model.Document;
import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.model.PBListingResponse;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.service.Utils;
import it.evrelio.paginebianche.R;
import it.evrelio.paginebianche.adapter.DocumentExpandableAdapter;
import it.evrelio.paginebianche.actions.DocumentOpener;
import it.evrelio.paginebianche.model.DocumentChild;
import it.evrelio.paginebianche.model.DocumentNameGroup;
import it.evrelio.paginebianche.tasks.LangRequestTask;

import java.util.ArrayList;

public class DocumentListFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener {
	private View rootView;
	private EditText searchEditText;
	private LinearLayout procLayout;
    /**
     * Kept across configuration changes by setRetainInstance, so onCreateView reads the arguments
     * only on first creation and reuses this field and both flags afterwards.
     */
    private PBListingResponse response;
    /**
     * True when the response's request carries an "id" param; it switches grouping to document
     * sections and turns child clicks into no-ops.
     */
    private boolean hasIdParam;
    /**
     * True when the request carries a "what" param; it is only used to hide the search bar in the
     * non-id mode.
     */
    private boolean hasWhatParam;
    private ExpandableListView documentList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true);
		this.setRetainInstance(true);
        
		// Sends a request built by AndroidShinystatRequest with page params and no listener, so
		// its result is not used here; it runs once per fragment instance, not once per view,
		// because the instance is retained.
		final Request request = new AndroidShinystatRequest();
		request.setParam("PAG", "RICERCA_U");
		request.setParam("ACTION", "DOC");
		request.setParam("LISTING", "0");
		new StringTask("http.shinystat").startRequest(request);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_document, container, false);
        procLayout = (LinearLayout) rootView.findViewById(R.id.doc_proc_ll);

		searchEditText = (EditText) rootView.findViewById(R.id.doc_proc_editext);
		searchEditText.setOnEditorActionListener(this);

        // Null only on the first view creation; later views of the retained fragment keep the
        // earlier response and flags.
        if (this.response == null) {
            this.response = (PBListingResponse) getArguments().get("response");
            hasIdParam = this.response.getRequest().hasParam("id");
            hasWhatParam = this.response.getRequest().hasParam("what");
        }

        //con il parametro id nascondo la search bar
        if (hasIdParam) {
            procLayout.setVisibility(View.GONE);
        }
        else {
            ImageButton btnSearch = (ImageButton) rootView.findViewById(R.id.doc_proc_btn);
            btnSearch.setOnClickListener(this);
        }

        // Must run after rootView and procLayout are assigned, since groupResults touches both.
        final ArrayList<DocumentNameGroup> groups = groupResults(this.response);

		documentList = (ExpandableListView) rootView.findViewById(R.id.document_list);
		documentList.setChildDivider(getResources().getDrawable(R.color.pb_white));

        final DocumentExpandableAdapter adapter = new DocumentExpandableAdapter(getActivity(), groups);
        documentList.setEmptyView(rootView.findViewById(R.id.txtEmptyView));
        documentList.setAdapter(adapter);
        // Runs after setAdapter and needs documentList assigned and an attached activity to read
        // the display metrics.
        this.updateIndicatorBounds();

		documentList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
			public boolean onChildClick(ExpandableListView parent, final View view, final int groupPosition, final int childPosition, final long id) {
                // In id mode the click is consumed but nothing happens; the children built for
                // that mode carry no id.
                if (!hasIdParam) {
                    // The positions index straight into the captured groups list, which is the
                    // same list the adapter was built from.
                    String docId = groups.get(groupPosition).getDocs().get(childPosition).getId();
                    final Request request = new Request("searchdocuments");
                    request.setParam("id", docId);
                    // DocumentOpener handles the lookup result; this path passes 1 where search
                    // passes 2.
                    new LangRequestTask(true, getActivity()).addListener(new DocumentOpener(getActivity(), 1)).startRequest(request);

                    // A second page-params request goes out alongside the lookup, this time with
                    // LISTING set to 1.
                    final Request shinystatRequest = new AndroidShinystatRequest();
                    shinystatRequest.setParam("PAG", "LISTING_U");
                    shinystatRequest.setParam("ACTION_2", "DOC");
                    shinystatRequest.setParam("LISTING", "1");
                    new StringTask("http.shinystat").startRequest(shinystatRequest);
                }
				return true;
			}
		});

		return rootView;
	}
	
	/**
	 * Builds the adapter's groups, with errorCode starting at -1. It becomes -3 when the first
	 * result has no documents and -4 when its first document has no sections. It can also become
	 * the index passed back by a fill method when an entry lacks a title or name. Any value other
	 * than -1 sends the request, the code and the id flag to Crashlytics as a logged exception,
	 * yet the groups built so far are still returned.
	 */
	public ArrayList<DocumentNameGroup> groupResults(PBListingResponse listing) {

		ArrayList<DocumentNameGroup> groups = new ArrayList<DocumentNameGroup>();
        ArrayList<FullResult> results = listing.getResults();
        TextView tvTitle = null;
        int errorCode = -1;

		if (!hasIdParam) {

            // The "what" mode hides the search bar as well, just as id mode does in onCreateView.
            if (hasWhatParam){
                procLayout.setVisibility(View.GONE);
            }

            if (!Utils.isEmpty(results))
                errorCode = fillGroupsFromResults(groups, results, errorCode);

		} else {
			tvTitle = (TextView) this.rootView.findViewById(R.id.document_group_name);
			tvTitle.setVisibility(View.VISIBLE);
			// Id mode reads only the first result, and below that only its first document.
			ArrayList<Document> documents = results.get(0).getDocuments();
			if (Utils.isEmpty(documents)) {
				errorCode = -3;
			} else if (Utils.isEmpty(documents.get(0).getSections())) {
                errorCode = -4;
			} else {
                errorCode = fillGroupsFromDocuments(groups, errorCode, tvTitle, documents);
			}
		}
        if (errorCode!=-1) {
            Crashlytics.setString("ISSUE", "PBMOBDROID-306");
            Crashlytics.setString("REQUEST", listing != null && listing.getRequest()!=null? listing.getRequest().toString() : "");
            Crashlytics.setInt("INDEX", errorCode);
            Crashlytics.setBool("HASPARAMID", hasIdParam);
            Crashlytics.logException(new Exception("PBMOBDROID-306"));
        }
		return groups;
	}

    /**
     * Turns each section of the first document into a group named by the section title, with one
     * child per item whose name is the item value. index counts only the groups added, so a
     * section with a null title is skipped and reported as the number of titled sections before
     * it. For example, titles [A, null, B, null] set errorCode to 1 and then 2, and 2 is returned.
     */
    private int fillGroupsFromDocuments(ArrayList<DocumentNameGroup> groups, int errorCode, TextView tvTitle, ArrayList<Document> documents) {
        int index;
        tvTitle.setText(documents.get(0).getName());

        index = 0;
        for (Cluster cluster : documents.get(0).getSections()) {
            DocumentNameGroup group = new DocumentNameGroup();
            ArrayList<DocumentChild> children = new ArrayList<DocumentChild>();
            if (cluster.getTitle() == null) {
                errorCode = index;
                continue;
            }
            group.setName(cluster.getTitle());
            for (Cluster.Item item : cluster.getItems()) {
                DocumentChild child = new DocumentChild();
                child.setName(item.getValue());
                children.add(child);
            }
            group.setDocs(children);
            groups.add(group);
            index++;
        }
        return errorCode;
    }

    /**
     * Each result with a name becomes a group whose children carry every document's id and name;
     * that id is what the child click listener reads. A null name skips the result and sets
     * errorCode to the count of named results added before it, as in fillGroupsFromDocuments.
     */
    private int fillGroupsFromResults(ArrayList<DocumentNameGroup> groups, ArrayList<FullResult> results, int errorCode) {
        int index = 0;
        for (FullResult result : results) {
            ArrayList<Document> documents = result.getDocuments();
            DocumentNameGroup group = new DocumentNameGroup();
            ArrayList<DocumentChild> children = new ArrayList<DocumentChild>();

            if (result.getName() == null) {
                errorCode = index;
                continue;
            }
            group.setName(result.getName());

            for (Document doc : documents) {
                DocumentChild child = new DocumentChild();
                child.setId(doc.getId());
                child.setName(doc.getName());
                children.add(child);
            }
            group.setDocs(children);
            groups.add(group);
            index++;
        }
        return errorCode;
    }
	

	/**
	 * Places the group indicator near the right edge. The start bound is the screen width minus
	 * 60dp (90dp on tablets) and the end bound is the width minus 5dp (10dp on tablets). On a
	 * 1080px-wide phone at density 3, that gives 1080-180=900 to 1080-15=1065.
	 */
	private void updateIndicatorBounds() {
		
		DisplayMetrics metrics = new DisplayMetrics();
    	getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;

        int rightMargin;
        int indicatorWidth;

        if(!getResources().getBoolean(R.bool.is_tablet)){
        	indicatorWidth=60;
        }
        else {
        	indicatorWidth=90;
        }
        
        if(!getResources().getBoolean(R.bool.is_tablet)){
        	rightMargin=5;
        }
        else {
        	rightMargin=10;
        }
        
        // setIndicatorBoundsRelative exists from API 18; older releases get the absolute variant
        // with the same values.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
        	
        	documentList.setIndicatorBounds(width - dpToPx(indicatorWidth),
        			width - dpToPx(rightMargin));
        	
        } else {
        	
        	documentList.setIndicatorBoundsRelative(width - dpToPx(indicatorWidth),
        			width - dpToPx(rightMargin));
        }
    }
	
	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating: 5dp at density 1.5 is
	 * 7.5+0.5=8.0, giving 8.
	 */
	private int dpToPx(float dp) 
	{
		float density = getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}


	@Override
	public void onClick(View v) {
		this.search();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the IME send action triggers a search; returning false lets other actions get their
		// default handling.
		if (actionId == EditorInfo.IME_ACTION_SEND) {
			this.search();
			return true;
		}
		return false;
	}
	
	/**
	 * Empty text shows a toast and sends nothing; otherwise the text goes out as the "what" param
	 * of a "searchdocuments" request.
	 */
	private void search() {
		String text = searchEditText.getText().toString();
		if (Utils.isEmpty(text)) {
			Toast.makeText(this.getActivity(), "Devi immettere qualcosa!", Toast.LENGTH_SHORT).show();
		} else {
			final Request request = new Request("searchdocuments");
			request.setParam("what", text);
			new LangRequestTask(true, this.getActivity()).addListener(new DocumentOpener(this.getActivity(), 2)).startRequest(request);
		}
	}

}
