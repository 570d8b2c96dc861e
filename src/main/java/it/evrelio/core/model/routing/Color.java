/*
 * Holds a route-leg colour as three ints, which Gson fills from the JSON keys r, g and b. The same
 * colour can be passed between Android components as a Parcelable.
 */
package it.evrelio.core.model.routing;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Colour of a stretch of a route leg, as red, green and blue components.
 */
public class Color implements Parcelable {

	@Expose
	@SerializedName("r")
	private int red;

	@Expose
	@SerializedName("g")
	private int green;

	@Expose
	@SerializedName("b")
	private int blue;

	public Color() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them (red, green, blue). If one order
	 * changes and the other does not, the channels get swapped.
	 */
	protected Color(Parcel in) {
		red = in.readInt();
		green = in.readInt();
		blue = in.readInt();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(red);
		dest.writeInt(green);
		dest.writeInt(blue);
	}

	/**
	 * Android looks up this static field to rebuild Color objects from a Parcel.
	 */
	public static final Parcelable.Creator<Color> CREATOR = new Parcelable.Creator<Color>() {
		public Color createFromParcel(Parcel in) {
			return new Color(in);
		}

		public Color[] newArray(int size) {
			return new Color[size];
		}
	};
}
