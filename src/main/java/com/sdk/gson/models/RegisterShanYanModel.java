package com.sdk.gson.models;

/**
 * One-key (carrier) sign-in request data: the device fields and the carrier's token fields. Serialised to JSON with Gson; null fields are left out.
 */
public class RegisterShanYanModel {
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
    /**
     * appId and accessToken are camelCase, while the other fields use lowercase or underscores.
     * Because keys are field names, each spelling is exactly what the server receives.
     */
    public String appId;
    public String accessToken;
    public String telecom;
    public String randoms;
    public String version;
    public String sign;
    public String device;
}
