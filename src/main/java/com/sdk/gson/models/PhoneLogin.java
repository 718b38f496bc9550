package com.sdk.gson.models;

/**
 * Phone and SMS-code login request data (also the temporary code login). Serialised to JSON with Gson; null fields are left out.
 */
public class PhoneLogin {
    public String username;
    public String vcode;
    public String npwd;
    public String account_type;
    public String gameid;
    public String timestamp;
    /**
     * mac through hdt repeat the device fields of RegisterAndLoginModel and TimeReport by name.
     * The JSON keys are the field names, so renaming one changes what is sent.
     */
    public String mac;
    public String serial;
    public String imei;
    public String imsi;
    public String ip;
    public String uuid;
    public String promotion_data;
    public String vsg_sdk_gs_info;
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
    public String temp;
}
