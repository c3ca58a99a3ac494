/*
 * Records a finished battle when the finish dialog's button is pressed. It reads the win choice
 * and the requisition points from the dialog view, adds them and one battle to the presenter's
 * roster, and saves the roster. It then walks each row of the database's temporary battle table,
 * rebuilds the matching unit from the presenter's unit cursor, adds that battle's counters and
 * experience, and writes the unit back. Last, it drops the temporary table, resets stored battle
 * state, finishes the battle log activity and opens the army list for the same roster. All shared
 * state (roster, database, cursor, start settings, storage) is reached through the activity's
 * presenter.
 */
package app.battlelog;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.RadioButton;

import com.ixbeza.recorder.activity.ArmyListContainerActivity;
import com.ixbeza.recorder.activity.BattleLogActivity;
import com.ixbeza.recorder.customView.Step_counter;
import com.wh40k.recorder.R;

import app.db.RosterDatabase;
import app.model.RosterCard;
import app.model.UnitRecord;

// Listener for finishing battle
public class BattleLogFinishListener implements DialogInterface.OnClickListener {

    /**
     * The activity whose presenter holds the roster, database, unit cursor, start settings and
     * storage that onClick reads and updates.
     */
    public final BattleLogActivity activity;
    /**
     * The inflated finish dialog layout. onClick finds the result radio button and the step
     * counter inside it, so it must be the view that holds those ids.
     */
    public final View dialogView;

    public BattleLogFinishListener(BattleLogActivity activity, View dialogView) {
        this.activity = activity;
        this.dialogView = dialogView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Only a checked win button counts as a win. Any other state, including no selection,
        // gives won 0.
        boolean wonBattle = ((RadioButton) dialogView.findViewById(R.id.bLogFinishResultWinRB)).isChecked();
        int won = wonBattle ? 1 : 0;
        Step_counter stepCounter = (Step_counter) dialogView.findViewById(R.id.bLogFinishRPSteapCounter);
        // The requisition points to add are taken as they are from the step counter's current
        // integer value.
        int rPPoints = stepCounter.getInt();
        BattleLogPresenter battleLogPresenter = activity.presenter;
        RosterCard roster = battleLogPresenter.roster;
        // The roster totals change and are saved before any unit is touched, so the roster is
        // already updated if the unit loop stops partway.
        roster.battlesWon += won;
        roster.requisitionPoints += rPPoints;
        roster.battleTally++;
        battleLogPresenter.database.updateRoster(roster);

        RosterDatabase database = battleLogPresenter.database;
        SQLiteDatabase sqLiteDatabase = database.getReadableDatabase();
        // Reads all rows of the temporary battle table, ordered by the dead column descending.
        // With no rows the loop is skipped and only the cleanup below runs.
        Cursor cursor3 = sqLiteDatabase.query(database.tempTableName, null, null, null, null, null, database.deadColumn + " DESC");
        cursor3.moveToFirst();
        while (!cursor3.isAfterLast()) {
            // bLUnitID links this battle row to a unit's _id in the presenter's cursor.
            int ID = cursor3.getInt(cursor3.getColumnIndex("bLUnitID"));

            Cursor cursor1 = battleLogPresenter.cursor;
            UnitRecord units = new UnitRecord();
            // The unit starts from reset values. If the presenter has no cursor, only this
            // battle's deltas below are applied on top of them.
            units.resetUnit();
            if (cursor1 != null) {
                // move to the stored row of this unit
                cursor1.moveToFirst();
                // Scans linearly from the first row until _id equals the battle row's unit id, and
                // leaves the cursor on that row for the reads below.
                while (cursor1.getInt(cursor1.getColumnIndex("_id")) != ID) {
                    cursor1.moveToNext();
                }
                units.comments = cursor1.getString(cursor1.getColumnIndex("unit_name"));
                units.attacks = cursor1.getInt(cursor1.getColumnIndex("power_rating"));
                units.modelCount = cursor1.getInt(cursor1.getColumnIndex("crusade_points"));
                units.unitLabel = cursor1.getString(cursor1.getColumnIndex("other_upg_and_sel_abil"));
                units.roleName = cursor1.getString(cursor1.getColumnIndex("psychic_powers"));
                units.leaderName = cursor1.getString(cursor1.getColumnIndex("warlords_traits"));
                units.weaponName = cursor1.getString(cursor1.getColumnIndex("weapons"));
                units.unitType = cursor1.getString(cursor1.getColumnIndex("unit_type"));
                units.subFaction = cursor1.getString(cursor1.getColumnIndex("selectable_keywords"));
                units.faction = cursor1.getString(cursor1.getColumnIndex("crusade_faction"));
                units.slot = cursor1.getString(cursor1.getColumnIndex("battlefield_role"));
                units.keywordTags = cursor1.getString(cursor1.getColumnIndex("battle_honours_1"));
                units.imageUrl = cursor1.getString(cursor1.getColumnIndex("battle_honours_2"));
                units.profileName = cursor1.getString(cursor1.getColumnIndex("battle_honours_3"));
                units.keywords = cursor1.getString(cursor1.getColumnIndex("battle_honours_4"));
                units.abilities = cursor1.getString(cursor1.getColumnIndex("battle_honours_5"));
                units.weaponList = cursor1.getString(cursor1.getColumnIndex("battle_honours_6"));
                units.leadership = cursor1.getInt(cursor1.getColumnIndex("battle_honours_count"));
                units.notes = cursor1.getString(cursor1.getColumnIndex("battle_honours_descr_1"));
                units.stats = cursor1.getString(cursor1.getColumnIndex("battle_honours_descr_2"));
                units.invulnSave = cursor1.getString(cursor1.getColumnIndex("battle_honours_descr_3"));
                units.moveStat = cursor1.getString(cursor1.getColumnIndex("battle_honours_descr_4"));
                units.toughness = cursor1.getString(cursor1.getColumnIndex("battle_honours_descr_5"));
                units.wounds = cursor1.getString(cursor1.getColumnIndex("battle_honours_descr_6"));
                units.weaponSkill = cursor1.getString(cursor1.getColumnIndex("battle_honours_type_1"));
                units.ballisticSkill = cursor1.getString(cursor1.getColumnIndex("battle_honours_type_2"));
                units.armourSave = cursor1.getString(cursor1.getColumnIndex("battle_honours_type_3"));
                units.invulnerable = cursor1.getString(cursor1.getColumnIndex("battle_honours_type_4"));
                units.damageValue = cursor1.getString(cursor1.getColumnIndex("battle_honours_type_5"));
                units.specialRule = cursor1.getString(cursor1.getColumnIndex("battle_honours_type_6"));
                units.activations = cursor1.getInt(cursor1.getColumnIndex("battles_played"));
                units.ruleText = cursor1.getString(cursor1.getColumnIndex("battles_scars_1"));
                units.ruleSource = cursor1.getString(cursor1.getColumnIndex("battles_scars_2"));
                units.loadout = cursor1.getString(cursor1.getColumnIndex("battles_scars_3"));
                units.pointsCost = cursor1.getString(cursor1.getColumnIndex("battles_scars_4"));
                units.battleFormation = cursor1.getString(cursor1.getColumnIndex("battles_scars_5"));
                units.enhancement = cursor1.getString(cursor1.getColumnIndex("battles_scars_6"));
                units.selectedWeapon = cursor1.getString(cursor1.getColumnIndex("comments"));
                units.commentsState = cursor1.getInt(cursor1.getColumnIndex("comments_state"));
                units.woundRoll = cursor1.getInt(cursor1.getColumnIndex("battles_survived"));
                units.sourceBook = cursor1.getString(cursor1.getColumnIndex("condition_battles_scars"));
                units.victoryPoints = cursor1.getInt(cursor1.getColumnIndex("eud"));
                units.extraPoints = cursor1.getInt(cursor1.getColumnIndex("eud_with_melee_weapons"));
                units.bonusPoints = cursor1.getInt(cursor1.getColumnIndex("eud_with_psychic"));
                units.penalty = cursor1.getInt(cursor1.getColumnIndex("eud_with_ranged_weapons"));
                units.strength = cursor1.getInt(cursor1.getColumnIndex("experience_points"));
                units.unitId = cursor1.getString(cursor1.getColumnIndex("relics"));
                units.quantity = cursor1.getInt(cursor1.getColumnIndex("visibility"));
                units.modelsAlive = cursor1.getInt(cursor1.getColumnIndex("color_mark"));
            }

            // The melee, ranged and psychic counts for this battle are added to the stored totals
            // loaded from the eud_with_* columns.
            int extraPoints = cursor3.getInt(cursor3.getColumnIndex("bLEUDMelee"));
            int penalty = cursor3.getInt(cursor3.getColumnIndex("bLEUDRange"));
            int bonusPoints = cursor3.getInt(cursor3.getColumnIndex("bLEUDPsy"));
            units.extraPoints += extraPoints;
            units.penalty += penalty;
            units.bonusPoints += bonusPoints;
            int addDeadCount = 0;
            // woundRoll, loaded from battles_survived, grows by one only when bLDead is 0.
            if (cursor3.getInt(cursor3.getColumnIndex("bLDead")) == 0) {//check if unit was dead or not
                addDeadCount++;
            }
            units.woundRoll += addDeadCount;
            // A coloured battle row forces modelsAlive, loaded from color_mark, to 1. Otherwise
            // the stored value is kept.
            if (cursor3.getInt(cursor3.getColumnIndex("bLColored")) == 1) {//check if unit was colored
                units.modelsAlive = 1;
            }
            // Worked example: bLAddExp 2 gives 6, and the participation point below makes it 7.
            int unitExp = (cursor3.getInt(cursor3.getColumnIndex("bLAddExp")) * 3);//add 3xELU from bonus xELU
            unitExp = unitExp + 1;//add 1 for battle participation
            extraPoints = cursor3.getInt(cursor3.getColumnIndex("bLEUDMelee"));//add xELU from weapons
            penalty = cursor3.getInt(cursor3.getColumnIndex("bLEUDRange"));//add xELU from weapons
            bonusPoints = cursor3.getInt(cursor3.getColumnIndex("bLEUDPsy"));//add xELU from psychic
            // Uses integer division of the summed counts. Melee 2, ranged 3 and psychic 1 add 6 /
            // 3 = 2, while a sum of 5 adds only 1.
            unitExp = unitExp + ((extraPoints + penalty + bonusPoints) / 3);
            // Evaluated left to right in integer arithmetic. For example, bLAgenda1 5,
            // agenda1Count 2 and agenda1 3 give 5 / 2 = 2, then 2 * 3 = 6, so a partial group
            // earns nothing.
            int agenda1 = cursor3.getInt(cursor3.getColumnIndex("bLAgenda1")) / battleLogPresenter.startSettings.agenda1Count * battleLogPresenter.startSettings.agenda1;
            int agenda2 = cursor3.getInt(cursor3.getColumnIndex("bLAgenda2")) / battleLogPresenter.startSettings.agenda2Count * battleLogPresenter.startSettings.agenda2;
            int agenda3 = cursor3.getInt(cursor3.getColumnIndex("bLAgenda3")) / battleLogPresenter.startSettings.agenda3Count * battleLogPresenter.startSettings.agenda3;
            unitExp = unitExp + agenda1 + agenda2 + agenda3;
            // The experience total, loaded from experience_points into strength, grows by unitExp,
            // and activations, loaded from battles_played, grows by one for this battle.
            units.strength += unitExp;
            units.activations += 1;
            RosterDatabase dataBase1 = database;
            RosterCard roster1 = roster;
            // Writes the rebuilt unit back under its id as a string, together with the roster.
            dataBase1.updateUnit(String.valueOf(ID), units, roster1);
            cursor3.moveToNext();
        }
        // Runs only after every row has been read and the cursor is closed. Clearing prefs and
        // finishing the activity follow.
        cursor3.close();
        // The temporary table is dropped only after the cursor reading it has been closed.
        database.dropTempTable();
        battleLogPresenter.storage.resetBattleState();
        ((BattleLogActivity) battleLogPresenter.view).finish();
        // Opens the army list and passes the updated roster object under the current_roster_name
        // key.
        Intent intent = new Intent(battleLogPresenter.context, ArmyListContainerActivity.class);
        intent.putExtra("current_roster_name", battleLogPresenter.roster);
        battleLogPresenter.context.startActivity(intent);
    }
}
