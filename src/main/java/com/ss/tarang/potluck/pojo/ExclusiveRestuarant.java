/*
 * Holds a restaurant's display data so Android can pass it between components as a Parcelable. The
 * data is eight strings (id, name, area, address, city, icon, offer text and offer count) plus
 * three availability flags. writeToParcel writes the eight strings and then three flag bytes, and
 * the Parcel constructor, reached through CREATOR, reads them back in that same order. Every field
 * starts as an empty string or false, but both constructors assign all of them.
 */
package com.ss.tarang.potluck.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class ExclusiveRestuarant implements Parcelable {

    /**
     * All of these are plain strings, offerCount included; nothing here converts them to numbers.
     */
    public String rId = "", rName = "", rArea = "", rAddress = "", rIcon = "", rOffer = "", rCity = "", offerCount = "";
    public boolean isVegAvailable = false, isNonVegAvailable = false, isBarAvailable = false;

    /**
     * The parameter order differs from the Parcel order: rCity comes before rIcon and rOffer, and
     * offerCount comes after the three flags. Callers must match arguments by position.
     */
    public ExclusiveRestuarant(String rId, String rName, String rArea, String rAddress, String rCity, String rIcon, String rOffer, boolean isVegAvailable, boolean isNonVegAvailable, boolean isBarAvailable,String offerCount) {
        this.rId = rId;
        this.rName = rName;
        this.rArea = rArea;
        this.rAddress = rAddress;
        this.rCity = rCity;
        this.rIcon = rIcon;
        this.rOffer = rOffer;
        this.offerCount = offerCount;
        this.isVegAvailable = isVegAvailable;
        this.isNonVegAvailable = isNonVegAvailable;
        this.isBarAvailable = isBarAvailable;
    }

    /**
     * Reads rIcon, rOffer, rCity and offerCount in the order writeToParcel writes them, not in
     * constructor parameter order; changing either side alone misassigns every later field. There
     * are no presence markers, so null strings rely on Parcel's own null support.
     */
    protected ExclusiveRestuarant(Parcel in) {
        rId = in.readString();
        rName = in.readString();
        rArea = in.readString();
        rAddress = in.readString();
        rIcon = in.readString();
        rOffer = in.readString();
        rCity = in.readString();
        offerCount = in.readString();
        // One byte per flag, and any nonzero value reads back as true.
        isVegAvailable = in.readByte() != 0;
        isNonVegAvailable = in.readByte() != 0;
        isBarAvailable = in.readByte() != 0;
    }

    /**
     * Parcelable requires this static CREATOR so Android can rebuild single instances and typed
     * arrays.
     */
    public static final Creator<ExclusiveRestuarant> CREATOR = new Creator<ExclusiveRestuarant>() {
        @Override
        public ExclusiveRestuarant createFromParcel(Parcel in) {
            return new ExclusiveRestuarant(in);
        }

        @Override
        public ExclusiveRestuarant[] newArray(int size) {
            return new ExclusiveRestuarant[size];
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

    public String getrCity() {
        return rCity;
    }

    public void setrCity(String rCity) {
        this.rCity = rCity;
    }

    public String getOfferCount() {
        return offerCount;
    }

    public void setOfferCount(String offerCount) {
        this.offerCount = offerCount;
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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the wire format; it must stay aligned with the reads in the Parcel
        // constructor.
        dest.writeString(this.rId);
        dest.writeString(this.rName);
        dest.writeString(this.rArea);
        dest.writeString(this.rAddress);
        dest.writeString(this.rIcon);
        dest.writeString(this.rOffer);
        dest.writeString(this.rCity);
        dest.writeString(this.offerCount);
        // Each flag becomes a single byte. For example, isBarAvailable true is written as 1, and
        // the reader's check for nonzero turns it back into true.
        dest.writeByte((byte)(this.isVegAvailable ? 1 : 0));
        dest.writeByte((byte)(this.isNonVegAvailable ? 1 : 0));
        dest.writeByte((byte)(this.isBarAvailable ? 1 : 0));
    }
}
