/*
 * Callers pass the index of the unit whose card should open.
 */
package app.nav;

/**
 * Opens a unit card from the army list.
 */
public interface ArmyListNavigator {
    void showUnitDetails(int unitIndex);
}
