/*
 * Holds a restaurant's text fields, a selection flag, three availability flags and a
 * confirmedMerchant string, and makes the record Parcelable. writeToParcel writes six strings,
 * then four flag bytes, then confirmedMerchant. The Parcel constructor reads them back in exactly
 * that order, so the two must change together. It has no offer field, unlike BtRestaurant, so the
 * two classes do not share a parcel layout and one cannot be read as the other.
 */
package com.ss.tarang.potluck.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class CdRestaurant implements Parcelable {
    /**
     * These start empty but may become null, either from constructor arguments or from null
     * strings in a parcel.
     */
    public String rId = "", rName = "", rArea = "", rAddress = "", rIcon = "", rInfo = "";
    public boolean isChecked = false, isVegAvailable = false, isNonVegAvailable = false, isBarAvailable = false;
    /**
     * Written last in the parcel, after the flags, so it must also be read last.
     */
    public String confirmedMerchant="";

    /**
     * Any non-zero byte reads as a true flag. There is no exception handling, so a failure while
     * reading reaches the caller.
     */
    protected CdRestaurant(Parcel in) {
        rId = in.readString();
        rName = in.readString();
        rArea = in.readString();
        rAddress = in.readString();
        rIcon = in.readString();
        rInfo = in.readString();
        isChecked = in.readByte() != 0;
        isVegAvailable = in.readByte() != 0;
        isNonVegAvailable = in.readByte() != 0;
        isBarAvailable = in.readByte() != 0;
        confirmedMerchant = in.readString();
    }

    public static final Creator<CdRestaurant> CREATOR = new Creator<CdRestaurant>() {
        @Override
        public CdRestaurant createFromParcel(Parcel in) {
            return new CdRestaurant(in);
        }

        @Override
        public CdRestaurant[] newArray(int size) {
            return new CdRestaurant[size];
        }
    };

    /**
     * The assignment order differs from the parameter list, with rIcon and rInfo set before
     * rAddress. This does not matter here, because only writeToParcel and the Parcel constructor
     * depend on order.
     */
    public CdRestaurant(String rId, String rName, String rArea, String rAddress, String rIcon, String rInfo, boolean isChecked, boolean isVegAvailable, boolean isNonVegAvailable, boolean isBarAvailable, String confirmedMerchant) {
        this.rId = rId;
        this.rName = rName;
        this.rArea = rArea;
        this.rIcon = rIcon;
        this.rInfo = rInfo;
        this.rAddress = rAddress;
        this.isChecked = isChecked;
        this.isVegAvailable = isVegAvailable;
        this.isNonVegAvailable = isNonVegAvailable;
        this.isBarAvailable = isBarAvailable;
        this.confirmedMerchant = confirmedMerchant;
    }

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

    public String getrInfo() {
        return rInfo;
    }

    public void setrInfo(String rInfo) {
        this.rInfo = rInfo;
    }

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * isChecked is parcelled like the other flags, so a value set here survives being passed in a
     * parcel.
     */
    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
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

    public String getConfirmedMerchant() {
        return confirmedMerchant;
    }

    public void setConfirmedMerchant(String confirmedMerchant) {
        this.confirmedMerchant = confirmedMerchant;
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * isChecked's byte comes first among the four flags, matching the read order, and
     * confirmedMerchant follows all of them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rId);
        dest.writeString(rName);
        dest.writeString(rArea);
        dest.writeString(rAddress);
        dest.writeString(rIcon);
        dest.writeString(rInfo);
        dest.writeByte((byte) (isChecked ? 1 : 0));     //if myBoolean == true, byte == 1
        dest.writeByte((byte) (isVegAvailable ? 1 : 0));
        dest.writeByte((byte) (isNonVegAvailable ? 1 : 0));
        dest.writeByte((byte) (isBarAvailable ? 1 : 0));
        dest.writeString(confirmedMerchant);
    }
}
