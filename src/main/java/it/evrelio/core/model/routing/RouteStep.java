package it.evrelio.core.model.routing;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import it.evrelio.core.model.routing.enums.RouteStepState;

import java.io.Serializable;

/**
 * Description of a single step along a route.
 */
public class RouteStep implements CoordConvertible, Serializable {

	/**
	 * Serializable lets RouteLeg parcel its step list. The fixed UID keeps serialized steps
	 * readable after compatible field changes.
	 */
	private static final long serialVersionUID = 3229258008957011006L;

	@Expose
	@SerializedName("id")
	private int mId;
	
	@Expose
	@SerializedName("pt")
	private int mTime;
	
	@Expose
	@SerializedName("pdes")
	private int mDistance;
	
	@Expose
	@SerializedName("state")
	private RouteStepState mState;

	@Expose
	@SerializedName("dir")
	private int mDirections;
	
	@Expose
	@SerializedName("fc")
	private int mFunctionalClass;
	
	@Expose
	@SerializedName("sp")
	private int mSpecialFlags;

	/**
	 * Gson builds steps through the no-arg constructor, so these initializers stay when a key is
	 * missing from the JSON.
	 */
	@Expose
	@SerializedName("cross")
	private int mCrossingCode = 0;

	@Expose
	@SerializedName("turn")
	private int mTurnCode = 0;

	@Expose
	@SerializedName("rb_exit")
	private int mRoundExit;
	
	@Expose
	@SerializedName("x")
	private float mLon;
	
	@Expose
	@SerializedName("y")
	private float mLat;

	@Expose
	@SerializedName("loc")
	private String mCity;

	@Expose
	@SerializedName("dest_st")
	private String mDestinationStreet = "";

	@Expose
	@SerializedName("pt_type")
	private String mPublicTrasport = "";
	
	@Expose
	@SerializedName("pt_stops")
	private int mPublicStop = 0;
	
	/**
	 * A missing "through" key means through traffic is allowed.
	 */
	@Expose
	@SerializedName("through")
	private int mIsThroughTrafficAllowed = 1;
	
	@Expose
	@SerializedName("ecop")
	private int mIsEcopassRequired = 0;
		
	@Expose
	@SerializedName("stlev")
	private int mIsStreetLevelPresent = 0;
	
	@Expose
	@SerializedName("dsc")
	private String mStreet = "";

	
	/**
	 * @return the id of this step.
	 */
	public int getId() {
		return mId;
	}
	
	/**
	 * @return the time of this step.
	 */
	public int getTime() {
		return mTime;
	}

	/**
	 * @return the distance of this step.
	 */
	public int getDistance() {
		return mDistance;
	}

	public RouteStepState getState() {
		return mState;
	}
	
	/**
	 * @return the direction of this step.
	 */
	public int getDirection() {
		return mDirections;
	}

	public int getFunctionalClass() {
		return mFunctionalClass;
	}

	/**
	 * Returns the raw "sp" flags value.
	 */
	public int getRestrictions() {
		return mSpecialFlags;
	}

	public int getCrossingCode() {
		return mCrossingCode;
	}

	public int getTurnCode() {
		return mTurnCode;
	}
	
	/**
	 * @return the longitude of this step.
	 */
	public float getX() {
		return mLon;
	}

	/**
	 * @return the latitude of this step.
	 */
	public float getY() {
		return mLat;
	}

	/**
	 * @return the city of this step.
	 */
	public String getCity() {
		return mCity;
	}

	public String getToAddress() {
		return mDestinationStreet;
	}

	/**
	 * Any nonzero value counts as true.
	 */
	public boolean isThroughTrafficAllowed() {
		return mIsThroughTrafficAllowed != 0;
	}

	public boolean isEcopass() {
		return mIsEcopassRequired != 0;
	}

	public boolean isStreetLevel() {
		return mIsStreetLevelPresent != 0;
	}
	
	public String getAddress() {
		return mStreet;
	}
	
	public int getRoundExit() {
		return mRoundExit;
	}

	/**
	 * @return the direction code as decimal text.
	 */
	public CharSequence getDescription() {
		return Integer.toString(mDirections, 10);
	}
	
	/**
	 * Return the type of public transport
	 * @return Type string
	 */
	public String getPublicTrasport() {
		return mPublicTrasport;
	}
	
	/**
	 * Return the public transport stop code
	 * @return Stop code
	 */
	public int getPublicStop() {
		return mPublicStop;
	}

	/**
	 * Only mLat and mLon change; no other field is updated.
	 */
	public void setY(float lat) {
		mLat = lat;
	}
	
	public void setX(float lon) {
		mLon = lon;
	}
}
