/*
 * Holds the text of one drawer menu entry and stores the given id as its index.
 */
package com.dordavik.gynbus.classes;

public class DrawerMenuItemText extends DrawerMenuItem {
    private final String mText;

    public String getText() {
        return mText;
    }

    public DrawerMenuItemText(String text, Integer id) {
        mText = text;
        setIndex(id);
    }
}
