package com.sdk.gson.models;

/**
 * Account register/login request data (also token check and token time). Serialised to JSON with Gson; null fields are left out.
 */
public class RegisterAndLoginModel {
    /**
     * Gson writes field names as JSON keys by default, so the lowercase and underscore spellings
     * here are the wire format and must stay as they are.
     */
    public String username;
    public String pwd;
    public String token;
    public String gameid;
    public String timestamp;
    public String mac;
    public String imei;
    public String imsi;
    public String serial;
    public String ip;
    public String uuid;
    public String promotion_data;
    public String vsg_sdk_gs_info;
    public String scode;
    public String oaid;
    public String vaid;
    public String aaid;
    public String device_version;
    public String device_manufacturer;
    public String device_model;
    public String pixel;
    public String random_uuid;
    public String hd;
    public String hdt;
    public String time;
}
