/*
 * Describes one alternative route: total time and distance, endpoint ids, a list of regions and an
 * ordered list of legs. It is read from JSON and passed between components as a Parcelable.
 */
package it.evrelio.core.model.routing;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RoutePlan implements Parcelable {

	public static final Parcelable.Creator<RoutePlan> CREATOR = new Parcelable.Creator<RoutePlan>() {
		public RoutePlan createFromParcel(Parcel in) {
			return new RoutePlan(in);
		}

		public RoutePlan[] newArray(int size) {
			return new RoutePlan[size];
		}
	};
	
	@Expose
	@SerializedName("tt")
	private int mTime;
	
	@Expose
	@SerializedName("td")
	private int mDistance;
	
	@SerializedName("from")
	private int mFromId;		
	@SerializedName("to")
	private int mToId;
	
	@Expose
	@SerializedName("regions")
	private List<RouteRegion> mRegions;		
	
	@Expose
	@SerializedName("rplan")
	private List<RouteLeg> mLegs;

	public int getTime() {
		return mTime;
	}
	
	public int getDistance() {
		return mDistance;
	}	

	public int getFromId() {
		return mFromId;
	}
	
	public int getToId() {
		return mToId;
	}  
	
	public List<RouteRegion> getRegions() {
		return mRegions;
	}
	
	public List<RouteLeg> getLegs() {
		return mLegs;
	}
	
	public RoutePlan() { }
	
	public int describeContents() { 
		return 0; 
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mTime);
		dest.writeInt(mDistance);
		dest.writeInt(mFromId);
		dest.writeInt(mToId);
		// Regions and legs are written as typed lists and read back in the same order with their
		// CREATORs; a null list comes back as null.
		dest.writeTypedList(mRegions);
		dest.writeTypedList(mLegs);
	}
	
	protected RoutePlan(Parcel in) {
		mTime = in.readInt();
		mDistance = in.readInt();
		mFromId = in.readInt();
		mToId = in.readInt();
		mRegions = in.createTypedArrayList(RouteRegion.CREATOR);
		mLegs = in.createTypedArrayList(RouteLeg.CREATOR);
	}	
}
