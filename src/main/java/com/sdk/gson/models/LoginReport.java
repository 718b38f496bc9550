package com.sdk.gson.models;

/**
 * Login result report request data. Serialised to JSON with Gson; null fields are left out.
 */
public class LoginReport {
    /**
     * dateline and az_time are Strings too; a time must be formatted as text before it is set.
     */
    public String token;
    public String dateline;
    public String gameid;
    public String mac;
    public String uuid;
    public String imei;
    public String imsi;
    public String promotion_data;
    public String vsg_sdk_gs_info;
    public String hd;
    public String hdt;
    public String az_time;
}
