package com.dordavik.gynbus.online.notification;

/**
 * What a tap on a routine notification does ("what.action"): type "open" opens action as a URI,
 * any other type (such as "close") only closes the notification.
 */
public class Action {

	private String action;
	private String type;

	public Action(String action, String type) {
		this.action = action;
		this.type = type;
	}

	public String getAction() {
		return action;
	}

	public String getType() {
		return type;
	}
}
