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
 * Unit details screen with six battle honour slots and six battle scar slots. Each slot has an
 * expandable description row and a chooser that opens through the container activity.
 */
public class UnitDetailsFragmentV2 extends UnitDetailsFragment {

    /**
     * Description fields shown in the expandable rows, one per honour or scar slot. They are
     * filled from the database each time their group is expanded.
     */
    public EditText scarMoreEdit1, scarMoreEdit2, scarMoreEdit3, scarMoreEdit4, scarMoreEdit5,
            scarMoreEdit6,
            honourMoreEdit1, honourMoreEdit2, honourMoreEdit3, honourMoreEdit4, honourMoreEdit5,
            honourMoreEdit6;
    public TableRow scarRow1, scarRow2, scarRow3, scarRow4, scarRow5, scarRow6,
                honourRow1, honourRow2, honourRow3, honourRow4, honourRow5, honourRow6;
    public Button scarsMoreButton, honoursMoreButton;

    /**
     * May stay null. Every click handler that uses it checks for null first.
     */
    public ArmyListCallback callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_unit_details_v2, null);

        database = RosterDatabase.getInstance(getContext());

        // Runs before the base-class binders, so the fields set in this class already exist when
        // those run.
        bindViews(view);
        bindBasicViews(view);
        bindStatViews(view);
        bindNumericViews(view);
        bindExtraViews();

        // An index of -1 means a new unit. It gets a fresh, reset record instead of a database
        // load.
        if (unitIndex != -1) {
            loadUnit(unitIndex);
        } else {
            unitRecord = new UnitRecord();
            unitRecord.resetUnit();

            // A new unit starts every honour type spinner on its first entry.
            battleHonourType1.setSelection(0);
            battleHonourType2.setSelection(0);
            battleHonourType3.setSelection(0);
            battleHonourType4.setSelection(0);
            battleHonourType5.setSelection(0);
            battleHonourType6.setSelection(0);
        }

        // Runs after either branch, so it sees the final unitRecord and the loaded field values.
        refreshState();
        return view;
    }

    @Override
    public void bindViews(View view) {
        nameEdit                           = view.findViewById(R.id.unitDetailsNameEditText);
        prEdit                             = view.findViewById(R.id.unitDetailsPREditText);
        cpEdit                             = view.findViewById(R.id.unitDetailsCPEditText);
        selectableKeywordsEdit             = view.findViewById(
                R.id.unitDetailsSelectableKeywordsEditText);
        characterCheckBox                  = view.findViewById(R.id.unitDetailsCharacterCB);
        monsterCheckBox                    = view.findViewById(R.id.unitDetailsMonsterCB);
        vehicleCheckBox                    = view.findViewById(R.id.unitDetailsVehicleCB);
        anyOtherUnitCheckBox               = view.findViewById(R.id.unitDetailsAnyOtherUnitCB);
        // All four checkboxes share the tag "MK" and use this fragment as click listener, so the
        // tag alone does not tell them apart.
        characterCheckBox.setText("Character");
        monsterCheckBox.setText("Monster");
        vehicleCheckBox.setText("Vehicle");
        anyOtherUnitCheckBox.setText("Any other unit");
        characterCheckBox.setTag("MK");
        monsterCheckBox.setTag("MK");
        vehicleCheckBox.setTag("MK");
        anyOtherUnitCheckBox.setTag("MK");
        characterCheckBox.setOnClickListener(this);
        monsterCheckBox.setOnClickListener(this);
        vehicleCheckBox.setOnClickListener(this);
        anyOtherUnitCheckBox.setOnClickListener(this);
        equipmentEdit                      = view.findViewById(R.id.unitDetailsEquipmentEditText);
        psychicPowersEdit                  = view.findViewById(R.id.unitDetailsPsychicPowersEditText);
        warlordsTraitsEdit                 = view.findViewById(R.id.unitDetailsWarlordsTraitsEditText);
        relicsEdit                         = view.findViewById(R.id.unitDetailsRelicsEditText);
        experiencePointsEdit               = view.findViewById(
                R.id.unitDetailsExperiencePointsEditText);
        battlesPlayedEdit                  = view.findViewById(R.id.unitDetailsBattlesPlayedEditText);
        battlesSurvivedEdit                = view.findViewById(
                R.id.unitDetailsBattlesSurvivedEditText);
        eudEdit                            = view.findViewById(R.id.unitDetailsEudEditText);
        eudWithPsychicEdit                 = view.findViewById(R.id.unitDetailsEudWithPsychicEditText);
        eudWithRangedWeaponsEdit           = view.findViewById(
                R.id.unitDetailsEudWithRangedWeaponsEditText);
        eudWithMeleeWeaponsEdit            = view.findViewById(
                R.id.unitDetailsEudWithMeleeWeaponsEditText);
        rankEdit                           = view.findViewById(R.id.unitDetailsRankEditText);
        colouredRedRadio                   = view.findViewById(R.id.unitDetailsColoredSelectRed);

        // The shared summer adds the three EUD part fields. The result is written to the total
        // field as text.
        StringSummer stringSummer = new StringSummer();
        // The three listeners recompute the EUD total from all three parts on both gaining and
        // losing focus, so the total follows whichever part was last touched. They share one
        // StringSummer instance.
        eudWithRangedWeaponsEdit.setOnFocusChangeListener((v, hasFocus) -> eudEdit.setText(
                String.valueOf(stringSummer.sumOfInts(eudWithPsychicEdit.getText().toString(), eudWithMeleeWeaponsEdit.getText().toString(),
                        eudWithRangedWeaponsEdit.getText().toString()))));
        eudWithMeleeWeaponsEdit.setOnFocusChangeListener((v, hasFocus) -> eudEdit.setText(
                String.valueOf(stringSummer.sumOfInts(eudWithPsychicEdit.getText().toString(), eudWithMeleeWeaponsEdit.getText().toString(),
                        eudWithRangedWeaponsEdit.getText().toString()))));
        eudWithPsychicEdit.setOnFocusChangeListener((v, hasFocus) -> eudEdit.setText(
                String.valueOf(stringSummer.sumOfInts(eudWithPsychicEdit.getText().toString(), eudWithMeleeWeaponsEdit.getText().toString(),
                        eudWithRangedWeaponsEdit.getText().toString()))));

        otherUpgradesEdit                  = view.findViewById(
                R.id.unitDetailsOtherUpgradesAndSelectableAbilitiesEditText);

        commentsEdit                       = view.findViewById(R.id.unitDetailsComments);
        showCommentsCheckBox               = view.findViewById(R.id.unitDetailsShowCommetns);
        battleHonourType1                  = view.findViewById(R.id.unitDetailsBHType1);
        battleHonourType2                  = view.findViewById(R.id.unitDetailsBHType2);
        battleHonourType3                  = view.findViewById(R.id.unitDetailsBHType3);
        battleHonourType4                  = view.findViewById(R.id.unitDetailsBHType4);
        battleHonourType5                  = view.findViewById(R.id.unitDetailsBHType5);
        battleHonourType6                  = view.findViewById(R.id.unitDetailsBHType6);
        // The type spinners, type views and free-text edits of each honour slot share the slot
        // number as tag, from 1 to 6.
        battleHonourType1.setTag(1);
        battleHonourType2.setTag(2);
        battleHonourType3.setTag(3);
        battleHonourType4.setTag(4);
        battleHonourType5.setTag(5);
        battleHonourType6.setTag(6);
        battleHonourEdit1                  = view.findViewById(R.id.unitDetailsBHET1);
        battleHonourEdit2                  = view.findViewById(R.id.unitDetailsBHET2);
        battleHonourEdit3                  = view.findViewById(R.id.unitDetailsBHET3);
        battleHonourEdit4                  = view.findViewById(R.id.unitDetailsBHET4);
        battleHonourEdit5                  = view.findViewById(R.id.unitDetailsBHET5);
        battleHonourEdit6                  = view.findViewById(R.id.unitDetailsBHET6);
        battleScarTypeView1                = view.findViewById(R.id.unitDetailsBSTV1);
        battleScarTypeView2                = view.findViewById(R.id.unitDetailsBSTV2);
        battleScarTypeView3                = view.findViewById(R.id.unitDetailsBSTV3);
        battleScarTypeView4                = view.findViewById(R.id.unitDetailsBSTV4);
        battleScarTypeView5                = view.findViewById(R.id.unitDetailsBSTV5);
        battleScarTypeView6                = view.findViewById(R.id.unitDetailsBSTV6);
        battleHonourTypeView1              = view.findViewById(R.id.unitDetailsBHTV1);
        battleHonourTypeView2              = view.findViewById(R.id.unitDetailsBHTV2);
        battleHonourTypeView3              = view.findViewById(R.id.unitDetailsBHTV3);
        battleHonourTypeView4              = view.findViewById(R.id.unitDetailsBHTV4);
        battleHonourTypeView5              = view.findViewById(R.id.unitDetailsBHTV5);
        battleHonourTypeView6              = view.findViewById(R.id.unitDetailsBHTV6);
        battleHonourTypeView1.setTag(1);
        battleHonourTypeView2.setTag(2);
        battleHonourTypeView3.setTag(3);
        battleHonourTypeView4.setTag(4);
        battleHonourTypeView5.setTag(5);
        battleHonourTypeView6.setTag(6);
        battleHonourEdit1.setTag(1);
        battleHonourEdit2.setTag(2);
        battleHonourEdit3.setTag(3);
        battleHonourEdit4.setTag(4);
        battleHonourEdit5.setTag(5);
        battleHonourEdit6.setTag(6);
        // Scar slots are tagged 11 to 16, so they never collide with honour slots 1 to 6. The same
        // number is passed to showHonorsAndScars below, and it must stay equal to the tag.
        battleScarTypeView1.setTag(11);
        battleScarTypeView2.setTag(12);
        battleScarTypeView3.setTag(13);
        battleScarTypeView4.setTag(14);
        battleScarTypeView5.setTag(15);
        battleScarTypeView6.setTag(16);

        // Each honour slot opens the chooser only once its type spinner has moved off the "select"
        // placeholder. The spinner's text is passed on as the category.
        battleHonourTypeView1.setOnClickListener(v -> {
            if (!getSpinnerText(battleHonourType1).equals(getString(R.string.select))) {
                // When callback is set, it must be an ArmyListContainerActivity, because it is
                // cast to that type before use. A null callback makes the click do nothing.
                if (callback != null) {
                    ((ArmyListContainerActivity) callback).showHonorsAndScars(1, getSpinnerText(battleHonourType1), getBattleHonourOptions());
                }
            }
        });
        battleHonourTypeView2.setOnClickListener(v -> {
            if (!getSpinnerText(battleHonourType2).equals(getString(R.string.select))) {
                if (callback != null) {
                    ((ArmyListContainerActivity) callback).showHonorsAndScars(2, getSpinnerText(battleHonourType2), getBattleHonourOptions());
                }
            }
        });
        battleHonourTypeView3.setOnClickListener(v -> {
            if (!getSpinnerText(battleHonourType3).equals(getString(R.string.select))) {
                if (callback != null) {
                    ((ArmyListContainerActivity) callback).showHonorsAndScars(3, getSpinnerText(battleHonourType3), getBattleHonourOptions());
                }
            }
        });
        battleHonourTypeView4.setOnClickListener(v -> {
            if (!getSpinnerText(battleHonourType4).equals(getString(R.string.select))) {
                if (callback != null) {
                    ((ArmyListContainerActivity) callback).showHonorsAndScars(4, getSpinnerText(battleHonourType4), getBattleHonourOptions());
                }
            }
        });
        battleHonourTypeView5.setOnClickListener(v -> {
            if (!getSpinnerText(battleHonourType5).equals(getString(R.string.select))) {
                if (callback != null) {
                    ((ArmyListContainerActivity) callback).showHonorsAndScars(5, getSpinnerText(battleHonourType5), getBattleHonourOptions());
                }
            }
        });
        battleHonourTypeView6.setOnClickListener(v -> {
            if (!getSpinnerText(battleHonourType6).equals(getString(R.string.select))) {
                if (callback != null) {
                    ((ArmyListContainerActivity) callback).showHonorsAndScars(6, getSpinnerText(battleHonourType6), getBattleHonourOptions());
                }
            }
        });
        // Scar slots have no type spinner, so they always open the chooser, titled with the
        // battles_scars string.
        battleScarTypeView1.setOnClickListener(v -> {
            if (callback != null) {
                ((ArmyListContainerActivity) callback).showHonorsAndScars(11, getString(R.string.battles_scars), getBattleHonourOptions());
            }
        });
        battleScarTypeView2.setOnClickListener(v -> {
            if (callback != null) {
                ((ArmyListContainerActivity) callback).showHonorsAndScars(12, getString(R.string.battles_scars), getBattleHonourOptions());
            }
        });
        battleScarTypeView3.setOnClickListener(v -> {
            if (callback != null) {
                ((ArmyListContainerActivity) callback).showHonorsAndScars(13, getString(R.string.battles_scars), getBattleHonourOptions());
            }
        });
        battleScarTypeView4.setOnClickListener(v -> {
            if (callback != null) {
                ((ArmyListContainerActivity) callback).showHonorsAndScars(14, getString(R.string.battles_scars), getBattleHonourOptions());
            }
        });
        battleScarTypeView5.setOnClickListener(v -> {
            if (callback != null) {
                ((ArmyListContainerActivity) callback).showHonorsAndScars(15, getString(R.string.battles_scars), getBattleHonourOptions());
            }
        });
        battleScarTypeView6.setOnClickListener(v -> {
            if (callback != null) {
                ((ArmyListContainerActivity) callback).showHonorsAndScars(16, getString(R.string.battles_scars), getBattleHonourOptions());
            }
        });

        // Every free-text field gets the same filter. setFilters replaces any filters the layout
        // declared, so those would no longer apply.
        selectableKeywordsEdit.setFilters(new InputFilter[]{inputFilter});
        equipmentEdit.setFilters(new InputFilter[]{inputFilter});
        psychicPowersEdit.setFilters(new InputFilter[]{inputFilter});
        warlordsTraitsEdit.setFilters(new InputFilter[]{inputFilter});
        relicsEdit.setFilters(new InputFilter[]{inputFilter});
        otherUpgradesEdit.setFilters(new InputFilter[]{inputFilter});
        nameEdit.setFilters(new InputFilter[]{inputFilter});
        commentsEdit.setFilters(new InputFilter[]{inputFilter});

        // The rank label depends on this field and is refreshed when it gains or loses focus.
        experiencePointsEdit.setOnFocusChangeListener(this::onExperiencePointsFocusChanged);

        final TableLayout    hiddenParameters    = view.findViewById(
                R.id.unitDetailsHidenParametrs);
        // The extra-parameters panel always starts collapsed. The toggle below reads GONE as the
        // collapsed state.
        hiddenParameters.setVisibility(View.GONE);
        final Button         hiddenParametersBtn = view.findViewById(
                R.id.unitDetailsHiddenParametersBtn);
        hiddenParametersBtn.setOnClickListener(v -> toggleHiddenParameters(hiddenParameters, v));

        honoursTable = view.findViewById(R.id.unitDetailsHonours);
        scarsTable = view.findViewById(R.id.unitDetailsScars);

        // setRawInputType sets the keyboard class without changing how the text is displayed.
        nameEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);
        selectableKeywordsEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);
        equipmentEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);
        psychicPowersEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);
        warlordsTraitsEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);
        relicsEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);
        otherUpgradesEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);
        nameEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);
        commentsEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);
        battleHonourEdit1.setRawInputType(InputType.TYPE_CLASS_TEXT);
        battleHonourEdit2.setRawInputType(InputType.TYPE_CLASS_TEXT);
        battleHonourEdit3.setRawInputType(InputType.TYPE_CLASS_TEXT);
        battleHonourEdit4.setRawInputType(InputType.TYPE_CLASS_TEXT);
        battleHonourEdit5.setRawInputType(InputType.TYPE_CLASS_TEXT);
        battleHonourEdit6.setRawInputType(InputType.TYPE_CLASS_TEXT);

        nameEdit.setOnEditorActionListener(this);
        selectableKeywordsEdit.setOnEditorActionListener(this);
        experiencePointsEdit.setOnEditorActionListener(this);
        battlesPlayedEdit.setOnEditorActionListener(this);
        battlesSurvivedEdit.setOnEditorActionListener(this);
        eudEdit.setOnEditorActionListener(this);
        eudWithPsychicEdit.setOnEditorActionListener(this);
        eudWithRangedWeaponsEdit.setOnEditorActionListener(this);
        eudWithMeleeWeaponsEdit.setOnEditorActionListener(this);
        rankEdit.setOnEditorActionListener(this);
        otherUpgradesEdit.setOnEditorActionListener(this);
        nameEdit.setOnEditorActionListener(this);
        prEdit.setOnEditorActionListener(this);
        cpEdit.setOnEditorActionListener(this);
        commentsEdit.setOnEditorActionListener(this);
        battleHonourEdit1.setOnEditorActionListener(this);
        battleHonourEdit2.setOnEditorActionListener(this);
        battleHonourEdit3.setOnEditorActionListener(this);
        battleHonourEdit4.setOnEditorActionListener(this);
        battleHonourEdit5.setOnEditorActionListener(this);
        battleHonourEdit6.setOnEditorActionListener(this);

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

        // The first row's visibility decides for all six rows, so they always open and close
        // together. Descriptions are fetched again on every expand, so they follow the name
        // currently shown in each slot.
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

        // Same group toggle as the honours button, using the first scar row as the deciding state.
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

        // The rows were bound just above, which this call relies on. Every description row starts
        // collapsed.
        hideBattleTables();
    }

    /**
     * Overridden with an empty body, so the base behaviour does not run for this screen.
     */
    @Override
    public void onViewReady(View currentView) {
    }

    /**
     * Empty override. Spinners are left as they are instead of being reset.
     */
    @Override
    public void resetSpinner(Spinner spinner) {
    }

    @Override
    public void loadUnit(int index) {
        // Loaded by index within the current roster, so rosterName must be set before this runs.
        unitRecord = database.loadUnit(index, rosterName);
        otherUpgradesEdit.setText(unitRecord.unitLabel);
        psychicPowersEdit.setText(unitRecord.roleName);
        warlordsTraitsEdit.setText(unitRecord.leaderName);
        equipmentEdit.setText(unitRecord.weaponName);
        selectableKeywordsEdit.setText(unitRecord.subFaction);
        commentsEdit.setText(unitRecord.selectedWeapon);

        // The flag is stored as an int. Only 1 checks the box, and any other value clears it.
        if (unitRecord.showComments == 1) {
            showCommentsCheckBox.setChecked(true);
        } else {
            showCommentsCheckBox.setChecked(false);
        }

        // findSpinnerPosition returns -1 when the stored value is not among the spinner's entries.
        // In that case the current selection is kept, which is position 0 on a fresh view.
        if ((findSpinnerPosition(battleHonourType1, unitRecord.weaponSkill)) != -1) {
            battleHonourType1.setSelection(findSpinnerPosition(battleHonourType1,
                    unitRecord.weaponSkill));
        }

        if ((findSpinnerPosition(battleHonourType2, unitRecord.ballisticSkill)) != -1) {
            battleHonourType2.setSelection(findSpinnerPosition(battleHonourType2,
                    unitRecord.ballisticSkill));
        }

        if ((findSpinnerPosition(battleHonourType3, unitRecord.armourSave)) != -1) {
            battleHonourType3.setSelection(findSpinnerPosition(battleHonourType3,
                    unitRecord.armourSave));
        }

        if ((findSpinnerPosition(battleHonourType4, unitRecord.invulnerable)) != -1) {
            battleHonourType4.setSelection(findSpinnerPosition(battleHonourType4,
                    unitRecord.invulnerable));
        }

        if ((findSpinnerPosition(battleHonourType5, unitRecord.damageValue)) != -1) {
            battleHonourType5.setSelection(findSpinnerPosition(battleHonourType5,
                    unitRecord.damageValue));
        }

        if ((findSpinnerPosition(battleHonourType6, unitRecord.specialRule)) != -1) {
            battleHonourType6.setSelection(findSpinnerPosition(battleHonourType6,
                    unitRecord.specialRule));
        }

        battleHonourEdit1.setText(unitRecord.notes);
        battleHonourEdit2.setText(unitRecord.stats);
        battleHonourEdit3.setText(unitRecord.invulnSave);
        battleHonourEdit4.setText(unitRecord.moveStat);
        battleHonourEdit5.setText(unitRecord.toughness);
        battleHonourEdit6.setText(unitRecord.wounds);

        // An empty stored value shows the "select" placeholder instead of a blank slot. The scar
        // chooser still opens, because scar clicks do not check this text.
        if (unitRecord.ruleText.equals("")) {
            battleScarTypeView1.setText(R.string.select);
        } else {
            battleScarTypeView1.setText(unitRecord.ruleText);
        }
        if (unitRecord.ruleSource.equals("")) {
            battleScarTypeView2.setText(R.string.select);
        } else {
            battleScarTypeView2.setText(unitRecord.ruleSource);
        }
        if (unitRecord.loadout.equals("")) {
            battleScarTypeView3.setText(R.string.select);
        } else {
            battleScarTypeView3.setText(unitRecord.loadout);
        }
        if (unitRecord.pointsCost.equals("")) {
            battleScarTypeView4.setText(R.string.select);
        } else {
            battleScarTypeView4.setText(unitRecord.pointsCost);
        }
        if (unitRecord.battleFormation.equals("")) {
            battleScarTypeView5.setText(R.string.select);
        } else {
            battleScarTypeView5.setText(unitRecord.battleFormation);
        }
        if (unitRecord.enhancement.equals("")) {
            battleScarTypeView6.setText(R.string.select);
        } else {
            battleScarTypeView6.setText(unitRecord.enhancement);
        }

        if (unitRecord.keywordTags.equals("")) {
            battleHonourTypeView1.setText(R.string.select);
        } else {
            battleHonourTypeView1.setText(unitRecord.keywordTags);
        }
        if (unitRecord.imageUrl.equals("")) {
            battleHonourTypeView2.setText(R.string.select);
        } else {
            battleHonourTypeView2.setText(unitRecord.imageUrl);
        }
        if (unitRecord.profileName.equals("")) {
            battleHonourTypeView3.setText(R.string.select);
        } else {
            battleHonourTypeView3.setText(unitRecord.profileName);
        }
        if (unitRecord.keywords.equals("")) {
            battleHonourTypeView4.setText(R.string.select);
        } else {
            battleHonourTypeView4.setText(unitRecord.keywords);
        }
        if (unitRecord.abilities.equals("")) {
            battleHonourTypeView5.setText(R.string.select);
        } else {
            battleHonourTypeView5.setText(unitRecord.abilities);
        }
        if (unitRecord.weaponList.equals("")) {
            battleHonourTypeView6.setText(R.string.select);
        } else {
            battleHonourTypeView6.setText(unitRecord.weaponList);
        }

        // The free-text edit is only made visible when the honour text is exactly "FRACTION".
        // Nothing here hides it for other values.
        if (battleHonourTypeView1.getText().equals("FRACTION")) {
            battleHonourEdit1.setVisibility(View.VISIBLE);
        }
        if (battleHonourTypeView2.getText().equals("FRACTION")) {
            battleHonourEdit2.setVisibility(View.VISIBLE);
        }
        if (battleHonourTypeView3.getText().equals("FRACTION")) {
            battleHonourEdit3.setVisibility(View.VISIBLE);
        }
        if (battleHonourTypeView4.getText().equals("FRACTION")) {
            battleHonourEdit4.setVisibility(View.VISIBLE);
        }
        if (battleHonourTypeView5.getText().equals("FRACTION")) {
            battleHonourEdit5.setVisibility(View.VISIBLE);
        }
        if (battleHonourTypeView6.getText().equals("FRACTION")) {
            battleHonourEdit6.setVisibility(View.VISIBLE);
        }

        // Numeric record values are shown as their decimal text. The EUD total below is derived
        // from three of these fields.
        battlesPlayedEdit.setText(String.valueOf(unitRecord.activations));
        battlesSurvivedEdit.setText(String.valueOf(unitRecord.woundRoll));
        cpEdit.setText(String.valueOf(unitRecord.modelCount));
        eudWithMeleeWeaponsEdit.setText(String.valueOf(unitRecord.extraPoints));
        eudWithPsychicEdit.setText(String.valueOf(unitRecord.bonusPoints));
        eudWithRangedWeaponsEdit.setText(String.valueOf(unitRecord.penalty));

        EditText      eudEditText      = eudEdit;
        String[]      eudDataToSum     = new String[]{
                eudWithPsychicEdit.getText().toString(),
                eudWithMeleeWeaponsEdit.getText().toString(),
                eudWithRangedWeaponsEdit.getText().toString()
        };
        // Stays 0 if parsing fails, and that 0 is what gets shown.
        int           eudSum           = 0;
        // A single unparsable entry drops the whole total to 0 rather than skipping that entry.
        // For example, "2", "3", "x" shows 0, not 5. With the three fields filled from ints just
        // above, "2", "3", "4" shows 9.
        try {
            int total = 0;
            for (int index2 = 0; index2 < eudDataToSum.length; index2++) {
                total += Integer.parseInt(eudDataToSum[index2]);
            }
            eudSum = total;
        } catch (NullPointerException | FormatFlagsConversionMismatchException | NumberFormatException ex) {
            // An unparsable value leaves the sum at zero
        }

        // Overwrites whatever total was stored, so the shown total always equals the sum of its
        // three parts at load time.
        eudEditText.setText(String.valueOf(eudSum));

        experiencePointsEdit.setText(String.valueOf(unitRecord.strength));
        prEdit.setText(String.valueOf(unitRecord.attacks));
        relicsEdit.setText(unitRecord.unitId);
        nameEdit.setText(unitRecord.comments);

        // Only a stored 1 checks the red option. Any other value leaves the radio as it was.
        if (unitRecord.modelsAlive == 1) {
            colouredRedRadio.setChecked(true);
        }

        int experiencePoints = Integer.parseInt(experiencePointsEdit.getText().toString());
        // The strength value was written just above with String.valueOf, so it always parses here.
        // Thresholds are inclusive lower bounds: 0 to 5 gives BATTLE READY, 6 to 15 BLOODED, 16 to
        // 30 BATTLE HARDENED, 31 to 50 HEROIC, and 51 or more LEGENDARY. For example, 30 gives
        // BATTLE HARDENED and 31 gives HEROIC. The same ladder is repeated in
        // onExperiencePointsFocusChanged, so both must be changed together.
        rankEdit.setText(experiencePoints >= 51 ? "LEGENDARY"
                : experiencePoints >= 31 ? "HEROIC"
                : experiencePoints >= 16 ? "BATTLE HARDENED" : experiencePoints >= 6 ? "BLOODED" : "BATTLE READY");
    }

    /**
     * Empty override. Nothing is done here when the data is cleared.
     */
    @Override
    public void onDataCleared() {
    }

    /**
     * Recomputes the rank label from the experience field whenever focus is gained or lost,
     * because hasFocus is ignored. An empty field counts as 0 and gives BATTLE READY. Any other
     * content must parse as an int.
     */
    public void onExperiencePointsFocusChanged(View v, boolean hasFocus) {
        int rankThreshold;
        if (!experiencePointsEdit.getText().toString().equals("")) {
            rankThreshold = Integer.parseInt(experiencePointsEdit.getText().toString());
        } else {
            rankThreshold = 0;
        }
        rankEdit.setText(rankThreshold >= 51 ? "LEGENDARY"
                : rankThreshold >= 31 ? "HEROIC"
                : rankThreshold >= 16 ? "BATTLE HARDENED" : rankThreshold >= 6 ? "BLOODED" : "BATTLE READY");
    }

    /**
     * Opening the panel reloads its spinners and fields from unitRecord. Closing it copies them
     * back into unitRecord and calls saveUnit before hiding. Edits made while the panel is open
     * are therefore stored only when it is collapsed again. The copy must come before saveUnit, or
     * the save would miss the edits.
     */
    public void toggleHiddenParameters(TableLayout layout, View view) {
        if (layout.getVisibility() == View.GONE) {
            layout.setVisibility(View.VISIBLE);
            slotSpinner.setSelection(findSpinnerPositionByValue(slotSpinner, unitRecord.slot));
            factionSpinner.setSelection(findSpinnerPositionByValue(factionSpinner, unitRecord.faction));
            unitTypeSpinner.setSelection(findSpinnerPositionByValue(unitTypeSpinner, unitRecord.unitType));
            selectableKeywordsEdit.setText(unitRecord.subFaction);
            equipmentEdit.setText(unitRecord.weaponName);
            warlordsTraitsEdit.setText(unitRecord.leaderName);
            psychicPowersEdit.setText(unitRecord.roleName);
            otherUpgradesEdit.setText(unitRecord.unitLabel);
            refreshSpinners();
        } else {
            // Spinner values and text fields are copied back in one place. Any field added to the
            // panel must be written here as well as read in the branch above.
            unitRecord.slot = getSpinnerValue(slotSpinner);
            unitRecord.faction = getSpinnerValue(factionSpinner);
            unitRecord.subFaction = selectableKeywordsEdit.getText().toString();
            unitRecord.unitType = getSpinnerValue(unitTypeSpinner);
            unitRecord.weaponName = equipmentEdit.getText().toString();
            unitRecord.leaderName = warlordsTraitsEdit.getText().toString();
            unitRecord.roleName = psychicPowersEdit.getText().toString();
            unitRecord.unitLabel = otherUpgradesEdit.getText().toString();
            saveUnit();
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Hiding also collapses the description rows, so showing the extras again starts with them
     * closed.
     */
    @Override
    public void setExtrasVisible(boolean isVisible) {

        if (isVisible) {
            honoursTable.setVisibility(View.VISIBLE);
            scarsTable.setVisibility(View.VISIBLE);
            honoursMoreButton.setVisibility(View.VISIBLE);
            scarsMoreButton.setVisibility(View.VISIBLE);
        } else {
            // Collapses the description rows before the tables themselves are hidden.
            hideBattleTables();
            honoursTable.setVisibility(View.GONE);
            scarsTable.setVisibility(View.GONE);
            honoursMoreButton.setVisibility(View.GONE);
            scarsMoreButton.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the description by the text shown in the slot, which may be the "select"
     * placeholder. An empty result is replaced with the no_description string, so the row is never
     * blank.
     */
    public final void fillHonourMore1() {
        honourMoreEdit1.setText(database.getSpinnerDescription(battleHonourTypeView1.getText().toString()));
        if (honourMoreEdit1.getText().toString().equals("")) {
            honourMoreEdit1.setText(getString(R.string.no_description));
        }
    }

    public final void fillHonourMore2() {
        honourMoreEdit2.setText(database.getSpinnerDescription(battleHonourTypeView2.getText().toString()));
        if (honourMoreEdit2.getText().toString().equals("")) {
            honourMoreEdit2.setText(getString(R.string.no_description));
        }
    }

    public final void fillHonourMore3() {
        honourMoreEdit3.setText(database.getSpinnerDescription(battleHonourTypeView3.getText().toString()));
        if (honourMoreEdit3.getText().toString().equals("")) {
            honourMoreEdit3.setText(getString(R.string.no_description));
        }
    }

    public final void fillHonourMore4() {
        honourMoreEdit4.setText(database.getSpinnerDescription(battleHonourTypeView4.getText().toString()));
        if (honourMoreEdit4.getText().toString().equals("")) {
            honourMoreEdit4.setText(getString(R.string.no_description));
        }
    }

    public final void fillHonourMore5() {
        honourMoreEdit5.setText(database.getSpinnerDescription(battleHonourTypeView5.getText().toString()));
        if (honourMoreEdit5.getText().toString().equals("")) {
            honourMoreEdit5.setText(getString(R.string.no_description));
        }
    }

    public final void fillHonourMore6() {
        honourMoreEdit6.setText(database.getSpinnerDescription(battleHonourTypeView6.getText().toString()));
        if (honourMoreEdit6.getText().toString().equals("")) {
            honourMoreEdit6.setText(getString(R.string.no_description));
        }
    }

    /**
     * Same lookup as the honour rows, keyed on the scar slot's displayed text.
     */
    public final void fillScarMore1() {
        scarMoreEdit1.setText(database.getSpinnerDescription(battleScarTypeView1.getText().toString()));
        if (scarMoreEdit1.getText().toString().equals("")) {
            scarMoreEdit1.setText(getString(R.string.no_description));
        }
    }

    public final void fillScarMore2() {
        scarMoreEdit2.setText(database.getSpinnerDescription(battleScarTypeView2.getText().toString()));
        if (scarMoreEdit2.getText().toString().equals("")) {
            scarMoreEdit2.setText(getString(R.string.no_description));
        }
    }

    public final void fillScarMore3() {
        scarMoreEdit3.setText(database.getSpinnerDescription(battleScarTypeView3.getText().toString()));
        if (scarMoreEdit3.getText().toString().equals("")) {
            scarMoreEdit3.setText(getString(R.string.no_description));
        }
    }

    public final void fillScarMore4() {
        scarMoreEdit4.setText(database.getSpinnerDescription(battleScarTypeView4.getText().toString()));
        if (scarMoreEdit4.getText().toString().equals("")) {
            scarMoreEdit4.setText(getString(R.string.no_description));
        }
    }

    public final void fillScarMore5() {
        scarMoreEdit5.setText(database.getSpinnerDescription(battleScarTypeView5.getText().toString()));
        if (scarMoreEdit5.getText().toString().equals("")) {
            scarMoreEdit5.setText(getString(R.string.no_description));
        }
    }

    public final void fillScarMore6() {
        scarMoreEdit6.setText(database.getSpinnerDescription(battleScarTypeView6.getText().toString()));
        if (scarMoreEdit6.getText().toString().equals("")) {
            scarMoreEdit6.setText(getString(R.string.no_description));
        }
    }

    /**
     * Rebinds only the base-class views. bindViews is not called, so the fields, tags and
     * listeners it sets stay as they were.
     */
    @Override
    public void refreshViews(View view) {
        bindBasicViews(view);
        bindStatViews(view);
        bindNumericViews(view);
        bindExtraViews();
    }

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
