/*
 * Drives the roster screen under Robolectric against a real RosterDatabase. Each case clicks
 * buttons, fills dialogs and then checks toasts, started intents, spinner contents and database
 * rows. setUp resets the database and preference singletons so no roster carries over from one
 * case to the next. Rosters are seeded through the database helpers before start(), because the
 * screen reads its roster list when it is built. After every interaction the main looper is idled
 * so posted work and dialog callbacks have run before asserting; imports also wait on AsyncTask's
 * serial executor. The last group covers the launch counter and when an in-app review is
 * requested.
 */
package com.ixbeza.recorder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import app.db.PrefStore;
import app.db.RosterDatabase;
import app.model.RosterCard;
import app.model.UnitRecord;

import com.wh40k.recorder.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The roster screen driven through its own buttons and dialogs. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Shared per case: db is the same singleton the activity obtains, so rows written here are
     * what the screen lists, and activity is replaced on every start().
     */
    private Application app;
    private RosterDatabase db;
    private MainActivity activity;

    @Before
    public void setUp() {
        // Clearing both static singletons makes the next getInstance build a fresh instance bound
        // to this case's application instead of one left from an earlier case.
        RosterDatabase.instance = null;
        PrefStore.instance = null;
        app = ApplicationProvider.getApplicationContext();
        db = RosterDatabase.getInstance(app);
        // Reports external storage as mounted before any screen starts, so the export and import
        // cases have storage under getExternalStorageDirectory to write to and read from.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        // Closes the singleton's connection; the next setUp nulls the static field, so a closed
        // instance is never handed out again.
        db.close();
    }

    // ---------- helpers ----------

    private static void idle() {
        // Runs everything queued on the main looper so click handlers, dialog shows and toasts
        // have finished before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MainActivity start() {
        // setup() takes the activity through create, start and resume. Calling start() again
        // builds a new activity that reloads the roster list, which is how cases see rows added
        // after an earlier start.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private AlertDialog dialog() {
        // Returns the most recently shown platform AlertDialog, so callers must have just opened
        // the dialog they mean to act on.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    /** Types the name into the create/rename dialog that the button opened and presses OK. */
    private void nameDialog(int buttonId, String name) {
        click(buttonId);
        ((EditText) dialog().findViewById(R.id.newRosterNameTextEdit)).setText(name);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
    }

    private String selectedName() {
        // Reads the label from the selected row's view rather than from the adapter item, so it
        // checks what the spinner actually displays.
        return ((TextView) activity.rosterSpinner.getSelectedView().findViewById(R.id.rosterNameBody))
                .getText().toString();
    }

    private String toast() {
        // Text of the latest toast, or null when none was shown in this case;
        // createWithEmptyOrTakenName relies on that null.
        return ShadowToast.getTextOfLatestToast();
    }

    private int count(String sql, String... args) {
        // Reads only column 0 of the first row, so callers must pass a single-row aggregate such
        // as count(*).
        Cursor c = db.getReadableDatabase().rawQuery(sql, args);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    private boolean tableExists(String table) {
        // Queries sqlite_master directly, so the check sees whether the per-roster table really
        // exists, independent of the list_rosters rows.
        return count("select count(*) from sqlite_master where type='table' and name=?", table) == 1;
    }

    /** A roster with its tally and one unit whose every field holds its own value. */
    private void roster(String name) throws Exception {
        db.createRoster(name);
        RosterCard card = db.loadRoster(name);
        card.battleTally = 4;
        card.battlesWon = 3;
        card.requisitionPoints = 2;
        card.supplyLimit = 50;
        card.supplyUsed = 12;
        db.updateRoster(card);
        UnitRecord unit = new UnitRecord();
        int i = 1;
        // Gives every public field a distinct value. Ints get 1, 2, 3 and so on; any other field
        // gets its name plus the next counter, so a String field named x reached third would hold
        // "x 3". Every non-int public field must therefore accept a String. Distinct values make a
        // swapped or dropped column show up after an export and import round trip.
        for (Field f : UnitRecord.class.getFields()) {
            if (f.getType() == int.class) f.setInt(unit, i++);
            else f.set(unit, f.getName() + " " + i++);
        }
        // Multi-line values, one with an empty middle line, are set after the loop so the export
        // must carry line breaks through; the export case looks for a value split over two lines.
        unit.notes = "first line\nsecond line";
        unit.wounds = "a\n\nb";
        db.insertUnit(unit, card);
    }

    /** Every row of the roster's unit table, every column but _id, as text. */
    private List<String> rows(String name) {
        // Ordering by _id keeps rows in insertion order, so two listings of the same roster
        // compare element by element; _id is left out below so only unit contents are compared.
        Cursor c = db.getReadableDatabase().query(db.getRosterTableName(name), null, null, null, null, null, "_id");
        List<String> rows = new ArrayList<>();
        while (c.moveToNext()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < c.getColumnCount(); i++) {
                // Each row becomes name=value| pairs in column order; getString renders int
                // columns as text, so every column compares as a string.
                if (!c.getColumnName(i).equals("_id")) sb.append(c.getColumnName(i)).append('=').append(c.getString(i)).append('|');
            }
            rows.add(sb.toString());
        }
        c.close();
        return rows;
    }

    private String tally(String name) {
        RosterCard c = db.loadRoster(name);
        // Joins the five tally fields in a fixed order, so the roster() seed reads "4,3,2,50,12".
        return c.battleTally + "," + c.battlesWon + "," + c.requisitionPoints + "," + c.supplyLimit + "," + c.supplyUsed;
    }

    private File exportFile(String name) {
        // Where export is expected to write: the roster_folder string under external storage, then
        // the roster name with a .c40k extension.
        return new File(Environment.getExternalStorageDirectory(), app.getString(R.string.roster_folder) + "/" + name + ".c40k");
    }

    private void grant(String permission) {
        shadowOf(app).grantPermissions(permission);
    }

    /** Hands the picked file to the activity as the picker would, and waits for ImportTask. */
    private void pickFile(String relativePath) throws Exception {
        // The screen must already have launched its document picker for a result; that request is
        // taken off the queue so it can be answered.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        // Builds a URI shaped like one from the external storage documents provider. %3A is the
        // encoded colon after primary, and the relative path is encoded so its slashes stay inside
        // the document id.
        Uri uri = Uri.parse("content://com.android.externalstorage.documents/document/primary%3A" + Uri.encode(relativePath));
        // Delivers RESULT_OK with the URI as the picker would, which starts the screen's result
        // handling and its background import.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // The serial executor runs tasks in order: once this one runs, ImportTask has finished.
        CountDownLatch done = new CountDownLatch(1);
        // This runnable is queued behind the import, so the latch only drops once the import's
        // background work is done; the 10-second wait fails the case instead of hanging.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Idles again so the import's completion work on the main thread, including its toast, has
        // run.
        idle();
    }

    private void importThroughPicker(String relativePath) throws Exception {
        // Granting read permission first makes the button go straight to the picker, not to the
        // permission request checked in importAsksForPermissionFirst.
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(R.id.importRosterBtn);
        pickFile(relativePath);
    }

    // ---------- jobs ----------

    @Test
    public void listsRostersAndDisablesSelectionButtonsWithoutOne() throws Exception {
        // With an empty database the spinner is empty and every button that needs a selected
        // roster is disabled, while create and import stay enabled.
        start();
        assertEquals(0, activity.rosterSpinner.getCount());
        for (int id : new int[]{R.id.selectRosterOkBtn, R.id.renameRosterBtn, R.id.deleteRosterBtn, R.id.exportRosterBtn}) {
            assertFalse(activity.findViewById(id).isEnabled());
        }
        assertTrue(activity.findViewById(R.id.createRosterBtn).isEnabled());
        assertTrue(activity.findViewById(R.id.importRosterBtn).isEnabled());

        // The roster is added behind the running screen, so start() builds a new activity that
        // loads it.
        roster("Alpha");
        start();
        assertEquals(1, activity.rosterSpinner.getCount());
        assertEquals("Alpha", selectedName());
        assertTrue(activity.findViewById(R.id.exportRosterBtn).isEnabled());
    }

    @Test
    public void createOpensTheNewRostersArmyList() {
        start();
        click(R.id.createRosterBtn);
        EditText edit = dialog().findViewById(R.id.newRosterNameTextEdit);
        // The name field filters what is typed: "Al!pha" is stored as "Alpha" and a toast lists
        // the allowed symbols.
        edit.setText("Al!pha");
        assertEquals("Alpha", edit.getText().toString());
        assertEquals(app.getString(R.string.message_available_symbol), toast());
        press(dialog(), DialogInterface.BUTTON_POSITIVE);

        // OK adds the roster row and its own unit table, then opens the army list with the new
        // RosterCard under the current_roster_name extra.
        assertEquals(app.getString(R.string.message_ok_create_roster), toast());
        assertTrue(tableExists(db.getRosterTableName("Alpha")));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArmyListContainerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Alpha", ((RosterCard) intent.getSerializableExtra("current_roster_name")).rosterName);
    }

    @Test
    public void createWithEmptyOrTakenName() throws Exception {
        roster("Alpha");
        start();
        // An empty name shows no toast, starts no activity and adds no row.
        nameDialog(R.id.createRosterBtn, "");
        assertNull(toast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(1, count("select count(*) from list_rosters"));

        // A taken name shows the create error and still leaves only the seeded row.
        nameDialog(R.id.createRosterBtn, "Alpha");
        assertEquals(app.getString(R.string.message_error_create_roster), toast());
        assertEquals(1, count("select count(*) from list_rosters"));
    }

    @Test
    public void selectOpensTheArmyList() throws Exception {
        roster("Alpha");
        start();
        // The army list receives the fully loaded card, shown by supplyLimit 50 from the seed, not
        // just the name.
        click(R.id.selectRosterOkBtn);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArmyListContainerActivity.class.getName(), intent.getComponent().getClassName());
        RosterCard card = (RosterCard) intent.getSerializableExtra("current_roster_name");
        assertEquals("Alpha", card.rosterName);
        assertEquals(50, card.supplyLimit);
    }

    @Test
    public void renameRenamesTheRow() throws Exception {
        roster("Alpha");
        start();
        // Renaming carries the units along: the unit table looked up under the new name holds the
        // one seeded unit.
        nameDialog(R.id.renameRosterBtn, "Beta");
        assertEquals(app.getString(R.string.message_ok_rename_roster), toast());
        assertEquals("Beta", selectedName());
        assertEquals(1, rows("Beta").size());
    }

    @Test
    public void renameWithEmptyOrTakenName() throws Exception {
        roster("Alpha");
        roster("Beta");
        start();
        // An empty rename shows its own empty-name message. A taken name reuses the create error,
        // and Alpha keeps its name.
        nameDialog(R.id.renameRosterBtn, "");
        assertEquals(app.getString(R.string.main_dialog_error_empty_name), toast());
        nameDialog(R.id.renameRosterBtn, "Beta");
        assertEquals(app.getString(R.string.message_error_create_roster), toast());
        assertEquals(1, count("select count(*) from list_rosters where roster_name in ('Alpha')"));
    }

    @Test
    public void deleteAfterConfirmation() throws Exception {
        roster("Alpha");
        start();
        // The table name is captured before deleting so tableExists can check that exact table
        // afterwards.
        String table = db.getRosterTableName("Alpha");
        // Delete happens only after the confirmation's positive button. It removes the list row
        // and drops the unit table, and the emptied spinner disables the selection buttons again.
        click(R.id.deleteRosterBtn);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, count("select count(*) from list_rosters"));
        assertFalse(tableExists(table));
        assertEquals(0, activity.rosterSpinner.getCount());
        assertFalse(activity.findViewById(R.id.selectRosterOkBtn).isEnabled());
    }

    @Test
    public void changeRosterOpensTheSpinner() throws Exception {
        roster("Alpha");
        start();
        click(R.id.changeRosterBtn);
        // The spinner's popup is held in a private field, read by reflection to check whether the
        // button opened the dropdown.
        Object popup = ReflectionHelpers.getField(activity.rosterSpinner, "mPopup");
        assertTrue((Boolean) ReflectionHelpers.callInstanceMethod(popup, "isShowing"));
    }

    @Test
    public void exportWritesTheFileAndAsksBeforeOverwriting() throws Exception {
        roster("Alpha");
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start();
        // With write permission already granted, export writes the file at once and toasts its
        // absolute path.
        click(R.id.exportRosterBtn);
        File file = exportFile("Alpha");
        String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        // The file is indented text with each value on its own line. Limit 50 sits under its tag,
        // and a multi-line value keeps its inner line break without indenting the second line.
        assertTrue(text.contains("<supply_limit>\n            50\n"));
        assertTrue(text.contains("<battle_honours_descr_1>\n                first line\nsecond line\n"));
        assertTrue(toast().contains(file.getAbsolutePath()));

        // Replacing the file with "old" shows that a second export leaves an existing file alone
        // and opens a dialog first; after OK the file matches the first export exactly.
        Files.write(file.toPath(), "old".getBytes());
        click(R.id.exportRosterBtn);
        assertEquals("old", new String(Files.readAllBytes(file.toPath())));
        assertEquals(app.getString(R.string.main_dialog_import_roster_title), shadowOf(dialog()).getTitle().toString());
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(text, new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }

    @Test
    public void exportAsksForPermissionFirst() throws Exception {
        roster("Alpha");
        start();
        // Without write permission, export requests it with request code 1 and writes nothing. A
        // granted result passed back with that code then performs the export.
        click(R.id.exportRosterBtn);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertFalse(exportFile("Alpha").exists());

        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(exportFile("Alpha").exists());
    }

    @Test
    public void importCreatesTheRosterWithTallyAndUnits() throws Exception {
        roster("Alpha");
        // Units are captured before the round trip: export, delete through the UI, then import the
        // exported file; the tally and every unit column must come back unchanged.
        List<String> units = rows("Alpha");
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start();
        click(R.id.exportRosterBtn);
        click(R.id.deleteRosterBtn);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);

        importThroughPicker(app.getString(R.string.roster_folder) + "/Alpha.c40k");
        assertEquals(app.getString(R.string.message_import_ok), toast());
        assertEquals("4,3,2,50,12", tally("Alpha"));
        assertEquals(units, rows("Alpha"));
    }

    @Test
    public void importAsksForPermissionFirst() {
        start();
        // Without read permission, import requests it with request code 2; the picker opens only
        // after a granted result arrives with that code.
        click(R.id.importRosterBtn);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        // the permission dialog is the only activity started so far; the picker is not
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void importOfATakenNameChangesNothing() throws Exception {
        roster("Alpha");
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start();
        click(R.id.exportRosterBtn);
        // Emptying the unit table makes any import into the existing roster visible, since the
        // rows must stay at zero.
        db.getWritableDatabase().execSQL("delete from " + db.getRosterTableName("Alpha"));

        // Importing a file whose roster name already exists shows the create error and leaves both
        // the list and the emptied table untouched.
        importThroughPicker(app.getString(R.string.roster_folder) + "/Alpha.c40k");
        assertEquals(app.getString(R.string.message_error_create_roster), toast());
        assertEquals(1, count("select count(*) from list_rosters"));
        assertEquals(0, rows("Alpha").size());
    }

    @Test
    public void importOfAFileThatEndsEarlyReportsAnError() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "cut.c40k");
        // The file stops inside the tally section, so the import reaches end of input partway
        // through; the screen shows the generic error toast.
        Files.write(file.toPath(), "<roster>\n    <roster_tally>\n        <roster_name>\n            Cut\n".getBytes());
        start();
        importThroughPicker("cut.c40k");
        assertEquals(app.getString(R.string.message_some_error), toast());
    }

    @Test
    public void runningBattleShowsBackToBattleAndCancels() throws Exception {
        roster("Alpha");
        // PrefStore is constructed so its static prefs exist. They are then written directly,
        // under "running" and "Feuer_Frei", so the screen finds a battle running for Alpha.
        new PrefStore(app);
        PrefStore.prefs.edit().putInt("running", 1).putString("Feuer_Frei", "Alpha").commit();
        // The temp table is created here so cancelling can be shown to drop it.
        db.getWritableDatabase().execSQL("create table " + db.tempTableName + " (x integer)");
        start();
        // A running battle hides roster selection and shows the back-to-battle group labelled with
        // the battle's roster name.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.selectRosterGroup).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.backToBattleGroup).getVisibility());
        assertEquals("Alpha", ((TextView) activity.findViewById(R.id.mainActRosterNameInBattleLabel)).getText().toString());

        // Back to battle opens the battle log with the card loaded for the stored roster name.
        click(R.id.mainActBackToBattleBtn);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BattleLogActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Alpha", ((RosterCard) intent.getSerializableExtra("current_roster_name")).rosterName);

        // Cancelling after confirmation clears the running flag, sets the roster name to empty,
        // drops the temp table and swaps the two groups back.
        click(R.id.mainActCancelBattleBtn);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(activity.session.isRunning());
        assertEquals("", activity.session.getBattleRosterName());
        assertFalse(tableExists(db.tempTableName));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.selectRosterGroup).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.backToBattleGroup).getVisibility());
    }

    @Test
    public void donateCopiesTheLinkAndAboutShowsItsDialog() {
        start();
        // Copy in the donate dialog puts the donation string resource on the clipboard and toasts;
        // About then shows a dialog titled with the about string.
        click(R.id.mainActivityDonate);
        dialog().findViewById(R.id.donateDlgCopyLink).performClick();
        idle();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(app.getString(R.string.donate_qiwi), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.donate_link_copy), toast());

        click(R.id.mainActivityAbout);
        assertTrue(dialog().isShowing());
        assertEquals(app.getString(R.string.about), shadowOf(dialog()).getTitle().toString());
    }

    // ---------- rules ----------

    /** Whether starting the screen asked Play for the review flow, and the launch count after. */
    private String launch(int storedCount) {
        new PrefStore(app);
        // Seeds the stored launch count under LC before the screen starts.
        PrefStore.prefs.edit().putInt("LC", storedCount).commit();
        // The log is cleared so only this start's lines are scanned; a review request is detected
        // by its method name appearing in a log message.
        ShadowLog.clear();
        start();
        boolean asked = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            asked |= item.msg.contains("requestInAppReview");
        }
        // For example, stored 3 yields "true,4": the start raised the count by one and asked for a
        // review.
        return asked + "," + activity.session.getLaunchCount();
    }

    @Test
    public void launchCountGrowsAndReviewIsRequestedOnlyAtStoredThreeSixNine() {
        // Stored 0, 2 and 10 ask for no review, while 3, 6 and 9 do. A stored 10 stays 10, and the
        // persisted LC value matches.
        assertEquals("false,1", launch(0));
        assertEquals("false,3", launch(2));
        assertEquals("true,4", launch(3));
        assertEquals("true,7", launch(6));
        assertEquals("true,10", launch(9));
        assertEquals("false,10", launch(10));
        // Reads the named preferences file directly, to confirm the final count was written to
        // storage and not only held by the session.
        assertEquals(10, activity.getSharedPreferences(activity.getString(R.string.shared_pref_name),
                Context.MODE_PRIVATE).getInt("LC", 0));
    }
}
