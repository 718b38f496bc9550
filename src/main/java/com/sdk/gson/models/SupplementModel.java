package com.sdk.gson.models;

/**
 * Supplement (re-sent channel report) request data. Serialised to JSON with Gson; null fields are left out.
 */
public class SupplementModel {
    /**
     * status is a String too, so a numeric status must be sent as text.
     */
    public String status;
    public String supplement_id;
    public String promotion_data;
}
