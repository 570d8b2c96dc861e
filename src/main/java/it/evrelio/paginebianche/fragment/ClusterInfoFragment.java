/*
 * Builds a panel of tappable web links for one listing read from the "response" argument. It
 * gathers the detail's web addresses, puts the visual-site URL first and any fan page last, and
 * adds one TextView per URL to the inflated layout. With exactly one link the expand and collapse
 * arrows are hidden. Otherwise only the first link shows until the expand arrow reveals the rest,
 * and the collapse arrow hides them again. Each link view carries its URL, the detail, the
 * response and the action "WWW" as tags for the shared click listener.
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

import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.model.Response;
import it.evrelio.paginebianche.R;
import it.evrelio.paginebianche.actions.ShinystatLinkListener;

import java.util.ArrayList;

public class ClusterInfoFragment extends Fragment{
    /**
     * Assigned in onCreateView before any createLinkView call, because createLinkView tags every
     * link view with it.
     */
    private Response response;
    /**
     * Called to have the fragment instantiate its user interface view.
     * This is optional, and non-graphical fragments can return null. This will be called between onCreate(Bundle) and onActivityCreated(Bundle).
     * A default View can be returned by calling Fragment(int) in your constructor. Otherwise, this method returns null.
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.component_cluster_info,container,false);
        layout.requestFocus();
        RelativeLayout header = (RelativeLayout)layout.findViewById(R.id.relative_header);
        // The arguments must hold a Response under "response". Nothing is null-checked, so a
        // missing argument or a missing detail fails here or on the next line.
        response = (Response)getArguments().get("response");
        FullResult detail = response.getDetail();
        TextView headerTitle =(TextView)header.findViewById(R.id.title);
        headerTitle.setText(R.string.www_text_fragment);
        final ImageView expandDown = (ImageView)layout.findViewById(R.id.expand_down);
        final ImageView collapseUp = (ImageView)layout.findViewById(R.id.collapse_up);
        // The order is visual site first, then the web addresses, then the fan page. For example,
        // addresses [a, b], visual site v and fan page f give [v, a, b, f], so count is 4.
        ArrayList<String> urls = new ArrayList<String>();
        if (detail.getWwws()!=null){
            urls.addAll(detail.getWwws());
        }
        if (detail.getVisualsite()!=null){
            urls.add(0, detail.getVisualsite());
        }
        if (detail.getFanpage()!=null){
            urls.add(detail.getFanpage());
        }
        final int count = urls.size();
        // A single link needs no toggling, so both arrows are removed from the layout.
        if (count == 1) {
            layout.addView(createLinkView(urls.get(0),detail));
            expandDown.setVisibility(View.GONE);
            collapseUp.setVisibility(View.GONE);
        } else {
            // The array and count are final so both click listeners can capture them. Index 0
            // always stays visible, which is why the toggle loops start at 1.
            final TextView[] views = new TextView[count];
            for (int i=0;i<count;i++){
                views[i] = createLinkView(urls.get(i),detail);
                layout.addView(views[i]);
                if (i>0)views[i].setVisibility(View.GONE);
            }

            expandDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    expandDown.setVisibility(View.GONE);
                    collapseUp.setVisibility(View.VISIBLE);
                    for (int i=1;i<count;i++){
                        views[i].setVisibility(View.VISIBLE);
                    }
                }
            });
            collapseUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    expandDown.setVisibility(View.VISIBLE);
                    collapseUp.setVisibility(View.GONE);
                    for (int i=1;i<count;i++){
                        views[i].setVisibility(View.GONE);
                    }
                }
            });
        }
        layout.requestFocus();
        return layout;
    }

    private TextView createLinkView(String url,FullResult detail) {
        TextView tv = new TextView(getActivity());
        tv.setPadding(5,15,0,15);
        tv.setTextSize(16);
        tv.setText(url);
        // Only the displayed label changes for a URL containing that word. The tags below still
        // hold the real URL.
        if(url.contains("facebook")){
            tv.setText("Facebook fanpage");
        }
        // The untagged slot and the R.id.url slot both hold the raw URL, so the visible label can
        // differ from the link that is opened.
        tv.setTag(url);
        tv.setTag(R.id.detail, detail);
        tv.setTag(R.id.response, response);
        tv.setTag(R.id.url, url);
        tv.setTag(R.id.action, "WWW");
        tv.setOnClickListener(new ShinystatLinkListener());
        return tv;
    }
}
