/*
 * Hosts the army list screen in one container frame and stacks detail fragments on top of it.
 * onCreate reads the roster from the launching intent and adds the list fragment only on a fresh
 * start. showUnitDetails and showHonorsAndScars each add a new fragment on the back stack and hand
 * it this activity as its listener. The roster survives recreation through the saved-state bundle
 * under "roster_card", and Back asks for confirmation before leaving a stacked fragment.
 */
package com.ixbeza.recorder.activity;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.ixbeza.recorder.fragments.ArmyListFragment;
import com.ixbeza.recorder.fragments.HonorAndScarsFragment;
import com.ixbeza.recorder.fragments.UnitDetailsFragmentV2;
import com.wh40k.recorder.R;

import app.model.RosterCard;
import app.nav.ArmyListCallback;
import app.nav.ArmyListHost;
import app.nav.ArmyListNavigator;
import app.nav.UnitSelectionListener;

public class ArmyListContainerActivity extends AppCompatActivity implements ArmyListCallback,
        ArmyListHost, UnitSelectionListener, ArmyListNavigator {

    /**
     * Shared by every method that opens a fragment; each one overwrites it with a fresh
     * transaction, so it only ever holds the last one begun.
     */
    public FragmentTransaction transaction;
    public ArmyListFragment armyListFragment;
    public UnitDetailsFragmentV2 unitDetailsFragment;
    /**
     * Set from the intent in onCreate and replaced from saved state after recreation; it is passed
     * to the list fragment and to each unit details fragment.
     */
    public RosterCard rosterCard;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container_army_list);
        rosterCard = (RosterCard) getIntent().getSerializableExtra("current_roster_name");
        // On recreation the fragment manager restores the list fragment that was already added, so
        // adding another here would stack a duplicate; armyListFragment stays null in that case.
        // Without a roster the container is left empty.
        if (rosterCard == null || savedInstanceState != null) return;
        armyListFragment = new ArmyListFragment();
        armyListFragment.navigator = this;
        armyListFragment.roster = rosterCard;
        armyListFragment.state = getResources().getInteger(R.integer.STATE_DEFAULT);
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.containerFrameForArmyList, armyListFragment);
        transaction.show(armyListFragment);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation only when one entry (the unit card) is on the back stack.
        // Any other count takes the default back path.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The dialog is built first and its title and buttons are set on it directly, so the
            // lambdas below can dismiss or cancel that same instance.
            final AlertDialog dialog = builder.create();
            dialog.setTitle(getString(R.string.unit_card_dialog_exit_title));
            dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    getString(R.string.unit_card_dialog_exit_go_button),
                    (dialog1, which) -> {
                        dialog.dismiss();
                        // Calls the superclass handler directly, because calling this activity's
                        // onBackPressed would show the dialog again.
                        ArmyListContainerActivity.super.onBackPressed();
                    });
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    getString(R.string.cancel_button),
                    (dialog12, which) -> dialog.cancel());
            dialog.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void showHonorsAndScars(int shadow, String header, String[] categories)
    {
        HonorAndScarsFragment honorsAndScarsFragment = new HonorAndScarsFragment();
        honorsAndScarsFragment.rowTag = shadow;
        honorsAndScarsFragment.category = header;
        honorsAndScarsFragment.filterArgs = categories;
        honorsAndScarsFragment.container = this;
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.containerFrameForArmyList, honorsAndScarsFragment);
        // The list fragment is not removed, so popping this entry with Back shows the list again
        // underneath.
        transaction.addToBackStack("HonorsAndScars");
        transaction.attach(honorsAndScarsFragment);
        transaction.commit();
    }

    @Override
    public void showUnitDetails(int unitIndex) {
        unitDetailsFragment = new UnitDetailsFragmentV2();
        unitDetailsFragment.armyListData = rosterCard;
        // The index is stored as the fragment's selected unit id and used together with the roster
        // passed on the line above.
        unitDetailsFragment.selectedUnitId = unitIndex;
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.containerFrameForArmyList, unitDetailsFragment);
        transaction.addToBackStack("UnitDetails");
        // The listeners are assigned before commit() runs, so the fragment holds them from the start.
        unitDetailsFragment.host = this;
        unitDetailsFragment.callback = this;
        transaction.attach(unitDetailsFragment);
        transaction.commit();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate, so the saved roster replaces the one read from the intent.
        rosterCard = (RosterCard) savedInstanceState.getSerializable("roster_card");
    }

    @Override
    public void onSaveInstanceState(Bundle instanceState) {
        super.onSaveInstanceState(instanceState);
        instanceState.putSerializable("roster_card", rosterCard);
        instanceState.putBoolean("restored", true);
    }
}
