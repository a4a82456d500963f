/*
 * Holds one booking record as public string and flag fields, plus its merchant ids and merchant
 * list, and lets it travel between Android components as a Parcelable. writeToParcel flattens the
 * fields in a fixed order, and the Parcel constructor reads them back in that same order, so the
 * two must change together. The JSON id array travels as its text form and the merchant list as a
 * list of BtRestaurant parcelables. Each of these two is preceded by a presence byte, so null
 * survives the trip. The getters and setters are plain field accessors.
 */
package com.ss.tarang.potluck.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;

public class BtBooking implements Parcelable {
    public String cHeader;
    public String cTeamSize;
    /**
     * Defaults to empty, and only the constructor taking cDesc or setcDesc changes it. It is not
     * written to the parcel, so a copy rebuilt from a parcel keeps this empty default.
     */
    public String cDesc="";
    public String cStatus;
    public boolean isCheckIn;
    public boolean isCancelled;
    public boolean isWaiting;

    public String cId;
    public String cName;
    public String cCompanyName;
    public String cEmailId;
    public String cMobile;

    public String cDateTime;
    /**
     * Neither public constructor sets this, so it is null until setcResponseCount is called. It is
     * still parcelled and restored like the other strings.
     */
    public String cResponseCount;
    public String cResponseOffer;

    /**
     * stateLabel and buttonlabel default to empty, but each public constructor overwrites them
     * with whatever is passed, null included.
     */
    public String stateLabel="";
    public String buttonlabel="";
    public String cState;

    public JSONArray merchantsIDList;
    /**
     * May be null, and the parcel keeps null distinct from an empty list.
     */
    public ArrayList<BtRestaurant> merchantList;

    /**
     * Rebuilds a booking from a parcel written by writeToParcel, reading fields in exactly the
     * order they were written; reading one value out of order shifts every later field. Any
     * exception, such as invalid JSON text for the id array, is caught and printed instead of
     * failing the unparcel. Every field not yet read keeps its default: null, false, or "" for the
     * initialised strings.
     */
    protected BtBooking(Parcel in) {
        try {
            cHeader = in.readString();
            cTeamSize = in.readString();
            cStatus = in.readString();
            // Any non-zero byte reads as true, matching the 1 or 0 bytes that writeToParcel emits.
            isCheckIn = in.readByte() != 0;
            isCancelled = in.readByte() != 0;
            isWaiting = in.readByte() != 0;

            cId = in.readString();
            cName = in.readString();
            cCompanyName = in.readString();
            cEmailId = in.readString();
            cMobile = in.readString();

            cDateTime = in.readString();
            cResponseCount = in.readString();
            cResponseOffer = in.readString();

            cState = in.readString();
            stateLabel = in.readString();
            buttonlabel = in.readString();

            // A byte of 0 means null was written. Otherwise the next string is the array's JSON
            // text, which is parsed into a new JSONArray; for example the text [3,7] becomes a
            // two-element array.
            merchantsIDList = in.readByte() != 0 ? new JSONArray(in.readString()) : null;

            // writeToParcel only writes 0 or 1 here, so comparing to 1 matches its non-null case.
            // Elements are read with BtRestaurant's class loader so its CREATOR can be found.
            if (in.readByte() == 1) {
                merchantList = new ArrayList<>();
                in.readList(merchantList, BtRestaurant.class.getClassLoader());
            } else {
                merchantList = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The Android framework calls createFromParcel to rebuild a booking and newArray to allocate
     * typed arrays, whose slots start null.
     */
    public static final Creator<BtBooking> CREATOR = new Creator<BtBooking>() {
        @Override
        public BtBooking createFromParcel(Parcel in) {
            return new BtBooking(in);
        }

        @Override
        public BtBooking[] newArray(int size) {
            return new BtBooking[size];
        }
    };

    public String getcDesc() {
        return cDesc;
    }

    public void setcDesc(String cDesc) {
        this.cDesc = cDesc;
    }

    /**
     * Stores the JSONArray and list references as given. cDesc keeps its empty default and
     * cResponseCount stays null.
     */
    public BtBooking(String cId, String cName, String cCompanyName, String cEmailId, String cMobile, String cHeader, String cTeamSize, String cDateTime, String cStatus, boolean isCheckIn, boolean isCancelled, boolean isWaiting, JSONArray merchantsIDList, String cResponseOffer, String cState, String stateLabel, String buttonlabel, ArrayList<BtRestaurant> merchantList) {
        this.cHeader = cHeader;
        this.cTeamSize = cTeamSize;
        this.cStatus = cStatus;

        this.cId = cId;
        this.cName = cName;
        this.cCompanyName = cCompanyName;
        this.cEmailId = cEmailId;
        this.cMobile = cMobile;

        this.cDateTime = cDateTime;
        this.cResponseOffer = cResponseOffer;

        this.merchantsIDList = merchantsIDList;

        this.isCheckIn = isCheckIn;
        this.isCancelled = isCancelled;
        this.isWaiting = isWaiting;

        this.cState = cState;
        this.stateLabel = stateLabel;
        this.buttonlabel = buttonlabel;

        this.merchantList = merchantList;
    }

    /**
     * Same as the previous constructor, but also takes cDesc as its last argument.
     */
    public BtBooking(String cId, String cName, String cCompanyName, String cEmailId, String cMobile, String cHeader, String cTeamSize, String cDateTime, String cStatus, boolean isCheckIn, boolean isCancelled, boolean isWaiting, JSONArray merchantsIDList, String cResponseOffer, String cState, String stateLabel, String buttonlabel, ArrayList<BtRestaurant> merchantList,String cDesc) {
        this.cHeader = cHeader;
        this.cTeamSize = cTeamSize;
        this.cStatus = cStatus;

        this.cId = cId;
        this.cName = cName;
        this.cCompanyName = cCompanyName;
        this.cEmailId = cEmailId;
        this.cMobile = cMobile;

        this.cDateTime = cDateTime;
        this.cResponseOffer = cResponseOffer;

        this.merchantsIDList = merchantsIDList;

        this.isCheckIn = isCheckIn;
        this.isCancelled = isCancelled;
        this.isWaiting = isWaiting;

        this.cState = cState;
        this.stateLabel = stateLabel;
        this.buttonlabel = buttonlabel;

        this.merchantList = merchantList;
        this.cDesc=cDesc;
    }


    /**
     * Returns 0 because nothing written here contains file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getcHeader() {
        return cHeader;
    }

    public void setcHeader(String cHeader) {
        this.cHeader = cHeader;
    }

    public String getcTeamSize() {
        return cTeamSize;
    }

    public void setcTeamSize(String cTeamSize) {
        this.cTeamSize = cTeamSize;
    }

    public String getcStatus() {
        return cStatus;
    }

    public void setcStatus(String cStatus) {
        this.cStatus = cStatus;
    }

    public boolean isCheckIn() {
        return isCheckIn;
    }

    public void setIsCheckIn(boolean isCheckIn) {
        this.isCheckIn = isCheckIn;
    }

    public boolean isCancelled() {
        return isCancelled;
    }

    public void setIsCancelled(boolean isCancelled) {
        this.isCancelled = isCancelled;
    }

    public boolean isWaiting() {
        return isWaiting;
    }

    public void setIsWaiting(boolean isWaiting) {
        this.isWaiting = isWaiting;
    }

    public String getcId() {
        return cId;
    }

    public void setcId(String cId) {
        this.cId = cId;
    }

    public String getcName() {
        return cName;
    }

    public void setcName(String cName) {
        this.cName = cName;
    }

    public String getcCompanyName() {
        return cCompanyName;
    }

    public void setcCompanyName(String cCompanyName) {
        this.cCompanyName = cCompanyName;
    }

    public String getcEmailId() {
        return cEmailId;
    }

    public void setcEmailId(String cEmailId) {
        this.cEmailId = cEmailId;
    }

    public String getcMobile() {
        return cMobile;
    }

    public void setcMobile(String cMobile) {
        this.cMobile = cMobile;
    }

    public String getcDateTime() {
        return cDateTime;
    }

    public void setcDateTime(String cDateTime) {
        this.cDateTime = cDateTime;
    }

    public String getcResponseCount() {
        return cResponseCount;
    }

    public void setcResponseCount(String cResponseCount) {
        this.cResponseCount = cResponseCount;
    }

    public String getcResponseOffer() {
        return cResponseOffer;
    }

    public void setcResponseOffer(String cResponseOffer) {
        this.cResponseOffer = cResponseOffer;
    }

    public String getcState() {
        return cState;
    }

    public void setcState(String cState) {
        this.cState = cState;
    }

    public String getStateLabel() {
        return stateLabel;
    }

    public void setStateLabel(String stateLabel) {
        this.stateLabel = stateLabel;
    }

    public String getButtonlabel() {
        return buttonlabel;
    }

    public void setButtonlabel(String buttonlabel) {
        this.buttonlabel = buttonlabel;
    }

    public JSONArray getMerchantsIDList() {
        return merchantsIDList;
    }

    public void setMerchantsIDList(JSONArray merchantsIDList) {
        this.merchantsIDList = merchantsIDList;
    }

    public ArrayList<BtRestaurant> getMerchantList() {
        return merchantList;
    }

    /**
     * Stores the caller's list reference, not a copy, so later changes to that list show up in
     * this booking.
     */
    public void setMerchantList(ArrayList<BtRestaurant> merchantList) {
        this.merchantList = merchantList;
    }

    /**
     * The field order here is the wire format read back by the Parcel constructor, and cDesc is
     * not written. Strings may be null, since Parcel.writeString accepts null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cHeader);
        dest.writeString(cTeamSize);
        dest.writeString(cStatus);
        dest.writeByte((byte) (isCheckIn ? 1 : 0));     //if myBoolean == true, byte == 1
        dest.writeByte((byte) (isCancelled ? 1 : 0));
        dest.writeByte((byte) (isWaiting ? 1 : 0));

        dest.writeString(cId);
        dest.writeString(cName);
        dest.writeString(cCompanyName);
        dest.writeString(cEmailId);
        dest.writeString(cMobile);

        dest.writeString(cDateTime);
        dest.writeString(cResponseCount);
        dest.writeString(cResponseOffer);

        dest.writeString(cState);
        dest.writeString(stateLabel);
        dest.writeString(buttonlabel);

        // Optional values get a presence byte first: 0 alone for null, or 1 followed by the value,
        // so the reader knows whether more follows.
        if (merchantsIDList == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeString(merchantsIDList.toString());
        }

        if (merchantList == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            // Each BtRestaurant is written through its own writeToParcel.
            dest.writeList(merchantList);
        }
    }
}
