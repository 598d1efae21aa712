/*
 * Keeps the signed-in user's session, profile fields, counters and a few app flags in the private
 * shared-preferences file named by MY_PREFS_NAME, one key per value. Each setter writes through
 * the one editor made in the constructor and calls apply(), so later getters see the value at once
 * while the disk write happens in the background. Each getter reopens the same file and returns a
 * fixed default when its key is absent. The user record is kept as JSON text and rebuilt on each
 * read, and the two remove methods swap in a fresh editor before deleting their key.
 */
package com.renvovia.optlar.myclasses;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class UserData {

    /**
     * Used by every getter to reopen the preferences file; the editor below also comes from it.
     */
    private Context mContext;


    /**
     * Shared by all setters; it is created once in the constructor and replaced only by removeUser
     * and removeAuth. Each setter applies right after its single put, so no change waits on
     * another.
     */
    SharedPreferences.Editor editor;
    public static final String MY_PREFS_NAME = "user_auth";
    /**
     * Reassigned by every getter just before reading, so it carries nothing between calls.
     */
    SharedPreferences prefs;

    /**
     * Only getSharedPreferences is called on the context, and the fixed name and private mode give
     * every instance the same stored data.
     */
    public UserData(Context context) {
        mContext = context;
        editor = mContext.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).edit();
    }




    /**
     * The flag is keyed per user, so user 42 writes "42_finishdetails". Storing false marks the
     * details as done; in getNeedDetails only a missing key reads as true.
     */
    public void setNeedDetails(int uid) {
        String finish_details=uid+"_finishdetails";
        editor.putBoolean(finish_details, false);
        editor.apply();
    }


    /**
     * Returns true for any user id whose key was never written, so a new id needs details until
     * setNeedDetails is called for it.
     */
    public Boolean getNeedDetails(int uid) {
        String finish_details=uid+"_finishdetails";
        prefs = mContext.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(finish_details, true);
    }




    /**
     * Records a dismissed update prompt per version number, e.g. 318 writes "dismissVersion_318";
     * a newer version has its own key and so starts undismissed.
     */
    public void setDisMissUpdateVersion(int app_v) {
        String dismiss_v="dismissVersion_"+app_v;
        editor.putBoolean(dismiss_v, true);
        editor.apply();
    }


    /**
     * False unless setDisMissUpdateVersion was called with the same number.
     */
    public Boolean getDisMissUpdateVersion(int app_v) {
        Boolean response=false;
        String dismiss_v="dismissVersion_"+app_v;
        prefs = mContext.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        response = prefs.getBoolean(dismiss_v, false);
        return response;
    }


    public void setHomePref(String home_pref) {
        editor.putString("home_pref", home_pref);
        editor.apply();
    }

    /**
     * Falls back to "new" when nothing was stored.
     */
    public String getHomePref() {
        prefs = mContext.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString("home_pref", "new");
    }




    public void setAuth(String auth) {
        editor.putString("auth_token", auth);
        editor.apply();
    }

    /**
     * Null means no token is stored, either never set or cleared by removeAuth.
     */
    public String getAuth() {
        prefs = mContext.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString("auth_token", null);
    }




    public void setDeviceId(String device_id) {
        editor.putString("device_id", device_id);
        editor.apply();
    }

    public String getDeviceId() {
        prefs = mContext.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString("device_id", null);
    }




    public void setUserId(int user_id) {
        editor.putInt("user_id", user_id);
        editor.apply();
    }

    /**
     * Returns 0 both when no id was stored and when 0 itself was stored.
     */
    public int getUserId() {
        prefs = mContext.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getInt("user_id", 0);
    }



    public void setFirstName(String first_name) {
        editor.putString("first_name", first_name);
        editor.apply();
    }

    public String getFirstName() {
        prefs = mContext.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString("first_name", null);
    }


    public void setGender(String gender) {
        editor.putString("gender", gender);
        editor.apply();
    }

    public String getGender() {
        prefs = mContext.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString("gender", null);
    }





    public void setUserCoins(int coins) {
        editor.putInt("coins", coins);
        editor.apply();
    }

    /**
     * Returns 0 when no coin count was stored.
     */
    public int getUserCoins() {
        int u_id=0;
        prefs = mContext.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        u_id = prefs.getInt("coins", 0);
        return u_id;
    }




    public void setCurrentVip(boolean vipp) {
        editor.putBoolean("current_vip", vipp);
        editor.apply();
    }

    public boolean getCurrentVip() {
        boolean u_id=false;
        prefs = mContext.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        u_id = prefs.getBoolean("current_vip", false);
        return u_id;
    }





    public void setVipTime(String vipTime) {
        editor.putString("vip_time", vipTime);
        editor.apply();
    }

    /**
     * The value comes back as the same text that was stored; null when never set.
     */
    public String getVipTime() {
        String vipT=null;
        prefs = mContext.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        vipT = prefs.getString("vip_time", null);
        return vipT;
    }



    //save user main image
    public void setMainImage(String main_image) {
        editor.putString("main_image", main_image);
        editor.apply();
    }

    public String getMainImage() {
        prefs = mContext.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString("main_image", null);
    }




    //save user thumb image
    public void setThumbImage(String thumb_image) {
        editor.putString("thumb_image", thumb_image);
        editor.apply();
    }

    public String getThumbImage() {
        prefs = mContext.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString("thumb_image", null);
    }


    public void setCountry(String country) {
        editor.putString("country", country);
        editor.apply();
    }

    public String getCountry() {
        prefs = mContext.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString("country", null);
    }



    public void setCity(String city) {
        editor.putString("city", city);
        editor.apply();
    }

    public String getCity() {
        prefs = mContext.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString("city", null);
    }



    public void setSecret(String secret) {
        editor.putString("secret", secret);
        editor.apply();
    }

    public String getSecret() {
        prefs = mContext.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString("secret", null);
    }



    public void setProfileId(int profile_id) {
        editor.putInt("profile_id", profile_id);
        editor.apply();
    }

    public int getProfileId() {
        prefs = mContext.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getInt("profile_id", 0);
    }




    public void setUnreadMessagesCount(int unread_count) {
        editor.putInt("unread_count", unread_count);
        editor.apply();
    }

    public int getUnreadMessagesCount() {
        prefs = mContext.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getInt("unread_count", 0);
    }


    /**
     * Stored under the key "unread_notifs", which differs from the method name, so reads must go
     * through getNotificationsCount.
     */
    public void setNotificationsCount(int notifications_count) {
        editor.putInt("unread_notifs", notifications_count);
        editor.apply();
    }

    public int getNotificationsCount() {
        prefs = mContext.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getInt("unread_notifs", 0);
    }





    public void setViewsCount(int views_count) {
        editor.putInt("views_count", views_count);
        editor.apply();
    }

    public int getViewsCount() {
        prefs = mContext.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getInt("views_count", 0);
    }


    public void setRequestsCount(int requests_count) {
        editor.putInt("requests_count", requests_count);
        editor.apply();
    }

    public int getRequestsCount() {
        prefs = mContext.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getInt("requests_count", 0);
    }




    /**
     * Keeps the whole object as its JSON text, and a later call overwrites it entirely. A null
     * argument throws on toString() before anything is written.
     */
    public void setUser(JSONObject user) {
        editor.putString("user", user.toString());
        editor.apply();
    }

    /**
     * Parses the stored text into a new JSONObject on each call, so changes to the returned object
     * are not saved unless passed back to setUser.
     */
    public JSONObject getUser() {
        String json=null;
        JSONObject obj=null;
        prefs = mContext.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        json = prefs.getString("user", null);
        // no user stored yet
        if (json == null) {
            return null;
        }
        try {
            obj = new JSONObject(json);

        } catch (JSONException e) {
            // If the stored text does not parse, the trace is printed and obj stays null, so
            // callers get null just as for a missing user.
            e.printStackTrace();
        }
        return obj;
    }





    /**
     * Takes a fresh editor from the file and keeps it in the field, so later setters use this one.
     * Only the user JSON is removed; the token and other keys stay.
     */
    public void removeUser() {
        editor=mContext.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).edit();

        editor.remove("user");
        editor.apply();
    }


    /**
     * Clears only the token, after which getAuth returns null; the stored user and profile keys
     * remain.
     */
    public void removeAuth() {
        editor=mContext.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).edit();

        editor.remove("auth_token");
        editor.apply();
    }
}
