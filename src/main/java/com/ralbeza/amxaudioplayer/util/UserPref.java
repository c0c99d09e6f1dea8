package com.ralbeza.amxaudioplayer.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;

import java.util.List;

/**
 * @description
 * This class is used to store data in SharedPreferences or get data from SharedPreferences.
 */

public class UserPref {

    /**
     * All values live in the private preferences file "shp". Each setter commits synchronously
     * through one shared editor.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    private String allAppsInfo;
    private String packageName;
    private int isLogin;
    private int onRequestPerm;
    private int currAppPermision;
    private String servicePackName;
    private List<ApplicationInfo> list;
    private boolean firstCall;


    public UserPref(Context context) {
        sharedPreferences = context.getSharedPreferences("shp", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    // set & get password.
    public void setPassword(String mobile_number) {
        editor.putString("pass", mobile_number).commit();
    }

    public String getPassword() {
        // Returns null until a password has been stored.
        String val = sharedPreferences.getString("pass", null);
        return val;
    }

    // set & get pack data.
    public void setPackData(String obj) {
        editor.putString("allValue", obj).commit();
    }

    public String getPackData() {
        // Unlike getPassword, this returns an empty string rather than null when unset.
        String val = sharedPreferences.getString("allValue", "");
        return val;
    }

    public void setValue(int i) {
        editor.putInt("val", i).commit();
    }

    public int getValue() {
        int value = sharedPreferences.getInt("val", 0);
        return value;
    }

    // set & get radiobutton value.
    public void setRadioButtonValue(int val) {
        editor.putInt("radioVal", val).commit();
    }

    public int getRadioButtonValue() {
        // Defaults to 1, not 0, when no radio button value has been stored.
        int value = sharedPreferences.getInt("radioVal", 1);
        return value;
    }

    public void setAppValue(int j) {
        // Uses the key "vall", which is separate from the "val" key of setValue. Changing any key
        // string orphans the value already stored under the old key.
        editor.putInt("vall", j).commit();
    }

    public int getAppValue() {
        int appValue = sharedPreferences.getInt("vall", 0);
        return appValue;
    }

    // set & get apps info.
    public void setAllAppsInfo (String allAppsInfo) {
        editor.putString("allAppsInfo", allAppsInfo).commit();
    }
    public String getAllAppsInfo () {
        // Returns null when unset, like getPackageName.
        String allAppsInfo =sharedPreferences.getString("allAppsInfo",null);
        return allAppsInfo;
    }

    // set & get package name of app.
    public void setPackageName(String packageName) {
        editor.putString("packageName", packageName).commit();
    }

    public String getPackageName() {
        return sharedPreferences.getString("packageName", null);
    }

    // set & get isLogin status.
    public void setisLogin(int isLogin) {
        editor.putInt("isLogin",isLogin).commit();
    }
    public int getisLogin() {
        int isLogin1 = sharedPreferences.getInt("isLogin",0);
        return isLogin1;
    }
    //Set & get onRequestPerm value.
    public void setOnRequestPerm(int onRequestPerm){

        editor.putInt("onRequestPerm",onRequestPerm).commit();
    }
    public int getOnRequestPerm(){
        int onRequestPerm1 = sharedPreferences.getInt("onRequestPerm",0);
        return onRequestPerm1;
    }

    //Set & get current app permission.
    public void setCurrAppPermision(int currAppPermision){
        editor.putInt("currAppPermision",currAppPermision).commit();
    }
    public int getCurrAppPermision(){
        int currAppPermision1 = sharedPreferences.getInt("currAppPermision",0);
        return currAppPermision1;
    }

    public void setServiceCallVal(int scv){
        editor.putInt("scv",scv).commit();
    }
    public int getServiceCallVal(){
        int obj = sharedPreferences.getInt("scv",0);
        return obj;
    }

    //Set & get service package name.
    public void setServicePackName(String servicePackName){
        // Read back by serviceGetName, which returns an empty string when unset.
        editor.putString("servicePackName",servicePackName).commit();
    }
    public String serviceGetName(){
        String serv = sharedPreferences.getString("servicePackName","");
        return serv;
    }

    //set & get first call.
    public boolean getfirstCall(){
        // Stays false until setfirstCall stores a value.
        boolean b = sharedPreferences.getBoolean("firstCall",false);
        return b;
    }

    public void setfirstCall(boolean  firstCall){
        editor.putBoolean("firstCall",firstCall).commit();
    }

    //Set & get stopSer value.
    public void setStopSer(int stopSer){
        editor.putInt("stopSer",stopSer).commit();
    }
    public int getStopSer(){
        int obj = sharedPreferences.getInt("stopSer",0);
        return obj;
    }
}
