/*
 * Implementers of showHonorsAndScars receive an int shadow, a header text and the category names
 * to offer.
 */
package app.nav;

/**
 * Opens the honours and scars chooser for a unit card's slot.
 */
public interface ArmyListCallback {
    void showHonorsAndScars(int shadow, String header, String[] categories);
}
