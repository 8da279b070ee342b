/*
 * Holds a dialog's message, two button labels, two action strings, an id and a logo flag, filled
 * from a JSON object by populate or set one by one through the setters. Each key is read on its
 * own, so a missing or unreadable key resets only that field to its default and leaves the others
 * filled.
 */
package com.dordavik.gynbus.online;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogConfig {

    boolean hideLogo;

    String message;
    String leftButton;
    String rightButton;

    String leftAction;
    String rightAction;

    int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isHideLogo() {
        return hideLogo;
    }

    public void setHideLogo(boolean hideLogo) {
        this.hideLogo = hideLogo;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getLeftButton() {
        return leftButton;
    }

    public void setLeftButton(String leftButton) {
        this.leftButton = leftButton;
    }

    public String getRightButton() {
        return rightButton;
    }

    public void setRightButton(String rightButton) {
        this.rightButton = rightButton;
    }

    public String getLeftAction() {
        return leftAction;
    }

    public void setLeftAction(String leftAction) {
        this.leftAction = leftAction;
    }

    public String getRightAction() {
        return rightAction;
    }

    public void setRightAction(String rightAction) {
        this.rightAction = rightAction;
    }

    /**
     * Reads "id", "message", "leftButton", "rightButton", "leftAction", "rightAction" and
     * "hideLogo". Any key that getInt, getString or getBoolean cannot read falls back to 0, "" or
     * false. A null argument is not handled here: the first getInt call throws
     * NullPointerException before any field changes, and OnlineConfig.parseResultJsonObject
     * catches that.
     */
    public void populate(JSONObject dialog) {
        try {
            this.id = dialog.getInt("id");
        } catch (JSONException exception) {
            this.id = 0;
        }

        try {
            this.message = dialog.getString("message");
        } catch (JSONException ex) {
            this.message = "";
        }

        try {
            this.leftButton = dialog.getString("leftButton");
        } catch (JSONException ex) {
            this.leftButton = "";
        }

        try {
            this.rightButton = dialog.getString("rightButton");
        } catch (JSONException ex) {
            this.rightButton = "";
        }

        try {
            this.leftAction = dialog.getString("leftAction");
        } catch (JSONException ex) {
            this.leftAction = "";
        }

        try {
            this.rightAction = dialog.getString("rightAction");
        } catch (JSONException ex) {
            this.rightAction = "";
        }

        try {
            this.hideLogo = dialog.getBoolean("hideLogo");
        } catch (JSONException ex) {
            this.hideLogo = false;
        }

    }
}
