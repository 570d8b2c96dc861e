/*
 * Builds the app information screen. It sends a tracking page view, fills in the version name and
 * build date, wires every link and button to one click handler, and shows the call-detection
 * toggle only on devices with telephony. The click handler dispatches on view id. Five taps on the
 * environment switcher open a selection dialog. The like and suggestion buttons open the store
 * listing or a mail chooser and then send a tracking event. The legal, privacy and FAQ entries
 * open WebViewActivity on the configured browsing base plus a path and the client parameter.
 * Picking an environment in the dialog stores it and refreshes the debug panel, which is shown
 * only outside production.
 */
package it.evrelio.paginebianche.fragment;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import it.seat.callmanager.CallUtils;
import it.evrelio.core.CoreApplication;
import it.evrelio.core.model.AndroidShinystatRequest;
import it.evrelio.core.service.DialogBuilder;
import it.evrelio.core.service.SettingsConfig;
import it.evrelio.core.task.SimpleResultListener;
import it.evrelio.core.task.StringTask;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.service.AbstractConfig.Env;
import it.evrelio.mobile.core.service.Utils;
import it.evrelio.paginebianche.BaseFragment;
import it.evrelio.paginebianche.BuildInfo;
import it.evrelio.paginebianche.PagineBianche;
import it.evrelio.paginebianche.R;
import it.evrelio.paginebianche.WebViewActivity;
import it.evrelio.paginebianche.callmanager.PbCallDetectService;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SeatInfoFragment extends BaseFragment implements DialogInterface.OnClickListener,View.OnClickListener,SimpleResultListener {

    /**
     * Counts taps on the environment switcher. It is reset to 0 on each view creation and after
     * every fifth tap.
     */
    private int envClickCount;
    /**
     * The order must match the envNames entries built from the string array, because the dialog's
     * chosen index is looked up here.
     */
    private Env[] envs;
    private Map<String, String> envNames;
    private View rootView;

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
        rootView = (ScrollView) inflater.inflate(R.layout.fragment_seat_info, container, false);

        // A page view with PAG=INFO and LISTING=0 is sent each time the view is created. The task
        // result is not read.
        Request request = new AndroidShinystatRequest();
        request.setParam("PAG","INFO");
        request.setParam("LISTING","0");

        StringTask task = new StringTask("http.shinystat");
        task.startRequest(request);

        envClickCount = 0;
        // The string array needs at least five entries. Indices 0 to 4 map to secure, prod, pre,
        // test and dev, and fewer entries throw an out-of-bounds exception.
        String[] envName = getResources().getStringArray(R.array.envs);
        envNames = new HashMap<String, String>();
        envNames.put(Env.secure.toString(), envName[0]);
        envNames.put(Env.prod.toString(), envName[1]);
        envNames.put(Env.pre.toString(), envName[2]);
        envNames.put(Env.test.toString(), envName[3]);
        envNames.put(Env.dev.toString(), envName[4]);
        envs = new Env[]{Env.secure, Env.prod, Env.pre, Env.test, Env.dev};
        rootView.findViewById(R.id.env_switcher).setOnClickListener(this);
        // Called after envs and envNames are filled and the switcher is wired, so the debug panel
        // reflects the stored environment from the start.
        updateEnvironmentView();

        TextView tv = (TextView) rootView.findViewById(R.id.legal_notes);
        tv.setOnClickListener(this);
        tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        TextView fusionInfo = (TextView) rootView.findViewById(R.id.fusion_info);
        fusionInfo.setOnClickListener(this);
        // takes the flags of the legal notes view
        fusionInfo.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tv = (TextView) rootView.findViewById(R.id.privacy_info);
        tv.setOnClickListener(this);
        tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tv = (TextView) rootView.findViewById(R.id.faq_info);
        tv.setOnClickListener(this);
        tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        Button btn = (Button) rootView.findViewById(R.id.like_btn);
        btn.setOnClickListener(this);
        btn = (Button) rootView.findViewById(R.id.suggestion_btn);
        btn.setOnClickListener(this);

        PackageManager manager = getActivity().getPackageManager();
        // The version stays null if the package lookup fails, and that value is passed to setText.
        String version = null;
        try {
            version = manager.getPackageInfo(
                    getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        tv = (TextView)rootView.findViewById(R.id.app_version);
        tv.setText(version);

        // The toggle and its label start out unseen in the layout and are shown only on devices
        // with telephony. The initial state comes from the "it.evrelio.mobile.detectcall" setting.
        if (CallUtils.hasTelephony(getActivity().getApplication())) {
            ToggleButton toggleButton = (ToggleButton)rootView.findViewById(R.id.toggle_button_info);
            rootView.findViewById(R.id.number_search).setVisibility(View.VISIBLE);
            toggleButton.setVisibility(View.VISIBLE);
            toggleButton.setChecked(SettingsConfig.getInstance().getBoolean("it.evrelio.mobile.detectcall"));
            toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
              @Override
              public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each change of the toggle is passed straight to the call-detection service.
                PbCallDetectService.enableCallDetection(getActivity(), isChecked);
              }
            });
        }


        showBuildDate();

        return rootView;
    }

    private void showBuildDate() {
        TextView tv = (TextView)rootView.findViewById(R.id.app_date);

        Date buildDate = BuildInfo.BUILD_DATE;
        // The flags keep only the month and the year, so the label shows no day of the month.
        tv.setText(DateUtils.formatDateTime(getContext(), buildDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NO_MONTH_DAY));
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        Request request;
        String client;
        SettingsConfig config = SettingsConfig.getInstance();
        // Computed before the switch, so every click reads it even though only the legal, privacy
        // and FAQ cases use it. The key embeds the current environment, so a stored value of prod
        // reads the "client" entry of "http.mwrapper.prod.params".
        client = config.getParams("http.mwrapper."+config.get("it.evrelio.mobileenvironment")+".params").get("client");
        switch (v.getId()) {
            case R.id.env_switcher:
                envClickCount++;
                // On the fifth tap the counter restarts and the dialog opens. Taps six to nine do
                // nothing, and the tenth opens it again.
                if (envClickCount >= 5) {
                    envClickCount = 0;
                    DialogBuilder.getInstance().createEnvDialog(getActivity(), envNames, this).show();
                }
                break;
            case R.id.like_btn:

                Intent playstoreIntent = new Intent(Intent.ACTION_VIEW);
                playstoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The market URI targets the package id stored in the app_package string resource.
                playstoreIntent.setData(Uri.parse("market://details?id=" + getString(R.string.app_package)));
                // When no app store is installed, a short toast is shown instead.
                try {
                    startActivity(playstoreIntent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getActivity().getApplicationContext(),
                            getString(R.string.no_store_available_text), Toast.LENGTH_SHORT).show();
                }

                // The review event is sent right after the store activity is started, or the toast
                // shown.
                sendShinystatEvent("RECENSIONE", "", "0");

                break;
            case R.id.suggestion_btn:
                // Builds a send intent typed as a mail message, with a fixed recipient and a
                // subject that embeds the version name. The version name stays empty if the
                // package lookup fails.
                Intent emailIntent = new Intent(Intent.ACTION_SEND);

                String versionName = "";

                try {
                    versionName = PagineBianche.getAppContext().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e){
                    e.printStackTrace();
                }

                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_EMAIL,
                        new String[]{"feedback@mail.example".toString()});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                        getString(R.string.notify_app_text, versionName));

                try {
                    // The chooser lets the user pick a mail client. If none can handle the intent,
                    // a toast is shown instead.
                    startActivity(Intent.createChooser(emailIntent, "Scegli client"));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getActivity().getApplicationContext(),
                            (getString(R.string.no_client_available_text)), Toast.LENGTH_SHORT)
                            .show();
                }

                // Sent after the chooser opens or the toast is shown, just as the review event is
                // sent in the like case.
                sendShinystatEvent("SEGNALA", "", "0");

                break;
            case R.id.legal_notes:
                request = new Request("/note-legali");
                request.setParam("fromapp", client);
                intent.putExtra("tabname", getResources().getString(R.string.legal_notes));
                // The URL is the configured browsing base followed by the request string, which
                // carries the path and the fromapp client parameter. The privacy and FAQ cases
                // below build their URLs the same way.
                intent.putExtra("url",SettingsConfig.getInstance().buildUrl("http.browsing") + request.toString());
                startActivity(intent);
                break;
            case R.id.fusion_info:
                intent.putExtra("tabname", getResources().getString(R.string.fusion_info));
                // Unlike the other web pages, this URL comes from a string resource and carries no
                // client parameter.
                intent.putExtra("url",getString(R.string.url_fusione));
                startActivity(intent);
                break;
            case R.id.privacy_info:
                request = new Request("/informativa-privacy");
                request.setParam("fromapp", client);
                intent.putExtra("tabname", getResources().getString(R.string.privacy_title));
                intent.putExtra("url", SettingsConfig.getInstance().buildUrl("http.browsing") + request.toString());
                startActivity(intent);
                break;
            case R.id.faq_info:
                request = new Request("/domande-frequenti");
                request.setParam("fromapp", client);
                intent.putExtra("tabname", getResources().getString(R.string.faq_title));
                intent.putExtra("url", SettingsConfig.getInstance().buildUrl("http.browsing") + request.toString());
                startActivity(intent);
                break;
        }
    }

    /**
     * This method will be invoked when a button in the dialog is clicked.
     *
     * @param dialog The dialog that received the click.
     * @param which  The button that was clicked (e.g. BUTTON1) or the position
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The index of the picked entry selects from envs, and its name is stored as the new
        // environment. The panel is then refreshed before the dialog closes.
        SettingsConfig.getInstance().set("it.evrelio.mobileenvironment", envs[which].toString());
        updateEnvironmentView();
        dialog.dismiss();
    }

    private void updateEnvironmentView() {
        RelativeLayout hiddenSetting = (RelativeLayout) rootView.findViewById(R.id.hidden_setting);
        String environment = SettingsConfig.getInstance().get("it.evrelio.mobileenvironment");
        // Outside production, the panel shows the stored environment name and the device's
        // ANDROID_ID. In production the whole panel is removed from the layout.
        if (!SettingsConfig.getInstance().isProduction()) {
            ((TextView) rootView.findViewById(R.id.env)).setText(SettingsConfig.getInstance().get("it.evrelio.mobileenvironment"));
            String androidId = Settings.Secure.getString(CoreApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            ((TextView)rootView.findViewById(R.id.android_id)).setText(androidId);
            hiddenSetting.setVisibility(View.VISIBLE);
        } else {
            hiddenSetting.setVisibility(View.GONE);
        }
    }

    /**
     * Called when the result of a task is available.
     *
     * @param request the request invoked.
     * @param result
     */
    @Override
    public void onResult(Request request, Object result) {

    }

    /**
     * Called when no result is available
     *
     * @param request the request invoked
     */
    @Override
    public void onNoResult(Request request) {

    }

    /**
     * Sends one tracking request with PAG and LISTING. ACTION is added only when it is non-empty,
     * so both callers here, which pass "", send no ACTION at all.
     */
    private void sendShinystatEvent(String page, String action, String listing){
        Request request = new AndroidShinystatRequest();
        request.setParam("PAG",page);
        if (Utils.isNotEmpty(action)){
            request.setParam("ACTION",action);
        }
        request.setParam("LISTING",listing);

        StringTask task = new StringTask("http.shinystat");
        task.startRequest(request);
    }
}
