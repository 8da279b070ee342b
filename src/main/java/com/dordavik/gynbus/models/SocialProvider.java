/*
 * Lists the supported social login providers, which Gson reads and writes as their lowercase
 * SerializedName strings.
 */
package com.dordavik.gynbus.models;

import com.google.gson.annotations.SerializedName;

public enum SocialProvider {
    @SerializedName("facebook")
    FACEBOOK("facebook"),
    @SerializedName("google")
    GOOGLE("google");

    public String name;

    SocialProvider(String name) {
        this.name = name;
    }
}
