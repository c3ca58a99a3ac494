package app.nav;

/**
 * The activity that holds the honours and scars chooser.
 */
public interface ArmyListHost {
}
