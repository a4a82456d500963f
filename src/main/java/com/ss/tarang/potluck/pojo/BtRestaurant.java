/*
 * Holds one restaurant's text fields and three availability flags and makes the record Parcelable,
 * which lets BtBooking carry a list of them. writeToParcel writes the seven strings and then the
 * three flags. The Parcel constructor reads them back in that exact order, so both must be changed
 * together.
 */
package com.ss.tarang.potluck.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class BtRestaurant implements Parcelable {
    /**
     * These start empty, but either constructor can replace them with null. The public constructor
     * copies its arguments as given, and the parcel constructor returns null for any string
     * written as null.
     */
    public String rId="", rName="", rArea="", rAddress="", rIcon="", rOffer="", rInfo="";
    public boolean isVegAvailable = false, isNonVegAvailable = false, isBarAvailable = false;

    /**
     * Reads the fields back in writeToParcel's order. There is no exception handling here, so any
     * failure while reading reaches the caller.
     */
    protected BtRestaurant(Parcel in) {
        rId = in.readString();
        rName = in.readString();
        rArea = in.readString();
        rAddress = in.readString();
        rIcon = in.readString();
        rOffer = in.readString();
        rInfo = in.readString();
        isVegAvailable = in.readByte() != 0;
        isNonVegAvailable = in.readByte() != 0;
        isBarAvailable = in.readByte() != 0;    //myBoolean == true if byte != 0
    }

    /**
     * Copies every argument directly, overriding the field defaults even when an argument is null.
     */
    public BtRestaurant(String rId, String rName, String rArea, String rAddress, String rIcon, String rOffer, String rInfo, boolean isVegAvailable, boolean isNonVegAvailable, boolean isBarAvailable) {
        this.rId = rId;
        this.rName = rName;
        this.rArea = rArea;
        this.rAddress = rAddress;
        this.rIcon = rIcon;
        this.rOffer = rOffer;
        this.rInfo = rInfo;
        this.isVegAvailable = isVegAvailable;
        this.isNonVegAvailable = isNonVegAvailable;
        this.isBarAvailable = isBarAvailable;
    }

    /**
     * Used by the framework, and by BtBooking's readList, to rebuild instances; newArray returns
     * an array of null slots.
     */
    public static final Creator<BtRestaurant> CREATOR = new Creator<BtRestaurant>() {
        @Override
        public BtRestaurant createFromParcel(Parcel in) {
            return new BtRestaurant(in);
        }

        @Override
        public BtRestaurant[] newArray(int size) {
            return new BtRestaurant[size];
        }
    };

    public String getrId() {
        return rId;
    }

    public void setrId(String rId) {
        this.rId = rId;
    }

    public String getrName() {
        return rName;
    }

    public void setrName(String rName) {
        this.rName = rName;
    }

    public String getrArea() {
        return rArea;
    }

    public void setrArea(String rArea) {
        this.rArea = rArea;
    }

    public String getrAddress() {
        return rAddress;
    }

    public void setrAddress(String rAddress) {
        this.rAddress = rAddress;
    }

    public String getrIcon() {
        return rIcon;
    }

    public void setrIcon(String rIcon) {
        this.rIcon = rIcon;
    }

    public String getrOffer() {
        return rOffer;
    }

    public void setrOffer(String rOffer) {
        this.rOffer = rOffer;
    }

    public String getrInfo() {
        return rInfo;
    }

    public void setrInfo(String rInfo) {
        this.rInfo = rInfo;
    }

    public boolean isVegAvailable() {
        return isVegAvailable;
    }

    public void setIsVegAvailable(boolean isVegAvailable) {
        this.isVegAvailable = isVegAvailable;
    }

    public boolean isNonVegAvailable() {
        return isNonVegAvailable;
    }

    public void setIsNonVegAvailable(boolean isNonVegAvailable) {
        this.isNonVegAvailable = isNonVegAvailable;
    }

    public boolean isBarAvailable() {
        return isBarAvailable;
    }

    public void setIsBarAvailable(boolean isBarAvailable) {
        this.isBarAvailable = isBarAvailable;
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all strings first and then one byte per flag. A new field must be added at the same
     * position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rId);
        dest.writeString(rName);
        dest.writeString(rArea);
        dest.writeString(rAddress);
        dest.writeString(rIcon);
        dest.writeString(rOffer);
        dest.writeString(rInfo);
        dest.writeByte((byte) (isVegAvailable ? 1 : 0));     //if myBoolean == true, byte == 1
        dest.writeByte((byte) (isNonVegAvailable ? 1 : 0));
        dest.writeByte((byte) (isBarAvailable ? 1 : 0));
    }
}
