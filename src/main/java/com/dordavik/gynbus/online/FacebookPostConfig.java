package com.dordavik.gynbus.online;

import org.json.JSONObject;

/**
 * The "facebookPostConfig" part of the online configuration, kept as it was received. No screen
 * posts to Facebook, so nothing reads its keys yet.
 */
public class FacebookPostConfig {

    private JSONObject config = new JSONObject();

    public void populate(JSONObject post) {
        this.config = post;
    }
}
