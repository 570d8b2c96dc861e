/*
 * Holds one leg of a route as parsed from JSON: totals, endpoint ids, a route type, a list of
 * steps, a coordinate array and several parallel per-step arrays. It passes between Android
 * components as a Parcelable, writing and reading every field in one fixed order. The getters
 * return the stored list and arrays themselves, so callers share them with the leg.
 */
package it.evrelio.core.model.routing;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Container for basic traveling time and distance estimates of a route leg.
 */
public class RouteLeg implements Parcelable {

	public static final Parcelable.Creator<RouteLeg> CREATOR = new Parcelable.Creator<RouteLeg>() {
		public RouteLeg createFromParcel(Parcel in) {
			return new RouteLeg(in);
		}

		public RouteLeg[] newArray(int size) {
			return new RouteLeg[size];
		}
	};
		
	@SerializedName("tt")
	private int mTime;
	@SerializedName("td")
	private int mDistance;

	@SerializedName("from")
	private int mFromId;	
	@SerializedName("to")
	private int mToId;

	@Expose
	@SerializedName("rtg")
	private String mRouteType;
	
	@Expose
	@SerializedName("rleg")
	private List<RouteStep> mSteps;
	
	@Expose
	@SerializedName("coords")
	private Coord[] mCoordsArray;
	
	@Expose
	@SerializedName("steps_colors")
	private Color[] mStepColorsArray;
	
	@Expose
	@SerializedName("steps_ends")
	private int[] mStepEndsArray;
	
	@Expose
	@SerializedName("steps_coords")
	private int[] mStepIndexInCoordsArray;
	
	@Expose
	@SerializedName("steps_type")
	private int[] mStepTypesArray;
	
	@Expose
	@SerializedName("steps_ll")
	private Coord[] mStepLatLonArray;
	
	@Expose
	@SerializedName("steps_desc")
	private int[] mStepDescriptionArray;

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
	
	public String getRouteType() {
		return mRouteType;
	}
	
	/**
	 * True only when the trimmed route type is exactly "atq"; a null type gives false.
	 */
	public boolean isPublicTransport() {
		return mRouteType != null ?  mRouteType.trim().equals("atq") : false;
	}
	
	public Coord[] getCoords() {
		return mCoordsArray;
	}
	
	public int[] getStepEnds() {
		return mStepEndsArray;
	}
	
	public int[] getStepIndexInCoords() {
		return mStepIndexInCoordsArray;
	}
	
	public Color[] getStepColors() {
		return mStepColorsArray;
	}
	
	public int[] getStepTypes() {
		return mStepTypesArray;
	}
	
	public Coord[] getStepLatLons() {
		return mStepLatLonArray;
	}
	
	public int[] getStepDescriptions() {
		return mStepDescriptionArray;
	}
	
	public List<RouteStep> getSteps() {
		return mSteps;
	}
	
	public int describeContents() { 
		return 0; 
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mTime);
		dest.writeInt(mDistance);
		dest.writeInt(mFromId);
		dest.writeInt(mToId);
		dest.writeString(mRouteType);
		// RouteStep is Serializable, so writeList stores each step through Java serialization. The
		// Coord and Color arrays are written as typed arrays and must be read back with the
		// matching CREATOR.
		dest.writeList(mSteps);
		dest.writeTypedArray(mCoordsArray, flags);
		dest.writeTypedArray(mStepColorsArray, flags);
		dest.writeIntArray(mStepEndsArray);
		dest.writeIntArray(mStepIndexInCoordsArray);
		dest.writeIntArray(mStepTypesArray);
		dest.writeTypedArray(mStepLatLonArray, flags);
		dest.writeIntArray(mStepDescriptionArray);
	}

	public RouteLeg() {
	} 
	
	/**
	 * Reads in the same order as writeToParcel. A list written as null comes back as an empty
	 * list, while null arrays come back as null.
	 */
	protected RouteLeg(Parcel in) {
		mTime = in.readInt();
		mDistance = in.readInt();
		mFromId = in.readInt();
		mToId = in.readInt();
		mRouteType = in.readString();
		mSteps = new ArrayList<RouteStep>();
		in.readList(mSteps, RouteStep.class.getClassLoader());
		mCoordsArray = in.createTypedArray(Coord.CREATOR);
		mStepColorsArray = in.createTypedArray(Color.CREATOR);
		mStepEndsArray = in.createIntArray();
		mStepIndexInCoordsArray = in.createIntArray();
		mStepTypesArray = in.createIntArray();
		mStepLatLonArray = in.createTypedArray(Coord.CREATOR);
		mStepDescriptionArray = in.createIntArray();
	}

}
