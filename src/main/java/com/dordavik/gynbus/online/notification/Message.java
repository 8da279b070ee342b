package com.dordavik.gynbus.online.notification;

/**
 * Text of a routine notification ("what.message.message" in the online configuration).
 */
public class Message {

	private String message;

	public Message(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
