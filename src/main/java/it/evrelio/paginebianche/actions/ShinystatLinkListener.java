/*
 * Opens a link stored on the clicked view after reporting it to Shinystat. The view's tags under
 * R.id.response, R.id.url and R.id.action supply the detail response, the address and the tracking
 * action, so the view must carry all three.
 */
package it.evrelio.paginebianche.actions;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import it.evrelio.core.model.AndroidShinystatRequest;
import it.evrelio.core.task.StringTask;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.model.Response;
import it.evrelio.paginebianche.R;

public class ShinystatLinkListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        Response response = (Response) view.getTag(R.id.response);
        String url = (String) view.getTag(R.id.url);
        String action = (String) view.getTag(R.id.action);

        Request req = AndroidShinystatRequest.buildDetailRequest(response, action);

        new StringTask("http.shinystat")
                .startRequest(req);

        if(!(url.startsWith("https://") || url.startsWith("http://"))){
           url = "http://" + url;
        }

        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(url));

        view.getContext().startActivity(browserIntent);
    }
}
