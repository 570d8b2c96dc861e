package it.evrelio.paginebianche.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;

import it.evrelio.mobile.core.model.FullResult;

/**
 * Intent di sistema usati dalle schermate: composizione di un numero e
 * riconoscimento vocale.
 */
public class IntentUtils {

    /**
     * Apre il compositore con il numero dato.
     *
     * @param detail la scheda a cui appartiene il numero, null se nessuna
     */
    public static void dialPhone(Context context, String number, FullResult detail) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Avvia il riconoscimento vocale; il testo riconosciuto torna al fragment
     * in onActivityResult con il requestCode dato.
     */
    public static void startVoiceRecognition(Fragment fragment, int promptRes, int requestCode) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, fragment.getString(promptRes));
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
        fragment.startActivityForResult(intent, requestCode);
    }
}
