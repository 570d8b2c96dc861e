/*
 * Card view for one call: the formatted number and a contact section inflated from a ViewStub. The
 * section uses the spam or non-spam layout. Non-spam contacts with details get their name, address
 * and logo, and a click on the contact area passes those details to the listener. Views are bound
 * after inflation, and each setDetail runs refresh again.
 */
package it.seat.callmanager;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import it.seat.callmanager.data.CallNotification;
import it.seat.callmanager.data.ContactInfo;
import it.evrelio.callmanager.R;
import it.evrelio.core.view.MaxWidthCardView;
import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.service.Utils;

public class CallerCard extends MaxWidthCardView {

    /**
     * Set to null after its first inflate. refresh's whole body depends on it, so only the first
     * refresh with a detail does any work; later details change neither the layout nor the number
     * shown.
     */
    private ViewStub contactStub;
    private TextView phoneNumberView;
    private CallInfo detail;
    private View contactContainer;

    private ContactClickListener contactClickListener;

    public CallerCard(Context context) {
        super(context);
    }

    public CallerCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CallerCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        bindViews();
        refresh();
    }

    private void bindViews() {


        contactStub = (ViewStub) findViewById(R.id.pb_cm_contact_stub);

        phoneNumberView = (TextView) findViewById(R.id.pb_cm_phone_number);
        contactContainer = findViewById(R.id.pb_cm_contact_container);

    }

    private void bindContactClick() {
        // The click handler is only set when the detail, its contact info and its full result are
        // all present. Once set, it stays.
        if (detail == null)
            return;

        if (detail.getContactInfo() == null)
            return;
        if (detail.getContactInfo().getPbDetail() == null)
            return;

        contactContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onContactClicked();
            }
        });
    }

    private void onContactClicked() {
        // Passes the call's number and its full result; nothing happens if no listener is set.
        if (contactClickListener != null) {
            // viene passato FullResult
            if (detail != null)
                contactClickListener.onContactClick(detail.getPhoneNumber(),
                        detail.getContactInfo().getPbDetail());

        }
    }

    private void refresh() {
        // The call from onFinishInflate usually finds no detail and returns here; the real work
        // happens through setDetail.
        if (detail == null)
            return;

        if (contactStub != null) {
            final ContactInfo contactInfo = detail.getContactInfo();
            if (contactStub != null) {
                if (!contactInfo.isSpam()) {

                    contactStub.setLayoutResource(R.layout.include_cmv_nonspammer);
                    contactStub.inflate();

                } else {


                    contactStub.setLayoutResource(R.layout.include_cmv_spammer);
                    contactStub.inflate();

                }
                contactStub = null;
            }

            // Spam contacts never show caller details, even if they have them.
            if (!contactInfo.isSpam() && contactInfo.getPbDetail() != null) {
                bindCallerDetails(contactInfo.getPbDetail());
            }

            phoneNumberView.setText(CallNotification.formatNumber(detail.getPhoneNumber()));

            bindContactClick();
        }
    }

    /**
     * The views are looked up after the stub has been inflated. The logo is the company drawable
     * when the result is flagged as insertionist, and the person drawable otherwise.
     */
    private void bindCallerDetails(FullResult contactInfo) {

        TextView callerNametv = (TextView) findViewById(R.id.pb_cm_caller);
        TextView callerAddresstv = (TextView) findViewById(R.id.pb_cm_address);
        ImageView cardLogoiv = (ImageView) findViewById(R.id.pb_cm_logo);

        callerNametv.setText(contactInfo.getName());
        callerAddresstv.setText(Utils.formatAddress(contactInfo.getAddress(), contactInfo.getZip(), contactInfo.getCity(), contactInfo.getProvince()));
        if (contactInfo.isInsertionist()) {
            cardLogoiv.setImageResource(R.drawable.card_azienda);
        } else {
            cardLogoiv.setImageResource(R.drawable.card_persona);
        }
    }

    /**
     * Stores the call and runs refresh at once, so it should come after inflation has bound the
     * views.
     */
    public void setDetail(CallInfo detail) {
        this.detail = detail;
        refresh();
    }

    public void setOnContactClickListener(ContactClickListener contactClickListener) {
        this.contactClickListener = contactClickListener;
    }


    public interface ContactClickListener {
        void onContactClick(String phoneNumber, FullResult entry);
    }
}
