package com.pritedex.sdk.model;

/**
 * A saved account: its name and its login token.
 */
public class Mgyu666User {
    private String account;
    private String token;

    public Mgyu666User() {
    }

    /**
     * Both values are kept as given, with no check for null or empty. The empty constructor leaves
     * both null.
     */
    public Mgyu666User(String account, String token) {
        this.account = account;
        this.token = token;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
