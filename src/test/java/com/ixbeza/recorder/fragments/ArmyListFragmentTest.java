/*
 * Drives the army list fragment inside its container activity under Robolectric, using a roster of
 * three units seeded before the activity is built. Cases act as a user would, through options-menu
 * items, buttons, row checkboxes and the tally fields' Done action. They then read back list rows,
 * footers, toasts, started intents and the saved roster. The ListView is measured and laid out by
 * hand before rows are read, since an unlaid list has no child views. The first two menu items
 * toggle show mode and edit mode, which change which units the adapter counts.
 */
package com.ixbeza.recorder.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;
import androidx.test.platform.app.InstrumentationRegistry;

import app.db.RosterDatabase;
import app.model.RosterCard;
import app.model.UnitRecord;

import com.ixbeza.recorder.activity.ArmyListContainerActivity;
import com.ixbeza.recorder.activity.BattleLogActivity;
import com.wh40k.recorder.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The army list driven through its menu items, buttons, rows and tally fields. */
@RunWith(RobolectricTestRunner.class)
public class ArmyListFragmentTest {

    private Application app;
    private RosterDatabase db;
    /**
     * The controller is kept so cases can pause or recreate the container; activity is its current
     * instance.
     */
    private ActivityController<ArmyListContainerActivity> controller;
    private ArmyListContainerActivity activity;

    /** Roster "Alpha" (tally 4, won 2, RP 3, limit 20): Captain PR 5 CP 2 with a shown comment,
     *  Squad PR 7 CP 1 with a hidden comment, Tank PR 10 CP 3 hidden. */
    @Before
    public void setUp() {
        // Nulling the static singleton makes getInstance build a database for this case's
        // application.
        RosterDatabase.instance = null;
        app = ApplicationProvider.getApplicationContext();
        db = RosterDatabase.getInstance(app);
        db.createRoster("Alpha");
        RosterCard roster = db.loadRoster("Alpha");
        roster.battleTally = 4;
        roster.battlesWon = 2;
        roster.requisitionPoints = 3;
        roster.supplyLimit = 20;
        db.updateRoster(roster);
        unit(roster, "Captain", 5, 2, 1, 1, "Leads");
        unit(roster, "Squad", 7, 1, 1, 0, "secret");
        unit(roster, "Tank", 10, 3, 0, 0, "");
        // As on a phone: cleared focus is not handed to the first field, and the unit card's
        // spinners hand their selected row to the listener.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // setup() runs the container through resume with the loaded card under
        // current_roster_name, so the fragment is attached before idle.
        controller = Robolectric.buildActivity(ArmyListContainerActivity.class,
                new Intent(app, ArmyListContainerActivity.class)
                        .putExtra("current_roster_name", db.loadRoster("Alpha"))).setup();
        activity = controller.get();
        idle();
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
        db.close();
    }

    // ---------- helpers ----------

    private void unit(RosterCard roster, String name, int pr, int cp, int visible, int showComment, String comment) {
        // Maps the arguments onto UnitRecord fields as they stand: name into comments, PR into
        // attacks, CP into modelCount, the visible flag into quantity, the comment-shown flag into
        // commentsState and the comment text into selectedWeapon. resetUnit() runs first so every
        // other field holds its reset value.
        UnitRecord u = new UnitRecord();
        u.resetUnit();
        u.comments = name;
        u.attacks = pr;
        u.modelCount = cp;
        u.quantity = visible;
        u.commentsState = showComment;
        u.selectedWeapon = comment;
        db.insertUnit(u, roster);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ArmyListFragment fragment() {
        return activity.armyListFragment;
    }

    private ListView list() {
        return fragment().listView;
    }

    private void layout() {
        ListView list = list();
        // Exact 1080 by 4000 pixel specs make the list tall enough to lay out every row of these
        // small rosters at once.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    /** The row view at a list position (0 is the header, units from 1). */
    private View row(int position) {
        layout();
        // Children are indexed from the first visible position, so subtracting it maps a list
        // position to its child view.
        return list().getChildAt(position - list().getFirstVisiblePosition());
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private EditText field(int id) {
        return fragment().rootView.findViewById(id);
    }

    private void menu(int index) {
        // Sends the item through the activity's onMenuItemSelected with the options-panel feature,
        // as a tap in the options menu would.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, fragment().menu.getItem(index));
        idle();
    }

    private void click(int id) {
        fragment().rootView.findViewById(id).performClick();
        idle();
    }

    private void check(int position) {
        // Clicks the checkbox on the laid-out row view, so the row must be among the list's
        // current children.
        row(position).findViewById(R.id.visOrCheckBody).performClick();
        idle();
    }

    /** Types into a tally field and presses the keyboard's Done. */
    private void type(int id, String value) {
        EditText field = field(id);
        // Focus, text and then Done, in that order. tallyEditsCommitAndAreSavedOnPause relies on
        // the Done action to commit each value.
        field.requestFocus();
        field.setText(value);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
    }

    private int suColor() {
        // The supply-used field's text color signals the limit: black when within it, red when
        // over.
        return field(R.id.rosterNameSUET).getCurrentTextColor();
    }

    private int color(int id) {
        return app.getResources().getColor(id);
    }

    private int units() {
        // Counts the adapter's items, which excludes the header at list position 0.
        return fragment().adapter.getCount();
    }

    // ---------- one test per job ----------

    @Test
    public void showsVisibleUnitsTotalsAndTally() {
        // Only Captain and Squad are visible, numbered 1 and 2. Footers total CP 2+1=3 and PR
        // 5+7=12, and supply used shows the PR total 12, in black because it is within limit 20.
        assertEquals(2, units());
        View first = row(1);
        assertEquals("1", text(first, R.id.unitNumBody));
        assertEquals("Captain", text(first, R.id.unitNameBody));
        assertEquals("5", text(first, R.id.unitPRBody));
        assertEquals("2", text(first, R.id.unitCPBody));
        // Captain's comment is shown and Squad's is hidden, and checkboxes are gone outside show
        // mode.
        assertEquals(View.VISIBLE, first.findViewById(R.id.unitComments).getVisibility());
        assertEquals("Leads", text(first, R.id.unitComments));
        assertEquals(View.GONE, first.findViewById(R.id.visOrCheckBody).getVisibility());
        View second = row(2);
        assertEquals("2", text(second, R.id.unitNumBody));
        assertEquals(View.GONE, second.findViewById(R.id.unitComments).getVisibility());
        assertEquals("3", fragment().crusadePointsFooter.getText().toString());
        assertEquals("12", fragment().powerRatingFooter.getText().toString());
        assertEquals("4", field(R.id.rosterNameBTET).getText().toString());
        assertEquals("2", field(R.id.rosterNameBWET).getText().toString());
        assertEquals("3", field(R.id.rosterNameRPET).getText().toString());
        assertEquals("20", field(R.id.rosterNameSLET).getText().toString());
        assertEquals("12", field(R.id.rosterNameSUET).getText().toString());
        assertEquals(color(R.color.black), suColor());
    }

    @Test
    public void tallyEditsCommitAndAreSavedOnPause() {
        // A limit of 11 is below supply used 12, which turns it red. Pausing saves every typed
        // tally value, while supply used stays 12.
        type(R.id.rosterNameBTET, "7");
        type(R.id.rosterNameBWET, "5");
        type(R.id.rosterNameRPET, "9");
        type(R.id.rosterNameSLET, "11");
        assertEquals(color(R.color.red), suColor());
        controller.pause();
        RosterCard saved = db.loadRoster("Alpha");
        assertEquals(7, saved.battleTally);
        assertEquals(5, saved.battlesWon);
        assertEquals(9, saved.requisitionPoints);
        assertEquals(11, saved.supplyLimit);
        assertEquals(12, saved.supplyUsed);
    }

    @Test
    public void showModeTogglesVisibilityAndTotals() {
        // Show mode lists all three units. Hidden Tank has a checked box on a gray background.
        menu(0);
        assertEquals(3, units());
        CheckBox tank = row(3).findViewById(R.id.visOrCheckBody);
        assertEquals(View.VISIBLE, tank.getVisibility());
        assertTrue(tank.isChecked());
        assertEquals(color(R.color.grayBG), ((ColorDrawable) row(3).getBackground()).getColor());
        // Unchecking Tank makes it visible: the toast totals PR 5+7+10=22 and CP 2+1+3=6, and
        // supply used 22 is over limit 20, so it turns red.
        check(3);
        assertEquals("TOTAL:\nPR - 22\nCP - 6", ShadowToast.getTextOfLatestToast());
        assertEquals(color(R.color.whiteBG), ((ColorDrawable) row(3).getBackground()).getColor());
        assertEquals("6", fragment().crusadePointsFooter.getText().toString());
        assertEquals("22", fragment().powerRatingFooter.getText().toString());
        assertEquals("22", field(R.id.rosterNameSUET).getText().toString());
        assertEquals(color(R.color.red), suColor());
        // Leaving show mode hides the checkboxes; Tank is now visible, so three units remain.
        menu(0);
        assertEquals(3, units());
        assertEquals(View.GONE, row(1).findViewById(R.id.visOrCheckBody).getVisibility());
    }

    @Test
    public void editModeCopiesAndDeletesCheckedUnits() {
        // Edit mode shows the copy button and lists hidden Tank too. Copying one checked unit
        // makes four; deleting two checked units leaves two.
        menu(1);
        assertEquals(View.VISIBLE, fragment().copyButton.getVisibility());
        assertEquals(3, units());
        check(1);
        click(R.id.armyListCopyElementBtn);
        assertEquals("Copied 1 unit(s)", ShadowToast.getTextOfLatestToast());
        assertEquals(4, units());
        check(2);
        check(3);
        click(R.id.armyListDeleteElementBtn);
        assertEquals("Deleted 2 unit(s)", ShadowToast.getTextOfLatestToast());
        assertEquals(2, units());
        menu(1);
        assertEquals(View.GONE, fragment().copyButton.getVisibility());
        assertEquals(1, units()); // Captain; Tank is hidden
    }

    @Test
    public void editModeOpensUnitCards() {
        menu(1);
        // Add opens a unit card with selectedUnitId -1; popping the back stack returns to the
        // list.
        click(R.id.armyListAddElementBtn);
        assertEquals(-1, activity.unitDetailsFragment.selectedUnitId);
        activity.getSupportFragmentManager().popBackStack();
        idle();
        // The row's unit id is read from its checkbox tag; clicking that row must open the card
        // for exactly that id.
        int id = Integer.parseInt(row(2).findViewById(R.id.visOrCheckBody).getTag().toString());
        list().performItemClick(row(2), 2, list().getItemIdAtPosition(2));
        idle();
        assertEquals(id, activity.unitDetailsFragment.selectedUnitId);
        assertTrue(activity.unitDetailsFragment.isAdded());
    }

    @Test
    public void fightOpensBattleLogForThisRoster() {
        // Fight starts the battle log with this roster's card and finishes the container.
        click(R.id.armyListFight);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BattleLogActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Alpha", ((RosterCard) next.getSerializableExtra("current_roster_name")).rosterName);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backFromUnitCardAsksFirst() {
        // Opening a unit card through the fragment's navigator puts one entry on the back stack.
        // Back first shows a dialog, and only OK pops the entry.
        fragment().navigator.showUnitDetails(-1);
        idle();
        activity.onBackPressed();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    // ---------- rules ----------

    @Test
    public void aReusedRowDropsTheRedMarkOfItsLastUnit() {
        // Captain, with modelsAlive set to 1, renders red. Passing that red view back as the
        // recycled view for the next unit must clear its background to null.
        RosterCard roster = db.loadRoster("Alpha");
        UnitRecord captain = db.loadUnit(1, roster);
        captain.modelsAlive = 1;
        db.updateUnit("1", captain, roster);
        View red = fragment().adapter.getView(0, null, list());
        assertEquals(color(R.color.select_visible_red), ((ColorDrawable) red.getBackground()).getColor());
        assertNull(fragment().adapter.getView(1, red, list()).getBackground());
    }

    @Test
    public void recreatedContainerKeepsItsRoster() {
        // Recreating rebuilds the activity from its intent and saved state; the new instance still
        // holds Alpha's card.
        controller.recreate();
        assertEquals("Alpha", controller.get().rosterCard.rosterName);
    }

    @Test
    public void supplyUsedEqualToLimitIsAllowed() {
        // A limit of 12 equals supply used 12, so the text stays black and fight proceeds.
        type(R.id.rosterNameSLET, "12");
        assertEquals(color(R.color.black), suColor());
        click(R.id.armyListFight);
        assertEquals(BattleLogActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void supplyUsedOverLimitBlocksFightEvenWithoutDone() {
        // The limit is typed without Done, yet fight still uses the typed value. Supply used 12 is
        // over 11, so it shows the over-limit toast, starts nothing and turns supply used red.
        EditText limit = field(R.id.rosterNameSLET);
        limit.requestFocus();
        limit.setText("11");
        click(R.id.armyListFight);
        assertEquals(app.getString(R.string.army_list_message_over_limit), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(color(R.color.red), suColor());
    }

    @Test
    public void emptiedFieldShowsZeroAndKeepsValue() {
        // An emptied field displays 0 but keeps the stored value: battle tally stays 4 and the
        // limit stays 20.
        type(R.id.rosterNameBTET, "");
        assertEquals("0", field(R.id.rosterNameBTET).getText().toString());
        assertEquals(4, fragment().roster.battleTally);
        type(R.id.rosterNameSLET, "");
        assertEquals("0", field(R.id.rosterNameSLET).getText().toString());
        assertEquals(20, fragment().roster.supplyLimit);
    }

    @Test
    public void copyAndDeleteWithNothingCheckedChangeNothing() {
        // In edit mode, copy and delete with nothing checked only toast and keep all three units.
        // The toast is reset between clicks so the second assertion proves delete showed it again.
        menu(1);
        click(R.id.armyListCopyElementBtn);
        assertEquals("No units selected", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        click(R.id.armyListDeleteElementBtn);
        assertEquals("No units selected", ShadowToast.getTextOfLatestToast());
        assertEquals(3, units());
    }
}
