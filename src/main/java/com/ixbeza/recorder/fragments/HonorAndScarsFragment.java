/*
 * Shows a pick list of honour or scar entries for one category and writes the chosen entry into
 * the unit details screen. onCreate picks a database query by comparing category with string
 * resources and turns each row's info_value and info_description into a TextPair. It adds a
 * leading FRACTION entry for every category except battle scars, adds a trailing clear entry, and
 * builds the adapter with this fragment as its listener. category, filterArgs and rowTag must be
 * set before onCreate, and category must not be null. applySelection, the HonorListener callback,
 * updates the unit details views tagged with rowTag, refreshes that fragment and then removes this
 * one.
 */
package com.ixbeza.recorder.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbeza.recorder.activity.ArmyListContainerActivity;
import com.wh40k.recorder.R;

import app.adapter.HonorAndScarsAdapter;
import app.db.RosterDatabase;
import app.model.TextPair;
import app.nav.ArmyListHost;
import app.nav.HonorListener;

import java.util.ArrayList;

public class HonorAndScarsFragment extends Fragment implements HonorListener {

    //Data
    public String category;
    /**
     * A null value is replaced by a one-element array holding an empty string. Only the battle
     * traits and battle scars queries receive it.
     */
    public String[] filterArgs;
    /**
     * The slot number that is compared with each linked view's tag. The int is boxed for equals,
     * so a tag matches only if it is an Integer of the same value.
     */
    public int rowTag;

    //Adapters
    public HonorAndScarsAdapter adapter;

    //Interfaces
    public ArmyListHost container;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        setHasOptionsMenu(true);

        super.onCreate(savedInstanceState);

        String headerText = category;
        String[] filterArg = filterArgs;
        Cursor cursor = null;
        RosterDatabase database = RosterDatabase.getInstance(getContext());
        if (filterArg == null) {
            filterArg = new String[]{""};
        }
        // The four named categories are checked in order. Any other text, including the battles
        // scars string, falls through to the battle scars query.
        if (headerText.equals(getString(R.string.battle_traits))) {
            cursor = database.queryBattleTraits(filterArg);
        } else if (headerText.equals(getString(R.string.weapon_enhancements))) {
            cursor = database.queryWeaponEnhancements();
        } else if (headerText.equals(getString(R.string.psychic_fortitudes))) {
            cursor = database.queryPsychicFortitudes();
        } else if (headerText.equals(getString(R.string.crusade_relics))) {
            cursor = database.queryCrusadeRelics();
        } else {cursor = database.queryBattleScars(filterArg);}

        ArrayList<TextPair> entries = new ArrayList<>();

        // Worked example: battle traits with 3 rows gives FRACTION, 3 rows and the clear entry, 5
        // in all. Battles scars with 3 rows gives 4.
        if (!category.equals(getString(R.string.battles_scars))) {
            //add fraction for attributes besides Scars
            TextPair fraction = new TextPair();
            fraction.title = "FRACTION";
            fraction.subtitle = "Your any description";
            entries.add(fraction);
        }

        // A null or empty cursor adds no rows, so the list still holds its fixed entries.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                TextPair entry = new TextPair();
                entry.title = cursor.getString(cursor.getColumnIndex("info_value"));
                entry.subtitle = cursor.getString(cursor.getColumnIndex("info_description"));
                entries.add(entry);
                cursor.moveToNext();
            }
        }
        // The cursor can be closed here because the entries hold copied strings, not cursor
        // references.
        if (cursor != null) {
            cursor.close();
        }

        // The clear entry is always last in the list, whichever query ran.
        TextPair clear = new TextPair();
        clear.title = getString(R.string.select);
        clear.subtitle = getString(R.string.bh_clear_field);
        entries.add(clear);

        adapter = new HonorAndScarsAdapter(getContext(), entries);
        adapter.listener = this;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent, so this view is not attached here. It is attached when the
        // fragment is placed.
        View fragmentView = inflater.inflate(R.layout.fragment_honors_and_scars, null);

        //RecyclerView setup
        RecyclerView myRecyclerView = fragmentView.findViewById(R.id.honorsAndScarsList);
        myRecyclerView.setAdapter(adapter);

        return fragmentView;

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Clears all items so the host's options menu is empty while this list is shown.
        menu.clear();

    }

    @Override
    public void applySelection(TextPair item) {

        // With no container, no views are updated, but the fragment still removes itself below.
        if (container != null) {
            int position = rowTag;
            // The container must be an ArmyListContainerActivity, because the cast reaches its
            // unitDetailsFragment.
            UnitDetailsFragmentV2 fragment2 = ((ArmyListContainerActivity) container).unitDetailsFragment;
            ArrayList<TextView> honourValues = new ArrayList<>();
            ArrayList<EditText> extraTextBoxes = new ArrayList<>();
            ArrayList<Spinner> extraSpinners = new ArrayList<>();

            // set of lists to get linked text views
            honourValues.add(fragment2.battleHonourTypeText1);
            // Twelve candidates: six honour type texts and six status texts. Every view whose tag
            // equals rowTag gets the title, not only the first.
            honourValues.add(fragment2.battleHonourTypeText2);
            honourValues.add(fragment2.battleHonourTypeText3);
            honourValues.add(fragment2.battleHonourTypeText4);
            honourValues.add(fragment2.battleHonourTypeText5);
            honourValues.add(fragment2.battleHonourTypeText6);
            honourValues.add(fragment2.battleStatusText1);
            honourValues.add(fragment2.battleStatusText2);
            honourValues.add(fragment2.battleStatusText3);
            honourValues.add(fragment2.battleStatusText4);
            honourValues.add(fragment2.battleStatusText5);
            honourValues.add(fragment2.battleStatusText6);

            extraTextBoxes.add(fragment2.traitEditText1);
            extraTextBoxes.add(fragment2.traitEditText2);
            extraTextBoxes.add(fragment2.traitEditText3);
            extraTextBoxes.add(fragment2.traitEditText4);
            extraTextBoxes.add(fragment2.traitEditText5);
            extraTextBoxes.add(fragment2.traitEditText6);

            extraSpinners.add(fragment2.battleHonourTypeSpinner1);
            extraSpinners.add(fragment2.battleHonourTypeSpinner2);
            extraSpinners.add(fragment2.battleHonourTypeSpinner3);
            extraSpinners.add(fragment2.battleHonourTypeSpinner4);
            extraSpinners.add(fragment2.battleHonourTypeSpinner5);
            extraSpinners.add(fragment2.battleHonourTypeSpinner6);

            // For each matching view, the inner loops keep the last text box and spinner whose tag
            // also equals rowTag.
            for (TextView holder : honourValues) {
                if (holder.getTag().equals(position)) {
                    holder.setText(item.title);
                    EditText extra = null;
                    for (EditText text : extraTextBoxes) {
                        if (text.getTag().equals(position)) {
                            extra = text;
                        }
                    }
                    Spinner special = null;
                    for (Spinner selector : extraSpinners) {
                        if (selector.getTag().equals(position)) {
                            special = selector;
                        }
                    }
                    // Choosing FRACTION shows the extra text box. Any other choice hides it unless
                    // the matching spinner shows weapon enhancements. With no matching spinner,
                    // visibility is left as it was.
                    if (extra != null) {
                        if (item.title.equals("FRACTION")) {
                            extra.setVisibility(View.VISIBLE);
                        } else if (special != null) {
                            if (!fragment2.getSelectedText(special).equals(fragment2.getString(R.string.weapon_enhancements))) {
                                extra.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }

            // All twelve fill methods run whichever slot changed, so the whole details screen is
            // refreshed.
            fragment2.fillScarMore1();
            fragment2.fillScarMore2();
            fragment2.fillScarMore3();
            fragment2.fillScarMore4();
            fragment2.fillScarMore5();
            fragment2.fillScarMore6();
            fragment2.fillHonourMore1();
            fragment2.fillHonourMore2();
            fragment2.fillHonourMore3();
            fragment2.fillHonourMore4();
            fragment2.fillHonourMore5();
            fragment2.fillHonourMore6();

        }

        // Hides and removes this fragment in one transaction on the activity's fragment manager.
        FragmentManager universalFragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transactionManager = universalFragmentManager.beginTransaction();
        transactionManager.hide(this);
        transactionManager.remove(this);
        transactionManager.commit();

        FragmentManager manager = getFragmentManager();

        // Pops down to entry index 1 inclusive, leaving only entry 0. For example, entries 0, 1
        // and 2 leave just 0, and with one entry nothing is popped.
        if (manager.getBackStackEntryCount() > 1) {
            // pop back to the second back stack entry
            manager.popBackStack(manager.getBackStackEntryAt(1).getId(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        onDestroy();
    }


}
