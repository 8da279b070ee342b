package com.dordavik.gynbus.online.notification;

/**
 * Background of a routine notification ("what.color.color"), given as "#RRGGBB" or "#AARRGGBB".
 * An unparsable value throws IllegalArgumentException, which rejects the routine.
 */
public class Color {

	private int color;

	public Color(String color) {
		this.color = android.graphics.Color.parseColor(color);
	}

	public int getColor() {
		return color;
	}
}
