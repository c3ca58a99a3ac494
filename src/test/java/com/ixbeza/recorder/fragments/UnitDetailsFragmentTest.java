/*
 * Robolectric tests drive the unit card end to end: each test rebuilds the roster database with
 * roster "Alpha", launches the army list activity with that roster, switches the list to edit
 * mode, and opens a new or stored card. The test then sets views, confirms through the options
 * menu, and reads the stored unit row back through queryUnits. The main looper is idled after
 * every click or selection so that fragment transactions, spinner callbacks and focus listeners
 * have run before anything is asserted. One activity is built lazily per test and reused by later
 * openCard calls, so a reopened card comes from the same fragment manager and database.
 */
package com.ixbeza.recorder.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.ixbeza.recorder.activity.ArmyListContainerActivity;
import com.wh40k.recorder.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.db.RosterDatabase;
import app.model.RosterCard;
import app.model.UnitRecord;

@RunWith(RobolectricTestRunner.class)
public class UnitDetailsFragmentTest {
    /**
     * Null until the first openCard call, then kept for the rest of the test so reopened cards
     * share this activity.
     */
    private ArmyListContainerActivity activity;
    private RosterDatabase db;
    private RosterCard roster;

    @Before
    public void setUp() {
        // Spinners report a selection after layout, with its row, as on a device.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // Clearing the static instance makes getInstance build a database for this test's
        // application instead of returning one kept from an earlier test.
        RosterDatabase.instance = null;
        db = RosterDatabase.getInstance(ApplicationProvider.getApplicationContext());
        db.createRoster("Alpha");
        // The loaded card is passed to the activity as an extra and is also the key every unitRow
        // query uses.
        roster = db.loadRoster("Alpha");
    }

    @After
    public void tearDown() {
        // Cleared so the real spinner selection setting does not carry over to later tests in the
        // same JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private void idle() {
        // Runs every main looper task due within the next 500 ms of simulated time, which covers
        // posted layout, selection and fragment work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Starts the army list, enters edit mode and opens a card: row 0 = add, else that list row. */
    private UnitDetailsFragmentV2 openCard(int row) {
        // Only the first call builds and sets up the activity; later calls reuse it and only open
        // another card.
        if (activity == null) {
            Intent intent = new Intent(ApplicationProvider.getApplicationContext(),
                    ArmyListContainerActivity.class).putExtra("current_roster_name", roster);
            activity = Robolectric.buildActivity(ArmyListContainerActivity.class, intent).setup().get();
            idle();
        }
        ArmyListFragment list = activity.armyListFragment;
        // The edit item is clicked only while state differs from 2, so a second openCard in the
        // same test does not click it again.
        if (list.state != 2) {
            shadowOf(activity).clickMenuItem(R.id.al_item_edit);
            idle();
        }
        if (row == 0) {
            list.addButton.performClick();
        } else {
            // row serves as both child index and adapter position, which match only while the list
            // is unscrolled; in these tests row 1 is the first stored unit.
            list.listView.performItemClick(list.listView.getChildAt(row), row, 0);
        }
        idle();
        // The card opened by the click is read from the field the activity keeps.
        return activity.unitDetailsFragment;
    }

    private void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    private Cursor unitRow() {
        Cursor c = db.queryUnits(roster);
        // Fails the test when the roster has no unit; callers read only this first row, so each
        // test keeps a single unit.
        assertTrue(c.moveToFirst());
        return c;
    }

    private String col(Cursor c, String name) {
        // getColumnIndexOrThrow makes a misspelled column name fail loudly instead of reading
        // index -1.
        return c.getString(c.getColumnIndexOrThrow(name));
    }

    /** Opens the chooser from a slot and picks the row at position; returns the chooser. */
    private HonorAndScarsFragment choose(View slot, int position) {
        slot.performClick();
        idle();
        // The chooser replaces the list's container, so it is looked up there once the idle has
        // committed the transaction.
        HonorAndScarsFragment chooser = (HonorAndScarsFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.containerFrameForArmyList);
        RecyclerView rows = chooser.getView().findViewById(R.id.honorsAndScarsList);
        // findViewHolderForAdapterPosition returns null for rows that are not bound, so the list
        // is scrolled and laid out before the row is fetched.
        rows.scrollToPosition(position);
        idle();
        rows.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.honorAndScarsBodyBtn).performClick();
        idle();
        return chooser;
    }

    // A new card (no delete) saves every value in its own column and shows it again.
    @Test
    public void newCardSavesEveryFieldAndShowsItAgain() {
        UnitDetailsFragmentV2 f = openCard(0);
        // The options menu is built by hand so the delete item's visibility can be read; a new
        // card hides it.
        MenuBuilder options = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, options);
        assertFalse(options.findItem(R.id.ud_item_delete).isVisible());

        f.unitNameEditText.setText("Captain");
        f.powerRatingEditText.setText("5");
        f.pointsCostEditText.setText("90");
        f.experiencePointsEditText.setText("20");
        f.battlesPlayedEditText.setText("3");
        f.battlesSurvivedEditText.setText("2");
        f.eudWithPsychicEditText.setText("1");
        f.eudWithRangedEditText.setText("2");
        f.eudWithMeleeEditText.setText("4");
        f.commentsEditText.setText("note");
        f.showCommentsCheckBox.setChecked(true);
        f.colouredSelectRedRadio.setChecked(true);
        // The spinners and text fields set below are behind this button, which is pressed before
        // they are touched.
        activity.findViewById(R.id.unitDetailsHiddenParametersBtn).performClick();
        idle();
        f.battlefieldRoleSpinner.setSelection(2);
        f.crusadeFactionSpinner.setSelection(1);
        f.unitTypeSpinner.setSelection(3);
        // With real spinner selection, the selection callbacks run only once the looper is idled.
        idle();
        f.selectableKeywordsEditText.setText("kw");
        f.equipmentEditText.setText("eq");
        f.psychicPowersEditText.setText("pp");
        f.warlordTraitsEditText.setText("wt");
        f.relicsEditText.setText("rl");
        f.otherUpgradesEditText.setText("ou");
        // Expected values are read from the spinners, so the check follows whatever their adapters
        // list at positions 2, 1 and 3.
        String role = f.getSelectedText(f.battlefieldRoleSpinner);
        String faction = f.getSelectedText(f.crusadeFactionSpinner);
        String type = f.getSelectedText(f.unitTypeSpinner);
        menu(R.id.ud_item_ok);

        // An empty back stack after OK means the card was closed back to the list.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        Cursor c = unitRow();
        String[][] expected = {{"unit_name", "Captain"}, {"power_rating", "5"}, {"crusade_points", "90"},
                {"experience_points", "20"}, {"battles_played", "3"}, {"battles_survived", "2"},
                {"eud_with_psychic", "1"}, {"eud_with_ranged_weapons", "2"}, {"eud_with_melee_weapons", "4"},
                {"comments", "note"}, {"comments_state", "1"}, {"color_mark", "1"},
                {"battlefield_role", role}, {"crusade_faction", faction}, {"unit_type", type},
                {"selectable_keywords", "kw"}, {"weapons", "eq"}, {"psychic_powers", "pp"},
                {"warlords_traits", "wt"}, {"relics", "rl"}, {"other_upg_and_sel_abil", "ou"}};
        for (String[] pair : expected) {
            // The column name is the assertion message, so a failure names the column that
            // differs.
            assertEquals(pair[0], pair[1], col(c, pair[0]));
        }

        f = openCard(1);
        assertEquals("Captain", f.unitNameEditText.getText().toString());
        assertEquals("90", f.pointsCostEditText.getText().toString());
        // 20 XP falls in the 16 to 30 band, which the threshold test below maps to BATTLE
        // HARDENED.
        assertEquals("BATTLE HARDENED", f.rankEditText.getText().toString());
        // The total is derived rather than stored from a field: psychic 1 + ranged 2 + melee 4 =
        // 7.
        assertEquals("7", f.eudEditText.getText().toString());
        assertEquals("note", f.commentsEditText.getText().toString());
        assertTrue(f.showCommentsCheckBox.isChecked());
        assertTrue(f.colouredSelectRedRadio.isChecked());
        activity.findViewById(R.id.unitDetailsHiddenParametersBtn).performClick();
        idle();
        assertEquals(type, f.getSelectedText(f.unitTypeSpinner));
        assertEquals("wt", f.warlordTraitsEditText.getText().toString());
    }

    // An existing card is updated in place, and deleted from its menu.
    @Test
    public void existingCardIsUpdatedAndDeleted() {
        UnitRecord unit = new UnitRecord();
        unit.resetUnit();
        unit.comments = "Scout";
        db.insertUnit(unit, roster);
        UnitDetailsFragmentV2 f = openCard(1);
        assertEquals("Scout", f.unitNameEditText.getText().toString());
        f.unitNameEditText.setText("Sniper");
        menu(R.id.ud_item_ok);
        assertEquals("Sniper", col(unitRow(), "unit_name"));
        // A count of one shows OK overwrote the stored unit instead of inserting a second one.
        assertEquals(1, db.queryUnits(roster).getCount());

        openCard(1);
        menu(R.id.ud_item_delete);
        // The delete menu item removes the row, leaving the roster with no units.
        assertEquals(0, db.queryUnits(roster).getCount());
    }

    // A unit type shows the honours and scars tables; unchecking the last hides them and warns.
    @Test
    public void unitTypeCheckboxesShowTablesAndUncheckingWarns() {
        UnitDetailsFragmentV2 f = openCard(0);
        // Both tables stay hidden until some unit type box is checked.
        assertEquals(View.GONE, f.honoursTable.getVisibility());
        f.characterCheckBox.performClick();
        assertEquals(View.VISIBLE, f.honoursTable.getVisibility());
        assertEquals(View.VISIBLE, f.scarsTable.getVisibility());
        // The second click unchecks the only checked type, which hides both tables and raises the
        // keyword warning toast.
        f.characterCheckBox.performClick();
        assertEquals(View.GONE, f.honoursTable.getVisibility());
        assertEquals(View.GONE, f.scarsTable.getVisibility());
        assertEquals(activity.getString(R.string.unit_card_warning_keyword), ShadowToast.getTextOfLatestToast());
    }

    // A picked honour fills its slot, shows its description and is saved; FRACTION opens free text.
    @Test
    public void honourChooserFillsSlotAndFractionOpensText() {
        UnitDetailsFragmentV2 f = openCard(0);
        f.characterCheckBox.performClick();
        idle();
        f.battleHonourTypeText1.performClick();
        idle();
        // Clicking the slot opens the chooser as one back stack entry on top of the card.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        f.battleHonourTypeSpinner1.setSelection(1);
        idle();

        choose(f.battleHonourTypeText1, 2);
        assertEquals("Heroic Constitution", f.battleHonourTypeText1.getText().toString());
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        // A named honour needs no free text, so the trait field stays hidden; it appears only for
        // FRACTION.
        assertEquals(View.GONE, f.traitEditText1.getVisibility());
        f.honoursMoreButton.performClick();
        assertTrue(f.honourMoreEdit1.getText().toString().startsWith("Add 1 to the wound"));
        // Slot 2 has no pick yet, so its description area shows the no_description string.
        assertEquals(activity.getString(R.string.no_description), f.honourMoreEdit2.getText().toString());

        f.battleHonourTypeSpinner2.setSelection(1);
        idle();
        choose(f.battleHonourTypeText2, 0);
        // Position 0 of a trait chooser is FRACTION, which reveals the slot's free text field.
        assertEquals(View.VISIBLE, f.traitEditText2.getVisibility());
        f.traitEditText2.setText("own honour");
        menu(R.id.ud_item_ok);
        Cursor c = unitRow();
        assertEquals("Heroic Constitution", col(c, "battle_honours_1"));
        // The type column stores the label shown for spinner position 1, not the position.
        assertEquals(activity.getString(R.string.battle_traits), col(c, "battle_honours_type_1"));
        assertEquals("FRACTION", col(c, "battle_honours_2"));
        assertEquals("own honour", col(c, "battle_honours_descr_2"));
        assertEquals("1000", col(c, "condition_battles_scars"));
    }

    // A picked scar fills its slot, shows its description and is saved.
    @Test
    public void scarChooserFillsSlot() {
        UnitDetailsFragmentV2 f = openCard(0);
        f.monsterCheckBox.performClick();
        idle();
        // Scar choosers have no FRACTION row, so position 0 is already the first scar.
        HonorAndScarsFragment chooser = choose(f.battleStatusText3, 0);
        assertEquals("Crippling Injury", chooser.adapter.items.get(0).title);
        assertEquals("Crippling Injury", f.battleStatusText3.getText().toString());
        f.scarsMoreButton.performClick();
        assertTrue(f.scarMoreEdit3.getText().toString().startsWith("Subtract 2"));
        menu(R.id.ud_item_ok);
        assertEquals("Crippling Injury", col(unitRow(), "battles_scars_3"));
    }

    // The rank follows the XP field on each focus change; empty counts as 0.
    @Test
    public void rankFollowsExperienceThresholds() {
        UnitDetailsFragmentV2 f = openCard(0);
        // Each boundary is tested from both sides: 0 to 5 ready, 6 to 15 blooded, 16 to 30
        // hardened, 31 to 50 heroic, 51 and above legendary.
        String[][] cases = {{"", "BATTLE READY"}, {"5", "BATTLE READY"}, {"6", "BLOODED"},
                {"15", "BLOODED"}, {"16", "BATTLE HARDENED"}, {"30", "BATTLE HARDENED"},
                {"31", "HEROIC"}, {"50", "HEROIC"}, {"51", "LEGENDARY"}};
        for (String[] pair : cases) {
            f.experiencePointsEditText.setText(pair[0]);
            // Focusing the XP field triggers the rank update, so the rank is read right after.
            f.experiencePointsEditText.requestFocus();
            assertEquals(pair[0], pair[1], f.rankEditText.getText().toString());
            // Moving focus away each time ensures the next requestFocus is a real focus change.
            f.unitNameEditText.requestFocus();
        }
    }

    // The EUD total is the sum of its parts on focus change, and 0 when a part is not a number.
    @Test
    public void eudTotalSumsPartsAndFallsToZeroOnNonNumber() {
        UnitDetailsFragmentV2 f = openCard(0);
        f.eudWithPsychicEditText.setText("2");
        f.eudWithRangedEditText.setText("3");
        f.eudWithMeleeEditText.setText("4");
        // Focusing a part recomputes the total: 2 + 3 + 4 = 9.
        f.eudWithMeleeEditText.requestFocus();
        assertEquals("9", f.eudEditText.getText().toString());
        menu(R.id.ud_item_ok);
        assertEquals("9", col(unitRow(), "eud"));

        // Reopening the saved card starts from the stored parts before one is broken.
        f = openCard(1);
        EditText ranged = f.eudWithRangedEditText;
        ranged.setText("x");
        ranged.requestFocus();
        // One non-numeric part makes the whole total 0, not the sum of the other two.
        assertEquals("0", f.eudEditText.getText().toString());
    }

    // The chooser lists FRACTION, the rows of the type for the checked unit types only, and clear;
    // scars get no FRACTION, and weapon enhancements ignore the unit types.
    @Test
    public void chooserFiltersRowsByCheckedUnitTypes() {
        UnitDetailsFragmentV2 f = openCard(0);
        f.monsterCheckBox.performClick();
        f.vehicleCheckBox.performClick();
        idle();
        f.battleHonourTypeSpinner1.setSelection(1);
        // Slot 1 gets type 1 and slot 2 gets type 2; the test header calls the latter weapon
        // enhancements, which ignore unit types.
        f.battleHonourTypeSpinner2.setSelection(2);
        idle();
        HonorAndScarsFragment traits = choose(f.battleHonourTypeText1, 0);
        // With monster and vehicle checked, the trait list has FRACTION first, the select row last
        // at index 13, and twelve matching rows in between.
        assertEquals(14, traits.adapter.items.size());
        assertEquals("FRACTION", traits.adapter.items.get(0).title);
        assertEquals("Unstoppable", traits.adapter.items.get(1).title);
        assertEquals("Blessed Hull", traits.adapter.items.get(12).title);
        assertEquals(activity.getString(R.string.select), traits.adapter.items.get(13).title);

        assertEquals(14, choose(f.battleHonourTypeText2, 0).adapter.items.size());
        // The scar chooser for slot 1 has no FRACTION entry and lists thirteen rows.
        assertEquals(13, choose(f.battleStatusText1, 0).adapter.items.size());
    }
}
