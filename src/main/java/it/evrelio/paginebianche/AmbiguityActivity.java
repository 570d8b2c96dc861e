/*
 * Lists the place names of a PBListingResponse passed in the "response" extra and sends a
 * statistics request built from that response and its original Request. Tapping a name writes it
 * into the original request's "where" parameter and re-sends the request through MWrapperTask,
 * with ListingResponseHandler listening. The response field is filled in onCreate and read in
 * onItemClick, so a tap depends on onCreate having run.
 */
package it.evrelio.paginebianche;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import it.evrelio.core.model.AndroidShinystatRequest;
import it.evrelio.core.task.MWrapperTask;
import it.evrelio.core.task.StringTask;
import it.evrelio.mobile.core.model.PBListingResponse;
import it.evrelio.mobile.core.model.Parameters;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.service.Utils;
import it.evrelio.paginebianche.actions.ListingResponseHandler;

public class AmbiguityActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
    private PBListingResponse response;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ambiguity);

        ListView lv = (ListView) findViewById(R.id.ambiguity_list);

        response = ((PBListingResponse) getIntent().getSerializableExtra("response"));
        Request req = response.getRequest();

        Request statReq = new AndroidShinystatRequest();
        // pgmob pairs are split on the literal text "&amp;". The setParam calls that follow
        // override any entries with the same name.
        if (Utils.isNotEmpty(response.getPgmob()))
           statReq.setParams(Parameters.fromString(response.getPgmob(), false, "&amp;"));
        statReq.setParam("PAG", "LISTING_Q");
        // Concatenating with "" turns a null latitude into the text "null". The same happens to
        // the longitude on the next line.
        String sx =Utils.isNotEmpty("" + response.getLatitude()) ? ""+response.getLatitude() : "null";
        String sy =Utils.isNotEmpty("" +response.getLongitude()) ? ""+response.getLongitude() : "null";

        statReq.setParam("X", sx);
        statReq.setParam("Y", sy);

        // Set parameter for SHINYSTAT. Sometimes the request does not contain the tel parameter.
        statReq.setParam("COSA", req.hasParam("tel")?req.getParam("tel"):req.getParam("what"));
        statReq.setParam("LISTING", "0");
        statReq.renameParam("QTA", "NR");
        // TR carries the request's filtername, or the literal text "null" when the request has
        // none.
        statReq.setParam("TR", req.hasParam("filtername")?req.getParam("filtername"):"null");

        new StringTask("http.shinystat").startRequest(statReq);

        // ArrayAdapter shows each place through its toString() in a one-line list item.
        lv.setAdapter(new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, response.getPlaces()));
        lv.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
    {
        TextView tv = (TextView) view;
        Request req = response.getRequest();
        // This changes the Request object held inside response itself. A later tap therefore
        // overwrites the "where" value chosen earlier instead of starting from the original
        // request.
        req.setParam("where", tv.getText().toString());
        new MWrapperTask(true, this).addListener(new ListingResponseHandler(this)).startRequest(req);
    }

    /**
     * onResume and onPause only delegate to the superclass.
     */
    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }
}
