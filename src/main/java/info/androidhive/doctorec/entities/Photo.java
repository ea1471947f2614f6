/*
 * Name and URL pair: writeToParcel writes the name and then the url, and the Parcel constructor
 * reads them back in that same order, so changing either order alone would swap the two fields on
 * arrival.
 */
package info.androidhive.doctorec.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One photo of a profile; Parcelable so that the list travels to the photo viewer in an Intent.
 */
public class Photo implements Parcelable {

    private String name;
    private String url;

    /**
     * Lets callers build a photo empty and fill it through the setters.
     */
    public Photo() {
    }

    protected Photo(Parcel in) {
        name = in.readString();
        url = in.readString();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild photos, as
     * getParcelableArrayListExtra does.
     */
    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        // 0: the contents carry no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(url);
    }
}
