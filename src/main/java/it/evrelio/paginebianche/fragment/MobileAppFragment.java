package it.evrelio.paginebianche.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import it.evrelio.mobile.core.model.MobileApp;
import it.evrelio.mobile.core.model.Response;
import it.evrelio.paginebianche.R;
import it.evrelio.paginebianche.actions.ShinystatLinkListener;

public class MobileAppFragment extends Fragment{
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
        LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.fragment_web,container,false);
        // The "response" argument and its detail must be non-null. Only the mobile app part may be
        // missing.
        Response resp = (Response)getArguments().get("response");
        MobileApp mobileAppInfo = resp.getDetail().getMobileapp();
        // Without app info, the header, divider and button keep the visibility the layout gives
        // them.
        if (mobileAppInfo!=null){
            layout.findViewById(R.id.relative_header).setVisibility(View.VISIBLE);
            layout.findViewById(R.id.grey_line).setVisibility(View.VISIBLE);
            Button button = (Button)layout.findViewById(R.id.mobile_app);
            button.setText(getResources().getString(R.string.download_mobile_app,resp.getDetail().getName()));
            // Both the detail and response tags hold the whole response object.
            button.setTag(R.id.detail,resp);
            button.setTag(R.id.response,resp);
            button.setTag(R.id.url, mobileAppInfo.getUrl());
            // The click is tagged MBAPP and handled by ShinystatLinkListener.
            button.setTag(R.id.action, "MBAPP");
            button.setOnClickListener(new ShinystatLinkListener());
            button.setVisibility(View.VISIBLE);
        }
        return layout;
    }
}
