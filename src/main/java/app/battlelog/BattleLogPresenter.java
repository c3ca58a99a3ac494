/*
 * Sets up the battle log screen when the presenter is built. It gets the shared PrefStore and
 * rebuilds the current BattleState from stored preference ints. When a battle is marked running,
 * it seeds the host activity's counters with those values and the stored primary step. It then
 * takes the roster from the host's intent, writes its name into the stored settings, and reads it
 * back for the title view. Finally it queries the roster's visible units into a cursor that a
 * BattleLogAdapter binds to the list, so the host's counters and views must already exist.
 */
package app.battlelog;

import android.content.Context;
import android.database.Cursor;
import android.widget.TextView;

import com.ixbeza.recorder.activity.BattleLogActivity;
import com.wh40k.recorder.R;

import app.adapter.BattleLogAdapter;
import app.db.PrefStore;
import app.db.RosterDatabase;
import app.model.AgendaMultipliers;
import app.model.BattleState;
import app.model.RosterCard;
import app.nav.IntentProvider;

public class BattleLogPresenter {

    public RosterCard roster;
    public BattleState battleState;
    public AgendaMultipliers startSettings;
    public String[] columns;
    public int[] viewIds;
    /**
     * Cursor over the roster's visible units; it stays null if the query throws.
     */
    public Cursor cursor;
    public IntentProvider view;
    public Context context;
    public RosterDatabase database;
    public PrefStore storage;
    public boolean loaded = false;
    public boolean enemyPointsEntered;

    public BattleLogPresenter(IntentProvider host, Context context) {
        this.view = host;
        this.context = context;
        // Reuses the process-wide PrefStore if one exists, otherwise creates it and publishes it
        // as the singleton. Creating it also sets the static prefs used by the reads below, so
        // this step must come first.
        PrefStore store = PrefStore.instance;
        if (store == null) {
            store = new PrefStore(context);
            PrefStore.instance = store;
        }
        storage = store;
        database = RosterDatabase.getInstance(context);

        BattleState state = new BattleState();
        // A running value of 1 marks a battle in progress; any other value leaves the activity's
        // counters at their own defaults.
        state.running = PrefStore.prefs.getInt("running", 0);
        state.turn = PrefStore.prefs.getInt("turn", 0);
        state.cpMy = PrefStore.prefs.getInt("cp_my", 0);
        state.cpEnemy = PrefStore.prefs.getInt("cp_enemy", 0);
        state.primMy = PrefStore.prefs.getInt("prim_my", 0);
        state.primEnemy = PrefStore.prefs.getInt("prim_enemy", 0);
        state.secMy = PrefStore.prefs.getInt("sec_my", 0);
        state.secEnemy = PrefStore.prefs.getInt("sec_enemy", 0);
        battleState = state;
        startSettings = storage.loadSettings();

        // restore the counters of a running battle
        if(battleState.running == 1){
            ((BattleLogActivity) host).turnCounter.setStartValue(battleState.turn);
            ((BattleLogActivity) host).myCpCounter.setStartValue(battleState.cpMy);
            ((BattleLogActivity) host).enemyCpCounter.setStartValue(battleState.cpEnemy);
            ((BattleLogActivity) host).myPrimaryCounter.setStartValue(battleState.primMy);
            ((BattleLogActivity) host).enemyPrimaryCounter.setStartValue(battleState.primEnemy);
            ((BattleLogActivity) host).mySecondaryCounter.setStartValue(battleState.secMy);
            ((BattleLogActivity) host).enemySecondaryCounter.setStartValue(battleState.secEnemy);
            // Both primary counters get the stored step, which is 5 after a first run or a reset.
            int step = storage.loadSettings().primaryStep;
            ((BattleLogActivity) host).enemyPrimaryCounter.setStep(step);
            ((BattleLogActivity) host).myPrimaryCounter.setStep(step);
        }

        roster = (RosterCard) host.getIntent()
                .getSerializableExtra("current_roster_name");

        // Saving the roster name first means getBattleRosterName below returns this roster's name,
        // not one left from an earlier battle.
        startSettings.battleRosterName = roster.rosterName;
        storage.saveSettings(startSettings);

        String battleRosterName = storage.getBattleRosterName();
        TextView rosterTitle = ((BattleLogActivity) host)
                .findViewById(R.id.bLogRosterName);
        rosterTitle.setText(battleRosterName);

        columns = new String[]{
                "_id",
                "unit_name",
                "comments",
                "comments_state"
        };

        viewIds = new int[]{
                R.id.bLogNumber,
                R.id.bLogUnitName,
                R.id.bLogComments};

        BattleLogAdapter adapter;
        try {
            // If the query or the adapter construction throws, the constructor returns without
            // showing a list.
            cursor = database.queryVisibleUnits(roster);
            adapter = new BattleLogAdapter(context,
                    R.layout.battlelog_list_body,
                    cursor,
                    columns,
                    viewIds,
                    0,
                    roster);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // A failure while showing the list is only logged, and the presenter still finishes
        // construction.
        try {
            ((BattleLogActivity) host).showArmyList(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
