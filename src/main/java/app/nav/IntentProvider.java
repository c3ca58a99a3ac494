package app.nav;

import android.content.Intent;

/**
 * Stellt den Intent des Hosts bereit.
 */
public interface IntentProvider {
    /**
     * The presenter reads the RosterCard extra current_roster_name from this Intent.
     */
    Intent getIntent();
}
