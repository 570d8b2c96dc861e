/*
 * Builds the title, details, single-line summary and icon of a notification for one call from its
 * ContactInfo, reading strings from a CallManagerService. build must run before the getters, which
 * return null or 0 until then; setContact followed by build reuses the object for another contact.
 */
package it.seat.callmanager.data;

import android.os.Build;
import android.telephony.PhoneNumberUtils;

import it.seat.callmanager.CallManagerService;
import it.evrelio.lib.R;
import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.service.Utils;

import java.util.Locale;

public class CallNotification {

    private CharSequence summary;
    private ContactInfo contact;
    private String moreDetails;
    private String title;
    private CallManagerService resources;
    private int icon;

    public CallNotification(CallManagerService resources, ContactInfo contact) {
        this.resources = resources;
        this.contact = contact;
    }

    public void setContact(ContactInfo contact){
        this.contact = contact;
    }

    public String getMoreDetails() {
        return moreDetails;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public CallNotification build() {
        // A spammer is described by its formatted number; any other contact needs a non-null
        // pbDetail, which shouldNotify guarantees for contacts that are not spam.
        if(contact.isSpam()) {
            String phoneNumber = formatNumber(contact.getPhoneNumber());
            title = resources.getString(R.string.pb_cm_missed_call_spammer, phoneNumber);
            moreDetails = resources.getString(R.string.pb_cm_more_details_spammer);
            summary = resources.getString(R.string.pb_cm_more_spammer_singleline, phoneNumber);
        } else {
            FullResult pbDetail = contact.getPbDetail();
            title = resources.getString(R.string.pb_cm_notif_title);
            moreDetails = resources.getString(R.string.pb_cm_notif_details, pbDetail.getCity());
            // The address part joins address, zip, city and province through Utils.formatAddress.
            summary = resources.getString(R.string.pb_cm_more_details_singleline, pbDetail.getName(), Utils.formatAddress(pbDetail.getAddress(), pbDetail.getZip(), pbDetail.getCity(), pbDetail.getProvince()));
        }
        icon = chooseIcon(contact);
        return this;
    }

    /**
     * Spam gets logo_spam; otherwise isInsertionist picks card_azienda over card_persona, so a
     * contact that is not spam must have a pbDetail. RecentCallList compares these ids.
     */
    static int chooseIcon(ContactInfo contactInfo) {
        return contactInfo.isSpam() ? R.drawable.logo_spam : contactInfo.getPbDetail().isInsertionist() ? R.drawable.card_azienda : R.drawable.card_persona;
    }

    public static String formatNumber(String number){
        // From Lollipop on, formatting follows the default locale's country. Earlier versions use
        // the single-argument form. A number that cannot be formatted is returned as it is.
        String formatted = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? PhoneNumberUtils.formatNumber(number, Locale.getDefault().getCountry()) : PhoneNumberUtils.formatNumber(number));
        return formatted != null ? formatted : number;
    }

    public CharSequence getSummary(){
        return summary;
    }
}
