/*
 * Turns an incoming deep-link URI into a screen. onCreate seeds default settings, counts launches,
 * strips known prefixes from the data string and parses the rest into a Request. It then branches
 * on the action. Some branches rewrite the request and hand it to a listing, detail or document
 * handler. Some build a useful-numbers or international-prefix request that this activity answers
 * in onResult, and others start an activity directly. Every launch also sends a tracking request.
 * startActivity and startActivityForResult are overridden to call finish, so the opened screen
 * replaces the splash.
 */
package it.evrelio.paginebianche;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import it.evrelio.core.model.AndroidShinystatRequest;
import it.evrelio.core.service.SettingsConfig;
import it.evrelio.core.task.MWrapperTask;
import it.evrelio.core.task.ResultListener;
import it.evrelio.core.task.SimpleResultListener;
import it.evrelio.core.task.StringTask;
import it.evrelio.core.tracking.ShinystatTracker;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.model.Response;
import it.evrelio.mobile.core.service.Utils;
import it.evrelio.paginebianche.actions.DetailResponseHandler;
import it.evrelio.paginebianche.actions.DocumentOpener;
import it.evrelio.paginebianche.actions.ListingResponseHandler;
import it.evrelio.paginebianche.utils.AnalyticsManager;

public class SplashActivity extends BaseActivity implements SimpleResultListener {

    /**
     * Set only by the useful-numbers branches in onCreate and read in handleResponse to pass on as
     * an extra; stays null for every other action.
     */
    String category;

    /* (non-Javadoc)
  * @see it.evrelio.core.task.ResultListener#onResult(it.evrelio.mobile.core.model.Request, java.lang.Object)
  */
    @Override
    public void onResult(Request request, Object result) {
        // The result is cast to String, so only tasks that deliver string responses may use this
        // activity as listener.
        handleResponse(request, (String) result);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SettingsConfig cfg = SettingsConfig.getInstance();
        // Each call preference defaults to true only while nothing is stored, so a value the user
        // saved earlier is kept.
        if (Utils.isEmpty(SettingsConfig.getInstance().get("it.evrelio.mobile.detectcall")))
            SettingsConfig.getInstance().set("it.evrelio.mobile.detectcall", true);
        if (Utils.isEmpty(SettingsConfig.getInstance().get("it.evrelio.mobile.callremind")))
            SettingsConfig.getInstance().set("it.evrelio.mobile.callremind", true);
        // The default of 0 means the first launch stores 1, the second 2, and so on.
        int apertureCounter = cfg.get("opencount", 0);
        apertureCounter++;
        cfg.set("opencount", apertureCounter);
        if (!cfg.getBoolean("showDialog")) {
            if (!cfg.getBoolean("showDialog")) {
            }
        }
        Intent intent = getIntent();
        // dati in ingresso
        String realAction = intent.getDataString();
        // An intent without data becomes an empty string, so the replace calls below never run on
        // null.
        if(realAction == null) realAction = "";


        realAction = realAction.replace("http://m.directory.example/", "").replace("paginebianche://", "").replace("directory://", "");
        Request request = Request.fromUrl(realAction, true);

        ResultListener listener = null;
        String action = request.getAction();

        // Prefix checks come before suffix checks, so an action such as 'info/x/cap' is handled as
        // a detail request, not as the postcode screen.
        if (action.startsWith("listing")) {
            request.setAction("searchpb");

            listener = new ListingResponseHandler(this);
        } else if (action.startsWith("searchgc")) {
            request.setAction("searchgc");
            request.setParam("where", "italia");
            listener = new ListingResponseHandler(this);

        } else if (action.startsWith("info/")) {
            // Example: 'info/123/recensioni' gives id '123' plus section=reviews; 'info/123' gives
            // id '123' with no section.
            String id = action.replace("info/", "");
            if (id.endsWith("/recensioni")) {
                id = id.replace("/recensioni", "");
                request.setParam("section", "reviews");
            }
            request.setParam("id", id);
            request.setAction("detailpb");
            listener = new DetailResponseHandler(this);

        } else if (action.startsWith("detailgc/")) {
            request.setAction("detailgc");
            listener = new DetailResponseHandler(this);

        } else if (action.endsWith("codice-fiscale")) {
            // Branches that only start an activity leave listener null, so no task is started
            // below, and the overridden startActivity already finishes the splash here.
            Intent i = new Intent(this, SSNActivity.class);
            startActivity(i);
        } else if (action.endsWith("emergenze")) {
            // The parsed request is replaced entirely, dropping any URI params, and this activity
            // becomes the listener, so handleResponse opens UsefulNumbersActivity with the
            // category.
            request = new Request("searchusefulnumbers");
            category = "emergenze";
            request.setParam("categories", category);
            listener = this;

        } else if (action.endsWith("operatori-telefonici")) {
            request = new Request("searchusefulnumbers");
            category = "operatori-telefonici";
            request.setParam("categories", category);
            listener = this;

        } else if (action.endsWith("salute")) {
            request = new Request("searchusefulnumbers");
            category = "salute";
            request.setParam("categories", category);
            listener = this;

        } else if (action.endsWith("uffici-pubblici")) {
            request = new Request("searchusefulnumbers");
            category = "uffici-pubblici";
            request.setParam("categories", category);
            listener = this;
        } else if (action.endsWith("cap")) {
            Intent i = new Intent(this, ZipActivity.class);
            startActivity(i);
        } else if (action.endsWith("prefissi-telefonici")) {
            Intent i = new Intent(this, PrefixItaActivity.class);
            startActivity(i);
        } else if (action.endsWith("prefissi-internazionali")) {
            request = new Request("searchintprefixbylocality");
            request.setParam("pagesize", "330");
            listener = this;
        } else if (action.endsWith("documenti-procedure")) {
            request = new Request("searchdocuments");
            listener = new DocumentOpener(this, 0);
        } else {
            // Fallback: the action is capitalised and suffixed with Activity. For example,
            // 'cerca-da-numero' becomes 'Cerca-da-numeroActivity'. Class.forName cannot find that
            // class, so MainActivity opens with page=1. Any exception, including substring on an
            // empty action, also keeps MainActivity.
            Class<?> targetActivityClass = MainActivity.class;
            try {
                String targetActivityClassName = action.substring(0, 1).toUpperCase() + action.substring(1);
                targetActivityClass = Class.forName(this.getPackageName() + "." + targetActivityClassName + "Activity");
            } catch (Exception e) {
                // use main activity
            }

            Intent targetActivity = new Intent(this, targetActivityClass);
            if ("cerca-da-numero".equals(action)) {
                targetActivity.putExtra("page", 1);
            } else if ("cerca-da-indirizzo".equals(action)) {
                targetActivity.putExtra("page", 2);
            }
            startActivity(targetActivity);
        }

        // A task is started only when a branch set both a request and a listener, and it reports
        // to that listener.
        if (request != null && listener != null) {
            MWrapperTask task = new MWrapperTask(true, this);
            task.addListener(listener).startRequest(request);
        }

        // shinystat manage
        request = new AndroidShinystatRequest();
        // Tracking runs for every action, even after a branch has called finish, because finish
        // does not stop the rest of onCreate.
        request.setParam("PAG", "START");
        request.setParam("FONTE", "LANCIO");
        request.setParam("LISTING", "0");
        request.setParam("SA", "1");

        // retrieve the source
        String source = ShinystatTracker.resolveSource(intent, null);
        // FONTE stays LANCIO unless the intent resolves to a source.
        if (source != null) {
            request.setParam("FONTE", source);
        }
        new StringTask("http.shinystat").startRequest(request);

    }


    protected void onStart() {
        super.onStart();
        // In onStart, so it fires each time the splash becomes visible, not only on creation.
        AnalyticsManager.getInstance().trackAppStart();
    }


    /**
     * No screen is opened and finish is never reached, so the splash stays open.
     */
    @Override
    public void onNoResult(Request request) {
    }

    /**
     * Gestisce la risposta di una richiesta: costruisce l'oggetto
     * {@link Response} e apre l'activity corrispondente all'azione della
     * richiesta (in caso di errore di parsing mostra un messaggio).
     *
     * @param request la richiesta eseguita
     * @param responseString la risposta in formato stringa
     */
    public void handleResponse(Request request, String responseString) {
        // mete risposta in Response
        Response response = null;
        // A parse failure shows a toast and returns without finishing, leaving the splash on
        // screen.
        try {
            // parsing della risposta (possibile Exception)
            response = Response.fromString(responseString);

        } catch (Exception pe) {
            // errore generico: probabilmente errore di parsing del
            // responseString
            Toast.makeText(this, getResources().getString(R.string.search_error), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent;
        // Only the two request types built with this activity as listener are handled; any other
        // action returns without opening anything.
        if (request.getAction().equals("searchusefulnumbers")) {
            intent = new Intent(this, UsefulNumbersActivity.class);
            intent.putExtra("request", request);
            intent.putExtra("response", response);
            intent.putExtra("category", category);
            startActivity(intent);
        } else if (request.getAction().equals("searchintprefixbylocality")) {
            intent = new Intent(this, PrefixForActivity.class);
            intent.putExtra("places", response.getPlaces());
            startActivity(intent);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Finishing right after any launch makes the splash a pass-through, so Back from the
        // opened screen does not return here.
        super.startActivity(intent);
        finish();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        finish();
    }
}
