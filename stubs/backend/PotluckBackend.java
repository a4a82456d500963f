/*
 * Stands in for the app's JSON-over-HTTP backend (the .../public/plapi/ endpoints), which cannot be
 * had here. It answers from the requests and the restaurants and offers in data.json, keeps its
 * accounts, sessions, bookings, responses, messages and check-ins in memory, and lets a run or test
 * play a restaurant answering a booking through POST /merchant/respond.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PotluckBackend {

    private static final String OK = "11111";
    private static final String[] CONFIG_KEYS = {"BTMINHOURS", "CDMINHOURS", "CDMAXHOURS", "BTMAXHOURS"};
    private static final int[] CONFIG_DEFAULTS = {1, 10, 744, 744};
    private static final Set<String> ACCOUNT_ENTRY = new LinkedHashSet<>(Arrays.asList(
            "PLuserregistration", "PLuserlogin", "PLuserresetpwd"));
    private static final Set<String> SESSION_ENDPOINTS = new LinkedHashSet<>(Arrays.asList(
            "PLuserupdate", "PLuserchangepwd", "PLdashboard", "PLgetconfigvalues", "PLmessagelist",
            "PLmerchantlist", "PLofferlist", "PLbookingrequest", "PLbookinglist", "PLbookingupdate",
            "PLresponselist", "PLstorecheckin"));

    private final HttpServer server;
    private final JSONObject settings;
    private final Map<String, JSONObject> merchants = new LinkedHashMap<>(); // by MerchantId
    private final Map<String, JSONObject> offers = new HashMap<>();          // by CampaignId
    private final Map<String, Account> accounts = new HashMap<>();           // by lower-case email
    private final Map<String, String> devices = new HashMap<>();             // IMEI -> account key
    private final List<Booking> bookings = new ArrayList<>();
    private final Map<String, JSONObject> checkins = new LinkedHashMap<>(); // by CheckinCode
    private final SecureRandom random = new SecureRandom();
    private int nextBookingId = 1;
    private int nextResponseId = 1;

    private static class Account {
        final String email;
        String password, name = "", mobile = "", gender = "", city = "", dob = "", device, gcmId;
        final List<String[]> messages = new ArrayList<>(); // {Title, Message}, oldest first

        Account(String email) {
            this.email = email;
        }
    }

    private static class Booking {
        String id, type, name, companyName, email, mobile, teamSize, dateTime, description;
        String state = "open", responseOffer = "", confirmedMerchant = "";
        Account owner;
        List<String> merchantIds = new ArrayList<>();
        final List<Response> responses = new ArrayList<>();
    }

    private static class Response {
        String id, merchantId, offer, status;
    }

    private PotluckBackend(int port) throws IOException {
        try {
            JSONObject data = new JSONObject(readAll(openData()));
            settings = data.optJSONObject("Settings") != null ? data.getJSONObject("Settings") : new JSONObject();
            JSONArray list = data.getJSONArray("Merchants");
            for (int i = 0; i < list.length(); i++) {
                JSONObject m = list.getJSONObject(i);
                merchants.put(m.getString("MerchantId"), m);
                JSONArray mOffers = m.optJSONArray("Offers");
                for (int j = 0; mOffers != null && j < mOffers.length(); j++) {
                    JSONObject offer = mOffers.getJSONObject(j).put("MerchantId", m.getString("MerchantId"));
                    offers.put(offer.getString("CampaignId"), offer);
                }
            }
        } catch (JSONException e) {
            throw new IOException("backend/data.json: " + e.getMessage(), e);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/public/plapi/", this::handleApi);
        server.createContext("/merchant/respond", this::handleMerchant);
    }

    public static PotluckBackend start(int port) throws IOException {
        PotluckBackend backend = new PotluckBackend(port);
        backend.server.start();
        return backend;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/public/plapi/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        PotluckBackend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(backend.baseUrl());
    }

    /** The password an account has now, e.g. the one PLuserresetpwd gave it (there is no mail here). */
    public synchronized String password(String email) {
        Account a = accounts.get(email.trim().toLowerCase());
        return a == null ? null : a.password;
    }

    /* ---------------- HTTP ---------------- */

    private static InputStream openData() throws IOException {
        InputStream in = PotluckBackend.class.getResourceAsStream("/backend/data.json");
        return in != null ? in : new FileInputStream("stubs/backend/data.json");
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    private void handleApi(HttpExchange exchange) throws IOException {
        String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8");
        String endpoint = path.substring("/public/plapi/".length()).trim();
        JSONObject answer;
        try {
            JSONObject request = new JSONObject(readAll(exchange.getRequestBody())).getJSONObject("RequestData");
            answer = call(endpoint, request);
        } catch (Exception e) {
            answer = fail("10000", "Malformed request: " + e.getMessage());
        }
        send(exchange, answer);
    }

    private void handleMerchant(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            JSONObject request = new JSONObject(readAll(exchange.getRequestBody()));
            answer = merchantRespond(request.optString("BookingId"), request.optString("MerchantId"),
                    request.optString("Action"), request.optString("Offer"));
        } catch (Exception e) {
            answer = fail("10000", "Malformed request: " + e.getMessage());
        }
        send(exchange, answer);
    }

    private static void send(HttpExchange exchange, JSONObject answer) throws IOException {
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JSONObject ok(String text, JSONObject data) throws Exception {
        return new JSONObject().put("ResponseCode", OK).put("ResponseText", text).put("ResponseData", data);
    }

    private static JSONObject fail(String code, String text) {
        try {
            return new JSONObject().put("ResponseCode", code).put("ResponseText", text);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject part(JSONObject parent, String key) {
        JSONObject o = parent == null ? null : parent.optJSONObject(key);
        return o != null ? o : new JSONObject();
    }

    /* ---------------- the app's endpoints ---------------- */

    private synchronized JSONObject call(String endpoint, JSONObject request) throws Exception {
        String imei = part(request, "BaseData").optString("IMEI");
        JSONObject additional = part(request, "AdditionalData");
        if (ACCOUNT_ENTRY.contains(endpoint)) {
            JSONObject u = part(additional, "UserData");
            if (endpoint.equals("PLuserregistration")) return register(imei, u);
            if (endpoint.equals("PLuserlogin")) return login(imei, u);
            return resetPassword(u);
        }
        if (!SESSION_ENDPOINTS.contains(endpoint)) return fail("10000", "Unknown service " + endpoint);
        Account user = session(imei);
        if (user == null) {
            return fail("10007", devices.containsKey(imei)
                    ? "Your account has logged in on another device. Please log in again."
                    : "Please log in to continue.");
        }
        switch (endpoint) {
            case "PLuserupdate": return updateProfile(user, part(additional, "UserData"));
            case "PLuserchangepwd": return changePassword(user, part(additional, "UserData"));
            case "PLdashboard": return dashboard(user);
            case "PLgetconfigvalues": return config();
            case "PLmessagelist": return messages(user);
            case "PLmerchantlist": return merchantList(part(additional, "MerchantData").optString("MerchantType"));
            case "PLofferlist": return offerList(part(additional, "OfferData").optString("MerchantId"));
            case "PLbookingrequest": return bookingRequest(user, part(additional, "BookingData"));
            case "PLbookinglist": return bookingList(user, part(additional, "BookingData").optString("BookingType"));
            case "PLbookingupdate": return bookingUpdate(user, part(additional, "BookingData"));
            case "PLresponselist": return responseList(user, part(additional, "BookingData").optString("BookingId"));
            default: return storeCheckin(user, part(additional, "CheckinData"));
        }
    }

    /** The account bound to this device, or null when there is none or it has since logged in elsewhere. */
    private Account session(String imei) {
        Account a = accounts.get(devices.get(imei));
        return a != null && imei.equals(a.device) ? a : null;
    }

    private void bind(Account a, String imei, JSONObject u) {
        a.device = imei;
        a.gcmId = u.optString("DeviceGCMId");
        devices.put(imei, a.email.toLowerCase());
    }

    private JSONObject userData(Account a) throws Exception {
        return new JSONObject().put("UserData", new JSONObject().put("Name", a.name).put("Email", a.email)
                .put("DateOfBirth", a.dob).put("MSISDN", a.mobile).put("Gender", a.gender).put("City", a.city));
    }

    private JSONObject register(String imei, JSONObject u) throws Exception {
        String email = u.optString("Email").trim();
        String password = u.optString("Password");
        if (email.isEmpty() || password.isEmpty()) return fail("10004", "Email Id and password are required.");
        if (accounts.containsKey(email.toLowerCase())) {
            return fail("10003", "The Email Id " + email + " is already registered. Please log in.");
        }
        Account a = new Account(email);
        a.password = password;
        accounts.put(email.toLowerCase(), a);
        bind(a, imei, u);
        return ok("Registration successful.", userData(a));
    }

    private JSONObject login(String imei, JSONObject u) throws Exception {
        String email = u.optString("Email").trim();
        String type = u.optString("RegType");
        if (email.isEmpty()) return fail("10004", "Email Id is required.");
        Account a = accounts.get(email.toLowerCase());
        if (type.equalsIgnoreCase("FB") || type.equalsIgnoreCase("G")) {
            if (a == null) {
                a = new Account(email);
                accounts.put(email.toLowerCase(), a);
            }
            if (a.name.isEmpty()) a.name = u.optString("Name").trim();
        } else if (a == null || a.password == null || !a.password.equals(u.optString("Password"))) {
            return fail("10006", "Invalid Email Id or Password.");
        }
        bind(a, imei, u);
        return ok("Login successful.", userData(a));
    }

    private JSONObject resetPassword(JSONObject u) throws Exception {
        Account a = accounts.get(u.optString("Email").trim().toLowerCase());
        if (a == null) return fail("10006", "No account is registered with this Email Id.");
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 8; i++) password.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(random.nextInt(31)));
        a.password = password.toString();
        return ok("A new password has been sent to " + a.email + ".", new JSONObject());
    }

    private JSONObject updateProfile(Account a, JSONObject u) throws Exception {
        String dob = u.optString("DateOfBirth").trim();
        if (!dob.isEmpty()) {
            try {
                LocalDate.parse(dob);
            } catch (Exception e) {
                return fail("10009", "Date of birth must be given as yyyy-MM-dd.");
            }
        }
        if (u.has("Name")) a.name = u.optString("Name").trim();
        if (u.has("MSISDN")) a.mobile = u.optString("MSISDN").trim();
        if (u.has("Gender")) a.gender = u.optString("Gender").trim();
        if (u.has("City")) a.city = u.optString("City").trim();
        if (u.has("DateOfBirth")) a.dob = dob;
        return ok("Profile updated.", userData(a));
    }

    private JSONObject changePassword(Account a, JSONObject u) throws Exception {
        if (a.password == null || !a.password.equals(u.optString("OldPassword"))) {
            return fail("10008", "The old password is not correct.");
        }
        if (u.optString("NewPassword").isEmpty()) return fail("10004", "The new password is required.");
        a.password = u.optString("NewPassword");
        return ok("Password changed.", new JSONObject());
    }

    private JSONObject dashboard(Account a) throws Exception {
        int cdRequest = 0, cdResponse = 0, btRequest = 0, btConfirm = 0;
        for (Booking b : bookings) {
            if (b.owner != a) continue;
            boolean open = b.state.equals("open");
            if (b.type.equals("CD")) {
                if (open) cdRequest++;
                for (Response r : b.responses) if (open && r.status.equals("Respond")) cdResponse++;
            } else {
                if (open) btRequest++;
                if (b.state.equals("Confirmed")) btConfirm++;
            }
        }
        JSONObject details = new JSONObject()
                .put("CD", new JSONObject().put("Request", "" + cdRequest).put("Response", "" + cdResponse))
                .put("BT", new JSONObject().put("Request", "" + btRequest).put("Confirm", "" + btConfirm));
        return ok("Success", new JSONObject().put("DashboardData", new JSONObject().put("DashboardDetails", details)));
    }

    private JSONObject config() throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < CONFIG_KEYS.length; i++) {
            list.put(new JSONObject().put(CONFIG_KEYS[i], "" + settings.optInt(CONFIG_KEYS[i], CONFIG_DEFAULTS[i])));
        }
        return ok("Success", new JSONObject().put("ConfigData", list));
    }

    private JSONObject messages(Account a) throws Exception {
        if (a.messages.isEmpty()) return fail("10001", "No notifications yet.");
        JSONArray list = new JSONArray();
        for (int i = a.messages.size() - 1; i >= 0; i--) {
            list.put(new JSONObject().put("Title", a.messages.get(i)[0]).put("Message", a.messages.get(i)[1]));
        }
        return ok("Success", new JSONObject().put("MessageData", new JSONObject().put("MessageDetails", list)));
    }

    private static boolean current(JSONObject offer) {
        LocalDate today = LocalDate.now();
        return !today.isBefore(LocalDate.parse(offer.optString("FromDate")))
                && !today.isAfter(LocalDate.parse(offer.optString("ToDate")));
    }

    private List<JSONObject> currentOffers(String merchantId) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray all = merchants.get(merchantId).optJSONArray("Offers");
        for (int i = 0; all != null && i < all.length(); i++) {
            if (current(all.optJSONObject(i))) list.add(all.optJSONObject(i));
        }
        return list;
    }

    private JSONObject merchantJson(String merchantId) throws Exception {
        JSONObject m = merchants.get(merchantId);
        String logo = m.optString("LogoPath");
        JSONArray facilities = m.optJSONArray("FacilityDetails");
        if (facilities == null || facilities.length() == 0) facilities = new JSONArray().put(""); // the app reads entry 0
        return new JSONObject().put("MerchantId", merchantId).put("CompanyName", m.optString("CompanyName"))
                .put("AreaName", m.optString("AreaName")).put("CityName", m.optString("CityName"))
                .put("Address", m.optString("Address"))
                .put("LogoPath", logo.startsWith("http") ? logo : "http://127.0.0.1:" + port() + "/" + logo)
                .put("OffersCount", "" + currentOffers(merchantId).size())
                .put("FoodDetails", m.optJSONArray("FoodDetails")).put("FacilityDetails", facilities)
                .put("SpecialtyDetails", m.optJSONArray("SpecialtyDetails"));
    }

    private String merchantName(String merchantId) {
        return merchants.containsKey(merchantId) ? merchants.get(merchantId).optString("CompanyName") : merchantId;
    }

    private JSONObject merchantList(String type) throws Exception {
        if (!type.equals("BT") && !type.equals("CD") && !type.equals("EO")) {
            return fail("10010", "Unknown restaurant type " + type + ".");
        }
        JSONArray list = new JSONArray();
        Set<String> areas = new LinkedHashSet<>();
        for (JSONObject m : merchants.values()) {
            if (!m.optString("MerchantType").equals(type)) continue;
            list.put(merchantJson(m.getString("MerchantId")));
            areas.add(m.optString("AreaName"));
        }
        if (list.length() == 0) return fail("10001", "No restaurants found.");
        JSONArray areaList = new JSONArray();
        for (String area : areas) areaList.put(new JSONObject().put("AreaName", area));
        return ok("Success", new JSONObject().put("MerchantData",
                new JSONObject().put("MerchantList", list).put("AreaList", areaList)));
    }

    private JSONObject offerList(String merchantId) throws Exception {
        if (!merchants.containsKey(merchantId)) return fail("10010", "Unknown restaurant.");
        List<JSONObject> current = currentOffers(merchantId);
        if (current.isEmpty()) return fail("11101", "No offers available at " + merchantName(merchantId) + " right now.");
        JSONArray list = new JSONArray();
        for (JSONObject o : current) {
            list.put(new JSONObject().put("CampaignId", o.optString("CampaignId"))
                    .put("CampaignName", o.optString("CampaignName")).put("CampaignOffer", o.optString("CampaignOffer"))
                    .put("FromDate", o.optString("FromDate")).put("ToDate", o.optString("ToDate")));
        }
        return ok("Success", new JSONObject().put("OfferData", new JSONObject().put("OfferList", list)));
    }

    private Booking booking(Account owner, String id) {
        for (Booking b : bookings) {
            if (b.id.equals(id) && (owner == null || b.owner == owner)) return b;
        }
        return null;
    }

    private static String label(Booking b) {
        return b.type.equals("BT") ? "table booking" : "custom deal request";
    }

    private JSONObject bookingRequest(Account a, JSONObject d) throws Exception {
        String type = d.optString("BookingType");
        if (!type.equals("BT") && !type.equals("CD")) return fail("10010", "Unknown booking type " + type + ".");
        Set<String> ids = new LinkedHashSet<>();
        JSONArray sent = d.optJSONArray("Merchants");
        for (int i = 0; sent != null && i < sent.length(); i++) {
            String id = sent.optString(i);
            if (!merchants.containsKey(id) || !merchants.get(id).optString("MerchantType").equals(type)) {
                return fail("10010", "Unknown restaurant " + id + ".");
            }
            ids.add(id);
        }
        if (ids.isEmpty()) return fail("10010", "Please choose your restaurants.");
        if (type.equals("BT") && ids.size() != 1) return fail("10010", "A table is booked at one restaurant.");
        String id = d.optString("BookingId", "0");
        boolean create = id.isEmpty() || id.equals("0");
        Booking b = create ? new Booking() : booking(a, id);
        if (b == null || (!create && !b.type.equals(type))) return fail("10011", "Booking not found.");
        if (!b.state.equals("open")) return fail("10012", "Only an open request can be changed.");
        if (create) {
            b.id = "" + nextBookingId++;
            b.type = type;
            b.owner = a;
            bookings.add(b);
        }
        b.name = d.optString("Name");
        b.email = d.optString("Email");
        b.mobile = d.optString("Mobile");
        b.companyName = d.optString("CompanyName");
        b.teamSize = d.optString("TeamSize");
        b.dateTime = d.optString("DateTime");
        b.description = d.optString("Description");
        b.merchantIds = new ArrayList<>(ids);
        b.responses.removeIf(r -> !ids.contains(r.merchantId));
        String at = type.equals("BT") ? " at " + merchantName(b.merchantIds.get(0)) : " to " + ids.size() + " restaurant(s)";
        a.messages.add(new String[]{create ? "Booking Received" : "Booking Updated", "Your " + label(b) + " #" + b.id
                + " for " + b.teamSize + " on " + b.dateTime + at + " has been " + (create ? "received." : "updated.")});
        return ok(create ? "Request received." : "Request updated.",
                new JSONObject().put("BookingData", new JSONObject().put("BookingId", b.id)));
    }

    private JSONObject bookingList(Account a, String type) throws Exception {
        if (!type.equals("BT") && !type.equals("CD")) return fail("10010", "Unknown booking type " + type + ".");
        JSONArray list = new JSONArray();
        for (int i = bookings.size() - 1; i >= 0; i--) {
            Booking b = bookings.get(i);
            if (b.owner != a || !b.type.equals(type)) continue;
            JSONArray ids = new JSONArray();
            JSONArray details = new JSONArray();
            for (String id : b.merchantIds) {
                ids.put(id);
                details.put(merchantJson(id));
            }
            list.put(new JSONObject().put("Id", b.id).put("Name", b.name).put("CompanyName", b.companyName)
                    .put("EmailId", b.email).put("Mobile", b.mobile).put("TeamSize", b.teamSize)
                    .put("BookedDateTime", b.dateTime).put("Description", b.description)
                    .put("Merchants", ids).put("MerchantsDetails", details).put("ResponseOffer", b.responseOffer)
                    .put("State", b.state).put("ResponseCount", "" + b.responses.size())
                    .put("ConfirmedMerchant", b.confirmedMerchant));
        }
        if (list.length() == 0) return fail("10001", "No bookings yet.");
        return ok("Success", new JSONObject().put("BookingData", new JSONObject().put("BookingDetails", list)));
    }

    private JSONObject bookingUpdate(Account a, JSONObject d) throws Exception {
        String action = d.optString("Action");
        String status = d.optString("Status");
        String id = d.optString("Id");
        if (action.equalsIgnoreCase("Request") && status.equals("4")) {
            Booking b = booking(a, id);
            if (b == null) return fail("10011", "Booking not found.");
            if (b.state.equals("Cancelled") || b.state.equals("Merchant Cancelled")) {
                return fail("10012", "This booking is already cancelled.");
            }
            b.state = "Cancelled";
            for (Response r : b.responses) if (r.status.equals("Respond")) r.status = "Closed";
            a.messages.add(new String[]{"Booking Cancelled", "You have cancelled your " + label(b) + " #" + b.id + "."});
            return ok("Booking cancelled.", new JSONObject().put("BookingData", new JSONObject().put("BookingId", b.id)));
        }
        if (action.equalsIgnoreCase("Response") && status.equals("3")) {
            for (Booking b : bookings) {
                if (b.owner != a || !b.type.equals("CD")) continue;
                for (Response r : b.responses) {
                    if (!r.id.equals(id)) continue;
                    if (!b.state.equals("open")) return fail("10012", "This request is no longer open.");
                    b.state = "Confirmed";
                    b.confirmedMerchant = r.merchantId;
                    b.responseOffer = r.offer;
                    for (Response other : b.responses) other.status = other == r ? "Confirmed" : "Closed";
                    a.messages.add(new String[]{"Booking Confirmed", "You have confirmed the offer of "
                            + merchantName(r.merchantId) + " for your custom deal request #" + b.id + ": " + r.offer});
                    return ok("Booking confirmed.", new JSONObject().put("BookingData", new JSONObject().put("BookingId", b.id)));
                }
            }
            return fail("10011", "Response not found.");
        }
        return fail("10015", "Unsupported booking update (Action " + action + ", Status " + status + ").");
    }

    private JSONObject responseList(Account a, String bookingId) throws Exception {
        Booking b = booking(a, bookingId);
        if (b == null || !b.type.equals("CD")) return fail("10011", "Booking not found.");
        if (b.responses.isEmpty()) return fail("10001", "No responses yet.");
        JSONArray list = new JSONArray();
        for (Response r : b.responses) {
            list.put(new JSONObject().put("Id", r.id).put("MerchantId", r.merchantId)
                    .put("MerchantName", merchantName(r.merchantId))
                    .put("SpecialtyDetails", merchants.get(r.merchantId).optJSONArray("SpecialtyDetails"))
                    .put("Description", r.offer).put("RespondStatus", r.status));
        }
        return ok("Success", new JSONObject().put("BookingData", new JSONObject().put("BookingDetails", list)));
    }

    private JSONObject storeCheckin(Account a, JSONObject d) throws Exception {
        String storeId = d.optString("StoreId").trim();
        if (!merchants.containsKey(storeId)) return fail("10013", "This QR code is not of a Potluck restaurant.");
        String store = merchantName(storeId);
        String campaignName;
        String campaignOffer;
        JSONObject record = new JSONObject().put("StoreId", storeId).put("Email", a.email);
        if (d.has("CampaignId")) {
            JSONObject offer = offers.get(d.optString("CampaignId"));
            if (offer == null) return fail("10014", "This offer is not available.");
            if (!offer.optString("MerchantId").equals(storeId)) {
                return fail("10013", "This offer is not from " + store + "; it is an offer of "
                        + merchantName(offer.optString("MerchantId")) + ".");
            }
            if (!current(offer)) return fail("10014", "The offer " + offer.optString("CampaignName") + " has ended.");
            campaignName = offer.optString("CampaignName");
            campaignOffer = offer.optString("CampaignOffer");
            record.put("CampaignId", offer.optString("CampaignId"));
        } else {
            Booking b = booking(a, d.optString("BookingId"));
            if (b == null || !b.type.equalsIgnoreCase(d.optString("BookingType"))) return fail("10022", "Booking not found.");
            if (!b.state.equals("Confirmed")) return fail("10022", "This booking is not confirmed.");
            if (!b.confirmedMerchant.equals(storeId)) {
                return fail("10013", "This booking is with " + merchantName(b.confirmedMerchant) + ", not " + store + ".");
            }
            campaignName = b.type.equals("BT") ? "Book your table" : "Custom Deal";
            campaignOffer = b.responseOffer;
            record.put("BookingId", b.id);
        }
        String code;
        do {
            code = "PL" + (100000 + random.nextInt(900000));
        } while (checkins.containsKey(code));
        checkins.put(code, record.put("Time", System.currentTimeMillis()));
        a.messages.add(new String[]{"Checked In", "You have checked in at " + store + " (" + campaignName
                + "). Your check-in code is " + code + "."});
        JSONArray merchantDetails = new JSONArray().put(merchantJson(storeId));
        JSONObject offerDetails = new JSONObject().put("CampaignName", campaignName).put("CampaignOffer", campaignOffer);
        return ok("Checked in.", new JSONObject().put("CheckinData", new JSONObject().put("CheckinCode", code)
                .put("PaymentOffer", new JSONObject().put("CampaignOffer", campaignOffer))
                .put("MerchantDetails", merchantDetails).put("OfferDetails", offerDetails)));
    }

    /* ---------------- the restaurant's side ---------------- */

    /**
     * A restaurant answers a booking: for BT "confirm" (offer text becomes ResponseOffer) or "reject";
     * for CD "respond" with its offer text. Also served as POST /merchant/respond.
     */
    public synchronized JSONObject merchantRespond(String bookingId, String merchantId, String action, String offer)
            throws Exception {
        Booking b = booking(null, bookingId);
        if (b == null) return fail("10011", "Booking not found.");
        if (!b.merchantIds.contains(merchantId)) return fail("10010", "Restaurant " + merchantId + " was not asked for this booking.");
        if (!b.state.equals("open")) return fail("10012", "This booking is no longer open (" + b.state + ").");
        String name = merchantName(merchantId);
        Response r = new Response();
        r.merchantId = merchantId;
        r.offer = offer == null ? "" : offer.trim();
        if (b.type.equals("BT")) {
            if (action.equalsIgnoreCase("confirm")) {
                b.state = "Confirmed";
                b.confirmedMerchant = merchantId;
                b.responseOffer = r.offer;
                r.status = "Confirmed";
                b.owner.messages.add(new String[]{"Booking Confirmed", name + " has confirmed your table booking #" + b.id
                        + (r.offer.isEmpty() ? "." : ": " + r.offer)});
            } else if (action.equalsIgnoreCase("reject")) {
                b.state = "Merchant Cancelled";
                r.status = "Rejected";
                b.owner.messages.add(new String[]{"Booking Rejected", name + " could not take your table booking #" + b.id
                        + (r.offer.isEmpty() ? "." : ": " + r.offer)});
            } else {
                return fail("10015", "A table booking is answered with confirm or reject.");
            }
        } else {
            if (!action.equalsIgnoreCase("respond")) return fail("10015", "A custom deal request is answered with respond.");
            if (r.offer.isEmpty()) return fail("10004", "The offer text is required.");
            b.responses.removeIf(old -> old.merchantId.equals(merchantId));
            r.status = "Respond";
            b.owner.messages.add(new String[]{"New Response", name + " has responded to your custom deal request #" + b.id
                    + ": " + r.offer});
        }
        r.id = "" + nextResponseId++;
        b.responses.add(r);
        return ok("Answer recorded.", new JSONObject().put("BookingId", b.id).put("State", b.state)
                .put("ResponseId", r.id).put("ResponseCount", "" + b.responses.size()));
    }
}
