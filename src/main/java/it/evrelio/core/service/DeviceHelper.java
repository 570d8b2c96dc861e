package it.evrelio.core.service;

import android.Manifest;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import it.evrelio.core.CoreApplication;
import it.evrelio.core.util.PermissionUtils;
import it.evrelio.mobile.core.model.ListingResponse;
import it.evrelio.mobile.core.model.Response;

/**
 * Informazioni sul dispositivo (orientamento, tipo), sulla rubrica e sull'esito delle risposte
 * del server.
 */
public class DeviceHelper {

    private static Configuration configuration() {
        return CoreApplication.getAppContext().getResources().getConfiguration();
    }

    public static boolean isLandscape() {
        return configuration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isTablet() {
        return configuration().smallestScreenWidthDp >= 600;
    }

    public static boolean isWatch() {
        return (configuration().uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_WATCH;
    }

    /**
     * Il codice numerico contenuto nel codice d'errore SSO (es. "OA12" dà 12); -1 se non ne contiene.
     */
    public static int parseSsoOaCode(String code) {
        String digits = code != null ? code.replaceAll("\\D", "") : "";
        try {
            return digits.isEmpty() ? -1 : Integer.parseInt(digits);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Vero se la risposta manca o riporta un errore. Per i listati gli stati di ambiguità (301, 302)
     * non sono errori.
     */
    public static boolean isResponseError(Response response) {
        if (response == null || response.getStatus() == null) {
            return true;
        }
        if (response instanceof ListingResponse) {
            return ((ListingResponse) response).isError();
        }
        return !response.isOk();
    }

    /**
     * Vero se il numero è salvato nella rubrica.
     */
    public static boolean hasContact(Context context, String number) {
        return findContactLookupUri(context, number) != null;
    }

    /**
     * Uri del contatto della rubrica con quel numero, null se non c'è o se manca il permesso.
     */
    public static Uri findContactLookupUri(Context context, String number) {
        if (number == null || number.isEmpty() || !PermissionUtils.hasPermission(context, Manifest.permission.READ_CONTACTS)) {
            return null;
        }
        Uri lookup = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = context.getContentResolver().query(lookup,
                new String[]{ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.LOOKUP_KEY}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? ContactsContract.Contacts.getLookupUri(cursor.getLong(0), cursor.getString(1)) : null;
        } finally {
            cursor.close();
        }
    }
}
