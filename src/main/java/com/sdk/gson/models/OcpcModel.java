package com.sdk.gson.models;

/**
 * Ad conversion (ocpc) report request data. Serialised to JSON with Gson; null fields are left out.
 */
public class OcpcModel {
    public String type;
    public String uid;
    public String data;
    /**
     * supplement is the only int. It defaults to 0 and is always written, because an int is never
     * null.
     */
    public int supplement;
    public String promotion_data;
    public String mac;
    public String serial;
    public String imei;
    public String imsi;
    public String ip;
    public String uuid;
    public String vsg_sdk_gs_info;
    public String oaid;
    public String vaid;
    public String aaid;
    public String device_version;
    public String device_manufacturer;
    public String device_model;
    public String pixel;
    public String random_uuid;
}
