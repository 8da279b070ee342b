package com.dordavik.gynbus.classes;

/**
 * A drawer menu entry: an icon and a label, both resource ids, at a position in the menu.
 */
public class DrawerMenuItem {
    private int iconId;
    private int textId;
    private Integer index;

    public DrawerMenuItem() {
    }

    public DrawerMenuItem(int iconId, int textId, Integer index) {
        this.iconId = iconId;
        this.textId = textId;
        this.index = index;
    }

    public int getIconId() {
        return iconId;
    }

    public int getTextId() {
        return textId;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }
}
