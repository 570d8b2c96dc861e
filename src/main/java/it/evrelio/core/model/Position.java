/*
 * Holds a geographic point plus optional address text (city, province, toponym), built from a
 * device fix, manual coordinates, or the place, theater and search-result models. Each source
 * constructor copies what it knows and marks the coordinate level as unknown, and fields it does
 * not set keep Java defaults. The object moves between Android components through the Parcelable
 * methods, which must write and read fields in the same order. It is stored as JSON through one
 * shared Gson instance that uses the short serialized key names.
 */
package it.evrelio.core.model;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.model.Place;
import it.evrelio.mobile.core.model.Theater;

import java.io.Serializable;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Classe che rappresenta l'indirizzo relativo alla posizione attuale o selezionata sulla mappa.
 *
 */
public class Position implements Parcelable, Serializable
{
    /**
     * Shared by all instances; Gson skips static fields, so neither this nor serialVersionUID
     * appears in the JSON.
     */
    private static Gson gson = new Gson();
    private static final long serialVersionUID = 6980878569232946527L;

    public static int LEV_COORD_STREET = 6;
    public static int LEV_COORD_UNKNOWN = -1;

    @SerializedName("lon")
    private float longitude;

    @SerializedName("lat")
    private float latitude;

    private long time;

    @SerializedName("loc")
    private String city;

    private String prov;

    @SerializedName("toponym")
    private String toponym;

    private float accuracy;

    private String provider;

    /**
     * Serialized as "t"; every constructor except the no-argument one sets LEV_COORD_UNKNOWN,
     * while the no-argument one leaves it at 0.
     */
    @SerializedName("t")
    private int levelCoord;


    /**
     * Starts at a fixed coordinate pair stamped with the current time. Gson also calls this
     * constructor in fromJson, so a JSON object missing "lat", "lon" or "time" keeps these values.
     */
    public Position() {
        longitude = (float) 12.49363;
        latitude = (float) 41.89484;
        time = new Date().getTime();
    }

    public Position(double latitude, double longitude, String city, String prov, String toponym) {
        this.longitude = (float)longitude;
        this.latitude = (float)latitude;
        this.city = city;
        this.prov = prov;
        this.toponym = toponym;

        time = GregorianCalendar.getInstance().getTimeInMillis();
        accuracy = 0;
        provider = "MANUAL";
        levelCoord = LEV_COORD_UNKNOWN;
    }

    /**
     * Copies the fix as is; city, province and toponym stay null, so hasAddress returns false.
     */
    public Position(Location location) {
        longitude = (float) location.getLongitude();
        latitude = (float)location.getLatitude();
        time = location.getTime();
        accuracy = location.getAccuracy();
        provider = location.getProvider();
        levelCoord = LEV_COORD_UNKNOWN;
    }

    /**
     * Time, accuracy and provider stay at zero or null; getCity and getProvince must return
     * non-null objects or this throws NullPointerException.
     */
    public Position(Place place) {
        longitude = (float)place.getLongitude();
        latitude = (float)place.getLatitude();
        city = place.getCity().getDescription();
        prov = place.getProvince().getDescription();
        toponym = place.getAddress();
        levelCoord = LEV_COORD_UNKNOWN;
    }

    /**
     * Coordinates arrive as text; Float.parseFloat throws NumberFormatException for non-numeric
     * strings and NullPointerException for null ones.
     */
    public Position(Theater theater) {
        latitude = Float.parseFloat(theater.getLatitude());
        longitude = Float.parseFloat(theater.getLongitude());
        city = theater.getCity();
        prov = null;
        toponym = theater.getAddress();
        levelCoord = LEV_COORD_UNKNOWN;
    }

    public Position(FullResult result) {
        latitude = result.getLatitude();
        longitude = result.getLongitude();
        city = result.getCity();
        prov = result.getProvince();
        // Prefers the toponym and falls back to the plain address when the result has none.
        if (result.getToponym() != null)
            toponym = result.getToponym();
        else
            toponym = result.getAddress();
        levelCoord = LEV_COORD_UNKNOWN;
    }



    /**
     * @return the levelCoord
     */
    public int getLevelCoord()
    {
        return this.levelCoord;
    }
    /**
     * @return the longitude
     */
    public float getLongitude()
    {
        return longitude;
    }
    /**
     * @param longitude the longitude to set
     */
    public void setLongitude(float longitude)
    {
        this.longitude = longitude;
    }
    /**
     * @return the latitude
     */
    public float getLatitude()
    {
        return latitude;
    }
    /**
     * @param latitude the latitude to set
     */
    public void setLatitude(float latitude)
    {
        this.latitude = latitude;
    }
    /**
     * @return the time
     */
    public long getTime()
    {
        return time;
    }
    /**
     * @param time the time to set
     */
    public void setTime(long time)
    {
        this.time = time;
    }
    /**
     * @return the accuracy
     */
    public float getAccuracy()
    {
        return accuracy;
    }
    /**
     * @param accuracy the accuracy to set
     */
    public void setAccuracy(float accuracy)
    {
        this.accuracy = accuracy;
    }
    /**
     * @return the provider
     */
    public String getProvider()
    {
        return provider;
    }
    /**
     * @param provider the provider to set
     */
    public void setProvider(String provider)
    {
        this.provider = provider;
    }


    /**
     * Emits the keys lon, lat, time, loc, prov, toponym, accuracy, provider and t; with Gson's
     * default settings, null strings are left out.
     */
    public String toJson() {
        return gson.toJson(this);
    }

    public String getCity() {
        return city;
    }

    public String getProv() {
        return prov;
    }

    public String getToponym() {
        return toponym;
    }

    public static Position fromJson(String json){
        return gson.fromJson(json, Position.class);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor below field for field, or values shift into
        // the wrong fields when read back.
        dest.writeFloat(this.longitude);
        dest.writeFloat(this.latitude);
        dest.writeLong(this.time);
        dest.writeFloat(this.accuracy);
        dest.writeString(this.provider);
        dest.writeString(this.city);
        dest.writeString(this.prov);
        dest.writeString(this.toponym);
        dest.writeInt(this.levelCoord);
    }

    protected Position(Parcel in) {
        this.longitude = in.readFloat();
        this.latitude = in.readFloat();
        this.time = in.readLong();
        this.accuracy = in.readFloat();
        this.provider = in.readString();
        this.city = in.readString();
        this.prov = in.readString();
        this.toponym = in.readString();
        this.levelCoord = in.readInt();
    }

    public static final Creator<Position> CREATOR = new Creator<Position>() {
        public Position createFromParcel(Parcel source) {
            return new Position(source);
        }

        public Position[] newArray(int size) {
            return new Position[size];
        }
    };

    /**
     * Returns the city alone, which is null for positions built from a Location or with the
     * no-argument constructor.
     */
    @Override
    public String toString() {
        return this.city;
    }


    public void setToponym(String toponym) {
        this.toponym = toponym;
    }

    /**
     * True as soon as any one of city, province or toponym is non-null, even if that value is
     * empty.
     */
    public boolean hasAddress() {
        return city != null || prov != null || toponym != null;
    }
}
