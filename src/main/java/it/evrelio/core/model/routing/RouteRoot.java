/*
 * The top of a routing response: a message code and description, the way points and the
 * alternative route plans. It can be parcelled and Java-serialized. On the first getResult() call,
 * the code and description from JSON are turned into a ResultMessage, which is then cached.
 */
package it.evrelio.core.model.routing;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RouteRoot implements Parcelable, Serializable {

	private static final long serialVersionUID = 5644283138653409209L;

	public static final Parcelable.Creator<RouteRoot> CREATOR = new Parcelable.Creator<RouteRoot>() {
		public RouteRoot createFromParcel(Parcel in) {
			return new RouteRoot(in);
		}

		public RouteRoot[] newArray(int size) {
			return new RouteRoot[size];
		}
	};		

	/**
	 * Has no Gson annotations; it is filled only by getResult() or when read back from a parcel.
	 */
	private ResultMessage mMessage;

	@Expose
	@SerializedName("msg")
	private String mMessageDescription;

	@Expose
	@SerializedName("msg_id")
	private int mMessageCode;

	@Expose
	@SerializedName("way_points")
	private List<WayPoint> mWayPoints;		

	@Expose
	@SerializedName("alternatives")
	private List<RoutePlan> mAlternatives;

	/**
	 * Lazily builds the result message from the parsed code and description.
	 */
	public ResultMessage getResult() {
		if (mMessage == null) {
			mMessage = new ResultMessage();
			mMessage.setCode(mMessageCode);
			mMessage.setDescription(mMessageDescription);
		}

		return mMessage;
	}
	
	public List<WayPoint> getWayPoints() {
		return mWayPoints;
	}
	
	public List<RoutePlan> getAlternatives() {
		return mAlternatives;
	}

	public int describeContents() { 
		return 0; 
	}

	public void writeToParcel(Parcel dest, int flags) {
		// The cached message is written before the raw fields, so an unparcelled root keeps a
		// message built earlier, or null if getResult() was never called.
		dest.writeSerializable(mMessage);
		dest.writeString(mMessageDescription);
		dest.writeInt(mMessageCode);
		// Way points and plans go through writeList, and the constructor reads them into fresh
		// ArrayLists using each class's class loader.
		dest.writeList(mWayPoints);
		dest.writeList(mAlternatives);
	}

	public RouteRoot() { }
	
	protected RouteRoot(Parcel in) {
		mMessage = (ResultMessage) in.readSerializable();
		mMessageDescription = in.readString();
		mMessageCode = in.readInt();
		mWayPoints = new ArrayList<WayPoint>();
		in.readList(mWayPoints, WayPoint.class.getClassLoader());
		mAlternatives = new ArrayList<RoutePlan>();
		in.readList(mAlternatives, RoutePlan.class.getClassLoader());
	}
}
