package it.evrelio.paginebianche.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import it.evrelio.paginebianche.MainActivity;
import it.evrelio.paginebianche.R;

import static org.robolectric.Shadows.shadowOf;

/** The screens as the app opens them, for the search, listing and map tests. */
final class Screens {

    private Screens() {
    }

    /** The home screen on a search tab (0 name, 1 number, 2 address), as SplashActivity opens it. */
    static MainActivity home(int page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (page > 0) {
            intent.putExtra("page", page);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Types what and where in the name form and searches: the intent of the screen the reply opens. */
    static Intent searchByName(String what, String where) {
        MainActivity main = home(0);
        ((EditText) main.findViewById(R.id.what)).setText(what);
        ((EditText) main.findViewById(R.id.where)).setText(where);
        main.findViewById(R.id.search_pb_button).performClick();
        return ScreenWait.started(main);
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The WebView shadow keeping every URL loaded, so the map page's calls can be read in order. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {

        static final List<String> URLS = new ArrayList<String>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            URLS.add(url);
            super.loadUrl(url);
        }
    }
}
