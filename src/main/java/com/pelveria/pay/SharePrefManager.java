/*
 * Wraps one private SharedPreferences file holding the user's profile, API token, balances and
 * other values, all stored as strings. getInstance keeps a single manager bound to the application
 * context, and each read or write goes to the file through prefs(). mSaveUserData writes the whole
 * profile in one edit plus a derived "name" entry, while mSaveSingleData and the mSave helpers
 * write one key each. The string getters return "" for a key that was never saved, and mGetRoleId
 * turns the stored role text into an int.
 */
package com.pelveria.pay;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePrefManager {
    /**
     * Changing this name points every read at a different file, so values saved under the old name
     * no longer show.
     */
    private static final String PREF_NAME = "pelveria_pay";
    /**
     * Shared by all callers; getInstance is the only place that assigns it.
     */
    private static SharePrefManager instance;
    /**
     * Always the application context, because the private constructor is called only from
     * getInstance with that context, so the static field doesn't hold an activity.
     */
    private final Context context;

    private SharePrefManager(Context context) {
        this.context = context;
    }

    /**
     * synchronized, so two threads calling at the same time can't build two managers. A new
     * manager is built only when the stored application context differs from the caller's;
     * otherwise the first one is reused.
     */
    public static synchronized SharePrefManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new SharePrefManager(app);
        }
        return instance;
    }

    /**
     * Looked up on each call; the platform returns the same SharedPreferences object for the same
     * name within a process.
     */
    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A key that was never saved reads as "", so callers get empty text instead of null.
     */
    private String get(String key) {
        return prefs().getString(key, "");
    }

    /**
     * Each argument is stored under a key spelled exactly like its parameter name, so readers must
     * use those same keys.
     */
    public void mSaveUserData(
            String username,
            String password,
            String first_name,
            String last_name,
            String email,
            String mobile,
            String role_id,
            String scheme_id,
            String joing_date,
            String permanent_address,
            String permanent_city,
            String permanent_district,
            String permanent_pin_code,
            String permanent_state,
            String present_address,
            String present_city,
            String present_district,
            String present_pin_code,
            String present_state,
            String lien_amount,
            String office_address,
            String call_back_url,
            String profile_photo,
            String shop_name,
            String shop_photo,
            String gst_regisration_photo,
            String pancard_photo,
            String cancel_cheque,
            String address_proof,
            String kyc_status,
            String kyc_remark,
            String mobile_verified,
            String lock_amount,
            String session_id,
            String active,
            String reason,
            String api_token,
            String user_balance,
            String aeps_balance,
            String recharge,
            String money,
            String aeps,
            String payout,
            String pancard,
            String ecommerce,
            String company_name,
            String company_email,
            String company_address,
            String company_address_two,
            String support_number,
            String whatsapp_number,
            String company_logo,
            String company_website,
            String news,
            String update_one,
            String update_two,
            String update_three,
            String update_for,
            String sender_id,
            String company_recharge,
            String company_money,
            String company_aeps,
            String company_payout,
            String view_plan,
            String company_pancard,
            String company_ecommerce,
            String banners,
            String icici_agent_id,
            String outlet_id) {
        // All keys go into one editor and one apply(): the in-memory values change at once and the
        // disk write happens in the background.
        SharedPreferences.Editor editor = prefs().edit();
        editor.putString("username", username);
        editor.putString("password", password);
        editor.putString("first_name", first_name);
        editor.putString("last_name", last_name);
        editor.putString("email", email);
        editor.putString("mobile", mobile);
        editor.putString("role_id", role_id);
        editor.putString("scheme_id", scheme_id);
        editor.putString("joing_date", joing_date);
        editor.putString("permanent_address", permanent_address);
        editor.putString("permanent_city", permanent_city);
        editor.putString("permanent_district", permanent_district);
        editor.putString("permanent_pin_code", permanent_pin_code);
        editor.putString("permanent_state", permanent_state);
        editor.putString("present_address", present_address);
        editor.putString("present_city", present_city);
        editor.putString("present_district", present_district);
        editor.putString("present_pin_code", present_pin_code);
        editor.putString("present_state", present_state);
        editor.putString("lien_amount", lien_amount);
        editor.putString("office_address", office_address);
        editor.putString("call_back_url", call_back_url);
        editor.putString("profile_photo", profile_photo);
        editor.putString("shop_name", shop_name);
        editor.putString("shop_photo", shop_photo);
        editor.putString("gst_regisration_photo", gst_regisration_photo);
        editor.putString("pancard_photo", pancard_photo);
        editor.putString("cancel_cheque", cancel_cheque);
        editor.putString("address_proof", address_proof);
        editor.putString("kyc_status", kyc_status);
        editor.putString("kyc_remark", kyc_remark);
        editor.putString("mobile_verified", mobile_verified);
        editor.putString("lock_amount", lock_amount);
        editor.putString("session_id", session_id);
        editor.putString("active", active);
        editor.putString("reason", reason);
        editor.putString("api_token", api_token);
        editor.putString("user_balance", user_balance);
        editor.putString("aeps_balance", aeps_balance);
        editor.putString("recharge", recharge);
        editor.putString("money", money);
        editor.putString("aeps", aeps);
        editor.putString("payout", payout);
        editor.putString("pancard", pancard);
        editor.putString("ecommerce", ecommerce);
        editor.putString("company_name", company_name);
        editor.putString("company_email", company_email);
        editor.putString("company_address", company_address);
        editor.putString("company_address_two", company_address_two);
        editor.putString("support_number", support_number);
        editor.putString("whatsapp_number", whatsapp_number);
        editor.putString("company_logo", company_logo);
        editor.putString("company_website", company_website);
        editor.putString("news", news);
        editor.putString("update_one", update_one);
        editor.putString("update_two", update_two);
        editor.putString("update_three", update_three);
        editor.putString("update_for", update_for);
        editor.putString("sender_id", sender_id);
        editor.putString("company_recharge", company_recharge);
        editor.putString("company_money", company_money);
        editor.putString("company_aeps", company_aeps);
        editor.putString("company_payout", company_payout);
        editor.putString("view_plan", view_plan);
        editor.putString("company_pancard", company_pancard);
        editor.putString("company_ecommerce", company_ecommerce);
        editor.putString("banners", banners);
        editor.putString("icici_agent_id", icici_agent_id);
        editor.putString("outlet_id", outlet_id);
        // "name" is derived as first and last name joined by a space and trimmed, so a first name
        // "X" with an empty last name saves "X", not "X ".
        editor.putString("name", (first_name + " " + last_name).trim());
        editor.apply();
    }

    /**
     * Writes any key under this file; the typed helpers below are shortcuts that pass fixed keys.
     */
    public void mSaveSingleData(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /**
     * The same lookup as get(), open to callers; a missing key gives "".
     */
    public String mGetSingleData(String key) {
        return prefs().getString(key, "");
    }

    /**
     * Stored under "services", which mGetServices reads back.
     */
    public void mSaveServicesName(String services) {
        mSaveSingleData("services", services);
    }

    public void mSaveNoOfNotification(String total_notification) {
        mSaveSingleData("total_notification", total_notification);
    }

    public void mSaveAllNotification(String notification) {
        mSaveSingleData("notification", notification);
    }

    public void mSaveTodaySale(String today_sale) {
        mSaveSingleData("today_sale", today_sale);
    }

    public void mSaveTodayProfit(String today_profit) {
        mSaveSingleData("today_profit", today_profit);
    }

    /**
     * Gives "" when no token has been saved.
     */
    public String mGetApiToken() { return get("api_token"); }

    public String mGetUsername() { return get("username"); }

    public String getPassword() { return get("password"); }

    public String mGetName() { return get("name"); }

    public String mGetFirstName() { return get("first_name"); }

    public String mGetEmail() { return get("email"); }

    /**
     * user_balance and aeps_balance hold what mSaveUserData last wrote, unless a later
     * mSaveSingleData call replaced them.
     */
    public String mGetMainBalance() { return get("user_balance"); }

    public String mGetAEPSBalance() { return get("aeps_balance"); }

    /**
     * "outstanding" isn't among the keys mSaveUserData writes; in this class only mSaveSingleData
     * can set it, and until then it reads as "".
     */
    public String mGetOutstandingBalance() { return get("outstanding"); }

    public String mGetServices() { return get("services"); }

    public String mGetBanners() { return get("banners"); }

    /** The saved role id; a user whose role isn't saved yet counts as a retailer (8), not a distributor. */
    public int mGetRoleId() {
        // A saved "5" returns 5. An empty value or any text that isn't a whole number makes
        // parseInt throw NumberFormatException, which leads to the fallback below.
        try {
            return Integer.parseInt(get("role_id"));
        } catch (NumberFormatException e) {
            return 8;
        }
    }
}
