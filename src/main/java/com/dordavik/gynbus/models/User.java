/*
 * User account data mapped by Gson: the SerializedName annotations bind authToken, facebookId and
 * googleId to snake_case JSON keys, and the other fields use their own names.
 */
package com.dordavik.gynbus.models;

import com.google.gson.annotations.SerializedName;

public class User {

    public int id;
    public String name;
    public String email;
    public String picture;
    public String password;
    @SerializedName("auth_token")
    public String authToken;
    @SerializedName("facebook_id")
    public String facebookId;
    @SerializedName("google_id")
    public String googleId;
    public Boolean verified;
    public String locale;
    public String gender;
    public boolean acceptTerms = false;
}
