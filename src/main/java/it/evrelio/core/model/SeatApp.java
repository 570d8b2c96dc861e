package it.evrelio.core.model;

/**
 * An app of the publisher, as listed in the seat_apps array resource.
 */
public class SeatApp {

    public final int titleRes;
    public final String packageString;
    public final int iconRes;
    public final int descriptionRes;
    public final String shinyAction;

    public SeatApp(int titleRes, String packageString, int iconRes, int descriptionRes, String shinyAction) {
        this.titleRes = titleRes;
        this.packageString = packageString;
        this.iconRes = iconRes;
        this.descriptionRes = descriptionRes;
        this.shinyAction = shinyAction;
    }
}
