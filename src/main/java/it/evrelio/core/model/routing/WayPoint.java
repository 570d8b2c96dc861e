/*
 * Holds one route point (an id, x/y coordinates as floats, a city and an address), filled by Gson
 * from the JSON keys id, x, y, loc and dsc and passed between Android components as a Parcelable.
 * The coordinates are the only fields with setters, so code working through the coordinate
 * interface can rewrite them in place, while the rest stay as deserialized or unparcelled.
 */
package it.evrelio.core.model.routing;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WayPoint implements Parcelable, CoordConvertible {

    @Expose
    @SerializedName("id")
    private int mId;

    @Expose
    @SerializedName("x")
    private float mX;

    @Expose
    @SerializedName("y")
    private float mY;

    @Expose
    @SerializedName("loc")
    private String mCity;

    @Expose
    @SerializedName("dsc")
    private String mAddress;


    public int getId() {
        return mId;
    }

    @Override
    public float getX() {
        return mX;
    }

    @Override
    public float getY() {
        return mY;
    }

    public String getCity() {
        return mCity;
    }

    public String getAddress() {
        return mAddress;
    }

    @Override
    public void setX(float mX) {
        this.mX = mX;
    }

    @Override
    public void setY(float mY) {
        this.mY = mY;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order id, x, y, city, address, and the Parcel constructor
        // reads them back in exactly this order, so both must change together.
        dest.writeInt(this.mId);
        dest.writeFloat(this.mX);
        dest.writeFloat(this.mY);
        dest.writeString(this.mCity);
        dest.writeString(this.mAddress);
    }

    public WayPoint() {
    }

    protected WayPoint(Parcel in) {
        this.mId = in.readInt();
        this.mX = in.readFloat();
        this.mY = in.readFloat();
        this.mCity = in.readString();
        this.mAddress = in.readString();
    }

    public static final Parcelable.Creator<WayPoint> CREATOR = new Parcelable.Creator<WayPoint>() {
        @Override
        public WayPoint createFromParcel(Parcel source) {
            return new WayPoint(source);
        }

        @Override
        public WayPoint[] newArray(int size) {
            return new WayPoint[size];
        }
    };
}
