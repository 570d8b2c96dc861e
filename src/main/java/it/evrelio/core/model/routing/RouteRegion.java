/*
 * A rectangle given by minimum and maximum x and y, read from the JSON fields min_x through max_y
 * and passed as a Parcelable. Through CoordConvertible it exposes its minimum corner as its x and
 * y, so generic coordinate code reads and moves only that corner. The maximum corner has its own
 * accessors.
 */
package it.evrelio.core.model.routing;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RouteRegion implements Parcelable, CoordConvertible {
	
	public static final Parcelable.Creator<RouteRegion> CREATOR = new Parcelable.Creator<RouteRegion>() {
		public RouteRegion createFromParcel(Parcel in) {
			return new RouteRegion(in);
		}

		public RouteRegion[] newArray(int size) {
			return new RouteRegion[size];
		}
	};
	
	@Expose
	@SerializedName("min_x")
	private float mMinEasting;
	
	@Expose
	@SerializedName("max_x")
	private float mMaxEasting;
	
	@Expose
	@SerializedName("min_y")
	private float mMinNorthing;
	
	@Expose
	@SerializedName("max_y")
	private float mMaxNorthing;
	
	@Override
	public void setY(float y) {
		mMinNorthing = y;
	}
	
	@Override
	public void setX(float x) {
		mMinEasting = x;
	}
	
	public void setMaxY(float y) {
		mMaxNorthing = y;
	}
	
	public void setMaxX(float x) {
		mMaxEasting = x;
	}
	
	@Override
	public float getX() {
		return mMinEasting;
	}

	@Override
	public float getY() {
		return mMinNorthing;
	}

	public float getMaxX() {
		return mMaxEasting;
	}
	
	public float getMaxY() {
		return mMaxNorthing;
	}
	
	public int describeContents() { 
		return 0; 
	}

	/**
	 * Writes min x, max x, min y and max y, and the Parcel constructor reads them back in that
	 * same order.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeFloat(mMinEasting);
		dest.writeFloat(mMaxEasting);
		dest.writeFloat(mMinNorthing);
		dest.writeFloat(mMaxNorthing);
	}

	public RouteRegion() { }
	
	protected RouteRegion(Parcel in) {
		mMinEasting = in.readFloat();
		mMaxEasting = in.readFloat();
		mMinNorthing = in.readFloat();
		mMaxNorthing = in.readFloat();
	}	
	
}
