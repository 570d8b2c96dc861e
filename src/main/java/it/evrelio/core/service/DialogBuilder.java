/*
 * Wraps an AlertDialog.Builder to produce three kinds of dialog: a plain message from a custom
 * layout, a titled item list with a cancel button, and a single-choice list of environments. The
 * constructors or createEnvDialog set up the inner builder, the button setters chain on it, and
 * build shows the dialog. getInstance returns one shared object made by the private constructor,
 * which leaves the builder unset until createEnvDialog assigns it.
 */
package it.evrelio.core.service;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import it.evrelio.AppResources.ArrayResources;
import it.evrelio.AppResources.IdResources;
import it.evrelio.AppResources.LayoutResources;
import it.evrelio.AppResources.StringResources;
import it.evrelio.mobile.core.service.AbstractConfig;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class DialogBuilder {

    public static int defaultIndex = 0;
    private static DialogBuilder instance = null;
    private AlertDialog.Builder dialog;

    public static DialogBuilder getInstance() {
        if (instance == null) {
            instance = new DialogBuilder();
        }

        return instance;
    }

    private DialogBuilder() {
    }

    /** dialog showing a simple message */
    public DialogBuilder(Context context, String message) {
        this.dialog = new AlertDialog.Builder(context);
        // The layout is inflated through the application context and with no parent view.
        View alert = inflateView(context, LayoutResources.alert_dialog_simple);
        TextView text = (TextView) alert.findViewById(IdResources.alertMessage);
        text.setText(message);
        this.dialog.setView(alert);
    }

    public AlertDialog.Builder createEnvDialog(Context context, Map<String, String> configEnv, DialogInterface.OnClickListener envSwitcherClickListener) {
        // env list
        String[] envs = context.getResources().getStringArray(ArrayResources.envs);

        Map<String, String> urls = new HashMap<>();
        urls.put(AbstractConfig.Env.secure.toString(), envs[0]);
        urls.put(AbstractConfig.Env.prod.toString(), envs[1]);
        urls.put(AbstractConfig.Env.pre.toString(), envs[2]);
        urls.put(AbstractConfig.Env.test.toString(), envs[3]);
        urls.put(AbstractConfig.Env.dev.toString(), envs[4]);

        // The saved environment name defaults to secure. configEnv maps that name to a value,
        // which is then searched for in the envs resource array; for example, a value equal to
        // envs[2] preselects the third entry.
        String preferredEnv = SettingsConfig.getInstance().get("it.evrelio.mobileenvironment", AbstractConfig.Env.secure.toString());
        int envIndex = Arrays.asList(envs).indexOf(configEnv.get(preferredEnv));

        this.dialog = new AlertDialog.Builder(context);

        // If the value is not in the array, indexOf gives -1 and the list opens with no item
        // checked. The listener receives the tapped position.
        dialog.setSingleChoiceItems(ArrayResources.envs, envIndex, envSwitcherClickListener);

        dialog.setNegativeButton(android.R.string.cancel, null);

        return dialog;
    }

    public DialogBuilder(Context context, String title, String[] items, DialogInterface.OnClickListener envSwitcherClickListener) {
        this.dialog = new AlertDialog.Builder(context);
        dialog.setTitle(title);
        dialog.setItems(items, envSwitcherClickListener);
        // The cancel label goes on the positive button, which dismisses the dialog without any
        // listener.
        this.dialog.setPositiveButton(context.getString(StringResources.cancel), null);
    }

    private View inflateView(Context context, int layoutId) {
        Context ctx = context.getApplicationContext();
        LayoutInflater li = LayoutInflater.from(ctx);
        View view = li.inflate(layoutId, null);
        return view;
    }

    public DialogBuilder setPositiveButton(String label, DialogInterface.OnClickListener listener) {
        dialog.setPositiveButton(label, listener);

        return this;
    }

    public DialogBuilder setNegativeButton(String label, DialogInterface.OnClickListener listener) {
        dialog.setNegativeButton(label, listener);

        return this;
    }

    public AlertDialog build() {
        // show() both creates and displays the dialog, so calling build makes it appear at once.
        return dialog.show();
    }

}
