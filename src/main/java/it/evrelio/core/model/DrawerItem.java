package it.evrelio.core.model;

/**
 * A row of the navigation drawer: its label, the base name of its icon drawable and whether it is
 * the section on screen.
 */
public class DrawerItem {

    private final String itemName;
    private final String imgResID;
    private boolean selected;

    public DrawerItem(String itemName, String imgResID) {
        this.itemName = itemName;
        this.imgResID = imgResID;
    }

    public String getItemName() {
        return itemName;
    }

    public String getImgResID() {
        return imgResID;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
