package app.battlelog2;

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

/**
 * Loads stored battle state and settings, restores the host's counters, then binds the roster's
 * units to the list.
 */
public class BattleLogPresenter {

    public RosterCard roster;
    public BattleState battleState;
    public AgendaMultipliers battleSettings;
    public String[] columns;
    public int[] viewIds;
    public Cursor cursor;
    public IntentProvider host;
    public Context context;
    public RosterDatabase database;
    public PrefStore prefs;
    public boolean loaded = false;

    /**
     * host must be a BattleLogActivity whose Intent carries a RosterCard under
     * current_roster_name; otherwise the casts or the roster read fail.
     */
    public BattleLogPresenter(IntentProvider host, Context context) {
        this.host = host;
        this.context = context;
        // Creates the shared store on first use so the static prefs is set before the reads below.
        PrefStore store = PrefStore.instance;
        if (store == null) {
            store = new PrefStore(context);
            PrefStore.instance = store;
        }
        prefs = store;
        database = RosterDatabase.getInstance(context);

        BattleState state = new BattleState();
        state.running = PrefStore.prefs.getInt("running", 0);
        state.turn = PrefStore.prefs.getInt("turn", 0);
        state.cpMy = PrefStore.prefs.getInt("cp_my", 0);
        state.cpEnemy = PrefStore.prefs.getInt("cp_enemy", 0);
        state.primMy = PrefStore.prefs.getInt("prim_my", 0);
        state.primEnemy = PrefStore.prefs.getInt("prim_enemy", 0);
        state.secMy = PrefStore.prefs.getInt("sec_my", 0);
        state.secEnemy = PrefStore.prefs.getInt("sec_enemy", 0);
        battleState = state;
        battleSettings = prefs.loadSettings();

        // restore the counters of a running battle
        if(battleState.running == 1){
            ((BattleLogActivity) host).turnCounter.setStartValue(battleState.turn);
            ((BattleLogActivity) host).cpMyCounter.setStartValue(battleState.cpMy);
            ((BattleLogActivity) host).cpEnemyCounter.setStartValue(battleState.cpEnemy);
            ((BattleLogActivity) host).primMyCounter.setStartValue(battleState.primMy);
            ((BattleLogActivity) host).primEnemyCounter.setStartValue(battleState.primEnemy);
            ((BattleLogActivity) host).secMyCounter.setStartValue(battleState.secMy);
            ((BattleLogActivity) host).secEnemyCounter.setStartValue(battleState.secEnemy);
            // The step size goes only to the two primary counters, and only while a battle is
            // running.
            int steep = prefs.loadSettings().steepPrimary;
            ((BattleLogActivity) host).primEnemyCounter.setSteep(steep);
            ((BattleLogActivity) host).primMyCounter.setSteep(steep);
        }

        roster = (RosterCard) host.getIntent()
                .getSerializableExtra("current_roster_name");

        // The roster's value overwrites the stored one and is saved before being read back for the
        // title below.
        battleSettings.fireFree = roster.fireFree;
        prefs.saveSettings(battleSettings);

        // apply updates memory at once, so this read returns the value saved just above.
        String fireFreeState = prefs.getFireFreeState();
        TextView rosterTitle = ((BattleLogActivity) host)
                .findViewById(R.id.bLogRosterName);
        rosterTitle.setText(fireFreeState);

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
            cursor = database.queryVisibleUnits(roster);
            adapter = new BattleLogAdapter(context,
                    R.layout.battlelog_list_body,
                    cursor,
                    columns,
                    viewIds,
                    0,
                    roster);
        } catch (Exception e) {
            // On a query or adapter failure the constructor stops here, so no adapter is set on
            // the host.
            e.printStackTrace();
            return;
        }
        try {
            ((BattleLogActivity) host).setBattleLogAdapter(adapter);
        } catch (Exception e) {
            // A failure here is only logged; construction still completes.
            e.printStackTrace();
        }
    }


}
