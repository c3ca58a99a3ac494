/*
 * Shows and edits one unit's record as a form of text fields, check boxes, spinners, six honour
 * slots and six scar slots. onCreateView inflates the layout and binds and wires the views through
 * initViews. It then sets up the inherited spinners and either loads the stored unit for
 * selectedUnitId or starts from a freshly reset UnitRecord. The shared unitCard is the hub:
 * loadUnit copies its fields into the views, and toggleHiddenParameters copies the collapsible
 * panel's values back into it. Tapping an honour or scar label hands a slot number (1–6 for
 * honours, 11–16 for scars) to the container activity through callback. The "more" buttons expand
 * description rows filled from the database using each label's current text.
 */
package com.ixbeza.recorder.fragments;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixbeza.recorder.activity.ArmyListContainerActivity;
import com.wh40k.recorder.R;

import app.db.RosterDatabase;
import app.db.StringSummer;
import app.model.UnitRecord;
import app.nav.ArmyListCallback;

import java.util.FormatFlagsConversionMismatchException;

/**
 * Subclass of UnitDetailsFragment that reuses its fields and helpers but supplies its own layout,
 * view binding and loading. Several base hooks are overridden with empty bodies.
 */
public class UnitDetailsFragmentV2 extends UnitDetailsFragment {

    /**
     * Description fields for the expanded rows; index n belongs to honour or scar slot n and is
     * filled only by fillHonourMoreN or fillScarMoreN.
     */
    public EditText scarMoreEdit1, scarMoreEdit2, scarMoreEdit3, scarMoreEdit4, scarMoreEdit5,
            scarMoreEdit6,
            honourMoreEdit1, honourMoreEdit2, honourMoreEdit3, honourMoreEdit4, honourMoreEdit5,
            honourMoreEdit6;
    /**
     * Rows holding those description fields. Each "more" button toggles its group of six together,
     * and row 1 alone decides whether a tap opens or closes the group.
     */
    public TableRow scarRow1, scarRow2, scarRow3, scarRow4, scarRow5, scarRow6,
                honourRow1, honourRow2, honourRow3, honourRow4, honourRow5, honourRow6;
    /**
     * Shown and hidden along with the honours and scars tables by setHonoursScarsVisible.
     */
    public Button scarsMoreButton, honoursMoreButton;

    /**
     * Assigned from outside this class. Every label click handler checks it for null and then
     * casts it to ArmyListContainerActivity, so any other implementation would make those taps
     * throw ClassCastException.
     */
    public ArmyListCallback callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout parameters are not resolved against
        // container; the fragment machinery attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_unit_details_v2, null);

        // Must be set before loadUnit below, which reads the record through it.
        database = RosterDatabase.getInstance(getContext());

        // initViews has to run before the spinner set-up and loadUnit, because both write into the
        // view fields it binds.
        initViews(view);
        initBattlefieldRoleSpinner(view);
        initCrusadeFactionSpinner(view);
        initUnitTypeSpinner(view);
        initBattleTraitSpinners();

        // -1 marks a new unit, which gets a reset record instead of a database load.
        if (selectedUnitId != -1) {
            loadUnit(selectedUnitId);
        } else {
            unitCard = new UnitRecord();
            unitCard.resetUnit();

            // A new unit starts with every honour type spinner on its first entry.
            battleHonourTypeSpinner1.setSelection(0);
            battleHonourTypeSpinner2.setSelection(0);
            battleHonourTypeSpinner3.setSelection(0);
            battleHonourTypeSpinner4.setSelection(0);
            battleHonourTypeSpinner5.setSelection(0);
            battleHonourTypeSpinner6.setSelection(0);
        }

        // Runs after either branch, so it sees the final unitCard and the loaded field values.
        updateHonoursVisibility();
        return view;
    }

    /**
     * Binds every view field from the inflated layout, tags the views so shared handlers can tell
     * slots apart, and wires all listeners. It ends by hiding the description rows, so they always
     * start collapsed whatever the layout declares.
     */
    @Override
    public void initViews(View view) {
        unitNameEditText                   = view.findViewById(R.id.unitDetailsNameEditText);
        powerRatingEditText                = view.findViewById(R.id.unitDetailsPREditText);
        pointsCostEditText                 = view.findViewById(R.id.unitDetailsCPEditText);
        selectableKeywordsEditText         = view.findViewById(
                R.id.unitDetailsSelectableKeywordsEditText);
        characterCheckBox                  = view.findViewById(R.id.unitDetailsCharacterCB);
        monsterCheckBox                    = view.findViewById(R.id.unitDetailsMonsterCB);
        vehicleCheckBox                    = view.findViewById(R.id.unitDetailsVehicleCB);
        anyOtherUnitCheckBox               = view.findViewById(R.id.unitDetailsAnyOtherUnitCB);
        // The four unit-kind check boxes get their captions in code rather than from the layout.
        characterCheckBox.setText("Character");
        monsterCheckBox.setText("Monster");
        vehicleCheckBox.setText("Vehicle");
        anyOtherUnitCheckBox.setText("Any other unit");
        // All four share the tag "MK" and this fragment as click listener, so a single onClick
        // receives them and the tag marks them as one group.
        characterCheckBox.setTag("MK");
        monsterCheckBox.setTag("MK");
        vehicleCheckBox.setTag("MK");
        anyOtherUnitCheckBox.setTag("MK");
        characterCheckBox.setOnClickListener(this);
        monsterCheckBox.setOnClickListener(this);
        vehicleCheckBox.setOnClickListener(this);
        anyOtherUnitCheckBox.setOnClickListener(this);
        equipmentEditText                  = view.findViewById(R.id.unitDetailsEquipmentEditText);
        psychicPowersEditText              = view.findViewById(R.id.unitDetailsPsychicPowersEditText);
        warlordTraitsEditText              = view.findViewById(R.id.unitDetailsWarlordsTraitsEditText);
        relicsEditText                     = view.findViewById(R.id.unitDetailsRelicsEditText);
        experiencePointsEditText           = view.findViewById(
                R.id.unitDetailsExperiencePointsEditText);
        battlesPlayedEditText              = view.findViewById(R.id.unitDetailsBattlesPlayedEditText);
        battlesSurvivedEditText            = view.findViewById(
                R.id.unitDetailsBattlesSurvivedEditText);
        eudEditText                        = view.findViewById(R.id.unitDetailsEudEditText);
        eudWithPsychicEditText             = view.findViewById(R.id.unitDetailsEudWithPsychicEditText);
        eudWithRangedEditText              = view.findViewById(
                R.id.unitDetailsEudWithRangedWeaponsEditText);
        eudWithMeleeEditText               = view.findViewById(
                R.id.unitDetailsEudWithMeleeWeaponsEditText);
        rankEditText                       = view.findViewById(R.id.unitDetailsRankEditText);
        colouredSelectRedRadio             = view.findViewById(R.id.unitDetailsColoredSelectRed);

        // One StringSummer serves all three listeners. Any focus change on a part field, gained or
        // lost, rewrites the EUD total from all three parts; for example psychic 2, melee 1 and
        // ranged 3 show 6. How empty or non-numeric text is counted is decided by sumOfInts.
        StringSummer stringSummer = new StringSummer();
        eudWithRangedEditText.setOnFocusChangeListener((v, hasFocus) -> eudEditText.setText(
                String.valueOf(stringSummer.sumOfInts(eudWithPsychicEditText.getText().toString(), eudWithMeleeEditText.getText().toString(),
                        eudWithRangedEditText.getText().toString()))));
        eudWithMeleeEditText.setOnFocusChangeListener((v, hasFocus) -> eudEditText.setText(
                String.valueOf(stringSummer.sumOfInts(eudWithPsychicEditText.getText().toString(), eudWithMeleeEditText.getText().toString(),
                        eudWithRangedEditText.getText().toString()))));
        eudWithPsychicEditText.setOnFocusChangeListener((v, hasFocus) -> eudEditText.setText(
                String.valueOf(stringSummer.sumOfInts(eudWithPsychicEditText.getText().toString(), eudWithMeleeEditText.getText().toString(),
                        eudWithRangedEditText.getText().toString()))));

        // Bound here, after the EUD listeners, but before it is used by the filters and listeners
        // below.
        otherUpgradesEditText              = view.findViewById(
                R.id.unitDetailsOtherUpgradesAndSelectableAbilitiesEditText);

        commentsEditText                   = view.findViewById(R.id.unitDetailsComments);
        showCommentsCheckBox               = view.findViewById(R.id.unitDetailsShowCommetns);
        battleHonourTypeSpinner1           = view.findViewById(R.id.unitDetailsBHType1);
        battleHonourTypeSpinner2           = view.findViewById(R.id.unitDetailsBHType2);
        battleHonourTypeSpinner3           = view.findViewById(R.id.unitDetailsBHType3);
        battleHonourTypeSpinner4           = view.findViewById(R.id.unitDetailsBHType4);
        battleHonourTypeSpinner5           = view.findViewById(R.id.unitDetailsBHType5);
        battleHonourTypeSpinner6           = view.findViewById(R.id.unitDetailsBHType6);
        // A slot's type spinner, type label and trait field all carry the same tag 1–6, so a
        // shared handler can tell which slot a view belongs to.
        battleHonourTypeSpinner1.setTag(1);
        battleHonourTypeSpinner2.setTag(2);
        battleHonourTypeSpinner3.setTag(3);
        battleHonourTypeSpinner4.setTag(4);
        battleHonourTypeSpinner5.setTag(5);
        battleHonourTypeSpinner6.setTag(6);
        traitEditText1                     = view.findViewById(R.id.unitDetailsBHET1);
        traitEditText2                     = view.findViewById(R.id.unitDetailsBHET2);
        traitEditText3                     = view.findViewById(R.id.unitDetailsBHET3);
        traitEditText4                     = view.findViewById(R.id.unitDetailsBHET4);
        traitEditText5                     = view.findViewById(R.id.unitDetailsBHET5);
        traitEditText6                     = view.findViewById(R.id.unitDetailsBHET6);
        battleStatusText1                  = view.findViewById(R.id.unitDetailsBSTV1);
        battleStatusText2                  = view.findViewById(R.id.unitDetailsBSTV2);
        battleStatusText3                  = view.findViewById(R.id.unitDetailsBSTV3);
        battleStatusText4                  = view.findViewById(R.id.unitDetailsBSTV4);
        battleStatusText5                  = view.findViewById(R.id.unitDetailsBSTV5);
        battleStatusText6                  = view.findViewById(R.id.unitDetailsBSTV6);
        battleHonourTypeText1              = view.findViewById(R.id.unitDetailsBHTV1);
        battleHonourTypeText2              = view.findViewById(R.id.unitDetailsBHTV2);
        battleHonourTypeText3              = view.findViewById(R.id.unitDetailsBHTV3);
        battleHonourTypeText4              = view.findViewById(R.id.unitDetailsBHTV4);
        battleHonourTypeText5              = view.findViewById(R.id.unitDetailsBHTV5);
        battleHonourTypeText6              = view.findViewById(R.id.unitDetailsBHTV6);
        battleHonourTypeText1.setTag(1);
        battleHonourTypeText2.setTag(2);
        battleHonourTypeText3.setTag(3);
        battleHonourTypeText4.setTag(4);
        battleHonourTypeText5.setTag(5);
        battleHonourTypeText6.setTag(6);
        traitEditText1.setTag(1);
        traitEditText2.setTag(2);
        traitEditText3.setTag(3);
        traitEditText4.setTag(4);
        traitEditText5.setTag(5);
        traitEditText6.setTag(6);
        // Scar labels use tags 11–16 rather than 1–6, so one slot number is enough to tell a scar
        // from an honour.
        battleStatusText1.setTag(11);
        battleStatusText2.setTag(12);
        battleStatusText3.setTag(13);
        battleStatusText4.setTag(14);
        battleStatusText5.setTag(15);
        battleStatusText6.setTag(16);

        // A label tap opens the picker only after its type spinner holds an entry other than the
        // "select" prompt; the check compares the spinner's displayed text. The slot number, the
        // chosen type and the condition labels are passed on. With no callback the tap does
        // nothing.
        battleHonourTypeText1.setOnClickListener(v -> {
            if (!getSpinnerText(battleHonourTypeSpinner1).equals(getString(R.string.select))) {
                if (callback != null) {
                    ((ArmyListContainerActivity) callback).showHonorsAndScars(1, getSpinnerText(battleHonourTypeSpinner1), getConditionLabels());
                }
            }
        });
        battleHonourTypeText2.setOnClickListener(v -> {
            if (!getSpinnerText(battleHonourTypeSpinner2).equals(getString(R.string.select))) {
                if (callback != null) {
                    ((ArmyListContainerActivity) callback).showHonorsAndScars(2, getSpinnerText(battleHonourTypeSpinner2), getConditionLabels());
                }
            }
        });
        battleHonourTypeText3.setOnClickListener(v -> {
            if (!getSpinnerText(battleHonourTypeSpinner3).equals(getString(R.string.select))) {
                if (callback != null) {
                    ((ArmyListContainerActivity) callback).showHonorsAndScars(3, getSpinnerText(battleHonourTypeSpinner3), getConditionLabels());
                }
            }
        });
        battleHonourTypeText4.setOnClickListener(v -> {
            if (!getSpinnerText(battleHonourTypeSpinner4).equals(getString(R.string.select))) {
                if (callback != null) {
                    ((ArmyListContainerActivity) callback).showHonorsAndScars(4, getSpinnerText(battleHonourTypeSpinner4), getConditionLabels());
                }
            }
        });
        battleHonourTypeText5.setOnClickListener(v -> {
            if (!getSpinnerText(battleHonourTypeSpinner5).equals(getString(R.string.select))) {
                if (callback != null) {
                    ((ArmyListContainerActivity) callback).showHonorsAndScars(5, getSpinnerText(battleHonourTypeSpinner5), getConditionLabels());
                }
            }
        });
        battleHonourTypeText6.setOnClickListener(v -> {
            if (!getSpinnerText(battleHonourTypeSpinner6).equals(getString(R.string.select))) {
                if (callback != null) {
                    ((ArmyListContainerActivity) callback).showHonorsAndScars(6, getSpinnerText(battleHonourTypeSpinner6), getConditionLabels());
                }
            }
        });
        // Scar labels have no type spinner, so a tap always opens the picker, titled with the
        // battle scars string, for slots 11 through 16.
        battleStatusText1.setOnClickListener(v -> {
            if (callback != null) {
                ((ArmyListContainerActivity) callback).showHonorsAndScars(11, getString(R.string.battles_scars), getConditionLabels());
            }
        });
        battleStatusText2.setOnClickListener(v -> {
            if (callback != null) {
                ((ArmyListContainerActivity) callback).showHonorsAndScars(12, getString(R.string.battles_scars), getConditionLabels());
            }
        });
        battleStatusText3.setOnClickListener(v -> {
            if (callback != null) {
                ((ArmyListContainerActivity) callback).showHonorsAndScars(13, getString(R.string.battles_scars), getConditionLabels());
            }
        });
        battleStatusText4.setOnClickListener(v -> {
            if (callback != null) {
                ((ArmyListContainerActivity) callback).showHonorsAndScars(14, getString(R.string.battles_scars), getConditionLabels());
            }
        });
        battleStatusText5.setOnClickListener(v -> {
            if (callback != null) {
                ((ArmyListContainerActivity) callback).showHonorsAndScars(15, getString(R.string.battles_scars), getConditionLabels());
            }
        });
        battleStatusText6.setOnClickListener(v -> {
            if (callback != null) {
                ((ArmyListContainerActivity) callback).showHonorsAndScars(16, getString(R.string.battles_scars), getConditionLabels());
            }
        });

        // setFilters replaces the whole filter array, so charFilter becomes the only filter on
        // these fields. Any length limit declared in the layout no longer applies.
        selectableKeywordsEditText.setFilters(new InputFilter[]{charFilter});
        equipmentEditText.setFilters(new InputFilter[]{charFilter});
        psychicPowersEditText.setFilters(new InputFilter[]{charFilter});
        warlordTraitsEditText.setFilters(new InputFilter[]{charFilter});
        relicsEditText.setFilters(new InputFilter[]{charFilter});
        otherUpgradesEditText.setFilters(new InputFilter[]{charFilter});
        unitNameEditText.setFilters(new InputFilter[]{charFilter});
        commentsEditText.setFilters(new InputFilter[]{charFilter});

        // Recomputes the rank text each time the experience field gains or loses focus.
        experiencePointsEditText.setOnFocusChangeListener(this::onExperiencePointsFocusChanged);

        // The panel is forced to GONE here, whatever the layout says. toggleHiddenParameters
        // treats GONE as closed, so the first tap opens it and loads it from unitCard.
        final TableLayout    hiddenParameters    = view.findViewById(
                R.id.unitDetailsHidenParametrs);
        hiddenParameters.setVisibility(View.GONE);
        final Button         hiddenParametersBtn = view.findViewById(
                R.id.unitDetailsHiddenParametersBtn);
        hiddenParametersBtn.setOnClickListener(v -> toggleHiddenParameters(hiddenParameters, v));

        // Both tables are shown or hidden as a whole by setHonoursScarsVisible.
        honoursTable = view.findViewById(R.id.unitDetailsHonours);
        scarsTable = view.findViewById(R.id.unitDetailsScars);

        // setRawInputType changes only the content type to plain text. The field's other state,
        // such as its key listener and transformation, is left as it is.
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

        // This fragment handles the editor actions, such as the keyboard's done key, for all of
        // these fields.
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

        // Each description field and the row that holds it share the same slot number as the label
        // they describe.
        honourMoreEdit1 = view.findViewById(R.id.unitDetailsBHMore1);
        honourMoreEdit2 = view.findViewById(R.id.unitDetailsBHMore2);
        honourMoreEdit3 = view.findViewById(R.id.unitDetailsBHMore3);
        honourMoreEdit4 = view.findViewById(R.id.unitDetailsBHMore4);
        honourMoreEdit5 = view.findViewById(R.id.unitDetailsBHMore5);
        honourMoreEdit6 = view.findViewById(R.id.unitDetailsBHMore6);
        scarMoreEdit1 = view.findViewById(R.id.unitDetailsBSMore1);
        scarMoreEdit2 = view.findViewById(R.id.unitDetailsBSMore2);
        scarMoreEdit3 = view.findViewById(R.id.unitDetailsBSMore3);
        scarMoreEdit4 = view.findViewById(R.id.unitDetailsBSMore4);
        scarMoreEdit5 = view.findViewById(R.id.unitDetailsBSMore5);
        scarMoreEdit6 = view.findViewById(R.id.unitDetailsBSMore6);
        honourRow1 = view.findViewById(R.id.bHMore1);
        honourRow2 = view.findViewById(R.id.bHMore2);
        honourRow3 = view.findViewById(R.id.bHMore3);
        honourRow4 = view.findViewById(R.id.bHMore4);
        honourRow5 = view.findViewById(R.id.bHMore5);
        honourRow6 = view.findViewById(R.id.bHMore6);
        scarRow1 = view.findViewById(R.id.bSMore1);
        scarRow2 = view.findViewById(R.id.bSMore2);
        scarRow3 = view.findViewById(R.id.bSMore3);
        scarRow4 = view.findViewById(R.id.bSMore4);
        scarRow5 = view.findViewById(R.id.bSMore5);
        scarRow6 = view.findViewById(R.id.bSMore6);
        honoursMoreButton = view.findViewById(R.id.unitDetailsBattleHonoursMore);
        scarsMoreButton = view.findViewById(R.id.unitDetailsBattleScarsMore);

        // Descriptions are fetched only when the rows open, using each label's text at that
        // moment. A label changed while the rows are open keeps its old description until the rows
        // are closed and reopened.
        honoursMoreButton.setOnClickListener(v -> {
            if (honourRow1.getVisibility() == View.VISIBLE) {
                honourRow1.setVisibility(View.GONE);
                honourRow2.setVisibility(View.GONE);
                honourRow3.setVisibility(View.GONE);
                honourRow4.setVisibility(View.GONE);
                honourRow5.setVisibility(View.GONE);
                honourRow6.setVisibility(View.GONE);
            } else {
                honourRow1.setVisibility(View.VISIBLE);
                honourRow2.setVisibility(View.VISIBLE);
                honourRow3.setVisibility(View.VISIBLE);
                honourRow4.setVisibility(View.VISIBLE);
                honourRow5.setVisibility(View.VISIBLE);
                honourRow6.setVisibility(View.VISIBLE);
                fillHonourMore1();
                fillHonourMore2();
                fillHonourMore3();
                fillHonourMore4();
                fillHonourMore5();
                fillHonourMore6();
            }});

        // Works the same way as the honours button, but for the six scar rows and the scar labels.
        scarsMoreButton.setOnClickListener(v -> {
            if (scarRow1.getVisibility() == View.VISIBLE) {
                scarRow1.setVisibility(View.GONE);
                scarRow2.setVisibility(View.GONE);
                scarRow3.setVisibility(View.GONE);
                scarRow4.setVisibility(View.GONE);
                scarRow5.setVisibility(View.GONE);
                scarRow6.setVisibility(View.GONE);
            } else {
                scarRow1.setVisibility(View.VISIBLE);
                scarRow2.setVisibility(View.VISIBLE);
                scarRow3.setVisibility(View.VISIBLE);
                scarRow4.setVisibility(View.VISIBLE);
                scarRow5.setVisibility(View.VISIBLE);
                scarRow6.setVisibility(View.VISIBLE);
                fillScarMore1();
                fillScarMore2();
                fillScarMore3();
                fillScarMore4();
                fillScarMore5();
                fillScarMore6();
            }});

        // Leaves every description row hidden, so both "more" buttons open their rows on the first
        // tap.
        hideBattleTables();
    }

    /**
     * The empty body means any call to this hook does nothing for this fragment; its spinners are
     * set up by the init calls in onCreateView.
     */
    @Override
    public void initBestSpinners(View currentView) {
    }

    /**
     * Empty on purpose; for this fragment, loading condition data into a spinner through this hook
     * does nothing.
     */
    @Override
    public void loadConditionCursor(Spinner spinner) {
    }

    /**
     * Copies the stored record into the views. The record's field names do not match the views
     * they fill, so the pairings below are what link storage to the form; for example weaponSkill
     * selects honour spinner 1. toggleHiddenParameters writes the panel fields back using the same
     * pairings, so a change to one side needs the same change on the other.
     */
    @Override
    public void loadUnit(int index) {
        // Loaded by index within the current roster, so armyListData must be set before this runs.
        unitCard = database.loadUnit(index, armyListData);
        // The same five text pairings are also reloaded when the hidden panel opens.
        otherUpgradesEditText.setText(unitCard.unitLabel);
        psychicPowersEditText.setText(unitCard.roleName);
        warlordTraitsEditText.setText(unitCard.leaderName);
        equipmentEditText.setText(unitCard.weaponName);
        selectableKeywordsEditText.setText(unitCard.subFaction);
        // The comments field is filled from selectedWeapon.
        commentsEditText.setText(unitCard.selectedWeapon);

        // Only the value 1 checks the box; any other stored value, including 0, clears it.
        if (unitCard.commentsState == 1) {
            showCommentsCheckBox.setChecked(true);
        } else {
            showCommentsCheckBox.setChecked(false);
        }

        // findSpinnerPosition returns -1 when the stored text is not among the entries. In that
        // case the spinner keeps its current position instead of jumping to a wrong one.
        if ((findSpinnerPosition(battleHonourTypeSpinner1, unitCard.weaponSkill)) != -1) {
            battleHonourTypeSpinner1.setSelection(findSpinnerPosition(battleHonourTypeSpinner1,
                    unitCard.weaponSkill));
        }

        if ((findSpinnerPosition(battleHonourTypeSpinner2, unitCard.ballisticSkill)) != -1) {
            battleHonourTypeSpinner2.setSelection(findSpinnerPosition(battleHonourTypeSpinner2,
                    unitCard.ballisticSkill));
        }

        if ((findSpinnerPosition(battleHonourTypeSpinner3, unitCard.armourSave)) != -1) {
            battleHonourTypeSpinner3.setSelection(findSpinnerPosition(battleHonourTypeSpinner3,
                    unitCard.armourSave));
        }

        if ((findSpinnerPosition(battleHonourTypeSpinner4, unitCard.invulnerable)) != -1) {
            battleHonourTypeSpinner4.setSelection(findSpinnerPosition(battleHonourTypeSpinner4,
                    unitCard.invulnerable));
        }

        if ((findSpinnerPosition(battleHonourTypeSpinner5, unitCard.damageValue)) != -1) {
            battleHonourTypeSpinner5.setSelection(findSpinnerPosition(battleHonourTypeSpinner5,
                    unitCard.damageValue));
        }

        if ((findSpinnerPosition(battleHonourTypeSpinner6, unitCard.specialRule)) != -1) {
            battleHonourTypeSpinner6.setSelection(findSpinnerPosition(battleHonourTypeSpinner6,
                    unitCard.specialRule));
        }

        // Trait texts are loaded whether or not their fields are currently visible.
        traitEditText1.setText(unitCard.notes);
        traitEditText2.setText(unitCard.stats);
        traitEditText3.setText(unitCard.invulnSave);
        traitEditText4.setText(unitCard.moveStat);
        traitEditText5.setText(unitCard.toughness);
        traitEditText6.setText(unitCard.wounds);

        // A stored empty string shows the "select" prompt instead of a blank label. That prompt
        // text is what fillScarMore later looks up when the rows are expanded.
        if (unitCard.ruleText.equals("")) {
            battleStatusText1.setText(R.string.select);
        } else {
            battleStatusText1.setText(unitCard.ruleText);
        }
        if (unitCard.ruleSource.equals("")) {
            battleStatusText2.setText(R.string.select);
        } else {
            battleStatusText2.setText(unitCard.ruleSource);
        }
        if (unitCard.loadout.equals("")) {
            battleStatusText3.setText(R.string.select);
        } else {
            battleStatusText3.setText(unitCard.loadout);
        }
        if (unitCard.pointsCost.equals("")) {
            battleStatusText4.setText(R.string.select);
        } else {
            battleStatusText4.setText(unitCard.pointsCost);
        }
        if (unitCard.battleFormation.equals("")) {
            battleStatusText5.setText(R.string.select);
        } else {
            battleStatusText5.setText(unitCard.battleFormation);
        }
        if (unitCard.enhancement.equals("")) {
            battleStatusText6.setText(R.string.select);
        } else {
            battleStatusText6.setText(unitCard.enhancement);
        }

        // Honour labels follow the same rule. Their text later decides whether a trait field is
        // shown and which description is fetched.
        if (unitCard.keywordTags.equals("")) {
            battleHonourTypeText1.setText(R.string.select);
        } else {
            battleHonourTypeText1.setText(unitCard.keywordTags);
        }
        if (unitCard.imageUrl.equals("")) {
            battleHonourTypeText2.setText(R.string.select);
        } else {
            battleHonourTypeText2.setText(unitCard.imageUrl);
        }
        if (unitCard.profileName.equals("")) {
            battleHonourTypeText3.setText(R.string.select);
        } else {
            battleHonourTypeText3.setText(unitCard.profileName);
        }
        if (unitCard.keywords.equals("")) {
            battleHonourTypeText4.setText(R.string.select);
        } else {
            battleHonourTypeText4.setText(unitCard.keywords);
        }
        if (unitCard.abilities.equals("")) {
            battleHonourTypeText5.setText(R.string.select);
        } else {
            battleHonourTypeText5.setText(unitCard.abilities);
        }
        if (unitCard.weaponList.equals("")) {
            battleHonourTypeText6.setText(R.string.select);
        } else {
            battleHonourTypeText6.setText(unitCard.weaponList);
        }

        // A trait field is made visible only when its label reads exactly "FRACTION". No branch
        // here hides a trait field, so any other label leaves its current visibility unchanged.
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

        // Numeric record values are written as decimal text, so each of these fields holds plain
        // digits after loading.
        battlesPlayedEditText.setText(String.valueOf(unitCard.activations));
        battlesSurvivedEditText.setText(String.valueOf(unitCard.woundRoll));
        pointsCostEditText.setText(String.valueOf(unitCard.modelCount));
        eudWithMeleeEditText.setText(String.valueOf(unitCard.extraPoints));
        eudWithPsychicEditText.setText(String.valueOf(unitCard.bonusPoints));
        eudWithRangedEditText.setText(String.valueOf(unitCard.penalty));

        // The total is recomputed here directly rather than through StringSummer, in the order
        // psychic, melee, ranged. For example 2, 1 and 3 give 6.
        String[]      eudDataToSum     = new String[]{
                eudWithPsychicEditText.getText().toString(),
                eudWithMeleeEditText.getText().toString(),
                eudWithRangedEditText.getText().toString()
        };
        int           eudSum           = 0;
        try {
            int total = 0;
            for (int index2 = 0; index2 < eudDataToSum.length; index2++) {
                total += Integer.parseInt(eudDataToSum[index2]);
            }
            // The total is assigned only after all three parts parse. If any part fails, the
            // displayed sum stays 0 instead of showing a partial total.
            eudSum = total;
        } catch (NullPointerException | FormatFlagsConversionMismatchException | NumberFormatException ex) {
            // An unparsable value leaves the sum at zero
        }

        eudEditText.setText(String.valueOf(eudSum));

        // The experience field is filled before the rank is derived from it below.
        experiencePointsEditText.setText(String.valueOf(unitCard.strength));
        powerRatingEditText.setText(String.valueOf(unitCard.attacks));
        relicsEditText.setText(unitCard.unitId);
        unitNameEditText.setText(unitCard.comments);

        // Only the value 1 checks the radio button; other values leave it as it was rather than
        // unchecking it.
        if (unitCard.modelsAlive == 1) {
            colouredSelectRedRadio.setChecked(true);
        }

        // The experience field was just filled from an int, so it holds digits. The thresholds
        // must stay the same as in onExperiencePointsFocusChanged. For example 20 gives BATTLE
        // HARDENED, 5 gives BATTLE READY and 51 or more gives LEGENDARY.
        int experiencePoints = Integer.parseInt(experiencePointsEditText.getText().toString());
        rankEditText.setText(experiencePoints >= 51 ? "LEGENDARY"
                : experiencePoints >= 31 ? "HEROIC"
                : experiencePoints >= 16 ? "BATTLE HARDENED" : experiencePoints >= 6 ? "BLOODED" : "BATTLE READY");
    }

    /**
     * Left empty, so for this fragment a call to load scar data through this hook does nothing.
     */
    @Override
    public void loadScarCursors() {
    }

    /**
     * Recomputes the rank label from the experience field whenever focus is gained or lost,
     * because hasFocus is ignored. An empty field, or a number too large for an int, counts as 0
     * and gives BATTLE READY, as a save stores 0 for it.
     */
    public void onExperiencePointsFocusChanged(View v, boolean hasFocus) {
        // Holds the experience value used to pick the rank; it is not itself a threshold.
        int rankThreshold;
        if (!experiencePointsEditText.getText().toString().equals("")) {
            try {
                rankThreshold = Integer.parseInt(experiencePointsEditText.getText().toString());
            } catch (NumberFormatException e) {
                rankThreshold = 0;
            }
        } else {
            rankThreshold = 0;
        }
        // Each band includes its lower bound: 30 gives BATTLE HARDENED, while 31 gives HEROIC. A
        // negative value falls through to BATTLE READY.
        rankEditText.setText(rankThreshold >= 51 ? "LEGENDARY"
                : rankThreshold >= 31 ? "HEROIC"
                : rankThreshold >= 16 ? "BATTLE HARDENED" : rankThreshold >= 6 ? "BLOODED" : "BATTLE READY");
    }

    /**
     * Opening the panel reloads its spinners and fields from unitCard. Closing it copies them
     * back into unitCard and calls saveConditionFlags before hiding. Edits made while the panel is open
     * are therefore stored only when it is collapsed again. The copy must come before saveConditionFlags, or
     * the save would miss the edits.
     */
    @Override
    public void toggleHiddenParameters(TableLayout layout, View view) {
        // Only GONE counts as closed. If the panel were INVISIBLE, a tap would take the copy-back
        // branch and write the panel's current values into unitCard.
        if (layout.getVisibility() == View.GONE) {
            layout.setVisibility(View.VISIBLE);
            // Each spinner is positioned by finding the stored text among its entries.
            battlefieldRoleSpinner.setSelection(findCursorPosition(battlefieldRoleSpinner, unitCard.slot));
            crusadeFactionSpinner.setSelection(findCursorPosition(crusadeFactionSpinner, unitCard.faction));
            unitTypeSpinner.setSelection(findCursorPosition(unitTypeSpinner, unitCard.unitType));
            selectableKeywordsEditText.setText(unitCard.subFaction);
            equipmentEditText.setText(unitCard.weaponName);
            warlordTraitsEditText.setText(unitCard.leaderName);
            psychicPowersEditText.setText(unitCard.roleName);
            otherUpgradesEditText.setText(unitCard.unitLabel);
            // Puts the condition check boxes back in the state held for the unit when the panel
            // opens.
            restoreConditionCheckboxes();
        } else {
            // Spinner values are stored as their displayed text, which findCursorPosition matches
            // again when the panel reopens.
            unitCard.slot = getSelectedText(battlefieldRoleSpinner);
            unitCard.faction = getSelectedText(crusadeFactionSpinner);
            unitCard.subFaction = selectableKeywordsEditText.getText().toString();
            unitCard.unitType = getSelectedText(unitTypeSpinner);
            unitCard.weaponName = equipmentEditText.getText().toString();
            unitCard.leaderName = warlordTraitsEditText.getText().toString();
            unitCard.roleName = psychicPowersEditText.getText().toString();
            unitCard.unitLabel = otherUpgradesEditText.getText().toString();
            saveConditionFlags();
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Hiding collapses the description rows before hiding the tables, so showing them again brings
     * the tables back with their rows closed. Showing leaves the rows as they are.
     */
    @Override
    public void setHonoursScarsVisible(boolean isVisible) {

        if (isVisible) {
            honoursTable.setVisibility(View.VISIBLE);
            scarsTable.setVisibility(View.VISIBLE);
            honoursMoreButton.setVisibility(View.VISIBLE);
            scarsMoreButton.setVisibility(View.VISIBLE);
        } else {
            hideBattleTables();
            honoursTable.setVisibility(View.GONE);
            scarsTable.setVisibility(View.GONE);
            honoursMoreButton.setVisibility(View.GONE);
            scarsMoreButton.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the description by the label's displayed text, which may be the "select" prompt. An
     * empty result is replaced with the no-description string, so the field never stays blank.
     */
    public final void fillHonourMore1() {
        honourMoreEdit1.setText(database.getSpinnerDescription(battleHonourTypeText1.getText().toString()));
        if (honourMoreEdit1.getText().toString().equals("")) {
            honourMoreEdit1.setText(getString(R.string.no_description));
        }
    }

    /**
     * Reads the label of the same slot number. Pairing a field with another slot's label would
     * show the wrong description.
     */
    public final void fillHonourMore2() {
        honourMoreEdit2.setText(database.getSpinnerDescription(battleHonourTypeText2.getText().toString()));
        if (honourMoreEdit2.getText().toString().equals("")) {
            honourMoreEdit2.setText(getString(R.string.no_description));
        }
    }

    public final void fillHonourMore3() {
        honourMoreEdit3.setText(database.getSpinnerDescription(battleHonourTypeText3.getText().toString()));
        if (honourMoreEdit3.getText().toString().equals("")) {
            honourMoreEdit3.setText(getString(R.string.no_description));
        }
    }

    public final void fillHonourMore4() {
        honourMoreEdit4.setText(database.getSpinnerDescription(battleHonourTypeText4.getText().toString()));
        if (honourMoreEdit4.getText().toString().equals("")) {
            honourMoreEdit4.setText(getString(R.string.no_description));
        }
    }

    public final void fillHonourMore5() {
        honourMoreEdit5.setText(database.getSpinnerDescription(battleHonourTypeText5.getText().toString()));
        if (honourMoreEdit5.getText().toString().equals("")) {
            honourMoreEdit5.setText(getString(R.string.no_description));
        }
    }

    /**
     * Last of the six honour lookups, all called together when the honours rows open.
     */
    public final void fillHonourMore6() {
        honourMoreEdit6.setText(database.getSpinnerDescription(battleHonourTypeText6.getText().toString()));
        if (honourMoreEdit6.getText().toString().equals("")) {
            honourMoreEdit6.setText(getString(R.string.no_description));
        }
    }

    /**
     * Scar descriptions use the same lookup as honours, keyed by the scar label's text. A scar
     * never chosen is looked up under the "select" prompt shown by loadUnit.
     */
    public final void fillScarMore1() {
        scarMoreEdit1.setText(database.getSpinnerDescription(battleStatusText1.getText().toString()));
        if (scarMoreEdit1.getText().toString().equals("")) {
            scarMoreEdit1.setText(getString(R.string.no_description));
        }
    }

    public final void fillScarMore2() {
        scarMoreEdit2.setText(database.getSpinnerDescription(battleStatusText2.getText().toString()));
        if (scarMoreEdit2.getText().toString().equals("")) {
            scarMoreEdit2.setText(getString(R.string.no_description));
        }
    }

    public final void fillScarMore3() {
        scarMoreEdit3.setText(database.getSpinnerDescription(battleStatusText3.getText().toString()));
        if (scarMoreEdit3.getText().toString().equals("")) {
            scarMoreEdit3.setText(getString(R.string.no_description));
        }
    }

    public final void fillScarMore4() {
        scarMoreEdit4.setText(database.getSpinnerDescription(battleStatusText4.getText().toString()));
        if (scarMoreEdit4.getText().toString().equals("")) {
            scarMoreEdit4.setText(getString(R.string.no_description));
        }
    }

    public final void fillScarMore5() {
        scarMoreEdit5.setText(database.getSpinnerDescription(battleStatusText5.getText().toString()));
        if (scarMoreEdit5.getText().toString().equals("")) {
            scarMoreEdit5.setText(getString(R.string.no_description));
        }
    }

    /**
     * Last of the six scar lookups, all called together when the scar rows open.
     */
    public final void fillScarMore6() {
        scarMoreEdit6.setText(database.getSpinnerDescription(battleStatusText6.getText().toString()));
        if (scarMoreEdit6.getText().toString().equals("")) {
            scarMoreEdit6.setText(getString(R.string.no_description));
        }
    }

    /**
     * Rebinds only the base-class views. initViews is not called, so the fields, tags and
     * listeners it sets stay as they were.
     */
    @Override
    public void initSpinners(View view) {
        // Runs the same four calls in the same order as onCreateView.
        initBattlefieldRoleSpinner(view);
        initCrusadeFactionSpinner(view);
        initUnitTypeSpinner(view);
        initBattleTraitSpinners();
    }

    /**
     * Hides all twelve description rows but leaves the tables and buttons alone. It is called at
     * the end of initViews and when setHonoursScarsVisible hides the tables. After it runs, the
     * next tap of either "more" button opens that button's rows.
     */
    public void hideBattleTables() {
        honourRow1.setVisibility(View.GONE);
        honourRow2.setVisibility(View.GONE);
        honourRow3.setVisibility(View.GONE);
        honourRow4.setVisibility(View.GONE);
        honourRow5.setVisibility(View.GONE);
        honourRow6.setVisibility(View.GONE);
        scarRow1.setVisibility(View.GONE);
        scarRow2.setVisibility(View.GONE);
        scarRow3.setVisibility(View.GONE);
        scarRow4.setVisibility(View.GONE);
        scarRow5.setVisibility(View.GONE);
        scarRow6.setVisibility(View.GONE);
    }
}
