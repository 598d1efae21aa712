package com.renvovia.optlar.myclasses;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class UserData {

    private Context mContext;


    SharedPreferences.Editor editor;
    public static final String MY_PREFS_NAME = "user_auth";
    SharedPreferences prefs;

    public UserData(Context context) {
        mContext = context;
        editor = mContext.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).edit();
    }




    public void setNeedDetails(int uid) {
        String finish_details=uid+"_finishdetails";
        editor.putBoolean(finish_details, false);
        editor.apply();
    }


    public Boolean getNeedDetails(int uid) {
        Boolean response=true;
        String finish_details=uid+"_finishdetails";
        prefs = mContext.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        response = prefs.getBoolean(finish_details, true);
        return response;
    }




    public void setDisMissUpdateVersion(int app_v) {
        String dismiss_v="dismissVersion_"+app_v;
        editor.putBoolean(dismiss_v, true);
        editor.apply();
    }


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

    public String getHomePref() {
        String response="new";
        prefs = mContext.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        response = prefs.getString("home_pref", "new");
        return response;
    }




    public void setAuth(String auth) {
        editor.putString("auth_token", auth);
        editor.apply();
    }

    public String getAuth() {
        String auth_token=null;
        prefs = mContext.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        auth_token = prefs.getString("auth_token", null);
        return auth_token;
    }




    public void setDeviceId(String device_id) {
        editor.putString("device_id", device_id);
        editor.apply();
    }

    public String getDeviceId() {
        String auth_token=null;
        prefs = mContext.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        auth_token = prefs.getString("device_id", null);
        return auth_token;
    }




    public void setUserId(int user_id) {
        editor.putInt("user_id", user_id);
        editor.apply();
    }

    public int getUserId() {
        int u_id=0;
        prefs = mContext.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        u_id = prefs.getInt("user_id", 0);
        return u_id;
    }



    public void setFirstName(String first_name) {
        editor.putString("first_name", first_name);
        editor.apply();
    }

    public String getFirstName() {
        String auth_token=null;
        prefs = mContext.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        auth_token = prefs.getString("first_name", null);
        return auth_token;
    }


    public void setGender(String gender) {
        editor.putString("gender", gender);
        editor.apply();
    }

    public String getGender() {
        String auth_token=null;
        prefs = mContext.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        auth_token = prefs.getString("gender", null);
        return auth_token;
    }





    public void setUserCoins(int coins) {
        editor.putInt("coins", coins);
        editor.apply();
    }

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
        String auth_token=null;
        prefs = mContext.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        auth_token = prefs.getString("main_image", null);
        return auth_token;
    }




    //save user thumb image
    public void setThumbImage(String thumb_image) {
        editor.putString("thumb_image", thumb_image);
        editor.apply();
    }

    public String getThumbImage() {
        String auth_token=null;
        prefs = mContext.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        auth_token = prefs.getString("thumb_image", null);
        return auth_token;
    }


    public void setCountry(String country) {
        editor.putString("country", country);
        editor.apply();
    }

    public String getCountry() {
        String auth_token=null;
        prefs = mContext.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        auth_token = prefs.getString("country", null);
        return auth_token;
    }



    public void setCity(String city) {
        editor.putString("city", city);
        editor.apply();
    }

    public String getCity() {
        String auth_token=null;
        prefs = mContext.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        auth_token = prefs.getString("city", null);
        return auth_token;
    }



    public void setSecret(String secret) {
        editor.putString("secret", secret);
        editor.apply();
    }

    public String getSecret() {
        String auth_token=null;
        prefs = mContext.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        auth_token = prefs.getString("secret", null);
        return auth_token;
    }



    public void setProfileId(int profile_id) {
        editor.putInt("profile_id", profile_id);
        editor.apply();
    }

    public int getProfileId() {
        int u_id=0;
        prefs = mContext.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        u_id = prefs.getInt("profile_id", 0);
        return u_id;
    }




    public void setUnreadMessagesCount(int unread_count) {
        editor.putInt("unread_count", unread_count);
        editor.apply();
    }

    public int getUnreadMessagesCount() {
        int u_id=0;
        prefs = mContext.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        u_id = prefs.getInt("unread_count", 0);
        return u_id;
    }


    public void setNotificationsCount(int notifications_count) {
        editor.putInt("unread_notifs", notifications_count);
        editor.apply();
    }

    public int getNotificationsCount() {
        int u_id=0;
        prefs = mContext.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        u_id = prefs.getInt("unread_notifs", 0);
        return u_id;
    }





    public void setViewsCount(int views_count) {
        editor.putInt("views_count", views_count);
        editor.apply();
    }

    public int getViewsCount() {
        int u_id=0;
        prefs = mContext.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        u_id = prefs.getInt("views_count", 0);
        return u_id;
    }


    public void setRequestsCount(int requests_count) {
        editor.putInt("requests_count", requests_count);
        editor.apply();
    }

    public int getRequestsCount() {
        int u_id=0;
        prefs = mContext.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        u_id = prefs.getInt("requests_count", 0);
        return u_id;
    }




    public void setUser(JSONObject user) {
        editor.putString("user", user.toString());
        editor.apply();
    }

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
            e.printStackTrace();
        }
        return obj;
    }





    public void removeUser() {
        editor=mContext.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).edit();

        editor.remove("user");
        editor.apply();
    }


    public void removeAuth() {
        editor=mContext.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).edit();

        editor.remove("auth_token");
        editor.apply();
    }
}
