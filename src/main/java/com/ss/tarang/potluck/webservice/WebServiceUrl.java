/*
 * Holds the endpoint URLs as constants, each made by joining a base address with a fixed path
 * name. They are computed once when the class initializes, so setting potluck.server after that
 * point does not change them.
 */
package com.ss.tarang.potluck.webservice;

public class WebServiceUrl {

    /** The server's base address: the system property potluck.server, else the address below. */
    private static final String BASE = System.getProperty("potluck.server",
            "https://apps.mealservice.example/public/plapi/");

    /**
     * Each path is appended with no separator, so the base must end with a slash; the default
     * base, ending in plapi/, gives a login URL ending in plapi/PLuserlogin.
     */
    public static final String USER_LOGIN = BASE + "PLuserlogin";
    public static final String USER_REGISTRATION = BASE + "PLuserregistration";
    public static final String USER_PROFILE = BASE + "PLuserupdate";
    public static final String USER_FORGOT_PASSWORD = BASE + "PLuserresetpwd ";
    public static final String USER_CHANGE_PASSWORD = BASE + "PLuserchangepwd  ";
    public static final String DASHBOARD_DETAILS = BASE + "PLdashboard";
    public static final String RESTAURANT_LIST = BASE + "PLmerchantlist";
    public static final String BIDDING_LIST = BASE + "PLresponselist";
    public static final String BOOKING_REQUEST = BASE + "PLbookingrequest";
    public static final String BOOKING_LIST = BASE + "PLbookinglist";
    public static final String BOOKING_UPDATE = BASE + "PLbookingupdate";
    public static final String OFFER_LIST = BASE + "PLofferlist";
    public static final String GETTING_CONFIG_VALUES = BASE + "PLgetconfigvalues";
    public static final String NOTIFICATION_LIST = BASE + "PLmessagelist";
    public static final String STORE_CHECKIN = BASE + "PLstorecheckin";
}
