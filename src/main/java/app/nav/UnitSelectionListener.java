package app.nav;

/**
 * The activity that holds a unit card and its army list.
 */
public interface UnitSelectionListener {
}
