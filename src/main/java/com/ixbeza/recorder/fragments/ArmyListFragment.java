/*
 * Fragment that lists a roster's units in a ListView with a header and two footers, alongside
 * editable roster fields (battle tally, battles won, requisition points, supply limit) and a
 * supply-used field coloured against the limit. The state field picks the mode: default, edit
 * (add, delete and copy buttons shown) or show-invisible (counter streams feed the totals).
 * refreshList recomputes sums from the repository, writes them to the views, recolours, copies the
 * shown supply-used text into the roster and then rebuilds the adapter for the current state. The
 * roster is written back on pause, and the fab opens BattleLogActivity when supply used does not
 * exceed the limit.
 */
package com.ixbeza.recorder.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ixbeza.recorder.activity.ArmyListContainerActivity;
import com.ixbeza.recorder.activity.BattleLogActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.wh40k.recorder.R;

import app.adapter.UnitCursorAdapter;
import app.ui.listeners.BattleTallyFocusListener;
import app.ui.listeners.BattlesWonFocusListener;
import app.ui.listeners.RequisitionPointsFocusListener;
import app.db.RosterDatabase;
import app.counters.PlayerCounter;
import app.counters.EnemyCounter;
import app.nav.ArmyListNavigator;
import app.model.RosterCard;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.functions.Functions;

public class ArmyListFragment extends Fragment implements
        View.OnClickListener,
        AdapterView.OnItemClickListener,
        TextView.OnEditorActionListener {

    public Menu menu;
    public View rootView;
    /**
     * Mode compared with the STATE_DEFAULT, STATE_EDIT and STATE_SHOW_INVISIBLE integer resources;
     * the menu handlers also switch on it with literal case labels.
     */
    public int state;
    public Context context;
    public ListView listView;
    public TextView crusadePointsFooter;
    public TextView powerRatingFooter;
    public EditText powerRatingField;
    public RosterDatabase repository;
    public Button addButton;
    public Button deleteButton;
    public Button copyButton;
    public UnitCursorAdapter adapter;
    public RosterCard roster;
    public ArmyListNavigator navigator;
    public EditText limitField;
    /**
     * Returned from onOptionsItemSelected; it is cleared before unit details open and set again
     * whenever the menu is inflated with an empty back stack.
     */
    public boolean consumeOptionsItem = true;

    /**
     * Subscriptions to the counter streams, made only in show-invisible refreshes and disposed in
     * onDestroy.
     */
    public Disposable subscription1;
    public Disposable subscription2;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // On a fresh start the bundle is null; the NullPointerException is caught and roster must
        // already have been set, since later lines dereference it.
        try {
            roster = (RosterCard) savedInstanceState.getSerializable("roster_card");
            state = savedInstanceState.getInt("state");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        addButton = rootView.findViewById(R.id.armyListAddElementBtn);
        addButton.setOnClickListener(this);
        deleteButton = rootView.findViewById(R.id.armyListDeleteElementBtn);
        deleteButton.setOnClickListener(this);
        copyButton = rootView.findViewById(R.id.armyListCopyElementBtn);
        copyButton.setOnClickListener(this);
        context = getContext();
        repository = RosterDatabase.getInstance(getContext());
        listView = rootView.findViewById(R.id.armyListLV);
        // Inflated with a null parent, so the layout's root layout parameters are not applied.
        View header = getLayoutInflater().inflate(R.layout.army_list_header, null);
        listView.addHeaderView(header);
        View footerEmpty = getLayoutInflater().inflate(R.layout.army_list_footer_empty, null);
        View footer = getLayoutInflater().inflate(R.layout.army_list_footer, null);
        crusadePointsFooter = footer.findViewById(R.id.unitCPFooter);
        powerRatingFooter = footer.findViewById(R.id.unitPRFooter);
        // Footer totals are filled before the footer is attached, so the first draw shows real
        // sums.
        setCrusadePointsText(sumCrusadePoints());
        setPowerRatingFooterText(sumPowerRating());
        // The totals footer is added before the empty footer, so it sits directly under the last
        // unit row.
        listView.addFooterView(footer);
        listView.addFooterView(footerEmpty);
        listView.setOnItemClickListener(this);
        FrameLayout frame = rootView.findViewById(R.id.armyListHeaderFrame);
        View rosterHeaderBody = getActivity().getLayoutInflater().inflate(R.layout.roster_list_body, null);
        frame.addView(rosterHeaderBody);
        TextView rosterName = frame.findViewById(R.id.rosterNameBody);
        rosterName.setVisibility(View.GONE);
        EditText btCount = rootView.findViewById(R.id.rosterNameBTET);
        EditText bwCount = rootView.findViewById(R.id.rosterNameBWET);
        EditText rpCount = rootView.findViewById(R.id.rosterNameRPET);
        limitField = rootView.findViewById(R.id.rosterNameSLET);
        limitField.setEnabled(true);
        limitField.setFocusable(true);
        limitField.setFocusableInTouchMode(true);
        limitField.setSelectAllOnFocus(true);
        powerRatingField = rootView.findViewById(R.id.rosterNameSUET);
        btCount.setEnabled(true);
        bwCount.setEnabled(true);
        rpCount.setEnabled(true);
        btCount.setFocusable(true);
        bwCount.setFocusable(true);
        rpCount.setFocusable(true);
        btCount.setFocusableInTouchMode(true);
        bwCount.setFocusableInTouchMode(true);
        rpCount.setFocusableInTouchMode(true);
        // The field is filled before savePointsValue, which reads supplyUsed back from this text.
        setPowerRatingText(sumPowerRating());
        savePointsValue();
        btCount.setText(String.valueOf(roster.battleTally));
        bwCount.setText(String.valueOf(roster.battlesWon));
        rpCount.setText(String.valueOf(roster.requisitionPoints));
        int limit = roster.supplyLimit;
        try {
            limitField.setText(String.valueOf(limit));
        } catch (NumberFormatException e) {
            Log.d(getString(R.string.log_error), e.toString());
        }

        btCount.setOnEditorActionListener(this);
        bwCount.setOnEditorActionListener(this);
        rpCount.setOnEditorActionListener(this);
        limitField.setOnEditorActionListener(this);
        btCount.setSelectAllOnFocus(true);
        bwCount.setSelectAllOnFocus(true);
        rpCount.setSelectAllOnFocus(true);
        btCount.setOnClickListener(this);
        bwCount.setOnClickListener(this);
        rpCount.setOnClickListener(this);
        limitField.setOnClickListener(this);

        // Run only after both the supply-used and limit fields hold numbers, since it parses both.
        colorPowerRating();
        btCount.setOnFocusChangeListener(new BattleTallyFocusListener(this, btCount));
        bwCount.setOnFocusChangeListener(new BattlesWonFocusListener(this, bwCount));
        rpCount.setOnFocusChangeListener(new RequisitionPointsFocusListener(this, rpCount));
        // Leaving the limit field commits it to the roster. An empty field becomes "0" on screen
        // while roster.supplyLimit keeps its previous value. The colour is re-evaluated either
        // way.
        limitField.setOnFocusChangeListener((v, hasFocus) -> {
            if (!limitField.getText().toString().equals("")) {
                this.roster.setSupplyLimit(Integer.parseInt(limitField.getText().toString()));
            } else limitField.setText("0");
            colorPowerRating();
        });
        // The first list comes from the visible-units query, whatever state was restored.
        loadRosterList();
        FloatingActionButton fab = rootView.findViewById(R.id.armyListFight);
        fab.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int unitsCount;
        String msg;
        switch (v.getId()) {
            // Each selected entry is loaded and inserted again into the same roster; e.g. two
            // selected units give copy_start + "2" + delete_end in the toast.
            case R.id.armyListCopyElementBtn:
                unitsCount = 0;
                // each entry holds the unit id and a selected flag
                for (int[] unit : adapter.selections) {
                    if (unit[1] == 1) {
                        adapter.database.insertUnit(adapter.database.loadUnit(unit[0], adapter.roster), adapter.roster);
                        unitsCount++;
                    }
                }
                if (unitsCount == 0) {
                    msg = adapter.context.getString(R.string.army_list_adapter_message_non_selected);
                }else msg = adapter.context.getString(R.string.army_list_adapter_message_copy_start) +
                        unitsCount + adapter.context.getString(R.string.army_list_adapter_message_delete_end);
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                refreshList();
                break;

            // Units are deleted by their id as a string; with none selected only the non-selected
            // message is shown, but the list is still refreshed.
            case R.id.armyListDeleteElementBtn:
                unitsCount = 0;
                for (int[] unit : adapter.selections) {
                    if (unit[1] == 1) {
                        adapter.database.deleteUnit(String.valueOf(unit[0]), adapter.roster);
                        unitsCount++;
                    }
                }
                if (unitsCount == 0) {
                    msg = adapter.context.getString(R.string.army_list_adapter_message_non_selected);
                }else msg = adapter.context.getString(R.string.army_list_adapter_message_delete_start) +
                        unitsCount + adapter.context.getString(R.string.army_list_adapter_message_delete_end);
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                refreshList();
                break;

            case R.id.armyListAddElementBtn:
                // Cleared so that, while unit details are shown, the menu items are reported as
                // not consumed here.
                consumeOptionsItem = false;
                ((ArmyListContainerActivity) navigator).showUnitDetails(getResources().getInteger(R.integer.CREATE_NEW_UNIT));
                break;

            case R.id.armyListFight:
                // Moving focus to the list takes it from any roster field, so that field's focus
                // listener commits its value before supply is checked.
                listView.requestFocus();
                hideKeyboard();
                // Spending exactly the limit is allowed; only more than supplyLimit blocks the
                // battle.
                if (roster.supplyUsed > roster.supplyLimit) {
                    Toast.makeText(context, R.string.army_list_message_over_limit, Toast.LENGTH_SHORT).show();
                    break;
                }
                Intent syncIntent = new Intent(getContext(), BattleLogActivity.class);
                // The roster goes as a serializable extra, and this activity is finished before
                // the battle log starts.
                syncIntent.putExtra("current_roster_name", roster);
                getActivity().finish();
                startActivity(syncIntent);
                break;
        }
    }

    /**
     * Order matters: the field text is set before the colour and the save read it back, then the
     * adapter is rebuilt for the state.
     */
    public final void refreshList() {
        setPowerRatingText(sumPowerRating());
        setCrusadePointsText(sumCrusadePoints());
        setPowerRatingFooterText(sumPowerRating());
        colorPowerRating();
        // Runs after setPowerRatingText so supplyUsed matches the new sum.
        savePointsValue();
        // Show-invisible builds fresh counters, subscribes to both and passes the same pair to the
        // adapter.
        if (state == getResources().getInteger(R.integer.STATE_SHOW_INVISIBLE)) {
            try {
                PlayerCounter pC = new PlayerCounter();
                EnemyCounter eC = new EnemyCounter();
                // Values from pC update the crusade points footer. Values from eC go through
                // refreshTotals, which also saves supplyUsed.
                subscription1 = pC.value.subscribe(this::setCrusadePointsText, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION);
                subscription2 = eC.value.subscribe(this::refreshTotals, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION);
                // If the query throws, the adapter is built with a null cursor and the list shows
                // no rows.
                Cursor cursor = null;
                try {
                    cursor = repository.queryUnits(roster);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The adapter that is replaced closes its cursor first.
                if (adapter != null) adapter.changeCursor(null);
                adapter = new UnitCursorAdapter(getContext(),
                        R.layout.army_list_body,
                        cursor,
                        getCursorColumns(),
                        getViewIds(),
                        0,
                        state,
                        roster, pC, eC);
                listView.setAdapter(adapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Default state reloads the visible-units list; edit state below uses queryUnits with no
        // counters.
        if (this.state == getResources().getInteger(R.integer.STATE_DEFAULT)) loadRosterList();
        if (this.state == getResources().getInteger(R.integer.STATE_EDIT)) {
            Cursor cursor = null;
            try {
                cursor = repository.queryUnits(roster);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (adapter != null) adapter.changeCursor(null);
                adapter = new UnitCursorAdapter(getContext(),
                        R.layout.army_list_body,
                        cursor,
                        getCursorColumns(),
                        getViewIds(),
                        0,
                        state,
                        roster, null, null);
                listView.setAdapter(adapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the adapter from queryVisibleUnits, closing the previous adapter's cursor first;
     * any failure is only printed.
     */
    public final void loadRosterList() {
        try {
            Cursor cursor = null;
            try {
                cursor = repository.queryVisibleUnits(roster);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (adapter != null) adapter.changeCursor(null);
            adapter = new UnitCursorAdapter(getContext(),
                    R.layout.army_list_body,
                    cursor,
                    getCursorColumns(),
                    getViewIds(),
                    0,
                    state,
                    roster, null, null);
            listView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Declared before super.onCreate so the host asks this fragment for menu items.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is inflated only while the back stack is empty; otherwise this.menu keeps the
        // previous instance.
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() == 0) {
            consumeOptionsItem = true;
            inflater.inflate(R.menu.armylist_actionbar, menu);
            this.menu = menu;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        MenuItem editOption;
        MenuItem showOption;
        switch (item.getItemId()) {
            case R.id.al_item_show:
                // The literal case labels must equal the STATE_* resources assigned in each
                // branch, or a click matches no case and changes nothing.
                switch (state) {
                    case 0:
                        state = getResources().getInteger(R.integer.STATE_SHOW_INVISIBLE);
                        item.setTitle(getString(R.string.btn_hide));
                        // The item at position 1 is hidden while the list shows invisible units,
                        // which assumes that order in armylist_actionbar.
                        showOption = menu.getItem(1);
                        showOption.setVisible(false);
                        refreshList();
                        break;

                    case 1:
                        state = getResources().getInteger(R.integer.STATE_DEFAULT);
                        item.setTitle(getString(R.string.btn_show));
                        showOption = menu.getItem(1);
                        showOption.setVisible(true);
                        refreshList();
                        break;
                }
                break;

            case R.id.al_item_edit:
                switch (state) {
                    case 0:
                        state = getResources().getInteger(R.integer.STATE_EDIT);
                        item.setTitle(getString(R.string.btn_accept));
                        addButton.setVisibility(View.VISIBLE);
                        deleteButton.setVisibility(View.VISIBLE);
                        copyButton.setVisibility(View.VISIBLE);
                        // Position 0 of the inflated menu is hidden while editing.
                        editOption = menu.getItem(0);
                        editOption.setVisible(false);
                        refreshList();
                        break;

                    case 2:
                        state = getResources().getInteger(R.integer.STATE_DEFAULT);
                        item.setTitle(getString(R.string.btn_edit));
                        editOption = menu.getItem(0);
                        editOption.setVisible(true);
                        addButton.setVisibility(View.GONE);
                        deleteButton.setVisibility(View.GONE);
                        copyButton.setVisibility(View.GONE);
                        refreshList();
                        break;
                }
                break;

        }
        // Returning false reports the item as unhandled, so the host activity also gets the chance
        // to handle it.
        return consumeOptionsItem;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() == 0) {
            // When the menu is rebuilt in edit state, the accept title and the hidden show item
            // are restored.
            if (state == getResources().getInteger(R.integer.STATE_EDIT)) {
                menu.findItem(R.id.al_item_edit).setTitle(R.string.btn_accept);
                menu.findItem(R.id.al_item_show).setVisible(false);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_army_list, null);
        return rootView;
    }

    /**
     * Sums crusade_points over the visible units: e.g. rows of 5, 10 and 0 give 15. A query or
     * read failure finishes the host activity and returns 0.
     */
    public final int sumCrusadePoints() {
        int crusadePointsSum = 0;
        try {
            Cursor cursor = repository.queryVisibleUnits(roster);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    crusadePointsSum += cursor.getInt(cursor.getColumnIndex("crusade_points"));
                    cursor.moveToNext();
                }
            }
            if (cursor != null) cursor.close();
        } catch (Exception e) {
            this.getActivity().finish();
            return 0;
        }
        return crusadePointsSum;
    }

    /**
     * Same walk over the power_rating column; here any failure just returns 0.
     */
    public final int sumPowerRating() {
        int powerRatingSum = 0;
        try {
            Cursor cursor = repository.queryVisibleUnits(roster);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    powerRatingSum += cursor.getInt(cursor.getColumnIndex("power_rating"));
                    cursor.moveToNext();
                }
            }
            if (cursor != null) cursor.close();
        } catch (Exception ignored) {
            return 0;
        }
        return powerRatingSum;
    }

    /**
     * Paired by position with getViewIds: the i-th column is bound to the i-th view id.
     */
    public final String[] getCursorColumns() {
        return new String[]{
                "_id",
                "unit_name",
                "power_rating",
                "crusade_points",
                "comments"
        };
    }

    public final int[] getViewIds() {
        return new int[]{
                R.id.unitNumBody,
                R.id.unitNameBody,
                R.id.unitPRBody,
                R.id.unitCPBody,
                R.id.unitComments
        };
    }

    /**
     * Red when supply used is above the limit: 52 against 50 is red, 50 against 50 stays black. An
     * empty or non-numeric field is logged and the colour is left as it was.
     */
    public final void colorPowerRating() {
        try {
            int colorID = Integer.parseInt(powerRatingField.getText().toString()) > Integer.parseInt(limitField.getText().toString())
                    ? context.getResources().getColor(R.color.red)
                    : context.getResources().getColor(R.color.black);
            powerRatingField.setTextColor(colorID);
        } catch (NumberFormatException e) {
            Log.d(getString(R.string.log_error), e.toString());
        } catch (IllegalStateException e) {
            Log.d(getString(R.string.log_error), e.toString());
        } catch (RuntimeException e) {
            Log.d(getString(R.string.log_error), e.toString());
        }
    }

    /**
     * supplyUsed is taken from the displayed text, not from a sum, so callers update the field
     * first.
     */
    public final void savePointsValue() {
        try {
            // Only a NullPointerException is caught, so an unset roster or field is printed and
            // skipped.
            roster.supplyUsed = Integer.parseInt(powerRatingField.getText().toString());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public final void setPowerRatingText(int value) {
        try {
            powerRatingField.setText(String.valueOf(value));
        } catch (NumberFormatException e) {
            Log.d(getString(R.string.log_error), e.toString());
        }
    }

    public final void setPowerRatingFooterText(int value) {
        try {
            powerRatingFooter.setText(String.valueOf(value));
        } catch (NumberFormatException e) {
            Log.d(getString(R.string.log_error), e.toString());
        }
    }

    public final void setCrusadePointsText(int value) {
        try {
            crusadePointsFooter.setText(String.valueOf(value));
        } catch (NumberFormatException e) {
            Log.d(getString(R.string.log_error), e.toString());
        }
    }

    /**
     * Handles each value from the enemy counter stream: both displays, then the colour and the
     * saved supplyUsed, which read the new text.
     */
    public final void refreshTotals(int value) {
        setPowerRatingText(value);
        setPowerRatingFooterText(value);
        colorPowerRating();
        savePointsValue();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each subscription is disposed only if one was made and is still live.
        if (subscription1 != null) {
            if (!subscription1.isDisposed()) { //Если Subscription ещё не был прерван,...
                subscription1.dispose(); //...то прервём его.
            }
        }
        if (subscription2 != null) {
            if (!subscription2.isDisposed()) {
                subscription2.dispose();
            }
        }
    }

    @Override
    public void onPause() {
        // Written on every pause, so limit and supply changes made on this screen persist when
        // leaving it.
        repository.updateRoster(roster);
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("roster_card", roster);
        // marks a state saved by the system
        outState.putInt("state", 777);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // Every bundle written by onSaveInstanceState carries 777, so any restore of the view
            // finishes the activity instead of rebuilding it.
            if (savedInstanceState.getInt("state") == 777) {
                getActivity().finish();
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Clearing focus fires the field's focus listener, which commits its value; returning
        // false leaves default editor handling in place.
        v.clearFocus();
        hideKeyboard();
        return false;
    }

    public final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The window token comes from the activity's decor view, so this works whichever field
            // holds focus.
            imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only edit state opens unit details; rows without the checkbox, such as header and
        // footers, are ignored.
        if (state == getResources().getInteger(R.integer.STATE_EDIT)) {
            CheckBox unitSelect = view.findViewById(R.id.visOrCheckBody);
            if (unitSelect != null) {
                consumeOptionsItem = false;
                // The checkbox tag is parsed as the integer handed to showUnitDetails, and
                // navigator must be an ArmyListContainerActivity for the cast to succeed.
                String tag = unitSelect.getTag().toString();
                ((ArmyListContainerActivity) navigator).showUnitDetails(Integer.parseInt(tag));
                listView.requestFocus();
                hideKeyboard();
            }
        }
    }
}
