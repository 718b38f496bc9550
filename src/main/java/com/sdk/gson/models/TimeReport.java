package com.sdk.gson.models;

/**
 * Game start, logout and notice request data. Serialised to JSON with Gson; null fields are left out.
 */
public class TimeReport {
    public String id;
    public String uid;
    public String gameid;
    public String mac;
    public String imei;
    public String imsi;
    public String serial;
    public String ip;
    public String uuid;
    public String timestamp;
    public String promotion_data;
    public String vsg_sdk_gs_info;
    /**
     * oaid through random_uuid match the same fields in PhoneLogin by name, so these keys are
     * identical across the two requests.
     */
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
}
