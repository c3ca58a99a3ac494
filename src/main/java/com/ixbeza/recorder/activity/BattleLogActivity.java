/*
 * Drives a battle log screen in two phases. The first is a pre-start form for agenda values,
 * crusade points, command points and a primary step. The second is a main view of step counters
 * and an army list. onClick reads the form into the presenter's settings and battle state and asks
 * for confirmation; onStartConfirmed then marks the battle running, creates the temporary unit
 * table and configures the counters. The running flag in the presenter's storage decides, in
 * onCreate and onBackPressed, which phase is shown and where Back leads. Each counter change is
 * written straight into the shared battle state and saved, and the options menu offers finishing,
 * clearing or reviewing the entered settings.
 */
package com.ixbeza.recorder.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;

import com.ixbeza.recorder.customView.Step_counter;
import com.wh40k.recorder.R;

import app.adapter.BattleLogAdapter;
import app.battlelog.BattleLogFinishListener;
import app.battlelog.BattleLogPresenter;
import app.battlelog.DialogCloseListener;
import app.battlelog.DialogDismissListener;
import app.battlelog.ScrollTabClickListener;
import app.battlelog.ScrollToTopRunnable;
import app.db.RosterDatabase;
import app.model.AgendaMultipliers;
import app.model.BattleState;
import app.nav.IntentProvider;
import app.text.TextHelper;

/**
 * Battle Log Activity.
 * Contains all interface for keeping log parameters.
 *
 * Used MVP pattern.
 *
 */
public class BattleLogActivity extends AppCompatActivity implements View.OnClickListener, IntentProvider, Step_counter.CountChangeListener {

    /**
     * Pre-start form inputs: each agenda has a count field and an experience field, all read when
     * the start button is pressed.
     */
    private EditText agenda1CountInput;
    private EditText agenda2CountInput;
    private EditText agenda3CountInput;
    private EditText agenda1ExpInput;
    private EditText agenda2ExpInput;
    private EditText agenda3ExpInput;
    /**
     * Enemy crusade points; an empty, "0" or "00" value keeps the battle from starting.
     */
    private EditText enterCpInput;
    /**
     * Starting command points for both sides, saved into the battle state rather than the
     * settings.
     */
    private EditText myCommandPointsInput;
    private EditText enterCommandPointsInput;
    /**
     * When checked, both primary counters step by 5; otherwise they step by 1.
     */
    private RadioButton fiveStepButton;
    public NestedScrollView baseScroll;
    /**
     * Holds the roster's summed crusade points, filled in onCreate and read back in onClick as my
     * crusade points.
     */
    private TextView myCpText;
    /**
     * Each counter reports to onCountChanged; onStartConfirmed gives the primary counters their
     * step and the command point counters their start values.
     */
    public Step_counter turnCounter,
            myCpCounter,
            enemyCpCounter,
            myPrimaryCounter,
            enemyPrimaryCounter,
            mySecondaryCounter,
            enemySecondaryCounter;
    /**
     * Kept from onCreateOptionsMenu so onStartConfirmed can reveal the menu items right after the
     * start; null until the menu is created.
     */
    private Menu menu;
    private Button returnToTopButton;
    /**
     * Gives every handler here the battle state, settings, storage, database, roster cursor,
     * context and start flag that it reads and writes.
     */
    public BattleLogPresenter presenter;

    /**
     * Satisfies IntentProvider by returning the intent that started this activity.
     */
    @Override
    public Intent getIntent() {
        return super.getIntent();
    }

    /**
     * Tagged counter changes are ignored; only onCountChanged records values.
     */
    @Override
    public void onCountChangedWithTag(int tag, int id, int count) {
        //empty
    }

    /**
     * Maps the changed counter's view id to its battle state field and saves the whole state on
     * every change, so a restart resumes from the last values; ids not listed are ignored.
     */
    @Override
    public void onCountChanged(int id, int count) {
        switch (id) {
            case R.id.bLogSecCounterMy:
                presenter.battleState.secMy = count;
                presenter.storage.saveBattleState(presenter.battleState);
                break;
            case R.id.bLogSecCounterEnemy:
                presenter.battleState.secEnemy = count;
                presenter.storage.saveBattleState(presenter.battleState);
                break;
            case R.id.bLogPrimCounterMy:
                presenter.battleState.primMy = count;
                presenter.storage.saveBattleState(presenter.battleState);
                break;
            case R.id.bLogPrimCounterEnemy:
                presenter.battleState.primEnemy = count;
                presenter.storage.saveBattleState(presenter.battleState);
                break;
            case R.id.bLogTurnCounter:
                presenter.battleState.turn = count;
                presenter.storage.saveBattleState(presenter.battleState);
                break;
            case R.id.bLogCPCounterMy:
                presenter.battleState.cpMy = count;
                presenter.storage.saveBattleState(presenter.battleState);
                break;
            case R.id.bLogCPCounterEnemy:
                presenter.battleState.cpEnemy = count;
                presenter.storage.saveBattleState(presenter.battleState);
                break;
        }
    }

    /**
     * Starts the battle after the pre-start warning was confirmed,
     * or asks for correct crusade points if none were entered.
     */
    public void onStartConfirmed(DialogInterface d, int w) {
        // presenter.view is cast to this activity type to reach its window, views and menu.
        Activity hostActivity = (BattleLogActivity) presenter.view;
        InputMethodManager inputManager = (InputMethodManager) hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            // Hides the soft keyboard left open by the form fields before the form is hidden.
            inputManager.hideSoftInputFromWindow(hostActivity.getWindow().getDecorView().getWindowToken(), 0);
        }
        // Set in onClick: false when the enemy crusade points were empty, "0" or "00".
        if (presenter.enemyPointsEntered) {
            ((BattleLogActivity) presenter.view).showMainView();
            BattleState state = presenter.battleState;
            // Status 1 is saved before anything else reads storage. onBackPressed and onCreate
            // branch on storage.isRunning().
            state.running = 1;
            presenter.storage.saveBattleState(state);
            // Re-runs menu preparation now that the main group is visible, which makes the clear,
            // info and finish items show.
            BattleLogActivity menuOwner = (BattleLogActivity) presenter.view;
            menuOwner.onPrepareOptionsMenu(menuOwner.menu);

            RosterDatabase database = presenter.database;
            SQLiteDatabase writableDatabase = database.getWritableDatabase();
            // Builds the per-battle unit table with an autoincrement key, a unique unit id and
            // integer columns named by the RosterDatabase fields. IF NOT EXISTS leaves an existing
            // table and its rows untouched; the clear menu item drops it.
            StringBuilder builder = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
            builder.append(database.tempTableName).append("(").append("_id").append(" integer primary key autoincrement,");
            writableDatabase.execSQL(builder.append(database.unitIdColumn).append(" integer  UNIQUE ,").append(database.agenda1Column)
                    .append(" integer,").append(database.agenda2Column).append(" integer,").append(database.agenda3Column).append(" integer,").append(database.eudRangeColumn)
                    .append(" integer,").append(database.eudMeleeColumn).append(" integer,").append(database.eudPsychicColumn).append(" integer,").append(database.deadColumn)
                    .append(" integer,").append(database.addExpColumn).append(" integer,").append(database.coloredColumn).append(" integer);").toString());

            // The step chosen in onClick (5 or 1) is read back from saved settings and applied to
            // both primary counters.
            int step = presenter.storage.loadSettings().primaryStep;
            BattleLogActivity logView = (BattleLogActivity) presenter.view;
            logView.enemyPrimaryCounter.setStep(step);
            logView.myPrimaryCounter.setStep(step);

            // The command points saved in onClick become the start values of the two command point
            // counters.
            BattleState current = presenter.battleState;
            BattleLogActivity counterView = (BattleLogActivity) presenter.view;
            counterView.myCpCounter.setStartValue(current.cpMy);
            counterView.enemyCpCounter.setStartValue(current.cpEnemy);
        } else {
            // No start: running stays unchanged and the form stays visible, so the enemy crusade
            // points can be corrected and start pressed again.
            String message = presenter.context.getString(R.string.b_log_message_enter_correct_cp);
            BattleLogActivity toastOwner = (BattleLogActivity) presenter.view;
            Toast.makeText(toastOwner, message, Toast.LENGTH_LONG).show();
        }
        // Posted in both branches, so it runs on the UI thread after the visibility changes above.
        baseScroll.post(new ScrollToTopRunnable(this));
    }

    /**
     * Activity onBackPressed.
     */
    @Override
    public void onBackPressed() {
        // A running battle leaves for MainActivity in a fresh task with the back stack cleared.
        // Otherwise the user returns to the army list screen.
        if (presenter.storage.isRunning()) {
            Activity hostActivity = (BattleLogActivity) presenter.view;
            Intent intent = new Intent(hostActivity, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            hostActivity.startActivity(intent);
            hostActivity.finish();
        } else {
            // The presenter's roster is passed as the current_roster_name extra.
            Intent intent = new Intent(presenter.context, ArmyListContainerActivity.class);
            intent.putExtra("current_roster_name", presenter.roster);
            presenter.context.startActivity(intent);
            ((BattleLogActivity) presenter.view).finish();
        }
    }

    /**
     * Bottom button onClick.
     *
     * @param v - view.
     */
    @Override
    public void onClick(View v) {
        // Only the start button is handled; any other view using this listener is ignored.
        switch (v.getId()) {
            case R.id.battleLogInfoFrameStartBtn:
                // Empty fields count as 0, an agenda count of 0 counts as 1
                String agenda1Exp = agenda1ExpInput.getText().toString();
                String agenda1Count = agenda1CountInput.getText().toString();
                if (agenda1Exp.equals("")) {
                    agenda1Exp = "0";
                }
                if (agenda1Count.equals("")) {
                    agenda1Count = "0";
                }
                // Example: a blank count becomes "0" and then "1", so blank, 0 and 00 are all
                // stored as 1. Any other text goes to Integer.parseInt, which throws
                // NumberFormatException if it is not an integer.
                if (agenda1Count.equals("0") | agenda1Count.equals("00")) {
                    agenda1Count = "1";
                }
                // Each save writes the whole startSettings object, so each later save in this
                // branch overwrites it with more fields filled.
                presenter.startSettings.agenda1 = Integer.parseInt(agenda1Exp);
                presenter.startSettings.agenda1Count = Integer.parseInt(agenda1Count);
                presenter.storage.saveSettings(presenter.startSettings);

                String agenda2Exp = agenda2ExpInput.getText().toString();
                String agenda2Count = agenda2CountInput.getText().toString();
                if (agenda2Exp.equals("")) {
                    agenda2Exp = "0";
                }
                if (agenda2Count.equals("")) {
                    agenda2Count = "0";
                }
                if (agenda2Count.equals("0") | agenda2Count.equals("00")) {
                    agenda2Count = "1";
                }
                presenter.startSettings.agenda2 = Integer.parseInt(agenda2Exp);
                presenter.startSettings.agenda2Count = Integer.parseInt(agenda2Count);
                presenter.storage.saveSettings(presenter.startSettings);

                String agenda3Exp = agenda3ExpInput.getText().toString();
                String agenda3Count = agenda3CountInput.getText().toString();
                if (agenda3Exp.equals("")) {
                    agenda3Exp = "0";
                }
                if (agenda3Count.equals("")) {
                    agenda3Count = "0";
                }
                if (agenda3Count.equals("0") | agenda3Count.equals("00")) {
                    agenda3Count = "1";
                }
                presenter.startSettings.agenda3 = Integer.parseInt(agenda3Exp);
                presenter.startSettings.agenda3Count = Integer.parseInt(agenda3Count);
                presenter.storage.saveSettings(presenter.startSettings);

                // My crusade points come from the TextView filled with the roster sum in onCreate,
                // not from a user input.
                String myPoints = myCpText.getText().toString();
                String enemyPoints = enterCpInput.getText().toString();
                if (myPoints.equals("")) {
                    myPoints = "0";
                }
                if (enemyPoints.equals("")) {
                    enemyPoints = "0";
                }
                // Zero enemy points mark the form incomplete: no crusade points are saved, and
                // onStartConfirmed shows a toast instead of starting. Example: blank becomes "0"
                // and clears the flag, while "5" saves 5 and sets it.
                if (enemyPoints.equals("0") | enemyPoints.equals("00")) {
                    presenter.enemyPointsEntered = false;
                } else {
                    presenter.startSettings.crusadePointsMy = Integer.parseInt(myPoints);
                    presenter.startSettings.crusadePointsEnemy = Integer.parseInt(enemyPoints);
                    presenter.storage.saveSettings(presenter.startSettings);
                    presenter.enemyPointsEntered = true;
                }

                // The radio choice becomes the primary counter step that onStartConfirmed reads
                // back from storage.
                if (fiveStepButton.isChecked()) {
                    presenter.startSettings.primaryStep = 5;
                    presenter.storage.saveSettings(presenter.startSettings);
                } else {
                    presenter.startSettings.primaryStep = 1;
                    presenter.storage.saveSettings(presenter.startSettings);
                }

                String myCommandPoints = myCommandPointsInput.getText().toString();
                String enemyCommandPoints = enterCommandPointsInput.getText().toString();
                if (myCommandPoints.equals("")) {
                    myCommandPoints = "0";
                }
                if (enemyCommandPoints.equals("")) {
                    enemyCommandPoints = "0";
                }
                // Starting command points go into the battle state before the dialog opens, so
                // they are saved even if the dialog is cancelled.
                presenter.battleState.cpMy = Integer.parseInt(myCommandPoints);
                presenter.battleState.cpEnemy = Integer.parseInt(enemyCommandPoints);
                presenter.storage.saveBattleState(presenter.battleState);

                // Nothing starts until the positive button calls onStartConfirmed; the negative
                // button only dismisses the dialog.
                AlertDialog dialog = new AlertDialog.Builder(this).create();
                dialog.setTitle(getString(R.string.pre_start_title));
                String warning = getString(R.string.pre_start_warning);
                dialog.setMessage(warning);
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.pre_start_run), this::onStartConfirmed);
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel_button), (d,w)->dialog.dismiss());
                dialog.show();
                break;
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battle_log);

        returnToTopButton = findViewById(R.id.bLogReturnToTop);
        returnToTopButton.setOnClickListener(new ScrollTabClickListener(this));

        baseScroll = findViewById(R.id.baseScroll);
        FrameLayout preStartFrame = findViewById(R.id.bLogPreStartFrame);

        // The form layout is inflated into the pre-start frame, so form inputs are looked up
        // through that frame; the start button inside it is also reached by the activity's
        // findViewById.
        View frameView = getLayoutInflater().inflate(R.layout.battlelog_info_frame, null, false);

        preStartFrame.addView(frameView);

        agenda1ExpInput = preStartFrame.findViewById(R.id.battleLogInfoFrameAgenda1Exp);
        agenda2ExpInput = preStartFrame.findViewById(R.id.battleLogInfoFrameAgenda2Exp);
        agenda3ExpInput = preStartFrame.findViewById(R.id.battleLogInfoFrameAgenda3Exp);
        agenda1CountInput = preStartFrame.findViewById(R.id.battleLogInfoFrameAgenda1Count);
        agenda2CountInput = preStartFrame.findViewById(R.id.battleLogInfoFrameAgenda2Count);
        agenda3CountInput = preStartFrame.findViewById(R.id.battleLogInfoFrameAgenda3Count);
        enterCpInput = preStartFrame.findViewById(R.id.battleLogInfoEnterCP);
        myCpText = preStartFrame.findViewById(R.id.battleLogInfoFrameMyCP);


        Button preStartButton = findViewById(R.id.battleLogInfoFrameStartBtn);
        preStartButton.setOnClickListener(this);
        turnCounter = findViewById(R.id.bLogTurnCounter);
        myCpCounter = findViewById(R.id.bLogCPCounterMy);
        enemyCpCounter = findViewById(R.id.bLogCPCounterEnemy);
        myPrimaryCounter = findViewById(R.id.bLogPrimCounterMy);
        enemyPrimaryCounter = findViewById(R.id.bLogPrimCounterEnemy);
        mySecondaryCounter = findViewById(R.id.bLogSecCounterMy);
        enemySecondaryCounter = findViewById(R.id.bLogSecCounterEnemy);

        // All seven counters report to onCountChanged, which saves each change.
        turnCounter.setChangeCountListener(this);
        myCpCounter.setChangeCountListener(this);
        enemyCpCounter.setChangeCountListener(this);
        myPrimaryCounter.setChangeCountListener(this);
        enemyPrimaryCounter.setChangeCountListener(this);
        mySecondaryCounter.setChangeCountListener(this);
        enemySecondaryCounter.setChangeCountListener(this);
        myCommandPointsInput = preStartFrame.findViewById(R.id.battleLogInfoFrameMyCommandPoints);
        enterCommandPointsInput = preStartFrame.findViewById(R.id.battleLogInfoEnterCommandPoints);
        fiveStepButton = preStartFrame.findViewById(R.id.battleLogInfoFrameFiveSteep);
        agenda1ExpInput.requestFocus();
        // The presenter is created only after every view is bound; its storage and cursor are read
        // right below.
        presenter = new BattleLogPresenter(this, this);

        // A running battle skips the form and shows the counters directly. Otherwise the main
        // group is hidden and the form is filled with the roster's crusade points.
        if (presenter.storage.isRunning()) {
            ((BattleLogActivity) presenter.view).showMainView();
        } else {
            ((Group) ((BattleLogActivity) presenter.view).findViewById(R.id.bLogMainGroup)).setVisibility(View.GONE);
            // Sum of the crusade points of the roster
            int crusadePoints = 0;
            // Sums the crusade_points column over every row of the presenter's cursor. An empty
            // cursor leaves 0 because isAfterLast is true at once. Example: rows of 5, 10 and 3
            // give 18.
            presenter.cursor.moveToFirst();
            while (!presenter.cursor.isAfterLast()) {
                crusadePoints += presenter.cursor.getInt(presenter.cursor.getColumnIndex("crusade_points"));
                presenter.cursor.moveToNext();
            }
            ((TextView) ((BattleLogActivity) presenter.view).findViewById(R.id.bLogPreStartFrame)
                    .findViewById(R.id.battleLogInfoFrameMyCP)).setText(String.valueOf(crusadePoints));
        }
        // Posted so the scroll to the top happens after the first layout pass.
        baseScroll.post(new Runnable() {
            @Override
            public void run() {
                baseScroll.scrollTo(0, 0);
            }
        });


        // When a drag ends, snaps the page either to its bottom or to its top.
        baseScroll.setOnTouchListener(new View.OnTouchListener() {

            // Raw Y of the last ACTION_DOWN, kept in the listener across the events of one
            // gesture.
            int lastY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Display display = getWindowManager().getDefaultDisplay();
                final Point point = new Point();
                display.getSize(point);

                int deviceHeight = point.y;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Snaps down only if the page is already scrolled past 5% of the display
                        // height and the finger moved up. Example: on a 2000 px display the
                        // threshold is 100 px. A scrollY of 150 with an upward swipe goes to the
                        // bottom, while a scrollY of 80 or a downward swipe goes to the top.
                        boolean dyScrollBoolean = baseScroll.getScrollY() > (double) deviceHeight * 0.05;
                        boolean dy = event.getRawY() - lastY < 0;
                        if (dyScrollBoolean & dy) {
                            baseScroll.post(new Runnable() {
                                @Override
                                public void run() {
                                    baseScroll.fullScroll(View.FOCUS_DOWN);
                                }
                            });
                            // Returning false lets the scroll view still process the touch itself.
                            return false;
                        } else {
                            baseScroll.post(new Runnable() {
                                @Override
                                public void run() {
                                    baseScroll.fullScroll(View.FOCUS_UP);
                                }
                            });
                        }
                        break;
                }
                return false;
            }
        });
    }


    /**
     * When presenter invoke this method this will hide pre-start info view
     * and show main info view
     */
    public void showMainView() {
        Group mainGroup = findViewById(R.id.bLogMainGroup);
        mainGroup.setVisibility(View.VISIBLE);
        FrameLayout preStartFrame = findViewById(R.id.bLogPreStartFrame);
        preStartFrame.setVisibility(View.GONE);
    }

    /**
     * Sets the army list adapter and sizes the list to 75% of the screen height.
     *
     * @param adapter - BattleLogAdapter.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void showArmyList(BattleLogAdapter adapter) {
        ListView lv = findViewById(R.id.bLogArmyList);
        lv.setAdapter(adapter);
        Display display = getWindowManager().getDefaultDisplay();
        final Point point = new Point();
        display.getSize(point);
        int dh = point.y;

        // The division happens first in integer math: a 1920 px display gives 1920 / 100 = 19,
        // times 75 = 1425 px.
        int mh = dh / 100 * 75;
        ConstraintLayout.LayoutParams params2 = (ConstraintLayout.LayoutParams) lv.getLayoutParams();
        params2.height = mh;
        lv.setLayoutParams(params2);

        // From Lollipop on, the list can scroll inside the NestedScrollView. Older versions
        // instead stop the parent from intercepting touches while the list is touched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            lv.setNestedScrollingEnabled(true);
        } else {
            lv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    baseScroll.requestDisallowInterceptTouchEvent(true);
                    // 1 is MotionEvent.ACTION_UP, so the parent regains touch interception when
                    // the finger lifts.
                    if (event.getActionMasked() == 1) {
                        baseScroll.requestDisallowInterceptTouchEvent(false);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Create options menu.
     *
     * @param menu - menu.
     * @return boolean.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.battle_log_actionbar, menu);
        // Stored for onStartConfirmed, which prepares this menu again once the battle starts.
        this.menu = menu;
        return true;
    }

    /**
     * Shows the menu buttons when the main info view is displayed.
     *
     * @param menu - menu.
     * @return boolean.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Items are only made visible here, never hidden. Until the main group is visible, they
        // keep the visibility set by the inflated menu resource.
        if (findViewById(R.id.bLogMainGroup).getVisibility() == View.VISIBLE) {
            menu.findItem(R.id.bl_clear).setVisible(true);
            menu.findItem(R.id.bl_showPreStartInfo).setVisible(true);
            menu.findItem(R.id.bl_finish).setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Listener for menu clicks.
     *
     * @param item - menu item.
     * @return boolean.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.bl_finish:
                // The dialog's own view is passed to BattleLogFinishListener, which handles the
                // positive button.
                AlertDialog finishDialog = new AlertDialog.Builder(this).create();
                finishDialog.setTitle(getString(R.string.b_log_finish_title));
                View finishView = View.inflate(this, R.layout.battlelog_finish_dialog, null);
                finishDialog.setView(finishView);
                finishDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.b_log_finish_end_btn), new BattleLogFinishListener(this, finishView));
                finishDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.b_log_finish_back_btn), new DialogDismissListener(this, finishDialog));
                finishDialog.show();
                break;
            case R.id.bl_clear:
                // Clearing drops the temporary unit table, resets the saved battle state and
                // closes this screen.
                presenter.database.dropTempTable();
                presenter.storage.resetBattleState();
                ((BattleLogActivity) presenter.view).finish();
                break;
            case R.id.bl_showPreStartInfo:
                // Settings are reloaded from storage and replace presenter.startSettings before
                // they are shown.
                AgendaMultipliers info = presenter.storage.loadSettings();
                presenter.startSettings = info;
                BattleLogActivity owner = (BattleLogActivity) presenter.view;
                final AlertDialog infoDialog = new AlertDialog.Builder(owner).create();
                infoDialog.setTitle(owner.getString(R.string.pre_start_info_dialog_title));
                // A second copy of the form layout is filled read-only. The command point group
                // and start button are hidden, since command points live in the battle state, not
                // in these settings.
                View infoView = owner.getLayoutInflater().inflate(R.layout.battlelog_info_frame, null);

                EditText agenda1Exp = infoView.findViewById(R.id.battleLogInfoFrameAgenda1Exp);
                EditText agenda2Exp = infoView.findViewById(R.id.battleLogInfoFrameAgenda2Exp);
                EditText agenda3Exp = infoView.findViewById(R.id.battleLogInfoFrameAgenda3Exp);
                EditText agenda1Count = infoView.findViewById(R.id.battleLogInfoFrameAgenda1Count);
                EditText agenda2Count = infoView.findViewById(R.id.battleLogInfoFrameAgenda2Count);
                EditText agenda3Count = infoView.findViewById(R.id.battleLogInfoFrameAgenda3Count);
                EditText enterCp = infoView.findViewById(R.id.battleLogInfoEnterCP);
                TextView myCp = infoView.findViewById(R.id.battleLogInfoFrameMyCP);

                TextHelper.setEditableState(agenda1Exp, false, false, false);
                TextHelper.setEditableState(agenda2Exp, false, false, false);
                TextHelper.setEditableState(agenda3Exp, false, false, false);
                TextHelper.setEditableState(agenda1Count, false, false, false);
                TextHelper.setEditableState(agenda2Count, false, false, false);
                TextHelper.setEditableState(agenda3Count, false, false, false);
                TextHelper.setEditableState(enterCp, false, false, false);

                infoView.findViewById(R.id.battleLogInfoComPointsGroup).setVisibility(View.GONE);
                infoView.findViewById(R.id.battleLogInfoFrameStartBtn).setVisibility(View.GONE);

                infoDialog.setView(infoView);

                enterCp.setText(String.valueOf(info.crusadePointsEnemy));
                myCp.setText(String.valueOf(info.crusadePointsMy));
                agenda1Exp.setText(String.valueOf(info.agenda1));
                agenda2Exp.setText(String.valueOf(info.agenda2));
                agenda3Exp.setText(String.valueOf(info.agenda3));
                agenda1Count.setText(String.valueOf(info.agenda1Count));
                agenda2Count.setText(String.valueOf(info.agenda2Count));
                agenda3Count.setText(String.valueOf(info.agenda3Count));

                // The OK button hands the dialog to DialogCloseListener.
                infoDialog.setButton(DialogInterface.BUTTON_POSITIVE, owner.getResources().getString(android.R.string.ok), new DialogCloseListener(owner, infoDialog));
                infoDialog.show();
                break;
        }
        // Every item is reported as handled, including ids not matched above.
        return true;
    }
}
