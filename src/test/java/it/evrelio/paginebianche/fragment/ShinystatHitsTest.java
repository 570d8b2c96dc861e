/*
 * Checks the tracking hits recorded under the stub server's shinystat path for a name listing and
 * its detail, a number listing, and the call button of an empty listing. Each check polls
 * waitUntil until one recorded hit contains every listed parameter, because hits are not sent in
 * step with the clicks. The parameters are compared as literal text, so values such as null or an
 * empty USER are part of the expected request.
 */
package it.evrelio.paginebianche.fragment;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import it.evrelio.paginebianche.ListingActivity;
import it.evrelio.paginebianche.MainActivity;
import it.evrelio.paginebianche.R;
import stubserver.StubServer;

import static it.evrelio.paginebianche.fragment.ScreenSupport.*;

/** The tracking hits of a listing, of a detail opened from it and of the listing's call button. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ShinystatHitsTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void nameListingThenItsDetail() {
        // Opening row 0 is expected to send the listing hit and then a detail hit whose POS is 1,
        // so positions are counted from one.
        openRow(searchAndList("pizzeria", "Milano"), 0);
        waitUntil(() -> hit("shinystat", "PAG=LISTING_Q", "LISTING=1", "NR=1", "COSA=pizzeria", "TR=null", "X=45.4642", "Y=9.19"));
        waitUntil(() -> hit("shinystat", "PAG=DETAIL_A", "LISTING=0", "ACTION=SCHEDA_LISTATO", "USER=mweb-B001", "POS=1", "PGR=1"));
    }

    @Test
    public void numberListingIsStandard() {
        // Setting pager item 1 selects the number tab directly, instead of passing a page extra.
        MainActivity main = build(MainActivity.class, new Intent());
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        ((TextView) main.findViewById(R.id.phoneNumber)).setText("0286451201");
        main.findViewById(R.id.search_byphone_button).performClick();
        // The listing has to be built from the started intent, because its hit is sent only once
        // that screen exists.
        build(ListingActivity.class, nextStarted(main));
        // A number listing is expected to be the standard LISTING_S page with no coordinate, so X
        // is the literal null.
        waitUntil(() -> hit("shinystat", "PAG=LISTING_S", "ACTION_2=NUMERO", "COSA=0286451201", "X=null"));
    }

    @Test
    public void callButtonOfAnEmptyListing() {
        // xyzzyq is expected to give an empty listing; its call button still sends a hit with
        // ACTION=CHIAMA_12 and an empty USER.
        searchAndList("xyzzyq", "Milano").findViewById(R.id.ppg_call_action).performClick();
        waitUntil(() -> hit("shinystat", "PAG=LISTING_Q", "ACTION=CHIAMA_12", "SE=pbmobile", "USER=", "LISTING=1"));
    }
}
