/*
 * Immutable, parcelable outcome of a number lookup: either a whitelisted entry holding only a
 * number, or flags and the first listing read from a PBListingResponse. shouldNotify decides
 * whether the contact is worth reporting.
 */
package it.seat.callmanager.data;

import android.os.Parcel;
import android.os.Parcelable;

import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.model.PBListingResponse;

public class ContactInfo implements Parcelable {

    private final String phoneNumber;

    private final boolean whiteListed;

    private final FullResult pbDetail;

    private final boolean censito;
    private final boolean spam;
    private final boolean canShowData;

    /**
     * Every flag is false and there is no detail, so shouldNotify returns false.
     */
    public ContactInfo(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        pbDetail = null;
        censito = false;
        spam = false;
        canShowData = false;
        whiteListed = true;
    }

    public ContactInfo(String phoneNumber, PBListingResponse pbListingResponse) {
        this.phoneNumber = phoneNumber;
        // Only the first result is kept; a null or empty result list leaves pbDetail null.
        if(pbListingResponse.getResults() != null && !pbListingResponse.getResults().isEmpty()){
            pbDetail = pbListingResponse.getResults().get(0);
        } else {
            pbDetail = null;
        }
        // A flag missing from the response counts as false.
        spam = unboxOrFalse(pbListingResponse.getIsSpam());
        censito = unboxOrFalse(pbListingResponse.getIsCensito());
        canShowData = unboxOrFalse(pbListingResponse.getPrivacyConsensus());
        whiteListed = false;
    }

    private static boolean unboxOrFalse(Boolean b){
        return (b != null ? b : false);
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public FullResult getPbDetail() {
        return pbDetail;
    }

    public boolean isSpam() {
        return spam;
    }

    public boolean canShowData() {
        return canShowData;
    }

    public boolean isCensito() {
        return censito;
    }

    public boolean isWhiteListed(){
        return whiteListed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor exactly, because values are read back
        // by position.
        dest.writeString(this.phoneNumber);
        // pbDetail goes through Java serialization; null is written and read back as null.
        dest.writeSerializable(this.pbDetail);
        dest.writeByte(this.spam ? (byte) 1 : (byte) 0);
        dest.writeByte(this.censito ? (byte) 1 : (byte) 0);
        dest.writeByte(this.canShowData ? (byte) 1 : (byte) 0);
        dest.writeByte(this.whiteListed ? (byte) 1 : (byte) 0);
    }

    protected ContactInfo(Parcel in) {
        this.phoneNumber = in.readString();
        this.pbDetail = (FullResult) in.readSerializable();
        this.spam = in.readByte() != 0;
        this.censito = in.readByte() != 0;
        this.canShowData = in.readByte() != 0;
        this.whiteListed = in.readByte() != 0;
    }

    public static final Parcelable.Creator<ContactInfo> CREATOR = new Parcelable.Creator<ContactInfo>() {
        @Override
        public ContactInfo createFromParcel(Parcel source) {
            return new ContactInfo(source);
        }

        @Override
        public ContactInfo[] newArray(int size) {
            return new ContactInfo[size];
        }
    };

    @Override
    public String toString() {
        return "PbContactInfo{" +
                "phoneNumber='" + phoneNumber + '\'' +
                ", isSpam=" + spam +
                ", isCensito=" + censito +
                ", isWhiteListed=" + whiteListed +
                ", canShowData=" + canShowData +
                ", pbDetail=" + pbDetail +
                '}';
    }

    /**
     * E.g. a censito contact whose result list was empty gives false, while any spam contact gives
     * true.
     */
    public boolean shouldNotify() {
        return (isCensito() && getPbDetail() != null) || isSpam();
    }
}
