package com.sdk.gson.models;

import java.util.List;

/**
 * Action log upload request data: the user and device fields and the entries sent.
 */
public class OPUploadModel {
    public String username;
    public String mac;
    public String uuid;
    public String imei;
    public String imsi;
    public String gameid;
    public String promotion_data;
    /**
     * One request carries any number of entries; the user and device fields above are shared by
     * all of them.
     */
    public List<OPModel> data;
}
