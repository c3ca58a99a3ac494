/*
 * Edits one unit record of a roster and saves it back to the database. onCreateView wires up the
 * widgets, then fills them from a record loaded by id, or from a reset UnitRecord when
 * selectedUnitId is -1. The save menu item copies every widget back into unitCard and then inserts
 * or updates it. Four checkboxes are kept in unitCard.sourceBook as a four-character "0"/"1"
 * string. That string decides whether the honours and scars tables show, and which labels filter
 * the trait and scar queries. Choosing a category in one of six type spinners restarts loader 1 to
 * 6, whose cursor becomes the matching honour picker's adapter; loaders 11 to 16 fill the six scar
 * pickers in the same way.
 */
package com.ixbeza.recorder.fragments;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.ixbeza.recorder.activity.ArmyListContainerActivity;
import com.ixbeza.recorder.customView.BestSpinner;
import com.wh40k.recorder.R;

import app.adapter.SimpleListAdapter;
import app.db.RosterDatabase;
import app.db.StringSummer;
import app.model.RosterCard;
import app.model.UnitRecord;
import app.nav.UnitSelectionListener;
import app.ui.listeners.BattleHonour1SelectedListener;
import app.ui.listeners.BattleHonour2SelectedListener;
import app.ui.listeners.BattleHonour3SelectedListener;
import app.ui.listeners.BattleHonour4SelectedListener;
import app.ui.listeners.BattleHonour5SelectedListener;
import app.ui.listeners.BattleHonour6SelectedListener;
import app.ui.listeners.BattleScar1SelectedListener;
import app.ui.listeners.BattleScar2SelectedListener;
import app.ui.listeners.BattleScar3SelectedListener;
import app.ui.listeners.BattleScar4SelectedListener;
import app.ui.listeners.BattleScar5SelectedListener;
import app.ui.listeners.BattleScar6SelectedListener;

import java.util.FormatFlagsConversionMismatchException;
import java.util.regex.Pattern;

/**
 * Serves as the item-selected listener for the six honour-type spinners, as the loader callbacks
 * for all twelve picker loaders, as the click listener for the four keyword checkboxes and as the
 * editor-action listener for most text fields. Because the fragment itself is registered in each
 * of these roles, one callback can be reached from several widgets, and it tells them apart by
 * view id or tag.
 */
public class UnitDetailsFragment extends Fragment implements AdapterView.OnItemSelectedListener,
        LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * The save path chooses between insert and update by comparing this value with the
     * CREATE_NEW_UNIT integer resource. onCreateView, onCreateOptionsMenu and the delete item
     * compare it with -1.
     */
    public int selectedUnitId; //id of the edited unit card, -1 for a new card
    /**
     * Every listener, toggle and save step reads or writes this record, so it must be set before
     * any widget callback runs. onCreateView assigns it before returning, either through loadUnit
     * or through new UnitRecord plus resetUnit.
     */
    public UnitRecord unitCard;
    /**
     * This class never assigns it; it is only handed to the load, insert, update and delete calls
     * on the database.
     */
    public RosterCard armyListData;
    /**
     * Only read in onDestroy, where a non-null value is cast to ArmyListContainerActivity, so it
     * must be that activity whenever it is set.
     */
    public UnitSelectionListener host;
    /**
     * Fetched with RosterDatabase.getInstance in onCreate, in onCreateView and in each cursor
     * spinner initialiser, so the field holds whatever instance that call returns.
     */
    public RosterDatabase database;

    /**
     * These three cursors back the battlefield-role, faction and unit-type spinners for as long as
     * the view lives. They are opened by the init*Spinner methods and closed in onDestroy.
     */
    public Cursor battlefieldRoleCursor;
    public Cursor crusadeFactionCursor;
    public Cursor unitTypeCursor;

    public EditText selectableKeywordsEditText;
    public EditText equipmentEditText;
    public EditText psychicPowersEditText;
    public EditText warlordTraitsEditText;
    public EditText relicsEditText;
    public EditText experiencePointsEditText;
    public EditText battlesPlayedEditText;
    public EditText battlesSurvivedEditText;
    /**
     * Shows the sum of the three fields below it. loadUnit, and the focus listeners set up in
     * initViews, write that sum here, and the save parses it into unitCard.victoryPoints.
     */
    public EditText eudEditText;
    public EditText eudWithPsychicEditText;
    public EditText eudWithRangedEditText;
    public EditText eudWithMeleeEditText;
    /**
     * Written only by code from the experience value, with five bands: below 6, 6 to 15, 16 to 30,
     * 31 to 50, and 51 and above.
     */
    public EditText rankEditText;
    public EditText battleHonoursEditText;
    public EditText otherUpgradesEditText;
    public EditText unitNameEditText;
    public EditText powerRatingEditText;
    public EditText pointsCostEditText;
    public EditText commentsEditText;

    /**
     * The four keyword checkboxes carry the tag "MK" and this fragment as click listener. Their
     * checked states are packed into unitCard.sourceBook in the order character, monster, vehicle,
     * any other unit.
     */
    public CheckBox characterCheckBox;
    public CheckBox monsterCheckBox;
    public CheckBox vehicleCheckBox;
    public CheckBox anyOtherUnitCheckBox;
    /**
     * Saved as unitCard.commentsState, 1 when checked and 0 otherwise.
     */
    public CheckBox showCommentsCheckBox;

    /**
     * Saved as unitCard.modelsAlive, 1 when checked and 0 otherwise.
     */
    public RadioButton colouredSelectRedRadio;

    /**
     * Shown together when at least one keyword flag is "1"; see setHonoursScarsVisible.
     */
    public TableLayout honoursTable;
    public TableLayout scarsTable;

    /**
     * Honour pickers. Each starts with a one-item adapter holding an empty string, and
     * onLoadFinished replaces that adapter with loader 1 to 6's cursor. They are opened by tapping
     * the matching battleHonourTypeText.
     */
    public BestSpinner battleHonourSpinner1;
    public BestSpinner battleHonourSpinner2;
    public BestSpinner battleHonourSpinner3;
    public BestSpinner battleHonourSpinner4;
    public BestSpinner battleHonourSpinner5;
    public BestSpinner battleHonourSpinner6;

    /**
     * Each of the six type spinners shares one adapter of five labels: the select placeholder and
     * four categories. Its choice decides which query fills the honour picker in the same slot.
     */
    public Spinner battleHonourTypeSpinner1;
    public Spinner battleHonourTypeSpinner2;
    public Spinner battleHonourTypeSpinner3;
    public Spinner battleHonourTypeSpinner4;
    public Spinner battleHonourTypeSpinner5;
    public Spinner battleHonourTypeSpinner6;

    /**
     * Show the honour picked for each slot. The text is saved into keywordTags, imageUrl,
     * profileName, keywords, abilities and weaponList in slot order. The text "FRACTION" also
     * keeps the slot's free-text field visible.
     */
    public TextView battleHonourTypeText1;
    public TextView battleHonourTypeText2;
    public TextView battleHonourTypeText3;
    public TextView battleHonourTypeText4;
    public TextView battleHonourTypeText5;
    public TextView battleHonourTypeText6;

    public Spinner battlefieldRoleSpinner;
    public Spinner crusadeFactionSpinner;
    public Spinner unitTypeSpinner;

    /**
     * Show the scar picked for each slot. Tapping one opens the matching battleTraitSpinner, and
     * the texts are saved into ruleText, ruleSource, loadout, pointsCost, battleFormation and
     * enhancement in slot order.
     */
    public TextView battleStatusText1;
    public TextView battleStatusText2;
    public TextView battleStatusText3;
    public TextView battleStatusText4;
    public TextView battleStatusText5;
    public TextView battleStatusText6;

    /**
     * Scar pickers, filled by loaders 11 to 16 from the "battles_scars" query.
     */
    public BestSpinner battleTraitSpinner1;
    public BestSpinner battleTraitSpinner2;
    public BestSpinner battleTraitSpinner3;
    public BestSpinner battleTraitSpinner4;
    public BestSpinner battleTraitSpinner5;
    public BestSpinner battleTraitSpinner6;

    /**
     * Free-text entry for each honour slot. It is visible only when the slot's type is weapon
     * enhancements or its honour text is "FRACTION". Its text is saved into notes, stats,
     * invulnSave, moveStat, toughness and wounds in slot order.
     */
    public EditText traitEditText1;
    public EditText traitEditText2;
    public EditText traitEditText3;
    public EditText traitEditText4;
    public EditText traitEditText5;
    public EditText traitEditText6;

    /**
     * Acts as a two-way sync around the hidden-parameters table. Opening the table pushes unitCard
     * values into its widgets. Closing it pulls the widget values back into unitCard before
     * hiding, so edits made while it was open survive even if the save later fails to read a
     * spinner.
     */
    public void toggleHiddenParameters(TableLayout table, View view) {
        if (table.getVisibility() == View.GONE) {
            table.setVisibility(View.VISIBLE);
            // findCursorPosition matches info_value exactly and gives -1 when the stored text is
            // null or absent from the spinner.
            battlefieldRoleSpinner.setSelection(findCursorPosition(battlefieldRoleSpinner, unitCard.slot));
            crusadeFactionSpinner.setSelection(findCursorPosition(crusadeFactionSpinner, unitCard.faction));
            unitTypeSpinner.setSelection(findCursorPosition(unitTypeSpinner, unitCard.unitType));

            selectableKeywordsEditText.setText(unitCard.subFaction);
            equipmentEditText.setText(unitCard.weaponName);
            warlordTraitsEditText.setText(unitCard.leaderName);
            psychicPowersEditText.setText(unitCard.roleName);
            otherUpgradesEditText.setText(unitCard.unitLabel);
            // Leaves the checkboxes as they are when sourceBook is not exactly four characters.
            restoreConditionCheckboxes();
        } else {
            // getSelectedText throws NullPointerException if the spinner has no selected view;
            // nothing here catches it.
            unitCard.slot = getSelectedText(battlefieldRoleSpinner);
            unitCard.faction = getSelectedText(crusadeFactionSpinner);

            unitCard.subFaction = selectableKeywordsEditText.getText().toString();
            unitCard.unitType = getSelectedText(unitTypeSpinner);
            unitCard.weaponName = equipmentEditText.getText().toString();
            unitCard.leaderName = warlordTraitsEditText.getText().toString();
            unitCard.roleName = psychicPowersEditText.getText().toString();
            unitCard.unitLabel = otherUpgradesEditText.getText().toString();

            // The flags must be rebuilt before loadScarCursors, because the scar query takes its
            // labels from getConditionLabels, which reads sourceBook.
            saveConditionFlags();
            loadScarCursors();

            table.setVisibility(View.GONE);
        }
    }

    /**
     * Fills every widget from the stored record. Text fields come first, then the type spinners,
     * whose selections also restart honour loaders 1 to 6. After that come the slot texts, the
     * numbers, the damage total and the rank. The type spinners' own item-selected callbacks can
     * later hide or show the free-text fields again.
     */
    public void loadUnit(int unitId) {
        // Replaces unitCard, so any edits held in the old record are dropped.
        unitCard = database.loadUnit(unitId, armyListData);

        otherUpgradesEditText.setText(unitCard.unitLabel);
        psychicPowersEditText.setText(unitCard.roleName);
        warlordTraitsEditText.setText(unitCard.leaderName);
        equipmentEditText.setText(unitCard.weaponName);
        selectableKeywordsEditText.setText(unitCard.subFaction);
        commentsEditText.setText(unitCard.selectedWeapon);
        // commentsState counts as shown only when it is exactly 1; any other value unchecks the
        // box.
        if (unitCard.commentsState == 1) {
            showCommentsCheckBox.setChecked(true);
        } else {
            showCommentsCheckBox.setChecked(false);
        }

        // findSpinnerPosition matches the stored type text without regard to case and falls back
        // to position 0, the select placeholder, when nothing matches. The chosen position is then
        // selected and loader 1 is restarted for this slot's category.
        if (findSpinnerPosition(battleHonourTypeSpinner1, unitCard.weaponSkill) != -1) {
            battleHonourTypeSpinner1.setSelection(findSpinnerPosition(battleHonourTypeSpinner1, unitCard.weaponSkill));
            loadConditionCursor(battleHonourTypeSpinner1);
        }

        if (findSpinnerPosition(battleHonourTypeSpinner2, unitCard.ballisticSkill) != -1) {
            battleHonourTypeSpinner2.setSelection(findSpinnerPosition(battleHonourTypeSpinner2, unitCard.ballisticSkill));
            loadConditionCursor(battleHonourTypeSpinner2);
        }

        if (findSpinnerPosition(battleHonourTypeSpinner3, unitCard.armourSave) != -1) {
            battleHonourTypeSpinner3.setSelection(findSpinnerPosition(battleHonourTypeSpinner3, unitCard.armourSave));
            loadConditionCursor(battleHonourTypeSpinner3);
        }

        if (findSpinnerPosition(battleHonourTypeSpinner4, unitCard.invulnerable) != -1) {
            battleHonourTypeSpinner4.setSelection(findSpinnerPosition(battleHonourTypeSpinner4, unitCard.invulnerable));
            loadConditionCursor(battleHonourTypeSpinner4);
        }

        if (findSpinnerPosition(battleHonourTypeSpinner5, unitCard.damageValue) != -1) {
            battleHonourTypeSpinner5.setSelection(findSpinnerPosition(battleHonourTypeSpinner5, unitCard.damageValue));
            loadConditionCursor(battleHonourTypeSpinner5);
        }

        if (findSpinnerPosition(battleHonourTypeSpinner6, unitCard.specialRule) != -1) {
            battleHonourTypeSpinner6.setSelection(findSpinnerPosition(battleHonourTypeSpinner6, unitCard.specialRule));
            loadConditionCursor(battleHonourTypeSpinner6);
        }

        // The integer leadership field is shown in the battle-honours text box and is parsed back
        // from it on save.
        battleHonoursEditText.setText(String.valueOf(unitCard.leadership));

        traitEditText1.setText(unitCard.notes);
        traitEditText2.setText(unitCard.stats);
        traitEditText3.setText(unitCard.invulnSave);
        traitEditText4.setText(unitCard.moveStat);
        traitEditText5.setText(unitCard.toughness);
        traitEditText6.setText(unitCard.wounds);

        battleStatusText1.setText(unitCard.ruleText);
        battleStatusText2.setText(unitCard.ruleSource);
        battleStatusText3.setText(unitCard.loadout);
        battleStatusText4.setText(unitCard.pointsCost);
        battleStatusText5.setText(unitCard.battleFormation);
        battleStatusText6.setText(unitCard.enhancement);

        battleHonourTypeText1.setText(unitCard.keywordTags);
        battleHonourTypeText2.setText(unitCard.imageUrl);
        battleHonourTypeText3.setText(unitCard.profileName);
        battleHonourTypeText4.setText(unitCard.keywords);
        battleHonourTypeText5.setText(unitCard.abilities);
        battleHonourTypeText6.setText(unitCard.weaponList);

        // A slot whose stored honour text is "FRACTION" gets its free-text field shown. In every
        // other case the visibility set by the layout or by an earlier selection is left as it is.
        if (battleHonourTypeText1.getText().equals("FRACTION")) {
            traitEditText1.setVisibility(View.VISIBLE);
        }
        if (battleHonourTypeText2.getText().equals("FRACTION")) {
            traitEditText2.setVisibility(View.VISIBLE);
        }
        if (battleHonourTypeText3.getText().equals("FRACTION")) {
            traitEditText3.setVisibility(View.VISIBLE);
        }
        if (battleHonourTypeText4.getText().equals("FRACTION")) {
            traitEditText4.setVisibility(View.VISIBLE);
        }
        if (battleHonourTypeText5.getText().equals("FRACTION")) {
            traitEditText5.setVisibility(View.VISIBLE);
        }
        if (battleHonourTypeText6.getText().equals("FRACTION")) {
            traitEditText6.setVisibility(View.VISIBLE);
        }

        // The integer fields go through String.valueOf, so an int value of 0 shows as "0" and not
        // as an empty field.
        battlesPlayedEditText.setText(String.valueOf(unitCard.activations));
        battlesSurvivedEditText.setText(String.valueOf(unitCard.woundRoll));
        pointsCostEditText.setText(String.valueOf(unitCard.modelCount));
        eudWithMeleeEditText.setText(String.valueOf(unitCard.extraPoints));
        eudWithPsychicEditText.setText(String.valueOf(unitCard.bonusPoints));
        eudWithRangedEditText.setText(String.valueOf(unitCard.penalty));
        // The damage total is recomputed from its three parts instead of being read from
        // victoryPoints, and the save then stores this displayed sum as victoryPoints. For
        // example, psychic 2, melee 3 and ranged 1 show a total of 6.
        String[] eudValues = {eudWithPsychicEditText.getText().toString(),
                eudWithMeleeEditText.getText().toString(), eudWithRangedEditText.getText().toString()};
        int eudTotal = 0;
        // the total stays 0 unless every value parses
        try {
            int sum = 0;
            for (String value : eudValues) {
                sum += Integer.parseInt(value);
            }
            eudTotal = sum;
        } catch (NullPointerException | FormatFlagsConversionMismatchException | NumberFormatException e) {
        }
        eudEditText.setText(String.valueOf(eudTotal));
        // unitCard.strength holds the experience value; the rank below is derived from this text.
        experiencePointsEditText.setText(String.valueOf(unitCard.strength));
        powerRatingEditText.setText(String.valueOf(unitCard.attacks));
        relicsEditText.setText(unitCard.unitId);

        unitNameEditText.setText(unitCard.comments);

        // Only checks the radio button. A value other than 1 leaves the button in the state it
        // already had.
        if (unitCard.modelsAlive == 1) {
            colouredSelectRedRadio.setChecked(true);
        }

        // Unlike updateRankFromExperience, this parse has no catch, so the text must be a valid
        // int. For example, 20 is at least 16 but below 31 and gives BATTLE HARDENED, while 5
        // gives BATTLE READY.
        int experience = Integer.parseInt(experiencePointsEditText.getText().toString());
        rankEditText.setText(experience >= 51 ? "LEGENDARY"
                : experience >= 31 ? "HEROIC"
                : experience >= 16 ? "BATTLE HARDENED" : experience >= 6 ? "BLOODED" : "BATTLE READY");
    }

    /**
     * Starts the background query that fills one honour picker. The chosen category label becomes
     * a query key in the bundle, along with the unit's condition labels, and the loader whose id
     * matches the spinner's slot is restarted. restartLoader discards any earlier loader with that
     * id, so only the latest category's rows reach onLoadFinished.
     */
    public void loadConditionCursor(Spinner spinner) {
        if ((spinner.getSelectedItem() != "") | (spinner.getSelectedItem() != null)) {
            Bundle bundle = new Bundle();
            // Anything that matches none of the four category labels, the select placeholder
            // included, queries battle traits. That query is also the default branch of
            // loadInBackground.
            String condition = "battle_traits";
            if (getSpinnerText(spinner).equals(getResources().getString(R.string.battle_traits))) {
                condition = "battle_traits";
            }
            if (getSpinnerText(spinner).equals(getResources().getString(R.string.weapon_enhancements))) {
                condition = "weapon_enhancements";
            }
            if (getSpinnerText(spinner).equals(getResources().getString(R.string.psychic_fortitudes))) {
                condition = "psychic_fortitudes";
            }
            if (getSpinnerText(spinner).equals(getResources().getString(R.string.crusade_relics))) {
                condition = "crusade_relics";
            }
            // No loader starts while the first condition label is the literal "Choose...". When it
            // does start, the label array travels in the bundle for the trait query.
            if (getConditionLabels()[0].equals("Choose...")) {
                return;
            } else {
                bundle.putString("q_condition", condition);
                bundle.putStringArray("condition_battles_scars", getConditionLabels());

                switch (spinner.getId()) {
                    case R.id.unitDetailsBHType1:
                        // ConditionCursorLoader does not override onStartLoading, so forceLoad is
                        // what starts loadInBackground after the restart.
                        LoaderManager.getInstance(UnitDetailsFragment.this).restartLoader(1, bundle, UnitDetailsFragment.this).forceLoad();
                        break;
                    case R.id.unitDetailsBHType2:
                        LoaderManager.getInstance(UnitDetailsFragment.this).restartLoader(2, bundle, UnitDetailsFragment.this).forceLoad();
                        break;
                    case R.id.unitDetailsBHType3:
                        LoaderManager.getInstance(UnitDetailsFragment.this).restartLoader(3, bundle, UnitDetailsFragment.this).forceLoad();
                        break;
                    case R.id.unitDetailsBHType4:
                        LoaderManager.getInstance(UnitDetailsFragment.this).restartLoader(4, bundle, UnitDetailsFragment.this).forceLoad();
                        break;
                    case R.id.unitDetailsBHType5:
                        LoaderManager.getInstance(UnitDetailsFragment.this).restartLoader(5, bundle, UnitDetailsFragment.this).forceLoad();
                        break;
                    case R.id.unitDetailsBHType6:
                        LoaderManager.getInstance(UnitDetailsFragment.this).restartLoader(6, bundle, UnitDetailsFragment.this).forceLoad();
                        break;
                }

            }
        } else {
            return;
        }
    }

    /**
     * Restarts all six scar loaders with one shared bundle, filtered by the unit's current
     * condition labels. onLoadFinished maps ids 11 to 16 onto battleTraitSpinner1 to 6.
     */
    public void loadScarCursors() {
        Bundle bundle = new Bundle();
        bundle.putStringArray("condition_battles_scars", getConditionLabels());
        bundle.putString("q_condition", "battles_scars");
        LoaderManager.getInstance(UnitDetailsFragment.this).restartLoader(11, bundle, UnitDetailsFragment.this).forceLoad();
        LoaderManager.getInstance(UnitDetailsFragment.this).restartLoader(12, bundle, UnitDetailsFragment.this).forceLoad();
        LoaderManager.getInstance(UnitDetailsFragment.this).restartLoader(13, bundle, UnitDetailsFragment.this).forceLoad();
        LoaderManager.getInstance(UnitDetailsFragment.this).restartLoader(14, bundle, UnitDetailsFragment.this).forceLoad();
        LoaderManager.getInstance(UnitDetailsFragment.this).restartLoader(15, bundle, UnitDetailsFragment.this).forceLoad();
        LoaderManager.getInstance(UnitDetailsFragment.this).restartLoader(16, bundle, UnitDetailsFragment.this).forceLoad();
    }

    /**
     * Shows both tables when at least one of the four flag characters is "1". It hides them when
     * sourceBook is not four characters long or every flag is "0". For example, "0100" shows them,
     * "0000" hides them, and "01x0" returns at the third character without changing visibility.
     */
    public void updateHonoursVisibility() {
        String visible = unitCard.sourceBook;
        boolean willBeVisible = false;
        if (visible.length() != 4) {
            setHonoursScarsVisible(willBeVisible);
            return;
        }

        if (visible.substring(0, 1).equals("1")) {
            willBeVisible = true;
        } else if (visible.substring(0, 1).equals("0")) {
            // OR-ing with false leaves the value unchanged; a "0" only keeps a "1" seen earlier.
            willBeVisible = willBeVisible | false;
        } else {
            return;
        }
        if (visible.substring(1, 2).equals("1")) {
            willBeVisible = true;
        } else if (visible.substring(1, 2).equals("0")) {
            willBeVisible = willBeVisible | false;
        } else {
            return;
        }
        if (visible.substring(2, 3).equals("1")) {
            willBeVisible = true;
        } else if (visible.substring(2, 3).equals("0")) {
            willBeVisible = willBeVisible | false;
        } else {
            return;
        }
        if (visible.substring(3, 4).equals("1")) {
            willBeVisible = true;
        } else if (visible.substring(3, 4).equals("0")) {
            willBeVisible = willBeVisible | false;
        } else {
            return;
        }

        setHonoursScarsVisible(willBeVisible);
    }

    /**
     * Hides and removes this fragment in a single transaction through the activity's support
     * fragment manager. It then pops the back stack up to and including its first entry, which
     * removes every entry above it as well.
     */
    public final void closeFragment() {
        // Method for closing the fragment
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.hide(UnitDetailsFragment.this);
        fragmentTransaction.remove(UnitDetailsFragment.this);
        // commit schedules the transaction rather than running it at once, so the fragment is
        // still attached while the following steps run.
        fragmentTransaction.commit();

        FragmentManager fragmentManager1 = getFragmentManager();
        if (fragmentManager1.getBackStackEntryCount() > 0) {
            fragmentManager1.popBackStack(fragmentManager1.getBackStackEntryAt(0).getId(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    // Four "0"/"1" flags: character, monster, vehicle, any other unit
    public void saveConditionFlags() {
        // Builds the string from the checkbox states. For example, character and vehicle checked
        // with the other two clear gives "1010". Only the checkboxes are read, and the previous
        // sourceBook is overwritten whole.
        String condition;
        String flag1 = characterCheckBox.isChecked() ? "1" : "0";
        String flag2 = monsterCheckBox.isChecked() ? "1" : "0";
        String flag3 = vehicleCheckBox.isChecked() ? "1" : "0";
        String flag4 = anyOtherUnitCheckBox.isChecked() ? "1" : "0";

        condition = flag1 + flag2 + flag3 + flag4;

        unitCard.sourceBook = condition;
    }

    /**
     * Turns sourceBook into the labels used to filter trait and scar queries. A first pass counts
     * the "1" flags to size the array, and a second pass fills it in the fixed order Character,
     * Monster, Vehicle, Any other unit. For example, "1010" gives {"Character", "Vehicle"}. A
     * wrong length, any character other than 0 or 1, or no flag set gives a one-element array
     * holding the select string.
     */
    public String[] getConditionLabels() {
        String[] conditions;
        String condition = unitCard.sourceBook;

        if (condition.length() != 4) {
            return new String[]{
                    getString(R.string.select)};
        }

        int index = 0;
        if (condition.substring(0, 1).equals("1")) {
            index += 1;
        } else if (condition.substring(0, 1).equals("0")) {
            index += 0;
        } else {
            return new String[]{
                    getString(R.string.select)};
        }
        if (condition.substring(1, 2).equals("1")) {
            index += 1;
        } else if (condition.substring(1, 2).equals("0")) {
            index += 0;
        } else {
            return new String[]{
                    getString(R.string.select)};
        }
        if (condition.substring(2, 3).equals("1")) {
            index += 1;
        } else if (condition.substring(2, 3).equals("0")) {
            index += 0;
        } else {
            return new String[]{
                    getString(R.string.select)};
        }
        if (condition.substring(3, 4).equals("1")) {
            index += 1;
        } else if (condition.substring(3, 4).equals("0")) {
            index += 0;
        } else {
            return new String[]{
                    getString(R.string.select)};
        }

        if (index > 0) {
            conditions = new String[index];
        } else {
            return new String[]{
                    getString(R.string.select)};
        }

        // The count is reset because the same variable is reused as the write position in the
        // second pass.
        index = 0;
        if (condition.substring(0, 1).equals("1")) {
            conditions[index] = "Character";
            index++;
        }
        if (condition.substring(1, 2).equals("1")) {
            conditions[index] = "Monster";
            index++;
        }
        if (condition.substring(2, 3).equals("1")) {
            conditions[index] = "Vehicle";
            index++;
        }
        if (condition.substring(3, 4).equals("1")) {
            conditions[index] = "Any other unit";
        }

        return conditions;
    }

    /**
     * Pushes sourceBook back into the four checkboxes. Any character other than "1" clears its
     * box, but a string that is not four characters long changes nothing.
     */
    public void restoreConditionCheckboxes() {
        String condition = unitCard.sourceBook;

        if (condition.length() != 4) {
            return;
        }

        if (condition.substring(0, 1).equals("1")) {
            characterCheckBox.setChecked(true);
        } else {
            characterCheckBox.setChecked(false);
        }
        if (condition.substring(1, 2).equals("1")) {
            monsterCheckBox.setChecked(true);
        } else {
            monsterCheckBox.setChecked(false);
        }
        if (condition.substring(2, 3).equals("1")) {
            vehicleCheckBox.setChecked(true);
        } else {
            vehicleCheckBox.setChecked(false);
        }
        if (condition.substring(3, 4).equals("1")) {
            anyOtherUnitCheckBox.setChecked(true);
        } else {
            anyOtherUnitCheckBox.setChecked(false);
        }
    }

    /**
     * Fills the battlefield-role spinner from spinner_table rows whose info_field is
     * "battlefield_role". The adapter receives the info_value column and the
     * spinnerBodyUnitDetails id, and getSelectedText later reads the selected text back from that
     * view id. The cursor is kept in a field so onDestroy can close it.
     */
    public void initBattlefieldRoleSpinner(View view) {
        database = RosterDatabase.getInstance(getContext());

        SQLiteDatabase db = database.getReadableDatabase();

        battlefieldRoleCursor = db.query("spinner_table", null, "info_field= ?",
                new String[]{"battlefield_role"}, null, null, null);

        String[] columns = {"info_value"};
        int[] positions = {R.id.spinnerBodyUnitDetails};

        SimpleListAdapter credentialAdapter =
                new SimpleListAdapter(view.getContext(), R.layout.unit_details_spinner_body,
                        battlefieldRoleCursor, columns, positions, 0);

        battlefieldRoleSpinner = view.findViewById(R.id.unitDetailsBattlefieldRoleSpinner);

        battlefieldRoleSpinner.setAdapter(credentialAdapter);

        // Android spinners report their first selection after layout as well as after user picks.
        // This listener therefore overwrites unitCard.slot with the displayed text, so unitCard
        // must already exist by then.
        battlefieldRoleSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        unitCard.slot = getSelectedText(battlefieldRoleSpinner);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                }
        );
    }

    /**
     * Same pattern as the battlefield-role spinner, for spinner_table rows whose info_field is
     * "crusade_faction", writing into unitCard.faction.
     */
    public void initCrusadeFactionSpinner(View view) {
        database = RosterDatabase.getInstance(getContext());

        SQLiteDatabase db = database.getReadableDatabase();

        crusadeFactionCursor = db.query("spinner_table", null, "info_field= ?",
                new String[]{"crusade_faction"}, null, null, null);

        String[] columns = {"info_value"};
        int[] positions = {R.id.spinnerBodyUnitDetails};

        SimpleListAdapter credentialAdapter =
                new SimpleListAdapter(view.getContext(), R.layout.unit_details_spinner_body,
                        crusadeFactionCursor, columns, positions, 0);

        crusadeFactionSpinner = view.findViewById(R.id.unitDetailsCrusadeFactionSpinner);

        crusadeFactionSpinner.setAdapter(credentialAdapter);

        crusadeFactionSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        unitCard.faction = getSelectedText(crusadeFactionSpinner);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                }
        );
    }

    /**
     * Same pattern for rows whose info_field is "unit_type", writing into unitCard.unitType.
     */
    public void initUnitTypeSpinner(View view) {
        database = RosterDatabase.getInstance(getContext());

        SQLiteDatabase db = database.getReadableDatabase();

        unitTypeCursor = db.query("spinner_table", null, "info_field= ?",
                new String[]{"unit_type"}, null, null, null);

        String[] columns = {"info_value"};
        int[] positions = {R.id.spinnerBodyUnitDetails};

        SimpleListAdapter credentialAdapter =
                new SimpleListAdapter(view.getContext(), R.layout.unit_details_spinner_body,
                        unitTypeCursor, columns, positions, 0);

        unitTypeSpinner = view.findViewById(R.id.unitDetailsUnitTypeSpinner);

        unitTypeSpinner.setAdapter(credentialAdapter);

        unitTypeSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        unitCard.unitType = getSelectedText(unitTypeSpinner);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                }
        );
    }

    /**
     * Runs for the four keyword checkboxes. saveConditionFlags has to come first, because the
     * visibility check, the scar loaders and the six honour loaders all read sourceBook, and the
     * honour trait query is filtered by those labels. The toast fires when the click has just left
     * the box unchecked.
     */
    @Override
    public void onClick(View view) {
        if (view.getTag() == "MK") {
            saveConditionFlags();
            updateHonoursVisibility();
            loadScarCursors();

            loadConditionCursor(battleHonourTypeSpinner1);
            loadConditionCursor(battleHonourTypeSpinner2);
            loadConditionCursor(battleHonourTypeSpinner3);
            loadConditionCursor(battleHonourTypeSpinner4);
            loadConditionCursor(battleHonourTypeSpinner5);
            loadConditionCursor(battleHonourTypeSpinner6);

            if (!((CheckBox) view).isChecked()) {
                Toast.makeText(getContext(), R.string.unit_card_warning_keyword,
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * initViews must run before initSpinners, because initSpinners uses the type and honour
     * spinner fields that initViews looks up. Both must finish before the unit is loaded, and
     * updateHonoursVisibility comes last because it reads sourceBook from the record that loadUnit
     * or resetUnit produced.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, so it gets no layout parameters from the
        // container.
        View view = inflater.inflate(R.layout.fragment_unit_details, null);

        database = RosterDatabase.getInstance(getContext());

        initViews(view);
        initSpinners(view);

        if (selectedUnitId == -1) {
            unitCard = new UnitRecord();
            unitCard.resetUnit();

            // A new card starts every type spinner on the select placeholder at position 0.
            battleHonourTypeSpinner1.setSelection(0);
            battleHonourTypeSpinner2.setSelection(0);
            battleHonourTypeSpinner3.setSelection(0);
            battleHonourTypeSpinner4.setSelection(0);
            battleHonourTypeSpinner5.setSelection(0);
            battleHonourTypeSpinner6.setSelection(0);
        } else {
            loadUnit(selectedUnitId);
        }

        updateHonoursVisibility();

        return view;
    }

    /**
     * Closes the three spinner cursors. Then, if a host is set, it asks the host activity's list
     * fragment to refresh and hides the soft keyboard. Refresh failures are only logged, so
     * destroying the fragment still reaches super.onDestroy.
     */
    @Override
    public void onDestroy() {

        if (battlefieldRoleCursor != null) {
            battlefieldRoleCursor.close();
        }
        if (crusadeFactionCursor != null) {
            crusadeFactionCursor.close();
        }
        if (unitTypeCursor != null) {
            unitTypeCursor.close();
        }

        if(host != null) {
            ArmyListContainerActivity activity = (ArmyListContainerActivity) host;
            try {
                activity.armyListFragment.refreshList();
            } catch (IllegalStateException e) {
                Log.d(activity.getString(R.string.log_error), e.toString());
            } catch (NullPointerException e) {
                Log.d(activity.getString(R.string.log_error), e.toString());
            } catch (RuntimeException e) {
                Log.d(activity.getString(R.string.log_error), e.toString());
            }
            InputMethodManager inputManager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().
                        getWindowToken(), 0);
            }
        }

        super.onDestroy();
    }

    /**
     * Receives selections from the six type spinners and tells them apart by the id of the
     * selected row's parent, which is the spinner itself. It first restarts that slot's honour
     * loader. Before hiding a slot's free-text field, it copies the field's text into the matching
     * unitCard member so that text is kept.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        loadConditionCursor((BestSpinner) view.getParent());

        switch (((BestSpinner) view.getParent()).getId()) {
            case R.id.unitDetailsBHType1:
                // Choosing the "Choose..." label resets the slot's honour text to the same words.
                if (getBestSpinnerText((BestSpinner) view.getParent()).equals("Choose...")) {
                    battleHonourTypeText1.setText("Choose...");
                }
                // The single | evaluates both sides. The field stays visible for the
                // weapon-enhancements category or while the slot's honour text reads "FRACTION".
                if (getBestSpinnerText((BestSpinner) view.getParent()).
                        equals(getResources().getString(R.string.weapon_enhancements)) | battleHonourTypeText1.getText().equals("FRACTION")) {
                    traitEditText1.setVisibility(View.VISIBLE);
                } else {
                    unitCard.notes = traitEditText1.getText().toString();
                    traitEditText1.setVisibility(View.GONE);
                }
                break;
            case R.id.unitDetailsBHType2:
                if (getBestSpinnerText((BestSpinner) view.getParent()).equals("Choose...")) {
                    battleHonourTypeText2.setText("Choose...");
                }
                if (getBestSpinnerText((BestSpinner) view.getParent()).
                        equals(getResources().getString(R.string.weapon_enhancements)) | battleHonourTypeText2.getText().equals("FRACTION")) {
                    traitEditText2.setVisibility(View.VISIBLE);
                } else {
                    unitCard.stats = traitEditText2.getText().toString();
                    traitEditText2.setVisibility(View.GONE);
                }
                break;
            case R.id.unitDetailsBHType3:
                if (getBestSpinnerText((BestSpinner) view.getParent()).equals("Choose...")) {
                    battleHonourTypeText3.setText("Choose...");
                }
                if (getBestSpinnerText((BestSpinner) view.getParent()).
                        equals(getResources().getString(R.string.weapon_enhancements)) | battleHonourTypeText3.getText().equals("FRACTION")) {
                    traitEditText3.setVisibility(View.VISIBLE);
                } else {
                    unitCard.invulnSave = traitEditText3.getText().toString();
                    traitEditText3.setVisibility(View.GONE);
                }
                break;
            case R.id.unitDetailsBHType4:
                if (getBestSpinnerText((BestSpinner) view.getParent()).equals("Choose...")) {
                    battleHonourTypeText4.setText("Choose...");
                }
                if (getBestSpinnerText((BestSpinner) view.getParent()).
                        equals(getResources().getString(R.string.weapon_enhancements)) | battleHonourTypeText4.getText().equals("FRACTION")) {
                    traitEditText4.setVisibility(View.VISIBLE);
                } else {
                    unitCard.moveStat = traitEditText4.getText().toString();
                    traitEditText4.setVisibility(View.GONE);
                }
                break;
            case R.id.unitDetailsBHType5:
                if (getBestSpinnerText((BestSpinner) view.getParent()).equals("Choose...")) {
                    battleHonourTypeText5.setText("Choose...");
                }
                if (getBestSpinnerText((BestSpinner) view.getParent()).
                        equals(getResources().getString(R.string.weapon_enhancements)) | battleHonourTypeText5.getText().equals("FRACTION")) {
                    traitEditText5.setVisibility(View.VISIBLE);
                } else {
                    unitCard.toughness = traitEditText5.getText().toString();
                    traitEditText5.setVisibility(View.GONE);
                }
                break;
            case R.id.unitDetailsBHType6:
                if (getBestSpinnerText((BestSpinner) view.getParent()).equals("Choose...")) {
                    battleHonourTypeText6.setText("Choose...");
                }
                if (getBestSpinnerText((BestSpinner) view.getParent()).
                        equals(getResources().getString(R.string.weapon_enhancements)) | battleHonourTypeText6.getText().equals("FRACTION")) {
                    traitEditText6.setVisibility(View.VISIBLE);
                } else {
                    unitCard.wounds = traitEditText6.getText().toString();
                    traitEditText6.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * The save item copies every widget into unitCard, then inserts or updates the record, closes
     * the fragment and hides the keyboard. The delete item removes the record only when it already
     * exists. The method returns true for every item, including unknown ones.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.ud_item_ok:

                unitCard.unitLabel = otherUpgradesEditText.getText().toString();
                unitCard.roleName = psychicPowersEditText.getText().toString();
                unitCard.leaderName = warlordTraitsEditText.getText().toString();
                unitCard.weaponName = equipmentEditText.getText().toString();
                unitCard.subFaction = selectableKeywordsEditText.getText().toString();

                // getSelectedText throws NullPointerException when a spinner has no selected view.
                // The catch logs it and skips any of the three assignments not yet made, so those
                // fields keep their earlier values.
                try {
                    unitCard.faction = getSelectedText(crusadeFactionSpinner);
                    unitCard.slot = getSelectedText(battlefieldRoleSpinner);
                    unitCard.unitType = getSelectedText(unitTypeSpinner);
                } catch (NullPointerException e) {
                    Log.d("error", "updateUnitCardData: "+e.toString());
                }

                try {
                    unitCard.keywordTags = battleHonourTypeText1.getText().toString();
                    unitCard.imageUrl = battleHonourTypeText2.getText().toString();
                    unitCard.profileName = battleHonourTypeText3.getText().toString();
                    unitCard.keywords = battleHonourTypeText4.getText().toString();
                    unitCard.abilities = battleHonourTypeText5.getText().toString();
                    unitCard.weaponList = battleHonourTypeText6.getText().toString();

                    unitCard.notes = traitEditText1.getText().toString();
                    unitCard.stats = traitEditText2.getText().toString();
                    unitCard.invulnSave = traitEditText3.getText().toString();
                    unitCard.moveStat = traitEditText4.getText().toString();
                    unitCard.toughness = traitEditText5.getText().toString();
                    unitCard.wounds = traitEditText6.getText().toString();

                    // getSpinnerText returns "FRACTION" instead of throwing when a type spinner
                    // has no selected view, so that text can be stored here.
                    unitCard.weaponSkill = getSpinnerText(battleHonourTypeSpinner1);
                    unitCard.ballisticSkill = getSpinnerText(battleHonourTypeSpinner2);
                    unitCard.armourSave = getSpinnerText(battleHonourTypeSpinner3);
                    unitCard.invulnerable = getSpinnerText(battleHonourTypeSpinner4);
                    unitCard.damageValue = getSpinnerText(battleHonourTypeSpinner5);
                    unitCard.specialRule = getSpinnerText(battleHonourTypeSpinner6);

                    unitCard.ruleText = battleStatusText1.getText().toString();
                    unitCard.ruleSource = battleStatusText2.getText().toString();
                    unitCard.loadout = battleStatusText3.getText().toString();
                    unitCard.pointsCost = battleStatusText4.getText().toString();
                    unitCard.battleFormation = battleStatusText5.getText().toString();
                    unitCard.enhancement = battleStatusText6.getText().toString();
                } catch (NullPointerException e) {
                    Log.d("error", "updateUnitCardData: "+e.toString());
                }

                // Each numeric field falls back to 0 when its text is not an int. For example, an
                // empty field or "12a" both store 0. This first parse also catches
                // NullPointerException.
                try {
                    unitCard.leadership = Integer.parseInt(battleHonoursEditText.getText().toString());
                } catch (NumberFormatException | NullPointerException e) {
                    unitCard.leadership = 0;
                }

                try {
                    unitCard.activations =
                            Integer.parseInt(battlesPlayedEditText.getText().toString());
                } catch (NumberFormatException e) {
                    unitCard.activations = 0;
                }

                try {
                    unitCard.woundRoll =
                            Integer.parseInt(battlesSurvivedEditText.getText().toString());
                } catch (NumberFormatException e) {
                    unitCard.woundRoll = 0;
                }

                try {
                    unitCard.modelCount = Integer.parseInt(pointsCostEditText.getText().toString());
                } catch (NumberFormatException e) {
                    unitCard.modelCount = 0;
                }

                // The value parsed here is the displayed damage total, not a value kept from
                // loadUnit.
                try {
                    unitCard.victoryPoints = Integer.parseInt(eudEditText.getText().toString());
                } catch (NumberFormatException e) {
                    unitCard.victoryPoints = 0;
                }

                try {
                    unitCard.extraPoints =
                            Integer.parseInt(eudWithMeleeEditText.getText().toString());
                } catch (NumberFormatException e) {
                    unitCard.extraPoints = 0;
                }

                try {
                    unitCard.bonusPoints =
                            Integer.parseInt(eudWithPsychicEditText.getText().toString());
                } catch (NumberFormatException e) {
                    unitCard.bonusPoints = 0;
                }

                try {
                    unitCard.penalty =
                            Integer.parseInt(eudWithRangedEditText.getText().toString());
                } catch (NumberFormatException e) {
                    unitCard.penalty = 0;
                }

                try {
                    unitCard.strength =
                            Integer.parseInt(experiencePointsEditText.getText().toString());
                } catch (NumberFormatException e) {
                    unitCard.strength = 0;
                }

                try {
                    unitCard.attacks =
                            Integer.parseInt(powerRatingEditText.getText().toString());
                } catch (NumberFormatException e) {
                    unitCard.attacks = 0;
                }

                unitCard.unitId = relicsEditText.getText().toString();
                unitCard.comments = unitNameEditText.getText().toString();
                unitCard.selectedWeapon = commentsEditText.getText().toString();

                if (showCommentsCheckBox.isChecked()) {
                    unitCard.commentsState = 1;
                } else {
                    unitCard.commentsState = 0;
                }

                if (colouredSelectRedRadio.isChecked()) {
                    unitCard.modelsAlive = 1;
                } else {
                    unitCard.modelsAlive = 0;
                }

                // The CREATE_NEW_UNIT integer resource marks a new card here; any other id updates
                // the existing row, with the id passed as a string.
                if (selectedUnitId ==
                        getResources().getInteger(R.integer.CREATE_NEW_UNIT)) {
                    database.insertUnit(unitCard, armyListData);
                } else {
                    String idToUpdate = String.valueOf(selectedUnitId);
                    database.updateUnit(idToUpdate, unitCard, armyListData);
                }
                closeFragment();
                hideKeyboard();
                break;
            case R.id.ud_item_delete:
                // A new card has no row to delete, so the fragment stays open.
                if (selectedUnitId != -1) {
                    database.deleteUnit(String.valueOf(selectedUnitId), armyListData);
                    closeFragment();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Fills the three cursor spinners first, then gives the type spinners their labels and
     * listener. The six honour pickers share one adapter holding a single empty string until
     * onLoadFinished replaces it, and the scar pickers are set up last in the same way.
     */
    public void initSpinners(View view) {
        initBattlefieldRoleSpinner(view);
        initCrusadeFactionSpinner(view);
        initUnitTypeSpinner(view);

        initBattleTraitSpinners();

        String[] emptyArray = new String[]{""};

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                R.layout.unit_details_spinner_body, R.id.spinnerBodyUnitDetails, emptyArray);
        battleHonourSpinner1.setAdapter(adapter);
        battleHonourSpinner2.setAdapter(adapter);
        battleHonourSpinner3.setAdapter(adapter);
        battleHonourSpinner4.setAdapter(adapter);
        battleHonourSpinner5.setAdapter(adapter);
        battleHonourSpinner6.setAdapter(adapter);

        initBestSpinners(view);
    }

    /**
     * An empty field, or a number too large for an int, counts as 0 experience, which gives
     * BATTLE READY, as a save stores 0 for it. This runs on every focus change, whether the field
     * gains or loses focus.
     */
    public void updateRankFromExperience(View view, boolean hasFocus) {
        // Shares the five rank bands used at the end of loadUnit. For example, 31 gives HEROIC and
        // 50 still gives HEROIC.
        int experience = 0;
        if (!experiencePointsEditText.getText().toString().equals("")) {
            try {
                experience = Integer.parseInt(experiencePointsEditText.getText().toString());
            } catch (NumberFormatException ignored) {
            }
        }

        rankEditText.setText(experience >= 51 ? "LEGENDARY"
                : experience >= 31 ? "HEROIC"
                : experience >= 16 ? "BATTLE HARDENED" : experience >= 6 ? "BLOODED" : "BATTLE READY");
    }

    /**
     * Showing the tables also restarts the six scar loaders so their pickers match the current
     * flags. Hiding them starts no loader.
     */
    public void setHonoursScarsVisible(boolean isTrue) {
        if (isTrue) {
            honoursTable.setVisibility(View.VISIBLE);
            scarsTable.setVisibility(View.VISIBLE);
            loadScarCursors();
        } else {
            honoursTable.setVisibility(View.GONE);
            scarsTable.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the first position whose item text equals str when case is ignored, and 0 when
     * nothing matches. Position 0 is the select placeholder in the type spinners. For example, a
     * stored "FRACTION" that is not one of the five labels selects position 0.
     */
    public int findSpinnerPosition(Spinner spinner, String str) {
        int index = 0;
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(str)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Compares the info_value column of each row exactly, case included, and returns -1 for a null
     * string, an empty spinner or no match. The cast needs the adapter items to be Cursor objects,
     * as they are for the three cursor-backed spinners.
     */
    public int findCursorPosition(Spinner spinner, String str) {
        int index = -1;
        if(str == null) return index;
        if(spinner.getCount() == 0) return index;
        Cursor item = (Cursor) spinner.getItemAtPosition(0);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Moves the cursor returned for position 0 to each row in turn, which also moves the
            // adapter's own cursor when both are the same object.
            item.moveToPosition(i);
            if (item.getString(item.getColumnIndex("info_value")).equals(str)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Reads the text of the selected row's view. When there is no selected view, it returns
     * "FRACTION" instead of throwing.
     */
    public String getSpinnerText(Spinner spinner) {
        String selectedText;
        try {
            selectedText = ((TextView) spinner.getSelectedView()
                    .findViewById(R.id.spinnerBodyUnitDetails)).getText().toString();
        } catch (NullPointerException e) {
            selectedText = "FRACTION";
        }

        return selectedText;
    }

    public String getBestSpinnerText(BestSpinner spinner) {
        String selectedText;
        try {
            selectedText = ((TextView) spinner.getSelectedView()
                    .findViewById(R.id.spinnerBodyUnitDetails)).getText().toString();
        } catch (NullPointerException e) {
            selectedText = "FRACTION";
        }

        return selectedText;
    }

    /**
     * Has no fallback: a spinner with no selected view makes this throw NullPointerException to
     * the caller.
     */
    public String getSelectedText(Spinner spinner) {
        String selectedText;
        selectedText = ((TextView) spinner.getSelectedView()
                .findViewById(R.id.spinnerBodyUnitDetails)).getText().toString();

        return selectedText;
    }

    /**
     * Hides the soft keyboard through the window token of the activity's decor view. It needs the
     * fragment to still be attached, because getActivity is dereferenced.
     */
    public final void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().
                    getWindowToken(), 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Asks for onCreateOptionsMenu to be called, which is how the save and delete items reach
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
        database = RosterDatabase.getInstance(getContext());
    }

    // Create menu in action bar; delete is hidden for a new card
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {

        // Clearing first drops items added by other menus, so only this fragment's items show.
        menu.clear();
        inflater.inflate(R.menu.unit_details_actionbar, menu);
        if (selectedUnitId == -1) {
            menu.findItem(R.id.ud_item_delete).setVisible(false);
        }
    }

    /**
     * Every editor action clears focus and hides the keyboard. Clearing focus fires focus
     * listeners, which recompute the damage total and the rank. Returning false lets the default
     * handling for the action still run.
     */
    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        switch (actionId) {
            default:
                textView.clearFocus();
                hideKeyboard();
                break;
        }
        return false;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Each call builds a fresh loader from the two bundle keys set by loadConditionCursor and
     * loadScarCursors: the query key and the condition labels.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new ConditionCursorLoader(getContext(), args.getString("q_condition"),
                args.getStringArray("condition_battles_scars"));
    }

    /**
     * Loader ids 1 to 6 fill the honour pickers, 11 to 16 the scar pickers.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The array lists the six honour pickers and then the six scar pickers, so the loader id
        // alone chooses the target.
        BestSpinner[] spinners = {battleHonourSpinner1, battleHonourSpinner2, battleHonourSpinner3,
                battleHonourSpinner4, battleHonourSpinner5, battleHonourSpinner6, battleTraitSpinner1,
                battleTraitSpinner2, battleTraitSpinner3, battleTraitSpinner4, battleTraitSpinner5,
                battleTraitSpinner6};
        int id = loader.getId();
        // Ids above 10 subtract 5 and the rest subtract 1. For example, id 3 maps to index 2,
        // battleHonourSpinner3, and id 11 maps to index 6, battleTraitSpinner1. A new adapter
        // wraps the delivered cursor on every load.
        spinners[id > 10 ? id - 5 : id - 1].setAdapter(new SimpleListAdapter(getContext(),
                R.layout.unit_details_spinner_body, cursor, new String[]{"info_value"},
                new int[]{R.id.spinnerBodyUnitDetails}, 0));
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Runs one query off the main thread for a picker. It is an inner class, so it can read the
     * fragment's string resources for the placeholder row.
     */
    public class ConditionCursorLoader extends AsyncTaskLoader<Cursor> {

        /**
         * Shadows the fragment's database field; this one comes from the loader's own context.
         */
        public RosterDatabase database;
        public String conditionField;
        public String[] conditionArgs;

        public ConditionCursorLoader(Context context, String field,
                                     String[] condition) {
            super(context);

            database = RosterDatabase.getInstance(context);

            conditionField = field;
            conditionArgs = condition;
        }

        // Traits and scars are filtered by the unit's labels, the other fields by field alone.
        @Override
        public Cursor loadInBackground() {
            // The switch on a null conditionField would throw, so the bundle must always carry
            // "q_condition". Both callers in this fragment set it.
            switch (conditionField) {
                case "battles_scars": return wrapWithDefaultRows(database.queryBattleScars(conditionArgs));
                case "weapon_enhancements": return wrapWithDefaultRows(database.queryWeaponEnhancements());
                case "psychic_fortitudes": return wrapWithDefaultRows(database.queryPsychicFortitudes());
                case "crusade_relics": return wrapWithDefaultRows(database.queryCrusadeRelics());
                default: return wrapWithDefaultRows(database.queryBattleTraits(conditionArgs));
            }
        }


        /**
         * Puts two fixed rows in front of the query result: id -1 with the select string and id -2
         * with "FRACTION". Every honour and scar picker therefore starts with those two entries at
         * positions 0 and 1. The column names match those the adapter reads, so all rows bind
         * through info_value.
         */
        public final Cursor wrapWithDefaultRows(Cursor c) {
            String[] columns = {"_id", "info_field", "info_value", "info_condition", "info_description"};
            MatrixCursor matrixCursor = new MatrixCursor(columns);
            matrixCursor.addRow(new String[]{"-1", " ",
                    UnitDetailsFragment.this.getString(R.string.select), " ", " "});
            matrixCursor.addRow(new String[]{"-2", " ",
                    "FRACTION", " ", " "});


            Cursor[] cursors = {matrixCursor, c};
            // The merged cursor shows the fixed rows first and then every row of c, in order.
            MergeCursor mergeCursor = new MergeCursor(cursors);

            return mergeCursor;
        }
    }

    /**
     * The first entry is the select placeholder, and onCreateView selects it for a new card. The
     * four category texts must match those compared in loadConditionCursor, so the same resources
     * are used in both places.
     */
    public void initBattleTraitSpinners() {
        String[] items = {
                getString(R.string.select),
                getResources().getString(R.string.battle_traits),
                getResources().getString(R.string.weapon_enhancements),
                getResources().getString(R.string.psychic_fortitudes),
                getResources().getString(R.string.crusade_relics)};

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                R.layout.unit_details_spinner_body, R.id.spinnerBodyUnitDetails, items);

        battleHonourTypeSpinner1.setAdapter(adapter);
        battleHonourTypeSpinner2.setAdapter(adapter);
        battleHonourTypeSpinner3.setAdapter(adapter);
        battleHonourTypeSpinner4.setAdapter(adapter);
        battleHonourTypeSpinner5.setAdapter(adapter);
        battleHonourTypeSpinner6.setAdapter(adapter);

        // Registering the fragment sends all six selections to onItemSelected, which tells the
        // spinners apart by view id.
        battleHonourTypeSpinner1.setOnItemSelectedListener(this);
        battleHonourTypeSpinner2.setOnItemSelectedListener(this);
        battleHonourTypeSpinner3.setOnItemSelectedListener(this);
        battleHonourTypeSpinner4.setOnItemSelectedListener(this);
        battleHonourTypeSpinner5.setOnItemSelectedListener(this);
        battleHonourTypeSpinner6.setOnItemSelectedListener(this);

    }

    /**
     * Looks up the six scar pickers and gives them one shared adapter holding a single empty
     * string until loaders 11 to 16 deliver their cursors.
     */
    public void initBestSpinners(View view) {
        battleTraitSpinner1 = view.findViewById(R.id.unitDetailsBS1);
        battleTraitSpinner2 = view.findViewById(R.id.unitDetailsBS2);
        battleTraitSpinner3 = view.findViewById(R.id.unitDetailsBS3);
        battleTraitSpinner4 = view.findViewById(R.id.unitDetailsBS4);
        battleTraitSpinner5 = view.findViewById(R.id.unitDetailsBS5);
        battleTraitSpinner6 = view.findViewById(R.id.unitDetailsBS6);

        String[] emptyArray = new String[]{""};

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                R.layout.unit_details_spinner_body, R.id.spinnerBodyUnitDetails, emptyArray);
        battleTraitSpinner1.setAdapter(adapter);
        battleTraitSpinner2.setAdapter(adapter);
        battleTraitSpinner3.setAdapter(adapter);
        battleTraitSpinner4.setAdapter(adapter);
        battleTraitSpinner5.setAdapter(adapter);
        battleTraitSpinner6.setAdapter(adapter);
    }

    /**
     * Looks up every widget and attaches all listeners, so it must run before anything that reads
     * these fields. The checkbox labels are set in code to the same words getConditionLabels
     * returns.
     */
    public void initViews(View view) {
        unitNameEditText = view.findViewById(R.id.unitDetailsNameEditText);

        powerRatingEditText = view.findViewById(R.id.unitDetailsPREditText);

        pointsCostEditText = view.findViewById(R.id.unitDetailsCPEditText);

        selectableKeywordsEditText = view.findViewById(R.id.unitDetailsSelectableKeywordsEditText);

        characterCheckBox = view.findViewById(R.id.unitDetailsCharacterCB);
        monsterCheckBox = view.findViewById(R.id.unitDetailsMonsterCB);
        vehicleCheckBox = view.findViewById(R.id.unitDetailsVehicleCB);
        anyOtherUnitCheckBox = view.findViewById(R.id.unitDetailsAnyOtherUnitCB);

        characterCheckBox.setText("Character");
        monsterCheckBox.setText("Monster");
        vehicleCheckBox.setText("Vehicle");
        anyOtherUnitCheckBox.setText("Any other unit");
        // The "MK" tag is what onClick checks before handling a checkbox click.
        characterCheckBox.setTag("MK");
        monsterCheckBox.setTag("MK");
        vehicleCheckBox.setTag("MK");
        anyOtherUnitCheckBox.setTag("MK");
        characterCheckBox.setOnClickListener(this);
        monsterCheckBox.setOnClickListener(this);
        vehicleCheckBox.setOnClickListener(this);
        anyOtherUnitCheckBox.setOnClickListener(this);

        equipmentEditText = view.findViewById(R.id.unitDetailsEquipmentEditText);

        psychicPowersEditText = view.findViewById(R.id.unitDetailsPsychicPowersEditText);

        warlordTraitsEditText = view.findViewById(R.id.unitDetailsWarlordsTraitsEditText);

        relicsEditText = view.findViewById(R.id.unitDetailsRelicsEditText);

        experiencePointsEditText = view.findViewById(R.id.unitDetailsExperiencePointsEditText);

        battlesPlayedEditText = view.findViewById(R.id.unitDetailsBattlesPlayedEditText);

        battlesSurvivedEditText = view.findViewById(R.id.unitDetailsBattlesSurvivedEditText);

        eudEditText = view.findViewById(R.id.unitDetailsEudEditText);
        eudWithPsychicEditText = view.findViewById(R.id.unitDetailsEudWithPsychicEditText);
        eudWithRangedEditText = view.findViewById(R.id.unitDetailsEudWithRangedWeaponsEditText);
        eudWithMeleeEditText = view.findViewById(R.id.unitDetailsEudWithMeleeWeaponsEditText);
        // Each of the three damage fields recomputes the total through StringSummer.sumOfInts
        // whenever it gains or loses focus. The three values are passed in the order psychic,
        // melee, ranged.
        StringSummer summer = new StringSummer();
        eudWithRangedEditText.setOnFocusChangeListener((v, hasFocus) ->
                eudEditText.setText(String.valueOf(summer.sumOfInts(
                        eudWithPsychicEditText.getText().toString(),
                        eudWithMeleeEditText.getText().toString(),
                        eudWithRangedEditText.getText().toString()))));
        eudWithMeleeEditText.setOnFocusChangeListener((v, hasFocus) ->
                eudEditText.setText(String.valueOf(summer.sumOfInts(
                        eudWithPsychicEditText.getText().toString(),
                        eudWithMeleeEditText.getText().toString(),
                        eudWithRangedEditText.getText().toString()))));
        eudWithPsychicEditText.setOnFocusChangeListener((v, hasFocus) ->
                eudEditText.setText(String.valueOf(summer.sumOfInts(
                        eudWithPsychicEditText.getText().toString(),
                        eudWithMeleeEditText.getText().toString(),
                        eudWithRangedEditText.getText().toString()))));

        rankEditText = view.findViewById(R.id.unitDetailsRankEditText);

        battleHonoursEditText = view.findViewById(R.id.unitDetailsBattleHonoursEditText);

        otherUpgradesEditText =
                view.findViewById(R.id.unitDetailsOtherUpgradesAndSelectableAbilitiesEditText);

        commentsEditText = view.findViewById(R.id.unitDetailsComments);

        showCommentsCheckBox = view.findViewById(R.id.unitDetailsShowCommetns);

        colouredSelectRedRadio = view.findViewById(R.id.unitDetailsColoredSelectRed);

        battleHonourSpinner1 = view.findViewById(R.id.unitDetailsBH1);
        battleHonourSpinner2 = view.findViewById(R.id.unitDetailsBH2);
        battleHonourSpinner3 = view.findViewById(R.id.unitDetailsBH3);
        battleHonourSpinner4 = view.findViewById(R.id.unitDetailsBH4);
        battleHonourSpinner5 = view.findViewById(R.id.unitDetailsBH5);
        battleHonourSpinner6 = view.findViewById(R.id.unitDetailsBH6);

        battleHonourTypeSpinner1 = view.findViewById(R.id.unitDetailsBHType1);
        battleHonourTypeSpinner2 = view.findViewById(R.id.unitDetailsBHType2);
        battleHonourTypeSpinner3 = view.findViewById(R.id.unitDetailsBHType3);
        battleHonourTypeSpinner4 = view.findViewById(R.id.unitDetailsBHType4);
        battleHonourTypeSpinner5 = view.findViewById(R.id.unitDetailsBHType5);
        battleHonourTypeSpinner6 = view.findViewById(R.id.unitDetailsBHType6);

        traitEditText1 = view.findViewById(R.id.unitDetailsBHET1);
        traitEditText2 = view.findViewById(R.id.unitDetailsBHET2);
        traitEditText3 = view.findViewById(R.id.unitDetailsBHET3);
        traitEditText4 = view.findViewById(R.id.unitDetailsBHET4);
        traitEditText5 = view.findViewById(R.id.unitDetailsBHET5);
        traitEditText6 = view.findViewById(R.id.unitDetailsBHET6);

        battleStatusText1 = view.findViewById(R.id.unitDetailsBSTV1);
        battleStatusText2 = view.findViewById(R.id.unitDetailsBSTV2);
        battleStatusText3 = view.findViewById(R.id.unitDetailsBSTV3);
        battleStatusText4 = view.findViewById(R.id.unitDetailsBSTV4);
        battleStatusText5 = view.findViewById(R.id.unitDetailsBSTV5);
        battleStatusText6 = view.findViewById(R.id.unitDetailsBSTV6);

        battleHonourTypeText1 = view.findViewById(R.id.unitDetailsBHTV1);
        battleHonourTypeText2 = view.findViewById(R.id.unitDetailsBHTV2);
        battleHonourTypeText3 = view.findViewById(R.id.unitDetailsBHTV3);
        battleHonourTypeText4 = view.findViewById(R.id.unitDetailsBHTV4);
        battleHonourTypeText5 = view.findViewById(R.id.unitDetailsBHTV5);
        battleHonourTypeText6 = view.findViewById(R.id.unitDetailsBHTV6);

        // Tapping a slot's honour text opens its honour picker unless the type spinner shows
        // "Choose...". The selection listener is attached right after the picker opens, so it
        // handles the user's choice. A type spinner with no selected view reads as "FRACTION" and
        // lets the picker open.
        battleHonourTypeText1.setOnClickListener(v -> {
            if (!getSpinnerText(battleHonourTypeSpinner1).equals("Choose...")) {
                battleHonourSpinner1.performClick();
                battleHonourSpinner1.setOnItemSelectedListener(
                        new BattleHonour1SelectedListener(UnitDetailsFragment.this));
            }
        });
        battleHonourTypeText2.setOnClickListener(v -> {
            if (!getSpinnerText(battleHonourTypeSpinner2).equals("Choose...")) {
                battleHonourSpinner2.performClick();
                battleHonourSpinner2.setOnItemSelectedListener(
                        new BattleHonour2SelectedListener(UnitDetailsFragment.this));
            }
        });
        battleHonourTypeText3.setOnClickListener(v -> {
            if (!getSpinnerText(battleHonourTypeSpinner3).equals("Choose...")) {
                battleHonourSpinner3.performClick();
                battleHonourSpinner3.setOnItemSelectedListener(
                        new BattleHonour3SelectedListener(UnitDetailsFragment.this));
            }
        });
        battleHonourTypeText4.setOnClickListener(v -> {
            if (!getSpinnerText(battleHonourTypeSpinner4).equals("Choose...")) {
                battleHonourSpinner4.performClick();
                battleHonourSpinner4.setOnItemSelectedListener(
                        new BattleHonour4SelectedListener(UnitDetailsFragment.this));
            }
        });
        battleHonourTypeText5.setOnClickListener(v -> {
            if (!getSpinnerText(battleHonourTypeSpinner5).equals("Choose...")) {
                battleHonourSpinner5.performClick();
                battleHonourSpinner5.setOnItemSelectedListener(
                        new BattleHonour5SelectedListener(UnitDetailsFragment.this));
            }
        });
        battleHonourTypeText6.setOnClickListener(v -> {
            if (!getSpinnerText(battleHonourTypeSpinner6).equals("Choose...")) {
                battleHonourSpinner6.performClick();
                battleHonourSpinner6.setOnItemSelectedListener(
                        new BattleHonour6SelectedListener(UnitDetailsFragment.this));
            }
        });

        // Scar texts open their picker on every tap, with no category check.
        battleStatusText1.setOnClickListener(v -> {
            battleTraitSpinner1.performClick();
            battleTraitSpinner1.setOnItemSelectedListener(
                    new BattleScar1SelectedListener(UnitDetailsFragment.this));
        });
        battleStatusText2.setOnClickListener(v -> {
            battleTraitSpinner2.performClick();
            battleTraitSpinner2.setOnItemSelectedListener(
                    new BattleScar2SelectedListener(UnitDetailsFragment.this));
        });
        battleStatusText3.setOnClickListener(v -> {
            battleTraitSpinner3.performClick();
            battleTraitSpinner3.setOnItemSelectedListener(
                    new BattleScar3SelectedListener(UnitDetailsFragment.this));
        });
        battleStatusText4.setOnClickListener(v -> {
            battleTraitSpinner4.performClick();
            battleTraitSpinner4.setOnItemSelectedListener(
                    new BattleScar4SelectedListener(UnitDetailsFragment.this));
        });
        battleStatusText5.setOnClickListener(v -> {
            battleTraitSpinner5.performClick();
            battleTraitSpinner5.setOnItemSelectedListener(
                    new BattleScar5SelectedListener(UnitDetailsFragment.this));
        });
        battleStatusText6.setOnClickListener(v -> {
            battleTraitSpinner6.performClick();
            battleTraitSpinner6.setOnItemSelectedListener(
                    new BattleScar6SelectedListener(UnitDetailsFragment.this));
        });

        // setFilters replaces any filters set in the layout, so these eight fields are limited
        // only by charFilter.
        selectableKeywordsEditText.setFilters(new InputFilter[]{charFilter});
        equipmentEditText.setFilters(new InputFilter[]{charFilter});
        psychicPowersEditText.setFilters(new InputFilter[]{charFilter});
        warlordTraitsEditText.setFilters(new InputFilter[]{charFilter});
        relicsEditText.setFilters(new InputFilter[]{charFilter});
        otherUpgradesEditText.setFilters(new InputFilter[]{charFilter});
        unitNameEditText.setFilters(new InputFilter[]{charFilter});
        commentsEditText.setFilters(new InputFilter[]{charFilter});

        // The rank is recomputed on every focus change of the experience field, including when
        // focus is gained.
        experiencePointsEditText.setOnFocusChangeListener(this::updateRankFromExperience);

        // The hidden-parameters table starts collapsed. The button's first press opens it and
        // fills it from unitCard; see toggleHiddenParameters.
        TableLayout table = view.findViewById(R.id.unitDetailsHidenParametrs);
        table.setVisibility(View.GONE);

        Button hideBtn = view.findViewById(R.id.unitDetailsHiddenParametersBtn);
        hideBtn.setOnClickListener(v ->
                toggleHiddenParameters(table, v));

        honoursTable = view.findViewById(R.id.unitDetailsHonours);
        scarsTable = view.findViewById(R.id.unitDetailsScars);

        unitNameEditText.setRawInputType(InputType.TYPE_CLASS_TEXT);
        selectableKeywordsEditText.setRawInputType(InputType.TYPE_CLASS_TEXT);
        equipmentEditText.setRawInputType(InputType.TYPE_CLASS_TEXT);
        psychicPowersEditText.setRawInputType(InputType.TYPE_CLASS_TEXT);
        warlordTraitsEditText.setRawInputType(InputType.TYPE_CLASS_TEXT);
        relicsEditText.setRawInputType(InputType.TYPE_CLASS_TEXT);
        otherUpgradesEditText.setRawInputType(InputType.TYPE_CLASS_TEXT);
        unitNameEditText.setRawInputType(InputType.TYPE_CLASS_TEXT);
        commentsEditText.setRawInputType(InputType.TYPE_CLASS_TEXT);

        traitEditText1.setRawInputType(InputType.TYPE_CLASS_TEXT);
        traitEditText2.setRawInputType(InputType.TYPE_CLASS_TEXT);
        traitEditText3.setRawInputType(InputType.TYPE_CLASS_TEXT);
        traitEditText4.setRawInputType(InputType.TYPE_CLASS_TEXT);
        traitEditText5.setRawInputType(InputType.TYPE_CLASS_TEXT);
        traitEditText6.setRawInputType(InputType.TYPE_CLASS_TEXT);

        unitNameEditText.setOnEditorActionListener(this);
        selectableKeywordsEditText.setOnEditorActionListener(this);
        experiencePointsEditText.setOnEditorActionListener(this);
        battlesPlayedEditText.setOnEditorActionListener(this);
        battlesSurvivedEditText.setOnEditorActionListener(this);
        eudEditText.setOnEditorActionListener(this);
        eudWithPsychicEditText.setOnEditorActionListener(this);
        eudWithRangedEditText.setOnEditorActionListener(this);
        eudWithMeleeEditText.setOnEditorActionListener(this);
        rankEditText.setOnEditorActionListener(this);
        battleHonoursEditText.setOnEditorActionListener(this);
        otherUpgradesEditText.setOnEditorActionListener(this);
        unitNameEditText.setOnEditorActionListener(this);
        powerRatingEditText.setOnEditorActionListener(this);
        pointsCostEditText.setOnEditorActionListener(this);
        commentsEditText.setOnEditorActionListener(this);
        traitEditText1.setOnEditorActionListener(this);
        traitEditText2.setOnEditorActionListener(this);
        traitEditText3.setOnEditorActionListener(this);
        traitEditText4.setOnEditorActionListener(this);
        traitEditText5.setOnEditorActionListener(this);
        traitEditText6.setOnEditorActionListener(this);
    }

    /**
     * Checks each inserted character on its own against the pattern held in the available_char
     * string resource. Rejected characters are dropped, with one toast for each. Returning null
     * accepts the insertion unchanged. Otherwise only the kept characters are returned. For
     * example, if the last of three pasted characters fails, the first two are kept and one toast
     * shows.
     */
    public InputFilter charFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder allowedChars = new StringBuilder(end - start);
            boolean keepOriginal = true;

            for (int i = start; i < end; i++) {
                String in = String.valueOf(source.charAt(i));
                Pattern match = Pattern.compile(getString(R.string.available_char));
                if (!match.matcher(in).matches()) {
                    keepOriginal = false;
                    Toast.makeText(getContext(), R.string.message_available_symbol,
                            Toast.LENGTH_SHORT).show();
                } else {
                    allowedChars.append(in);
                }
            }

            if (keepOriginal) {
                return null;
            } else {
                // Styled input keeps its spans: they are copied from the source onto the kept
                // characters.
                if (source instanceof Spanned) {
                    SpannableString sp = new SpannableString(allowedChars);
                    TextUtils.copySpansFrom((Spanned) source,
                            start, allowedChars.length(), null, sp, 0);
                    return sp;
                } else {
                    return allowedChars;
                }
            }
        }
    };
}
