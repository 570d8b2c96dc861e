/*
 * Runs one HTTP request in the background and hands the parsed result to registered listeners.
 * startRequest first checks connectivity. When offline, it shows a warning, sets noConnection and
 * returns null. When online, it shows a progress dialog if enabled and passes the request to
 * process. In the background, sendRequest fetches the body through HttpConnector and parse turns
 * it into T. onPostExecute then stores the result, notifies listeners and hides the dialog.
 * Listeners added after a result or after a no-connection outcome are notified immediately.
 */
package it.evrelio.core.task;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import it.evrelio.AppResources;
import it.evrelio.core.CoreApplication;
import it.evrelio.core.service.ProgressDialogFragment;
import it.evrelio.core.service.SettingsConfig;
import it.evrelio.mobile.core.connector.HttpConnector;
import it.evrelio.mobile.core.exception.ConnectorException;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.model.convert.DateDeserializer;
import it.evrelio.mobile.core.model.convert.DateSerializer;
import it.evrelio.mobile.core.service.ParallelAsyncTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NetworkTask<T> extends ParallelAsyncTask<Request,Void,T> implements DialogInterface.OnClickListener{
    /**
     * Registers Date adapters for both directions and is shared by every task. PbSpamListResponse
     * also exposes it.
     */
    protected static final Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateSerializer()).registerTypeAdapter(Date.class, new DateDeserializer()).create();
    private Request request;
    private final Context context;
    private final String url;
    private ProgressDialogFragment progressDialog;
    /**
     * Null means no usable result yet, a failed request or a cancelled one. notifyListener treats
     * null as onNoResult.
     */
    private T result;
    private List<ResultListener<T>> listeners = new ArrayList<ResultListener<T>>();
    private boolean translucent = false;
    /**
     * The lock guards the listeners list in addListener, removeListener and notifyListeners.
     */
    private boolean showProgress = true;private final Object lock = new Object();
    private boolean showWarning = true;
    private boolean noConnection = false;

    /**
     * Static, so all tasks share one warning toast. A new toast is made only when none is
     * currently visible.
     */
    private static  Toast sToast;
    /**
     * The constructors taking translucent leave this null. Subclasses built on them, such as
     * StringTask, override parse.
     */
    private Class<? extends T> responseType;

    /**
     * the translucent field stays false unless setTranslucent is called
     */
    public NetworkTask(Context context, String url, Class<? extends T> responseType, boolean showProgress, boolean showWarning) {
        this.context = context;
        this.url = url;
        this.translucent = false;
        this.responseType = responseType;
        this.showProgress = showProgress;
        this.showWarning = showWarning;
    }

    public NetworkTask(Context context, String url, boolean translucent, boolean showProgress){
        this.context = context;
        this.url = url;
        this.translucent = translucent;
        this.showProgress = showProgress;
    }

    public NetworkTask(Context context, String url, boolean translucent){
        this(context, url, translucent, true);
    }

    public NetworkTask(String url, boolean translucent){
        this(null, url, translucent, true);
    }

    public NetworkTask(String url, Class<? extends T> responseType) {
        this(null, url, responseType, false, true);
    }

    public NetworkTask(Context context, String url, Class<? extends T> responseType,  boolean showProgress) {
        this(context, url, responseType, showProgress, true);
    }

    @TargetApi(11)
    public AsyncTask<Request, Void, T> startRequest(Request request){
        this.request = request;
        if(isConnected()){
            attachProgress();
            // Only this one request is passed on. The task that process returns goes back to the
            // caller.
            return super.process(new Request[]{request});
        } else {
            showNoConnectionWarning();
            // Set so that addListener reports onNoResult at once to anyone registering after a
            // failed start.
            noConnection = true;
            return null;
        }
    }

    private void attachProgress() {
        // context must be a FragmentActivity here, as in dismissProgress
        if (context != null && showProgress) {
            progressDialog = ProgressDialogFragment.newStyledInstance(translucent);
            // The cast requires the context to be a FragmentActivity.
            progressDialog.show((FragmentActivity)context);
        }
    }

    protected boolean isConnected() {
        ConnectivityManager cm =
                (ConnectivityManager)CoreApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        return isConnected;
    }

    private void showNoConnectionWarning() {
        // The warning is skipped when disabled or when called off the main thread, since Android
        // views and toasts must be built on the UI thread.
        if(!showWarning || Looper.myLooper() != Looper.getMainLooper())
            return;
        if(context != null) {
            View dialogView = LayoutInflater.from(context).inflate(AppResources.LayoutResources.alert_dialog_simple, null);
            ((TextView)dialogView.findViewById(AppResources.IdResources.alertMessage)).setText(context.getString(AppResources.StringResources.warning_connection));
            // This task is the click listener for both buttons, handled in onClick.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context).setView(dialogView).setPositiveButton(context.getString(AppResources.StringResources.activate), this)
                    .setNegativeButton(context.getString(AppResources.StringResources.cancel), this);
            alertDialog.show();
        } else {
            if( sToast == null|| sToast.getView()==null || !sToast.getView().isShown()) {
                Context appContext = CoreApplication.getAppContext();
                sToast = Toast.makeText(appContext, appContext.getString(AppResources.StringResources.warning_connection), Toast.LENGTH_SHORT);
                sToast.show();
            }
        }
    }

    @Override
    protected T doInBackground(Request... requests) {
        try {
            if (!isCancelled()) {
                // Only the first request is used.
                return sendRequest(requests[0]);
            }
        } catch (Exception e) {
            // Exceptions are swallowed and null is returned, so listeners get onNoResult. The
            // trace is printed only for tasks that were not cancelled.
            if (!isCancelled())
                e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Cancellation hides the progress dialog but notifies no listener.
        dismissProgress();
    }

    private void dismissProgress() {
        if(context != null && showProgress){
            ProgressDialogFragment.hide((FragmentActivity)context);
        }
    }

    public T sendRequest(Request request)throws ConnectorException {
        HttpConnector connector = new HttpConnector(SettingsConfig.getInstance(), url);
        String response = connector.process(request);
        return parse(response);
    }

    protected T parse(String response) {
        return gson.fromJson(response, responseType);
    }

    /**
     * Duplicates, judged by contains, are ignored. An immediate notification runs outside the
     * lock.
     */
    public NetworkTask addListener(ResultListener<T> listener) {
        synchronized(lock) {
            if(!listeners.contains(listener))
                listeners.add(listener);
        }
        if(result != null || noConnection) {
            notifyListener(listener);
        }
        return this;
    }

    @Override
    protected void onPostExecute(T t) {
        // A cancelled task stores nothing and notifies no one, but its dialog is still dismissed.
        if(!isCancelled()) {
            result = t;
            notifyListeners();
        }
        dismissProgress();
    }

    private void notifyListeners() {
        // the lock is held during callbacks; the loop runs over a copy, so a listener may add or
        // remove listeners from its callback, and one removed before its turn is not called
        synchronized(lock){
            for (ResultListener<T> listener : new ArrayList<ResultListener<T>>(listeners)) {
                if (listeners.contains(listener))
                    notifyListener(listener);
            }
        }
    }

    private void notifyListener(ResultListener<T> listener) {
        if(result != null)
            listener.onResult(this.request, result);
        else
            listener.onNoResult(this.request);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        switch (i) {
            case DialogInterface.BUTTON_POSITIVE:
                // Opens the system settings screen so the user can enable a network.
                Intent myIntent = new Intent("android.settings.SETTINGS");
                context.startActivity(myIntent);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                dialogInterface.cancel();
                break;
        }
    }

    public void removeListener(ResultListener listener) {
        synchronized (lock){
            listeners.remove(listener);
        }
    }

    public void setTranslucent(boolean translucent) {
        this.translucent = translucent;
    }
}
