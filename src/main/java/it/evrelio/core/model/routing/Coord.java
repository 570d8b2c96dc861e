/*
 * A point that stores its position twice, as lon/lat and as x/y, and can be read from JSON,
 * parcelled and Java-serialized. Every setter and the two-argument constructor write both pairs,
 * so the pairs differ only when JSON supplies different values. getLon and getLat fall back to x
 * and y when their own value is zero, and equality and hashing use only x and y.
 */
package it.evrelio.core.model.routing;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Coord implements Parcelable, CoordConvertible, Serializable {

	private static final long serialVersionUID = -2995227192536176656L;

	public static final Parcelable.Creator<Coord> CREATOR = new Parcelable.Creator<Coord>() {
		public Coord createFromParcel(Parcel in) {
			return new Coord(in);
		}
		
		public Coord[] newArray(int size) {
			return new Coord[size];
		}
	};
	
	@SerializedName("lon")
	private float lon = 0;
	
	@Expose
	@SerializedName("x")
	private float x = 0;
	
	@SerializedName("lat")
	private float lat = 0;
	
	@Expose
	@SerializedName("y")
	private float y = 0;	
	
	private String data;
	
	public Coord() {
	}
	
	public Coord(float x, float y) {
		lon = this.x = x;
		lat = this.y = y;
	}
	
	@Override
	public float getX() {
		return x;
	}
	
	@Override
	public float getY() {
		return y;
	}
	
	/**
	 * A zero lon counts as absent: with lon 0 and x 9.5 this returns 9.5, and a real zero
	 * longitude also falls through to x.
	 */
	public float getLon() {
		return lon == 0 ? x : lon;
	}
	
	public float getLat() {
		return lat == 0 ? y : lat;
	}	

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setLon(float x) {
		lon = this.x = x;
	}
	
	public void setLat(float y) {
		lat = this.y = y;
	}
	
	@Override
	public void setX(float x) {
		lon = this.x = x;
	}
	
	@Override
	public void setY(float y) {
		lat = this.y = y;
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) { 
			return true; 
		} else if (!(o instanceof Coord)) {
			return false;
		}
		
		Coord coord = (Coord)o;
		
		if (Float.compare(coord.x, x) != 0) {
			return false;
		} else if (Float.compare(coord.y, y) != 0) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public int hashCode() {
	    // -0.0f compares equal to +0.0f in this test, so both zeros hash to 0. That keeps hashCode
	    // consistent with equals, even though Float.compare tells the two zeros apart.
	    int result = (x != +0.0f ? Float.floatToIntBits(x) : 0);
	    
	    result = 31 * result + (y != +0.0f ? Float.floatToIntBits(y) : 0);
	    
	    return result;
	}
	
	@Override
	public String toString() {
		return "Coord{x=" + x + ", y=" + y + "}";
	}
	
	public int describeContents() { 
		return 0; 
	}

	/**
	 * The order here (lon, lat, x, y, data) must match the Parcel constructor exactly.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeFloat(lon);
		dest.writeFloat(lat);
		dest.writeFloat(x);
		dest.writeFloat(y);
		dest.writeString(data);
	}
	
	protected Coord(Parcel in) {
		lon = in.readFloat();
		lat = in.readFloat();
		x = in.readFloat();
		y = in.readFloat();
		data = in.readString();
	}
}
