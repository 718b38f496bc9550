package com.sdk.gson.models;

/**
 * Unread message query request data. Serialised to JSON with Gson; null fields are left out.
 */
public class GetNewMsg {
    /**
     * Every field is a String, timestamp included, so numbers must be turned into text before
     * being set.
     */
    public String token;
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
    public String hd;
    public String hdt;
}
