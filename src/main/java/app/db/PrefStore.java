/*
 * Persists battle state and battle settings as separate keys in one private SharedPreferences
 * file, held in a static field shared by every PrefStore. The constructor opens the file and, on
 * the first run only, writes a default for every key. saveSettings and loadSettings map
 * AgendaMultipliers fields to keys, and saveBattleState writes the BattleState fields.
 * resetBattleState restores the first-run values for everything except the launch count and the
 * firstRun flag. Every write goes through apply, which updates the in-memory values at once and
 * writes them to disk in the background.
 */
package app.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.wh40k.recorder.R;

import app.model.AgendaMultipliers;
import app.model.BattleState;

public class PrefStore {

    /**
     * Static, so each new PrefStore replaces it; code that reads PrefStore.prefs directly needs
     * some PrefStore to have been constructed first.
     */
    public static SharedPreferences prefs;
    /**
     * Singleton slot that callers fill; the constructor does not set it.
     */
    public static PrefStore instance;

    public PrefStore(Context context) {
        prefs = context.getSharedPreferences(context.getString(R.string.shared_pref_name), Context.MODE_PRIVATE);

        // set shared preferences default values
        if (prefs.getBoolean("firstRun", true)) {
            // firstRun reads as true when the key is absent, so this block runs once for a fresh
            // preferences file and then stores false.
            Editor editor = prefs.edit();
            editor.putBoolean("firstRun", false);

            // LC is the key incremented by incrementLaunchCount and read by getLaunchCount.
            editor.putInt("LC", 0);
            editor.putString("Feuer_Frei", "");
            editor.putInt("running", 0);
            // The turn starts at 1 here and after resetBattleState.
            editor.putInt("turn", 1);
            editor.putInt("cp_my", 0);
            editor.putInt("cp_enemy", 0);
            editor.putInt("prim_my", 0);
            editor.putInt("prim_enemy", 0);
            editor.putInt("sec_my", 0);
            editor.putInt("sec_enemy", 0);
            editor.putInt("cr_p_my", 0);
            editor.putInt("cr_p_enemy", 0);
            // Agenda values and counts start at 1, the same fallback loadSettings uses when a key
            // is missing.
            editor.putInt("ae1", 1);
            editor.putInt("ae2", 1);
            editor.putInt("ae3", 1);
            editor.putInt("at1", 1);
            editor.putInt("at2", 1);
            editor.putInt("at3", 1);
            // The primary step is 5 here and after reset, while loadSettings falls back to 1 only
            // when the key is missing.
            editor.putInt("steep_primary", 5);

            editor.apply();
        }
    }

    /**
     * Adds one to LC, starting from 0 if the key is missing; for example, 3 becomes 4.
     */
    public void incrementLaunchCount() {
        Editor editor = prefs.edit();
        editor.putInt("LC", prefs.getInt("LC", 0) + 1);
        editor.apply();
    }

    public int getLaunchCount() {
        return prefs.getInt("LC", 0);
    }

    /**
     * Returns the roster name stored by saveSettings, or an empty string after a reset or when no
     * name is stored.
     */
    public String getBattleRosterName() {
            return prefs.getString("Feuer_Frei", "");
    }

    /**
     * A battle counts as running only when the key holds exactly 1.
     */
    public boolean isRunning() {
            return prefs.getInt("running", 0) == 1;
    }

    /**
     * Writes every AgendaMultipliers field to its key and leaves the battle counters untouched.
     */
    public void saveSettings(AgendaMultipliers settings) {
        Editor editor = prefs.edit();
        editor.putString("Feuer_Frei", settings.battleRosterName);
        editor.putInt("cr_p_my", settings.crusadePointsMy);
        editor.putInt("cr_p_enemy", settings.crusadePointsEnemy);
        editor.putInt("ae1", settings.agenda1);
        editor.putInt("ae2", settings.agenda2);
        editor.putInt("ae3", settings.agenda3);
        editor.putInt("at1", settings.agenda1Count);
        editor.putInt("at2", settings.agenda2Count);
        editor.putInt("at3", settings.agenda3Count);
        editor.putInt("steep_primary", settings.primaryStep);
        editor.apply();
    }

    /**
     * Writes the eight BattleState fields and leaves the settings keys untouched.
     */
    public void saveBattleState(BattleState state) {
        Editor editor = prefs.edit();
        editor.putInt("running", state.running);
        editor.putInt("turn", state.turn);
        editor.putInt("cp_my", state.cpMy);
        editor.putInt("cp_enemy", state.cpEnemy);
        editor.putInt("prim_my", state.primMy);
        editor.putInt("prim_enemy", state.primEnemy);
        editor.putInt("sec_my", state.secMy);
        editor.putInt("sec_enemy", state.secEnemy);
        editor.apply();
    }

    /**
     * Builds a new AgendaMultipliers on each call, so changes to the returned object are not
     * stored until it is passed to saveSettings.
     */
    public AgendaMultipliers loadSettings() {
        AgendaMultipliers curSettings = new AgendaMultipliers();
        curSettings.battleRosterName = prefs.getString("Feuer_Frei", "");
        curSettings.crusadePointsMy = prefs.getInt("cr_p_my", 0);
        curSettings.crusadePointsEnemy = prefs.getInt("cr_p_enemy", 0);
        curSettings.agenda1 = prefs.getInt("ae1", 1);
        curSettings.agenda2 = prefs.getInt("ae2", 1);
        curSettings.agenda3 = prefs.getInt("ae3", 1);
        curSettings.agenda1Count = prefs.getInt("at1", 1);
        curSettings.agenda2Count = prefs.getInt("at2", 1);
        curSettings.agenda3Count = prefs.getInt("at3", 1);
        curSettings.primaryStep = prefs.getInt("steep_primary", 1);
        return curSettings;
    }

    /**
     * Clears the roster name and returns all battle and settings keys to their first-run values in
     * one edit.
     */
    public void resetBattleState() {
        Editor editor = prefs.edit();
        editor.putString("Feuer_Frei", "");
        editor.putInt("running", 0);
        editor.putInt("turn", 1);
        editor.putInt("cp_my", 0);
        editor.putInt("cp_enemy", 0);
        editor.putInt("prim_my", 0);
        editor.putInt("prim_enemy", 0);
        editor.putInt("sec_my", 0);
        editor.putInt("sec_enemy", 0);
        editor.putInt("cr_p_my", 0);
        editor.putInt("cr_p_enemy", 0);
        editor.putInt("ae1", 1);
        editor.putInt("ae2", 1);
        editor.putInt("ae3", 1);
        editor.putInt("at1", 1);
        editor.putInt("at2", 1);
        editor.putInt("at3", 1);
        editor.putInt("steep_primary", 5);
        editor.apply();
    }
}
