package com.ixbeza.recorder.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.PersistableBundle;

import c.b.k.h;
import c.b.k.i;
import c.k.a.p;

import com.ixbeza.recorder.fragments.ArmyListFragment;
import com.ixbeza.recorder.fragments.HonorAndScarsFragment;
import com.ixbeza.recorder.fragments.UnitDetailsFragmentV2;
import com.wh40k.recorder.R;

import app.model.RosterCard;
import app.nav.ArmyListCallback;
import app.nav.ArmyListHost;
import app.nav.ArmyListNavigator;
import app.nav.UnitSelectionListener;

public class ArmyListContainerActivity extends i implements ArmyListCallback,
        ArmyListHost, UnitSelectionListener, ArmyListNavigator {

    public p transaction;
    public ArmyListFragment armyListFragment;
    public UnitDetailsFragmentV2 unitDetailsFragment;
    public RosterCard rosterCard;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container_army_list);
        // The extra must hold a RosterCard. A value of any other type throws ClassCastException
        // here.
        rosterCard = (RosterCard) getIntent().getSerializableExtra("current_roster_name");
        // When recreated from saved state, the fragment manager restores fragments that were
        // already added, so adding one again would create a duplicate. In that case, and when
        // there is no roster extra, armyListFragment stays null.
        if (rosterCard == null || savedInstanceState != null) return;
        armyListFragment = new ArmyListFragment();
        armyListFragment.callback = this;
        armyListFragment.rosterCard = rosterCard;
        armyListFragment.state = getResources().getInteger(R.integer.STATE_DEFAULT);
        armyListFragment.host = this;
        transaction = new c.k.a.a((c.k.a.i) getSupportFragmentManager());
        transaction.c(R.id.containerFrameForArmyList, armyListFragment);
        transaction.e(armyListFragment);
        transaction.f();
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation only when b() returns 1. Any other value takes the default
        // back path.
        if (getSupportFragmentManager().b() == 1) {
            h.a builder = new h.a(this);
            final h dialog = builder.a();
            dialog.setTitle(getString(R.string.unit_card_dialog_exit_title));
            dialog.e(DialogInterface.BUTTON_POSITIVE,
                    getString(R.string.unit_card_dialog_exit_go_button),
                    (dialog1, which) -> {
                        dialog.dismiss();
                        // This calls the superclass directly, because calling this override again
                        // would reopen the dialog instead of leaving.
                        ArmyListContainerActivity.super.onBackPressed();
                    });
            dialog.e(DialogInterface.BUTTON_NEGATIVE,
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
        honorsAndScarsFragment.shadow = shadow;
        honorsAndScarsFragment.header = header;
        honorsAndScarsFragment.categories = categories;
        honorsAndScarsFragment.listener = this;
        transaction = new c.k.a.a((c.k.a.i) getSupportFragmentManager());
        transaction.c(R.id.containerFrameForArmyList, honorsAndScarsFragment);
        // The check throws before h and j are set, so a refused transaction never gets marked or
        // named.
        if (!transaction.i_3) {
            throw new IllegalStateException("This FragmentTransaction is not allowed to be added to the back stack.");
        }
        transaction.h = true;
        transaction.j = "HonorsAndScars";
        // Op 7 attaches the fragment
        transaction.d(new p.a(7, honorsAndScarsFragment));
        transaction.f();
    }

    @Override
    public void showUnitDetails(int unitIndex) {
        unitDetailsFragment = new UnitDetailsFragmentV2();
        unitDetailsFragment.rosterCard = rosterCard;
        unitDetailsFragment.unitIndex = unitIndex;
        transaction = new c.k.a.a((c.k.a.i) getSupportFragmentManager());
        transaction.c(R.id.containerFrameForArmyList, unitDetailsFragment);
        if (!transaction.i_3) {
            throw new IllegalStateException("This FragmentTransaction is not allowed to be added to the back stack.");
        }
        transaction.h = true;
        transaction.j = "UnitDetails";
        // The listeners are assigned before f() runs, so the fragment holds them from the start.
        unitDetailsFragment.unitDeleteListener = this;
        unitDetailsFragment.unitNavigator = this;
        // Op 7 attaches the fragment
        transaction.d(new p.a(7, unitDetailsFragment));
        transaction.f();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This reads the key written in onSaveInstanceState and replaces whatever onCreate read
        // from the intent.
        rosterCard = (RosterCard) savedInstanceState.getSerializable("roster_card");
    }

    @Override
    public void onSaveInstanceState(Bundle instanceState, PersistableBundle persistentState) {
        super.onSaveInstanceState(instanceState, persistentState);
        instanceState.putSerializable("roster_card", rosterCard);
        instanceState.putBoolean("restored", true);
    }
}
