/*
 * Wraps the private "shp" preferences file with typed setters and getters, one key per value. Each
 * setter commits synchronously through the editor created in the constructor, and each getter
 * reads the file directly, so a fresh instance sees whatever an earlier instance committed.
 * Defaults differ by key: string getters return null or an empty string, and every int getter but
 * the radio button value returns 0.
 */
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
    public void setPassword(String password) {
        editor.putString("pass", password).commit();
    }

    public String getPassword() {
        // Returns null, not an empty string, until a password has been set.
        return sharedPreferences.getString("pass", null);
    }

    // set & get pack data.
    public void setPackData(String packData) {
        editor.putString("allValue", packData).commit();
    }

    public String getPackData() {
        // Unlike getPassword, an unset value reads as an empty string.
        return sharedPreferences.getString("allValue", "");
    }

    public void setValue(int value) {
        // Stored under "val", a separate key from "vall" used by setAppValue, so the two values
        // never overwrite each other.
        editor.putInt("val", value).commit();
    }

    public int getValue() {
        return sharedPreferences.getInt("val", 0);
    }

    // set & get radiobutton value.
    public void setRadioButtonValue(int val) {
        editor.putInt("radioVal", val).commit();
    }

    public int getRadioButtonValue() {
        // Defaults to 1, the only int getter here whose unset value isn't 0.
        return sharedPreferences.getInt("radioVal", 1);
    }

    public void setAppValue(int appValue) {
        editor.putInt("vall", appValue).commit();
    }

    public int getAppValue() {
        return sharedPreferences.getInt("vall", 0);
    }

    // set & get apps info.
    public void setAllAppsInfo (String allAppsInfo) {
        editor.putString("allAppsInfo", allAppsInfo).commit();
    }
    public String getAllAppsInfo () {
        // Returns null until a value is committed.
        return sharedPreferences.getString("allAppsInfo",null);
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
        // The login status is kept as an int, not a boolean; an unset value reads as 0.
        return sharedPreferences.getInt("isLogin",0);
    }
    //Set & get onRequestPerm value.
    public void setOnRequestPerm(int onRequestPerm){

        editor.putInt("onRequestPerm",onRequestPerm).commit();
    }
    public int getOnRequestPerm(){
        return sharedPreferences.getInt("onRequestPerm",0);
    }

    //Set & get current app permission.
    public void setCurrAppPermision(int currAppPermision){
        editor.putInt("currAppPermision",currAppPermision).commit();
    }
    public int getCurrAppPermision(){
        return sharedPreferences.getInt("currAppPermision",0);
    }

    public void setServiceCallVal(int serviceCallVal){
        editor.putInt("scv",serviceCallVal).commit();
    }
    public int getServiceCallVal(){
        return sharedPreferences.getInt("scv",0);
    }

    //Set & get service package name.
    public void setServicePackName(String servicePackName){
        editor.putString("servicePackName",servicePackName).commit();
    }
    public String serviceGetName(){
        // Reads the key written by setServicePackName despite the different naming, and returns an
        // empty string when unset.
        return sharedPreferences.getString("servicePackName","");
    }

    //set & get first call.
    public boolean getfirstCall(){
        // False until setfirstCall stores a value.
        return sharedPreferences.getBoolean("firstCall",false);
    }

    public void setfirstCall(boolean  firstCall){
        editor.putBoolean("firstCall",firstCall).commit();
    }

    //Set & get stopSer value.
    public void setStopSer(int stopSer){
        editor.putInt("stopSer",stopSer).commit();
    }
    public int getStopSer(){
        // Returns 0 when no stop value has been stored.
        return sharedPreferences.getInt("stopSer",0);
    }
}
