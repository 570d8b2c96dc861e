/*
 * Parcelable record of one detected call: the number, the requested number, the creation time, the
 * call type, the resolved contact info and a state paired with a previous state. state starts at
 * 0, and setContactInfo moves it to 2 when info is known or 3 when it is not. Instances can be
 * passed in intents or bundles and rebuilt by CREATOR through the protected Parcel constructor.
 */
package it.seat.callmanager;

import android.os.Parcel;
import android.os.Parcelable;

import it.seat.callmanager.data.ContactInfo;

import java.util.Calendar;

class CallInfo implements Parcelable {

    /**
     * Rebuilds instances through the protected Parcel constructor, which must read fields in the
     * order writeToParcel writes them.
     */
    public static final  Creator<CallInfo> CREATOR = new Creator<CallInfo>() {
        @Override
        public CallInfo createFromParcel(final Parcel in) {
            return new CallInfo(in);
        }

        @Override
        public CallInfo[] newArray(final int size) {
            return new CallInfo[size];
        }
    };
    /**
     * Milliseconds since the epoch, taken at construction and carried unchanged through parceling.
     */
    private final long   timestamp;
    private final String phoneNumber;
    private       int    callType;

    private ContactInfo contactInfo;
    private final String requestPhoneNumber;
    private int    state;

    public CallInfo(String phoneNumber, String requestPhoneNumber) {
        super();
        this.phoneNumber = phoneNumber;
        this.requestPhoneNumber = requestPhoneNumber;
        this.state = 0;
        this.timestamp = Calendar.getInstance().getTimeInMillis();
    }

    @Override
    public String toString() {
        return "Call{" +
                "requestPhoneNumber='" + getRequestPhoneNumber() + '\'' +
                ", requestState=" + getState() +
                ", prevPhoneState=" + getPrevState() +
                ", callType=" + getCallType() +
                ", pbContactInfo=" + getContactInfo() +
                '}';
    }

    public String getRequestPhoneNumber() {
        return requestPhoneNumber;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    private int prevState;

    public int getPrevState() {
        return prevState;
    }

    public void setPrevState(int prevState) {
        this.prevState = prevState;
    }

    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public ContactInfo getContactInfo() {
        return contactInfo;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Passing null records state 3 and also clears any contact info set earlier. Any non-null
     * value gives state 2, whatever the state was before.
     */
    public void setContactInfo(ContactInfo contactInfo) {
        // lo stato indica se le info del contatto sono disponibili
        if (contactInfo == null)
            state = 3;
        else
            state = 2;

        this.contactInfo = contactInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeLong(timestamp);
        dest.writeString(phoneNumber);
        dest.writeParcelable(contactInfo, flags);
        dest.writeString(requestPhoneNumber);
        dest.writeInt(state);
        dest.writeInt(prevState);
        dest.writeInt(callType);
    }

    protected CallInfo(final Parcel in) {
        timestamp = in.readLong();
        phoneNumber = in.readString();
        // ContactInfo's own class loader is passed so that its CREATOR can be found when
        // unparcelling.
        contactInfo = in.readParcelable(ContactInfo.class.getClassLoader());
        requestPhoneNumber = in.readString();
        state = in.readInt();
        prevState = in.readInt();
        callType = in.readInt();
    }
}
