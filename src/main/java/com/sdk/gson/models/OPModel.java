package com.sdk.gson.models;

/**
 * One user action log entry: N is the action name, D the time it was added.
 */
public class OPModel {
    /**
     * Both are Strings, so the time in D is stored already formatted.
     */
    public String N;
    public String D;
}
