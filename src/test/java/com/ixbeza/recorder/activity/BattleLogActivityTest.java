/*
 * Exercises BattleLogActivity end to end under Robolectric against a real RosterDatabase and
 * PrefStore. setUp resets both singletons and seeds the Alpha roster. The helpers open the
 * activity, fill the pre-start form, click Step_counter up buttons, lay the list out, and drive
 * dialogs and the toolbar menu. Each test then checks the views, the saved settings, the roster
 * and the reloaded units. The main looper is idled after clicks so that posted work and dialogs
 * settle before any assertion.
 */
package com.ixbeza.recorder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.test.core.app.ApplicationProvider;

import com.ixbeza.recorder.customView.Step_counter;
import com.wh40k.recorder.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.db.PrefStore;
import app.db.RosterDatabase;
import app.model.AgendaMultipliers;
import app.model.AgendaRecord;
import app.model.RosterCard;
import app.model.UnitRecord;

/**
 * The battle log driven through its own form, counters, rows and menu, over a roster with three
 * visible units (Captain id 1 CP 2, Squad id 3 CP 3, Tank id 4 CP 4 with a red mark) and a hidden
 * one (id 2, CP 10). Every unit starts with 10 XP, 2 battles, 1 survived and 1 kill of each kind.
 */
@RunWith(RobolectricTestRunner.class)
public class BattleLogActivityTest {

    /**
     * Rebuilt for every test. roster is passed both to insertUnit and as the intent extra, so
     * every unit and every battle screen refer to Alpha.
     */
    private RosterDatabase db;
    private RosterCard roster;

    @Before
    public void setUp() {
        // Nulling both singletons makes the next getInstance build fresh ones, so no cached battle
        // or database handle carries over from an earlier test.
        PrefStore.instance = null;
        RosterDatabase.instance = null;
        db = RosterDatabase.getInstance(ApplicationProvider.getApplicationContext());
        db.createRoster("Alpha");
        roster = db.loadRoster("Alpha");
        // The ids 1 to 4 that unit(int) and loadAgendaRecord use assume this insertion order.
        // Reserve has quantity 0 and is left out of the list, so the rows run Captain, Squad,
        // Tank.
        unit("Captain", 2, 1, 0);
        unit("Reserve", 10, 0, 0);
        unit("Squad", 3, 1, 0);
        unit("Tank", 4, 1, 1);
    }

    /**
     * Maps the test's terms onto UnitRecord fields. comments holds the name, modelCount the CP,
     * quantity the visible flag and modelsAlive the red mark. strength holds XP, activations the
     * battles and woundRoll the battles survived. penalty, extraPoints and bonusPoints hold the
     * ranged, melee and psychic kills, as the sums in the experience test show.
     */
    private void unit(String name, int cp, int visible, int redMark) {
        UnitRecord u = new UnitRecord();
        u.resetUnit();
        u.comments = name;
        u.modelCount = cp;
        u.quantity = visible;
        u.modelsAlive = redMark;
        u.selectedWeapon = name + " notes";
        u.keywordTags = "Honour of " + name;
        u.strength = 10;
        u.activations = 2;
        u.woundRoll = 1;
        u.extraPoints = 1;
        u.penalty = 1;
        u.bonusPoints = 1;
        db.insertUnit(u, roster);
    }

    /**
     * Runs every task waiting on the main looper; in Robolectric's default paused mode, posted
     * work does not run until asked.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each call builds a new activity on the same database and preferences, which is how the tests
     * check that state survives a reopen.
     */
    private BattleLogActivity open() {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), BattleLogActivity.class)
                .putExtra("current_roster_name", roster);
        BattleLogActivity activity = Robolectric.buildActivity(BattleLogActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void type(BattleLogActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Each click moves the counter by its own step, so the number of clicks is not always the
     * resulting value: one click on a primary counter after a five-step start reads 5.
     */
    private static void up(View counter, int times) {
        for (int i = 0; i < times; i++) {
            counter.findViewById(R.id.stepCounterUp).performClick();
        }
        idle();
    }

    /**
     * The view must be a Step_counter, or the cast throws.
     */
    private static int value(View root, int counterId) {
        return ((Step_counter) root.findViewById(counterId)).getInt();
    }

    /**
     * Returns the most recently shown dialog, so a call right after a click sees the dialog that
     * click opened; the cast fails if that dialog is not an androidx AlertDialog.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Idling after the click lets the button's work, such as saving or finishing, complete before
     * the caller asserts.
     */
    private static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    /** Agenda XP/count 3/2, 2/0 and empty/empty; enemy CP as given; command points 3 and 4. */
    private BattleLogActivity start(String enemyPoints, boolean fiveStep) {
        BattleLogActivity a = open();
        type(a, R.id.battleLogInfoFrameAgenda1Exp, "3");
        type(a, R.id.battleLogInfoFrameAgenda1Count, "2");
        type(a, R.id.battleLogInfoFrameAgenda2Exp, "2");
        type(a, R.id.battleLogInfoFrameAgenda2Count, "0");
        // Left empty by the refusal test to stop the start; every other test passes 12.
        type(a, R.id.battleLogInfoEnterCP, enemyPoints);
        type(a, R.id.battleLogInfoFrameMyCommandPoints, "3");
        type(a, R.id.battleLogInfoEnterCommandPoints, "4");
        // Ticking the five-step box makes primaryStep 5, which the tests read back both from
        // loadSettings and from a single click on a primary counter.
        if (fiveStep) a.findViewById(R.id.battleLogInfoFrameFiveSteep).performClick();
        // Start is confirmed through a dialog's positive button before the battle runs.
        a.findViewById(R.id.battleLogInfoFrameStartBtn).performClick();
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        return a;
    }

    /** Lays the list out tall enough to hold every row, as it is drawn on a long screen. */
    private static View row(BattleLogActivity a, int position) {
        ListView list = a.findViewById(R.id.bLogArmyList);
        // The list is not laid out here on its own, so without this measure and layout it would
        // hold no row views. A height of 5000 px fits all three rows, which keeps
        // getChildAt(position) equal to the adapter position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 5000);
        return list.getChildAt(position);
    }

    /** Picks a menu item of the action bar, which must be showing. */
    private static void menu(BattleLogActivity a, int id) {
        // Reads the toolbar that serves as the action bar, so an item is found even when it sits
        // in the overflow.
        Menu menu = ((Toolbar) a.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
        // The test fails if the screen does not offer this item in its current state, instead of
        // quietly running it.
        assertTrue(menu.findItem(id).isVisible());
        menu.performIdentifierAction(id, 0);
        idle();
    }

    /**
     * Opens the finish dialog through the menu, ticks the win radio when asked and clicks the
     * requisition counter up requisitionPoints times. The finish test expects two clicks to store
     * 2, so that counter steps by 1.
     */
    private void finish(BattleLogActivity a, boolean win, int requisitionPoints) {
        menu(a, R.id.bl_finish);
        // getRootView turns a view known to be in the dialog into the dialog's root, so the later
        // lookups search the whole form.
        View form = dialog().findViewById(R.id.bLogFinishResultWinRB).getRootView();
        if (win) form.findViewById(R.id.bLogFinishResultWinRB).performClick();
        up(form.findViewById(R.id.bLogFinishRPSteapCounter), requisitionPoints);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Reloads the unit from the database rather than the screen, so it shows what finish actually
     * saved.
     */
    private UnitRecord unit(int id) {
        return db.loadUnit(id, roster);
    }

    // Jobs

    @Test
    public void preStartFormStartsTheBattle() {
        BattleLogActivity a = open();
        // 9 is the sum of the visible units' CP, 2 + 3 + 4; the hidden Reserve's 10 is left out.
        assertEquals("9", ((TextView) a.findViewById(R.id.battleLogInfoFrameMyCP)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.bLogArmyList).getVisibility());

        // start opens a second activity on the same stores; the first one is no longer used.
        a = start("12", true);
        assertEquals(View.GONE, a.findViewById(R.id.bLogPreStartFrame).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.bLogArmyList).getVisibility());
        assertTrue(PrefStore.instance.isRunning());
        AgendaMultipliers s = PrefStore.instance.loadSettings();
        // Start saved what was computed and typed: my CP 9, enemy 12, agenda 1 as XP 3 with count
        // 2, and step 5.
        assertEquals(9, s.crusadePointsMy);
        assertEquals(12, s.crusadePointsEnemy);
        assertEquals(3, s.agenda1);
        assertEquals(2, s.agenda1Count);
        assertEquals(5, s.primaryStep);
        // The command point counters start from the typed 3 and 4, not from the crusade points.
        assertEquals(3, value(a.baseScroll, R.id.bLogCPCounterMy));
        assertEquals(4, value(a.baseScroll, R.id.bLogCPCounterEnemy));
        // One click adds the step: 0 + 5 = 5.
        up(a.myPrimaryCounter, 1);
        assertEquals(5, value(a.baseScroll, R.id.bLogPrimCounterMy));
    }

    @Test
    public void countersAreSavedAndRestoredWithTheRosterTitle() {
        BattleLogActivity a = start("12", true);
        up(a.myCpCounter, 1);
        up(a.enemyPrimaryCounter, 2);
        up(a.mySecondaryCounter, 3);
        up(a.enemySecondaryCounter, 1);
        up(a.turnCounter, 2);
        int[] ids = {R.id.bLogTurnCounter, R.id.bLogCPCounterMy, R.id.bLogCPCounterEnemy, R.id.bLogPrimCounterMy,
                R.id.bLogPrimCounterEnemy, R.id.bLogSecCounterMy, R.id.bLogSecCounterEnemy};
        // The turn starts at 1 and reaches 1 + 2 = 3. My CP goes 3 + 1 = 4 and enemy CP stays 4.
        // Enemy primary is 2 clicks × 5 = 10, and the secondaries step by 1, to 3 and 1.
        int[] expected = {3, 4, 4, 0, 10, 3, 1};

        // Nothing paused or finished the first activity, so a fresh one can only restore these
        // counts if each change was saved as it happened.
        BattleLogActivity reopened = open();
        assertEquals("Alpha", ((TextView) reopened.findViewById(R.id.bLogRosterName)).getText().toString());
        assertEquals(View.GONE, reopened.findViewById(R.id.bLogPreStartFrame).getVisibility());
        for (int i = 0; i < ids.length; i++) {
            assertEquals(expected[i], value(reopened.baseScroll, ids[i]));
        }
        // The step survives the reopen too: one click adds 5 to 0.
        up(reopened.myPrimaryCounter, 1);
        assertEquals(5, value(reopened.baseScroll, R.id.bLogPrimCounterMy));
    }

    @Test
    public void unitRowsAreLoggedAndShownAgain() {
        BattleLogActivity a = start("12", false);
        ListView list = a.findViewById(R.id.bLogArmyList);
        // Only the three visible units are listed, so positions 0, 1 and 2 are Captain, Squad and
        // Tank.
        assertEquals(3, list.getCount());
        assertEquals("Tank", ((TextView) row(a, 2).findViewById(R.id.bLogUnitName)).getText().toString());
        View squad = row(a, 1);
        up(squad.findViewById(R.id.bLogAgenda1Counter), 2);
        up(squad.findViewById(R.id.bLogAgenda3Counter), 1);
        up(squad.findViewById(R.id.bLogEUDRangeCounter), 4);
        up(squad.findViewById(R.id.bLogEUDMeleeCounter), 1);
        up(squad.findViewById(R.id.bLogEUDPsyCounter), 3);
        assertEquals(View.GONE, squad.findViewById(R.id.bLogColoredRed).getVisibility());
        squad.findViewById(R.id.bLogDeadCB).performClick();
        // The red mark box is offered only once the unit is ticked dead.
        assertEquals(View.VISIBLE, squad.findViewById(R.id.bLogColoredRed).getVisibility());
        squad.findViewById(R.id.bLogColoredRed).performClick();
        squad.findViewById(R.id.bLogAddExpCB).performClick();

        // Looked up by unit id 3, which is the Squad, not by its row position 1.
        AgendaRecord log = db.loadAgendaRecord(3);
        // The order is agendas 1 to 3, then ranged, melee and psychic kills, then the dead, add-XP
        // and colored flags as 0 or 1. Agenda 2 was never clicked, so it reads 0.
        assertEquals("2 0 1 4 1 3 1 1 1", log.agenda1 + " " + log.agenda2 + " " + log.agenda3 + " " + log.eudRange + " "
                + log.eudMelee + " " + log.eudPsychic + " " + log.dead + " " + log.addExp + " " + log.colored);

        // A reopened screen rebuilds row 1 from the saved record, so these values come from the
        // database, not from the old views.
        View shown = row(open(), 1);
        assertEquals(2, value(shown, R.id.bLogAgenda1Counter));
        assertEquals(4, value(shown, R.id.bLogEUDRangeCounter));
        assertEquals(3, value(shown, R.id.bLogEUDPsyCounter));
        assertTrue(((CheckBox) shown.findViewById(R.id.bLogDeadCB)).isChecked());
        assertTrue(((CheckBox) shown.findViewById(R.id.bLogAddExpCB)).isChecked());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.bLogColoredRed).getVisibility());
        assertTrue(((CheckBox) shown.findViewById(R.id.bLogColoredRed)).isChecked());
        // The untouched Captain row on the first activity stays unchecked, so one row's ticks do
        // not spill into another.
        assertFalse(((CheckBox) row(a, 0).findViewById(R.id.bLogDeadCB)).isChecked());
    }

    @Test
    public void finishUpdatesTheRosterAndItsUnitsAndReopensTheArmyList() {
        BattleLogActivity a = start("12", false);
        row(a, 0); // drawing a row logs its unit
        // A won battle worth two requisition points.
        finish(a, true, 2);

        RosterCard saved = db.loadRoster("Alpha");
        // On a new roster one finished, won battle gives a tally of 1, battles won 1 and RP 0 + 2.
        assertEquals(1, saved.battleTally);
        assertEquals(1, saved.battlesWon);
        assertEquals(2, saved.requisitionPoints);
        UnitRecord captain = unit(1);
        // Captain, with nothing clicked: 10 XP + 1 for the battle = 11, battles 2 + 1 = 3,
        // survived 1 + 1 = 2; name, notes, honour, CP and visibility are unchanged.
        assertEquals(11, captain.strength);
        assertEquals(3, captain.activations);
        assertEquals(2, captain.woundRoll);
        assertEquals("Captain", captain.comments);
        assertEquals("Captain notes", captain.selectedWeapon);
        assertEquals("Honour of Captain", captain.keywordTags);
        assertEquals(2, captain.modelCount);
        assertEquals(1, captain.quantity);
        // Reserve is hidden and was never logged, so finish leaves its XP at 10.
        assertEquals(10, unit(2).strength);
        // Finish drops the battle log table, so this read must throw SQLiteException; the catch is
        // the passing path.
        try {
            db.loadAgendaRecord(1);
            fail("the log table is still there");
        } catch (SQLiteException dropped) {
            // expected
        }
        // Finishing ends the running flag, closes the screen and opens the army list for the same
        // roster.
        assertFalse(PrefStore.instance.isRunning());
        assertTrue(a.isFinishing());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ArmyListContainerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Alpha", ((RosterCard) next.getSerializableExtra("current_roster_name")).rosterName);
    }

    @Test
    public void clearEndsTheBattleWithoutChangingTheRoster() {
        BattleLogActivity a = start("12", false);
        // A change is logged first to show that clear does not apply it.
        up(row(a, 0).findViewById(R.id.bLogAgenda1Counter), 1);
        menu(a, R.id.bl_clear);
        assertTrue(a.isFinishing());
        assertFalse(PrefStore.instance.isRunning());
        // Captain still has 10 XP, so clear ended the battle without adding any experience.
        assertEquals(10, unit(1).strength);
        // Because no battle runs any more, a fresh open shows the pre-start form again.
        assertEquals(View.VISIBLE, open().findViewById(R.id.bLogPreStartFrame).getVisibility());
    }

    @Test
    public void preStartInfoShowsTheSavedSettingsReadOnly() {
        BattleLogActivity a = start("12", false);
        menu(a, R.id.bl_showPreStartInfo);
        View info = dialog().findViewById(R.id.battleLogInfoEnterCP).getRootView();
        assertEquals("12", ((TextView) info.findViewById(R.id.battleLogInfoEnterCP)).getText().toString());
        assertEquals("9", ((TextView) info.findViewById(R.id.battleLogInfoFrameMyCP)).getText().toString());
        assertEquals("3", ((TextView) info.findViewById(R.id.battleLogInfoFrameAgenda1Exp)).getText().toString());
        // Agenda 2 was entered with count 0 but reads 1 here, the same count of 0 taken as 1 that
        // the experience rule uses.
        assertEquals("1", ((TextView) info.findViewById(R.id.battleLogInfoFrameAgenda2Count)).getText().toString());
        // The fields are shown disabled, and the start button and command point group are hidden,
        // so nothing can be changed from here.
        assertFalse(info.findViewById(R.id.battleLogInfoFrameAgenda1Exp).isEnabled());
        assertEquals(View.GONE, info.findViewById(R.id.battleLogInfoFrameStartBtn).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.battleLogInfoComPointsGroup).getVisibility());
        // The positive button only closes the dialog.
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog().isShowing());
    }

    @Test
    public void backGoesToTheArmyListBeforeTheStartAndToTheRosterScreenAfter() {
        BattleLogActivity before = open();
        before.onBackPressed();
        Intent armyList = shadowOf(before).getNextStartedActivity();
        assertEquals(ArmyListContainerActivity.class.getName(), armyList.getComponent().getClassName());
        // Before Start the roster card is handed back so the army list opens on Alpha.
        assertEquals("Alpha", ((RosterCard) armyList.getSerializableExtra("current_roster_name")).rosterName);

        BattleLogActivity after = start("12", false);
        after.onBackPressed();
        Intent main = shadowOf(after).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Exactly NEW_TASK and CLEAR_TASK, with no other flags, so the existing task is cleared
        // and the main screen starts a new one.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
        assertTrue(after.isFinishing());
    }

    @Test
    public void topButtonScrollsBackToTheTop() {
        BattleLogActivity a = start("12", false);
        // The scroll must really move first, or the check after the button click would prove
        // nothing.
        a.baseScroll.scrollTo(0, 200);
        assertTrue(a.baseScroll.getScrollY() > 0);
        a.findViewById(R.id.bLogReturnToTop).performClick();
        // Idles so any scroll the button posts runs before the check.
        idle();
        assertEquals(0, a.baseScroll.getScrollY());
    }

    // Rules

    @Test
    public void startIsRefusedWithoutEnemyCrusadePoints() {
        // With the enemy crusade points empty, the start is refused before anything is stored, so
        // PrefStore still reports no running battle.
        BattleLogActivity a = start("", false);
        assertEquals("Enter the enemy crusade points", ShadowToast.getTextOfLatestToast());
        assertFalse(PrefStore.instance.isRunning());
        assertEquals(View.VISIBLE, a.findViewById(R.id.bLogPreStartFrame).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.bLogArmyList).getVisibility());
    }

    /** Agenda 1: 5 / 2 * 3 = 6; agenda 2, count 0 taken as 1: 3 / 1 * 2 = 6; agenda 3, empty: 0. */
    @Test
    public void experienceIsOnePlusExtraPlusKillsAndAgendasInIntegerSteps() {
        BattleLogActivity a = start("12", false);
        View captain = row(a, 0);
        up(captain.findViewById(R.id.bLogAgenda1Counter), 5);
        up(captain.findViewById(R.id.bLogAgenda2Counter), 3);
        // Agenda 3 gets four clicks, but its XP field was left empty, so it adds 0.
        up(captain.findViewById(R.id.bLogAgenda3Counter), 4);
        // Three ranged and two melee kills make 5, and 5 / 3 = 1 XP in integer division; they are
        // also added to the unit's ranged and melee totals.
        up(captain.findViewById(R.id.bLogEUDRangeCounter), 3);
        up(captain.findViewById(R.id.bLogEUDMeleeCounter), 2);
        captain.findViewById(R.id.bLogAddExpCB).performClick();
        // A loss with no requisition points, so battlesWon stays 0.
        finish(a, false, 0);

        UnitRecord u = unit(1);
        // 10 + 1 + 3 (extra XP) + 5 kills / 3 + 6 + 6 + 0
        assertEquals(10 + 1 + 3 + 1 + 6 + 6, u.strength);
        assertEquals(1 + 3, u.penalty);
        assertEquals(1 + 2, u.extraPoints);
        // No psychic kills were clicked, so bonusPoints keeps its 1.
        assertEquals(1, u.bonusPoints);
        assertEquals(0, db.loadRoster("Alpha").battlesWon);
    }

    @Test
    public void deadUnitsSurviveNoBattleAndRedMarksAreSetNeverCleared() {
        BattleLogActivity a = start("12", false);
        View squad = row(a, 1);
        squad.findViewById(R.id.bLogDeadCB).performClick();
        // Ticking dead first reveals the red mark box, which is then ticked.
        squad.findViewById(R.id.bLogColoredRed).performClick();
        View tank = row(a, 2);
        // Tank, which starts with a red mark, is only ticked dead.
        tank.findViewById(R.id.bLogDeadCB).performClick();
        finish(a, false, 0);

        UnitRecord dead = unit(3);
        // Squad died, so survived stays 1, but the battle still counts (2 + 1 = 3) and the red
        // mark becomes 1.
        assertEquals(1, dead.woundRoll);
        assertEquals(3, dead.activations);
        assertEquals(1, dead.modelsAlive);
        // Tank keeps its red mark of 1 although its red box was not ticked here, so finish only
        // sets the mark and never clears it; being dead, its survived count stays 1.
        assertEquals(1, unit(4).modelsAlive);
        assertEquals(1, unit(4).woundRoll);
        // Captain lived, so survived goes 1 + 1 = 2; it was never marked, so modelsAlive stays 0.
        assertEquals(2, unit(1).woundRoll);
        assertEquals(0, unit(1).modelsAlive);
    }
}
