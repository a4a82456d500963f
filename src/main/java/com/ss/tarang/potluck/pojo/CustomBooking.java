/*
 * Holds one custom booking request so it can be shown and passed between Android components. It
 * carries the requester's contact details, header, team size, date/time, response count and offer,
 * status, description, four state flags, UI label strings, a JSON array of merchant ids and a list
 * of CdRestaurant entries. writeToParcel flattens all of these into a Parcel, and the Parcel
 * constructor, reached through CREATOR, rebuilds them. The two must handle the same fields in the
 * same order, so adding a field means changing both together. Nullable object fields travel behind
 * a presence byte, while strings rely on Parcel's own null handling.
 */
package com.ss.tarang.potluck.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;

public class CustomBooking implements Parcelable {

    /**
     * All of these are kept as raw strings, including team size, response count and date/time;
     * nothing in this class parses or checks them.
     */
    public String cId, cName, cCompanyName, cEmailId, cMobile, cHeader, cTeamSize, cDateTime, cResponseCount, cResponseOffer, cStatus, cDescription;

    /**
     * These start as empty strings. The Parcel constructor overwrites them unless an exception
     * stops its reads before it reaches them.
     */
    public String buttonLable = "", stateLable = "", confirmedMerchant = "";

    public boolean isWaiting, isResponded, isCheckIn, isCancelled;

    /**
     * May be null; writeToParcel marks that case with a 0 byte instead of writing any JSON text.
     */
    public JSONArray merchantsIDList;

    /**
     * May be null. Each element goes through Parcel.writeList and is read back with CdRestaurant's
     * class loader.
     */
    public ArrayList<CdRestaurant> merchantList;

    /**
     * Stores each argument as given, so the list and the array are the caller's own objects. The
     * parameter order does not follow the field order (cStatus then the four flags, then
     * merchantsIDList, with cResponseOffer before cResponseCount), so callers must match arguments
     * by position.
     */
    public CustomBooking(String cId, String cName, String cCompanyName, String cEmailId, String cMobile, String cHeader, String cTeamSize, String cDateTime, String cStatus, boolean isWaiting, boolean isResponded, boolean isCheckIn, boolean isCancelled, JSONArray merchantsIDList, String cResponseOffer, String cResponseCount, String cDescription, String buttonLable, String stateLable, ArrayList<CdRestaurant> merchantList, String confirmedMerchant) {
        this.cId = cId;
        this.cName = cName;
        this.cCompanyName = cCompanyName;
        this.cEmailId = cEmailId;
        this.cMobile = cMobile;
        this.cHeader = cHeader;
        this.cTeamSize = cTeamSize;
        this.cDateTime = cDateTime;
        this.cResponseCount = cResponseCount;
        this.cResponseOffer = cResponseOffer;
        this.cStatus = cStatus;
        this.merchantsIDList = merchantsIDList;
        this.isWaiting = isWaiting;
        this.isResponded = isResponded;
        this.isCheckIn = isCheckIn;
        this.isCancelled = isCancelled;
        this.cDescription = cDescription;
        this.stateLable = stateLable;
        this.buttonLable = buttonLable;
        this.merchantList = merchantList;
        this.confirmedMerchant = confirmedMerchant;

    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; any change to one side without
     * the other shifts every later read onto the wrong data.
     */
    protected CustomBooking(Parcel in) {
        try {

            cId = in.readString();
            cName = in.readString();
            cCompanyName = in.readString();
            cEmailId = in.readString();
            cMobile = in.readString();
            cHeader = in.readString();
            cTeamSize = in.readString();
            cDateTime = in.readString();
            cResponseCount = in.readString();
            cResponseOffer = in.readString();
            cStatus = in.readString();
            // Each flag is one byte, and any nonzero value reads as true.
            isWaiting = in.readByte() != 0;
            isResponded = in.readByte() != 0;
            isCheckIn = in.readByte() != 0;
            // A presence byte comes first; when it is nonzero, the JSON text follows and is parsed
            // back into an array. Malformed text makes the JSONArray constructor throw, which the
            // catch below absorbs.
            merchantsIDList = in.readByte() != 0 ? new JSONArray(in.readString()) : null;

            // cDescription and isCancelled are read after the merchant ids, matching the write
            // order rather than the field declaration order.
            cDescription = in.readString();

            isCancelled = in.readByte() != 0;

            buttonLable = in.readString();
            stateLable = in.readString();
            confirmedMerchant = in.readString();

            // Only a marker of exactly 1 means a list follows; for example, a marker of 0 leaves
            // merchantList null and reads nothing more.
            if (in.readByte() == 1) {
                merchantList = new ArrayList<CdRestaurant>();
                in.readList(merchantList, CdRestaurant.class.getClassLoader());
            } else {
                merchantList = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Parcelable requires this static CREATOR, which Android uses to rebuild instances and typed
     * arrays from a Parcel.
     */
    public static final Creator<CustomBooking> CREATOR = new Creator<CustomBooking>() {
        @Override
        public CustomBooking createFromParcel(Parcel in) {
            return new CustomBooking(in);
        }

        @Override
        public CustomBooking[] newArray(int size) {
            return new CustomBooking[size];
        }
    };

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

    public String getcStatus() {
        return cStatus;
    }

    public void setcStatus(String cStatus) {
        this.cStatus = cStatus;
    }

    public boolean isWaiting() {
        return isWaiting;
    }

    public void setIsWaiting(boolean isWaiting) {
        this.isWaiting = isWaiting;
    }

    public boolean isResponded() {
        return isResponded;
    }

    public void setIsResponded(boolean isResponded) {
        this.isResponded = isResponded;
    }

    public boolean isCheckIn() {
        return isCheckIn;
    }

    public void setIsCheckIn(boolean isCheckIn) {
        this.isCheckIn = isCheckIn;
    }

    public JSONArray getMerchantsIDList() {
        return merchantsIDList;
    }

    public void setMerchantsIDList(JSONArray merchantsIDList) {
        this.merchantsIDList = merchantsIDList;
    }

    public String getcDescription() {
        return cDescription;
    }

    public void setcDescription(String cDescription) {
        this.cDescription = cDescription;
    }

    public boolean isCancelled() {
        return isCancelled;
    }

    public void setIsCancelled(boolean isCancelled) {
        this.isCancelled = isCancelled;
    }

    public String getButtonLable() {
        return buttonLable;
    }

    public void setButtonLable(String buttonLable) {
        this.buttonLable = buttonLable;
    }

    public String getStateLable() {
        return stateLable;
    }

    public void setStateLable(String stateLable) {
        this.stateLable = stateLable;
    }

    public String getConfirmedMerchant() {
        return confirmedMerchant;
    }

    public void setConfirmedMerchant(String confirmedMerchant) {
        this.confirmedMerchant = confirmedMerchant;
    }

    public ArrayList<CdRestaurant> getMerchantList() {
        return merchantList;
    }

    public void setMerchantList(ArrayList<CdRestaurant> merchantList) {
        this.merchantList = merchantList;
    }

    /**
     * Returns 0 because nothing written here is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // This write order is the wire format the Parcel constructor expects. writeString accepts
        // null, and readString returns it as null.
        dest.writeString(this.cId);
        dest.writeString(this.cName);
        dest.writeString(this.cCompanyName);
        dest.writeString(this.cEmailId);
        dest.writeString(this.cMobile);
        dest.writeString(this.cHeader);
        dest.writeString(this.cTeamSize);
        dest.writeString(this.cDateTime);
        dest.writeString(this.cResponseCount);
        dest.writeString(this.cResponseOffer);
        dest.writeString(this.cStatus);
        dest.writeByte((byte) (this.isWaiting ? 1 : 0));
        dest.writeByte((byte) (this.isResponded ? 1 : 0));
        dest.writeByte((byte) (this.isCheckIn ? 1 : 0));
        // The presence byte is needed because calling toString on a null array would throw. The
        // array travels as its JSON text, which the reading side parses again.
        if (this.merchantsIDList == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeString(this.merchantsIDList.toString());
        }

        dest.writeString(cDescription);
        dest.writeByte((byte) (this.isCancelled ? 1 : 0));
        dest.writeString(buttonLable);
        dest.writeString(stateLable);
        dest.writeString(confirmedMerchant);
        // Writes marker 0 or 1 to match the constructor's check for exactly 1 before it calls
        // readList.
        if (merchantList == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(merchantList);
        }
    }
}
