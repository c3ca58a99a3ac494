/*
 * Stores roster data in one SQLite database managed through Android's SQLiteOpenHelper. A
 * list_rosters table holds one row per roster, and each roster's units live in a separate table
 * whose name is built from that roster's row id, so nearly every method first turns a roster name
 * into a table name through getRosterTableName. A spinner_table of seeded lookup rows, each with a
 * field, value, condition and description, is returned by the query methods as cursors and
 * searched by getSpinnerDescription. Schema changes between versions are applied step by step in
 * onUpgrade, and a separate temporary table keyed by unit id holds integer agenda counters that
 * are read and written field by field.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.wh40k.recorder.R;

import app.model.AgendaRecord;
import app.model.RosterCard;
import app.model.UnitRecord;

/**
 * Because this subclasses SQLiteOpenHelper, the framework calls onCreate when the database file
 * does not exist yet and onUpgrade when the stored version is lower than the one passed to the
 * constructor. Methods ask the helper for a readable or writable handle on each call instead of
 * keeping one in a field.
 */
@SuppressWarnings("SpellCheckingInspection")
public class RosterDatabase extends SQLiteOpenHelper {
    
    /**
     * Holder for the shared helper returned by getInstance; it is created on the first call and
     * reused afterwards, so every caller that goes through getInstance works against the same
     * helper and the same open database.
     */
    public static RosterDatabase instance;

    /**
     * Context passed to the constructor; createRoster resolves its localized result messages
     * through it, so it has to be non-null by the time that method runs.
     */
    public Context context;

    /**
     * Looks up a lookup row's description by its display value alone, without filtering on
     * info_field. A description is returned only when exactly one row matches; zero or several
     * matches give the empty string. For example "Character" is seeded under both unit_type and
     * condition_battles_scars, so two rows match and the result is "", while "Grizzled" matches
     * one battle_traits row and returns its text. A single match whose description column is NULL,
     * such as "Infantry", makes getString return null.
     */
    public String getSpinnerDescription(String itemText) {

        String description = "";
        SQLiteDatabase db = this.getReadableDatabase();
        // The item text is bound as a parameter and compared exactly against info_value, so quotes
        // inside names such as "T'au empire" need no escaping.
        Cursor cursor = db.query("spinner_table", new String[]{"info_description"},
                "info_value=?",
                new String[]{itemText}, null, null, null);

        // getCount is checked before moveToFirst, so the column is read only when exactly one row
        // exists and the cursor is positioned on it.
        if (cursor != null && cursor.getCount() == 1) {
            cursor.moveToFirst();
            description = cursor.getString(0);
        }

        // The cursor is closed on every path, including the zero-match and multi-match cases that
        // skip the read.
        if (cursor != null) {
            cursor.close();
        }
        return description;
    }
    /**
     * Name of the temporary table used by loadAgendaRecord, updateAgendaRecord and dropTempTable;
     * all three build their SQL from this field, so changing it changes the table each of them
     * touches.
     */
    public String tempTableName = "bLogTempTable";

    /**
     * Column names of the temporary table. loadAgendaRecord and updateAgendaRecord build their
     * column lists and where clauses from these fields, so each must equal a real column of that
     * table, and unitIdColumn is the key used to find a unit's row.
     */
    public String unitIdColumn = "bLUnitID";
    public String agenda1Column = "bLAgenda1";
    public String agenda2Column = "bLAgenda2";
    public String agenda3Column = "bLAgenda3";
    public String eudRangeColumn = "bLEUDRange";
    public String eudMeleeColumn = "bLEUDMelee";
    public String eudPsychicColumn = "bLEUDPsy";
    public String deadColumn = "bLDead";
    public String addExpColumn = "bLAddExp";
    public String coloredColumn = "bLColored";

    /**
     * Opens the database, creating it on first access, at schema version 6. Raising that number
     * makes the framework call onUpgrade with the stored version as oldVersion, so each new step
     * added there needs its own oldVersion guard.
     */
    public RosterDatabase(Context context) {
        super(context, "WH40K_DB", null, 6);
        this.context = context;

    }

    /**
     * Returns the shared helper, building it from the first context it is given; later calls
     * ignore their argument and hand back the existing instance, so the context stored in the
     * context field is always the one from that first call.
     */
    public static RosterDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new RosterDatabase(context);
        }

        return instance;
    }

    /**
     * Runs once for a new database file. It creates the roster index table and then the lookup
     * table with its seed rows; no unit tables are made here, because createRoster adds one per
     * roster later. The UNIQUE roster_name backs both the duplicate check in createRoster and the
     * name-to-id lookup in getRosterTableName.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder createListTable = new StringBuilder();
        createListTable.append("create table list_rosters");
        createListTable.append("(");
        // _id is an AUTOINCREMENT key, so SQLite never hands a deleted roster's id to a new
        // roster, and the id that names a unit table stays tied to one roster.
        createListTable.append("_id").append(" integer primary key autoincrement,");
        createListTable.append("roster_name").append(" text ").append(" UNIQUE ").append(",");
        // The five counters have no defaults; a roster created by createRoster, which inserts only
        // the name, holds NULL in each until updateRoster writes them.
        createListTable.append("battle_tally").append(" integer,");
        createListTable.append("battles_won").append(" integer,");
        createListTable.append("requisition_points").append(" integer,");
        createListTable.append("supply_limit").append(" integer,");
        createListTable.append("supply_used").append(" integer");
        createListTable.append(");");

        db.execSQL(createListTable.toString());
        // Seeding happens in the same onCreate call, so a fresh install already holds every lookup
        // row the query methods filter on.
        populateSpinnerTable(db);

    }

    /**
     * Creates spinner_table and fills it with the fixed lookup rows. It issues a plain CREATE
     * TABLE, so it may only run when the table does not exist yet: onCreate calls it on a new
     * file, and the version 6 step of onUpgrade drops the table first. Each row has an info_field
     * naming its group and an info_value shown as the entry; most groups also carry an
     * info_condition used by the filtered queries and an info_description returned by
     * getSpinnerDescription.
     */
    public final void populateSpinnerTable(SQLiteDatabase db) {
        StringBuilder createSpinnerTable = new StringBuilder();
        createSpinnerTable.append("create table spinner_table");
        createSpinnerTable.append("(");
        createSpinnerTable.append("_id").append(" integer primary key autoincrement,");
        createSpinnerTable.append("info_field").append(" text,");
        createSpinnerTable.append("info_value").append(" text,");
        createSpinnerTable.append("info_condition").append(" text,");
        createSpinnerTable.append("info_description").append(" text ");
        createSpinnerTable.append(");");

        // The table is created before any insert, since every insert below writes into it.
        db.execSQL(createSpinnerTable.toString());

        // One ContentValues object is reused for every insert, and put only overwrites the keys it
        // names. The early groups set only info_field and info_value, so their condition and
        // description stay NULL; from the battle_traits rows on, every row sets all four keys, and
        // any row added later must do the same or it will inherit the previous row's condition or
        // description.
        ContentValues cv = new ContentValues();
        // battlefield_role group: nine role values with no condition or description.
        cv.put("info_field", "battlefield_role");
        cv.put("info_value", "HQ");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "battlefield_role");
        cv.put("info_value", "TROOPS");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "battlefield_role");
        cv.put("info_value", "ELITES");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "battlefield_role");
        cv.put("info_value", "FAST ATTACK");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "battlefield_role");
        cv.put("info_value", "HEAVY SUPPORT");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "battlefield_role");
        cv.put("info_value", "FLYER");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "battlefield_role");
        cv.put("info_value", "DEDICATED TRANSPORT");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "battlefield_role");
        cv.put("info_value", "LOW");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "battlefield_role");
        cv.put("info_value", "FORTIFICATION");
        db.insert("spinner_table", null, cv);

        // crusade_faction group: eight faction values, also without condition or description.
        cv.put("info_field", "crusade_faction");
        cv.put("info_value", "Imperium");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "crusade_faction");
        cv.put("info_value", "Chaos");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "crusade_faction");
        cv.put("info_value", "Aeldari");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "crusade_faction");
        cv.put("info_value", "Tyranids");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "crusade_faction");
        cv.put("info_value", "Orks");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "crusade_faction");
        cv.put("info_value", "Necrons");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "crusade_faction");
        cv.put("info_value", "T'au empire");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "crusade_faction");
        cv.put("info_value", "Unaligned");
        db.insert("spinner_table", null, cv);

        // unit_type group: ten values, the same ten that the version 4 step of onUpgrade inserts.
        cv.put("info_field", "unit_type");
        cv.put("info_value", "Character");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "unit_type");
        cv.put("info_value", "Infantry");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "unit_type");
        cv.put("info_value", "Vehicle");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "unit_type");
        cv.put("info_value", "Monster");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "unit_type");
        cv.put("info_value", "Beast");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "unit_type");
        cv.put("info_value", "Swarm");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "unit_type");
        cv.put("info_value", "Cavalry");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "unit_type");
        cv.put("info_value", "Flyer");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "unit_type");
        cv.put("info_value", "Chariot");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "unit_type");
        cv.put("info_value", "Bike");
        db.insert("spinner_table", null, cv);

        // condition_battles_scars group: a "Choose..." entry followed by four values that exactly
        // match the info_condition strings of the battle_traits and battles_scars rows; Character,
        // Monster, Vehicle and Any other unit.
        cv.put("info_field", "condition_battles_scars");
        cv.put("info_value", "Choose...");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "condition_battles_scars");
        cv.put("info_value", "Character");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "condition_battles_scars");
        cv.put("info_value", "Monster");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "condition_battles_scars");
        cv.put("info_value", "Vehicle");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "condition_battles_scars");
        cv.put("info_value", "Any other unit");
        db.insert("spinner_table", null, cv);

        // battle_traits group: 24 rows, six for each info_condition of Character, Monster, Vehicle
        // and Any other unit, in that order. queryBattleTraits matches on these condition strings
        // exactly, so a change in spelling or case here must also be made in whatever strings are
        // passed to it.
        cv.put("info_field", "battle_traits");
        cv.put("info_value", "Swift and Agile");
        cv.put("info_description", "Add 1\" to the units's Move characteristic. In addition, add 1 to Advance and charge rolls made for this unit.");
        cv.put("info_condition", "Character");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "battle_traits");
        cv.put("info_value", "Heroic Constitution");
        cv.put("info_description", "Add 1 to the wound characteristic of one Character model un this unit.");
        cv.put("info_condition", "Character");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "battle_traits");
        cv.put("info_value", "Resilient");
        cv.put("info_description", "Roll one D6 each time a Character model in this unit would lose a wound, on a 6 that wound is not lost.");
        cv.put("info_condition", "Character");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "battle_traits");
        cv.put("info_value", "Deadly charge");
        cv.put("info_description", "Add 1 to the Attacks characteristic  of Character model in this unit in the fight phase if this unit made a charge move, was charged, or performed a Heroic intervention this turn.");
        cv.put("info_condition", "Character");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "battle_traits");
        cv.put("info_value", "Inspiring Hero");
        cv.put("info_description", "Add 1 to the Leadership characteristic of fiendly units while thay are within 6\" of a Character model from this unit. In addition, this unit can perform Heroic Interventions if, after the enemy has made all its charge moves, it is within 6\" of any enemy units, and it can move up to 6\" when doing so.");
        cv.put("info_condition", "Character");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "battle_traits");
        cv.put("info_value", "Tactical Experience");
        cv.put("info_description", "While a Character model from this unit is on the battlefield, roll one D6 each time you spenc a CP to use a Strategem, on a 6, you immediatly regain 1 CP.");
        cv.put("info_condition", "Character");
        db.insert("spinner_table", null, cv);


        cv.put("info_field", "battle_traits");
        cv.put("info_value", "Unstoppable");
        cv.put("info_description", "Add 2\" to the units's Move characteristic. In addition, add 1 to Advance and charge rolls made for this unit.");
        cv.put("info_condition", "Monster");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "battle_traits");
        cv.put("info_value", "Apex Predator");
        cv.put("info_description", "Re-roll hit rolls of 1 when resolving attacks made by Monster models in this unit.");
        cv.put("info_condition", "Monster");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "battle_traits");
        cv.put("info_value", "Thickend Hide");
        cv.put("info_description", "Add 1 in saving throws made for Monster models in this units against attacks that have an AP 0 or -1 (invul. saving throws unaffected).");
        cv.put("info_condition", "Monster");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "battle_traits");
        cv.put("info_value", "Frenzied");
        cv.put("info_description", "Add 1 to the Attacks characteristic  of Monster models in this unit in the fight phase if this unit made a charge move, was charged, or performed a Heroic intervention this turn.");
        cv.put("info_condition", "Monster");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "battle_traits");
        cv.put("info_value", "Regenerates");
        cv.put("info_description", "Monster models in this unit regain 1 lost wound at the starr of each of your Command phase.");
        cv.put("info_condition", "Monster");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "battle_traits");
        cv.put("info_value", "Terrifying");
        cv.put("info_description", "Roll two dices when taking a Morale test for an enemy unit within 6\" of this unit and discard the lowest result.");
        cv.put("info_condition", "Monster");
        db.insert("spinner_table", null, cv);


        cv.put("info_field", "battle_traits");
        cv.put("info_value", "Enhanced Engines");
        cv.put("info_description", "Add 2\" to the units's Move characteristic. In addition, add 1 to Advance and charge rolls made for this unit.");
        cv.put("info_condition", "Vehicle");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "battle_traits");
        cv.put("info_value", "Elite Crew");
        cv.put("info_description", "Re-roll hit rolls of 1 when resolving attacks made by Vehicle models in this unit.");
        cv.put("info_condition", "Vehicle");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "battle_traits");
        cv.put("info_value", "Improved shielding");
        cv.put("info_description", "Add 1 in saving throws made for Vehicle models in this units against attacks that have an AP 0 or -1 (invul. saving throws unaffected).");
        cv.put("info_condition", "Vehicle");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "battle_traits");
        cv.put("info_value", "Armourbane");
        cv.put("info_description", "Re-roll wound rolls of 1 when resolving attacks made by Vehicle models in this unit that target enemy Vehicle or Monster units.");
        cv.put("info_condition", "Vehicle");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "battle_traits");
        cv.put("info_value", "Repair Systems");
        cv.put("info_description", "Vehicle models in this unit regain 1 lost wound at the starr of each of your Command phase.");
        cv.put("info_condition", "Vehicle");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "battle_traits");
        cv.put("info_value", "Blessed Hull");
        cv.put("info_description", "Roll one D6 each time a mortal wound is allocated to a Vehicle model in this unit, on a 5+ that mortal wound is ignored.");
        cv.put("info_condition", "Vehicle");
        db.insert("spinner_table", null, cv);


        cv.put("info_field", "battle_traits");
        cv.put("info_value", "Fleet of Foot");
        cv.put("info_description", "Add 1\" to the units's Move characteristic. In addition, add 1 to Advance and charge rolls made for this unit.");
        cv.put("info_condition", "Any other unit");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "battle_traits");
        cv.put("info_value", "Veteran Warriors");
        cv.put("info_description", "Re-roll hit rolls of 1 when resolving attacks made by models in this unit.");
        cv.put("info_condition", "Any other unit");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "battle_traits");
        cv.put("info_value", "Grizzled");
        cv.put("info_description", "Roll one D6 each time a model in this unit would lose a wound, on a 6 that wound is not lost.");
        cv.put("info_condition", "Any other unit");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "battle_traits");
        cv.put("info_value", "HeadHunters");
        cv.put("info_description", "Add 1 to the hit rolls and wound rolls made when resolving attacks with models in this unit that target enemy Character units.");
        cv.put("info_condition", "Any other unit");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "battle_traits");
        cv.put("info_value", "Cool-headed");
        cv.put("info_description", "You can re-roll failed Morale test taken for this unit.In addition, if a unit daclares this unit as the target of their charge, this unit can fire Overwatch (score hits on unmodified rolls of 5+)");
        cv.put("info_condition", "Any other unit");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "battle_traits");
        cv.put("info_value", "Battle-Tested");
        cv.put("info_description", "This unit has the Objective Secured ability and can make attacks with ranged weapons while performing Action without that action failing. Combat attrition test for this unit are automatically passed while it is within of an objective marker.");
        cv.put("info_condition", "Any other unit");
        db.insert("spinner_table", null, cv);

        // weapon_enhancements group: twelve rows, six with condition melee and six with condition
        // range. queryWeaponEnhancements returns all twelve, because it does not filter on the
        // condition.
        cv.put("info_field", "weapon_enhancements");
        cv.put("info_value", "Heirloom");
        cv.put("info_description", "Each unmodified. Hit roll of 6 scores one additional hit o the target.");
        cv.put("info_condition", "melee");
        db.insert("spinner_table", null, cv);


        cv.put("info_field", "weapon_enhancements");
        cv.put("info_value", "Razor-edged");
        cv.put("info_description", "Improve the weapon's AP characteristic by 1");
        cv.put("info_condition", "melee");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "weapon_enhancements");
        cv.put("info_value", "Brutal");
        cv.put("info_description", "Add 1 to the weapon's Strength characteristic.");
        cv.put("info_condition", "melee");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "weapon_enhancements");
        cv.put("info_value", "Finely Balanced");
        cv.put("info_description", "Add 1 to the hit roll, when resolving an attack with this weapon.");
        cv.put("info_condition", "melee");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "weapon_enhancements");
        cv.put("info_value", "Shredder");
        cv.put("info_description", "When resolving an attack with his weapon, an unmodified. would roll of 4+ is always successful, irrespective of target's Toughness characteristic.");
        cv.put("info_condition", "melee");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "weapon_enhancements");
        cv.put("info_value", "Fleshbane");
        cv.put("info_description", "Add 1 to the weapon's Damage characteristic");
        cv.put("info_condition", "melee");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "weapon_enhancements");
        cv.put("info_value", "Auto-loader");
        cv.put("info_description", "Each unmodified. Hit roll of 6 scores one additional hit o the target.");
        cv.put("info_condition", "range");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "weapon_enhancements");
        cv.put("info_value", "Armour piercing");
        cv.put("info_description", "Improve the weapon's AP characteristic by 1.");
        cv.put("info_condition", "range");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "weapon_enhancements");
        cv.put("info_value", "High Calibre");
        cv.put("info_description", "Add 1 to the weapon's Strength characteristic.");
        cv.put("info_condition", "range");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "weapon_enhancements");
        cv.put("info_value", "Improved Sights");
        cv.put("info_description", "Add 1 to the hit roll, when resolving an attack with this weapon.");
        cv.put("info_condition", "range");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "weapon_enhancements");
        cv.put("info_value", "Accelerator");
        cv.put("info_description", "Increase weapon's Range characteristic by 6\".");
        cv.put("info_condition", "range");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "weapon_enhancements");
        cv.put("info_value", "Master-Worked");
        cv.put("info_description", "Add 1 to the weapon's Damage characteristic.");
        cv.put("info_condition", "range");
        db.insert("spinner_table", null, cv);

        // psychic_fortitudes group: three rows. The condition is put explicitly on each, so the
        // range value left in the shared ContentValues by the row before is overwritten rather
        // than carried over.
        cv.put("info_field", "psychic_fortitudes");
        cv.put("info_value", "Psychic Might");
        cv.put("info_description", "Add 1 to the number of psychic power this unit can attempt to manifest in your psychic phase.");
        cv.put("info_condition", "");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "psychic_fortitudes");
        cv.put("info_value", "Adamantium Will");
        cv.put("info_description", "Add 1 to the number of psychic power this unit can attempt to deny in your psychic  phase.");
        cv.put("info_condition", "");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "psychic_fortitudes");
        cv.put("info_value", "Master of Lore");
        cv.put("info_description", "Add 1 to the number of psychic power this unit knows from one of the disciplines available to them. Add to Crusade card.");
        cv.put("info_condition", "");
        db.insert("spinner_table", null, cv);

        // crusade_relics group: twelve rows, split by condition into six ARTIFICER, four ANTIQUITY
        // and two LEGENDARY rows, all returned together by queryCrusadeRelics.
        cv.put("info_field", "crusade_relics");
        cv.put("info_value", "Artificer Weapon");
        cv.put("info_description", "Select one weapon that the model is equipped with (excluding a Relic or weapon tha has been enchanced bu the Weapon Enchancement Battle Honour). Each unmodified hit roll of made for attack with weapon inflicts 1 moral wound on the target in addition to the normal damage. Note that this is cumulative with any other mortal wounds inflicted by the weapon.");
        cv.put("info_condition", "ARTIFICER");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "crusade_relics");
        cv.put("info_value", "Master-crafted Armour");
        cv.put("info_description", "This model Save characteristic is improved by 1. In addition, roll one D6 each time character suffers a mortal wound; on a 6, that wound is ignored.");
        cv.put("info_condition", "ARTIFICER");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "crusade_relics");
        cv.put("info_value", "Laurels of victory");
        cv.put("info_description", "If this model is included in your army list for a battle, you receive 2 bonus CP to use in this battle. You immediately lose 2 CP, if this model is destroyed during the battle.");
        cv.put("info_condition", "ARTIFICER");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "crusade_relics");
        cv.put("info_value", "Conversion Field");
        cv.put("info_description", "Infantry only. This model has a 4+ invul. save. In addition, each time you roll an unmodified 6 when making a saving throw for this model the closest enemy unit within 1\" suffers 1 mortal wound.");
        cv.put("info_condition", "ARTIFICER");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "crusade_relics");
        cv.put("info_value", "Artisan Bionics");
        cv.put("info_description", "Infantry, Cavalry or Bike only. Add 1 to the model's Strength characteristic. In addition, roll one D6 each time this model lose a wound; on a 5+ that wound is not lost.");
        cv.put("info_condition", "ARTIFICER");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "crusade_relics");
        cv.put("info_value", "Frenzon Injector");
        cv.put("info_description", "Infantry, Cavalry or Bike only.You can re-roll Advance and charge rolls made for this model's unit. In addition, add 1 to this model's Attack characteristic during any turn in which its unit made a charge move, was charged or performed a Heroic Intervention.");
        cv.put("info_condition", "ARTIFICER");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "crusade_relics");
        cv.put("info_value", "Dark Age Displacer Belt");
        cv.put("info_description", "Infantry only. Instead of making a Normal Move or Falling Back in your Movement phase, this model's unit can be removed from battlefield and then set back up on the battlefield, anywhere that is more than 9\" from any enemy models.");
        cv.put("info_condition", "ANTIQUITY");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "crusade_relics");
        cv.put("info_value", "Xenotech digital Lasers");
        cv.put("info_description", "12\", Pistol 1, If this weapon hits, the target suffer D3 mortal wounds.");
        cv.put("info_condition", "ANTIQUITY");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "crusade_relics");
        cv.put("info_value", "Blackstone Shard Amulet");
        cv.put("info_description", "This models's unit can never be target or affected by psychic power in any way, nor can it attempt to manifest any psychic powers or perform any psychic actions,");
        cv.put("info_condition", "ANTIQUITY");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "crusade_relics");
        cv.put("info_value", "Archeotech Nano-med");
        // The description is split across two literals joined with +, and the stored value is the
        // single concatenated string.
        cv.put("info_description", "Infantry only. The first time this model is destroyed, keep it to one side; at the end of the current phase, roll D6. On a 2+, set this model back up again, as close as possible to its " +
                "previous position, with D3 wounds remaining.");
        cv.put("info_condition", "ANTIQUITY");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "crusade_relics");
        cv.put("info_value", "Vortex Grenade");
        cv.put("info_description", "6\". Grenade1, One use only, If this weapon hits, the target suffers 3d3 moral wounds and you roll one D6 for every other units within 6\" of the target " +
                "(roll before any destroyed models are removed); on a 4+ the unit being rolled for suffers D3 mortal wound as well.");
        cv.put("info_condition", "LEGENDARY");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "crusade_relics");
        cv.put("info_value", "Nun-field  Disruptor");
        cv.put("info_description", "Cancels Invul. saves from this model's attacks.");
        cv.put("info_condition", "LEGENDARY");
        db.insert("spinner_table", null, cv);

        // battles_scars group: 24 rows, six for each of Character, Monster, Vehicle and Any other
        // unit. queryBattleScars hardcodes the field name battles_scars, so the two spellings must
        // stay identical.
        cv.put("info_field", "battles_scars");
        cv.put("info_value", "Lost Leg");
        cv.put("info_description", "Subtract 1\" from this units Move characteristic. In addition, subtract 1 from Advance and Charge rolls made for this unit.");
        cv.put("info_condition", "Character");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "battles_scars");
        cv.put("info_value", "Blind in one Eye");
        cv.put("info_description", "You must re-roll hit rolls of 6 when resolving attacks made by Character models in this unit.");
        cv.put("info_condition", "Character");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "battles_scars");
        cv.put("info_value", "Deep Scars");
        cv.put("info_description", "This unit cannot perform any actions or psychic actions, and it cannot make Heroic Interventions.");
        cv.put("info_condition", "Character");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "battles_scars");
        cv.put("info_value", "Chest Wound");
        cv.put("info_description", "Reduce the Wound characteristic of one Character model in this unit by 1 (to min. of 1).");
        cv.put("info_condition", "Character");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "battles_scars");
        cv.put("info_value", "Deep Concussion");
        cv.put("info_description", "You cannot use any Strategems to affect this unit, nor can you use the Command Re-roll Stratagem to affect any dice rolls made for it");
        cv.put("info_condition", "Character");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "battles_scars");
        cv.put("info_value", "Loss of Reputation");
        cv.put("info_description", "If this unit has any aura abilities n its datasheet, the range of those aura abilities is reduced by 3\". If this reduces the range of an aura ability to 0\" or less, then the unit has no aura abilities on ith datasheet, then it is unaffected by the aura abilities of any friendly units.");
        cv.put("info_condition", "Character");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "battles_scars");
        cv.put("info_value", "Crippling Injury");
        cv.put("info_description", "Subtract 2\" from this units Move characteristic. In addition, subtract 1 from Advance and Charge rolls made for this unit.");
        cv.put("info_condition", "Monster");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "battles_scars");
        cv.put("info_value", "Crippled Limb");
        cv.put("info_description", "You must re-roll hit rolls of 6 when resolving attacks made by Monster models in this unit.");
        cv.put("info_condition", "Monster");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "battles_scars");
        cv.put("info_value", "Critical Wound");
        cv.put("info_description", "Each time this unit is hit by a weapon with a Strength characteristic of 8 o more, this unit suffers  mortal wound in addition to any normal damage.");
        cv.put("info_condition", "Monster");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "battles_scars");
        cv.put("info_value", "Tissue Damage");
        cv.put("info_description", "Subtract 1 from the Attacks characteristic  of one Monster model in this unit (to min. of 1).");
        cv.put("info_condition", "Monster");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "battles_scars");
        cv.put("info_value", "Fractured Skull");
        cv.put("info_description", "You cannot use any Strategems to affect this unit, nor can you use the Command Re-roll Stratagem to affect any dice rolls made for it");
        cv.put("info_condition", "Monster");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "battles_scars");
        cv.put("info_value", "Enraged and Unreasoning");
        cv.put("info_description", "If this unit has any aura abilities n its datasheet, the range of those aura abilities is reduced by 3\". " +
                "If this reduces the range of an aura ability to 0\" or less, then the unit has no aura abilities on ith datasheet, " +
                "then it is unaffected by the aura abilities of any friendly units.");
        cv.put("info_condition", "Monster");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "battles_scars");
        cv.put("info_value", "Engine Fault");
        cv.put("info_description", "Subtract 2\" from this units Move characteristic. In addition, subtract 1 from Advance and Charge rolls made for this unit.");
        cv.put("info_condition", "Vehicle");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "battles_scars");
        cv.put("info_value", "Targeters Cracked");
        cv.put("info_description", "You must re-roll hit rolls of 6 when resolving attacks made by Vehicle models in this unit.");
        cv.put("info_condition", "Vehicle");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "battles_scars");
        cv.put("info_value", "Weakened Armour");
        cv.put("info_description", "Each time this unit is hit by a weapon with a Strength characteristic of 8 o more, this unit suffers  mortal wound in addition to any normal damage.");
        cv.put("info_condition", "Vehicle");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "battles_scars");
        cv.put("info_value", "Weapon Damaged");
        cv.put("info_description", "Select one weapon equipped by a Vehicle model in this unit (Heavy ranged weapon or other). Subtract 1 from hit and wound rolled when resolving attacks with that weapons.");
        cv.put("info_condition", "Vehicle");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "battles_scars");
        cv.put("info_value", "Angered Machine Spirit");
        cv.put("info_description", "You cannot use any Strategems to affect this unit, nor can you use the Command Re-roll Stratagem to affect any dice rolls made for it");
        cv.put("info_condition", "Vehicle");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "battles_scars");
        cv.put("info_value", "Vox Comms Destroyed");
        cv.put("info_description", "This unit is unaffected by the aura abilities of any friendly units.");
        cv.put("info_condition", "Vehicle");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "battles_scars");
        cv.put("info_value", "Walking Wounded");
        cv.put("info_description", "Subtract 1\" from this units Move characteristic. In addition, subtract 1 from Advance and Charge rolls made for this unit.");
        cv.put("info_condition", "Any other unit");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "battles_scars");
        cv.put("info_value", "Fatigued");
        cv.put("info_description", "This unit cannot control objective markers. When determining which player controls an objective marker, ignore all models in this unit.");
        cv.put("info_condition", "Any other unit");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "battles_scars");
        cv.put("info_value", "Battle-weary");
        cv.put("info_description", "This unit cannot perform any actions or psychic actions, and it cannot gain more than 1 experience point at the end of a battle for any reason (they are lost).");
        cv.put("info_condition", "Any other unit");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "battles_scars");
        cv.put("info_value", "Shell Shock");
        cv.put("info_description", "Subtract 1 from  this unit's Leadership characteristic. In addition, subtract 1 from Combat Attrition test taken for this unit.");
        cv.put("info_condition", "Any other unit");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "battles_scars");
        cv.put("info_value", "Disgraced");
        cv.put("info_description", "You cannot use any Strategems to affect this unit, nor can you use the Command Re-roll Stratagem to affect any dice rolls made for it.");
        cv.put("info_condition", "Any other unit");
        db.insert("spinner_table", null, cv);

        cv.put("info_field", "battles_scars");
        cv.put("info_value", "Mark of Shame");
        cv.put("info_description", "This unit is unaffected by the aura abilities of any friendly units.");
        cv.put("info_condition", "Any other unit");
        db.insert("spinner_table", null, cv);
    }

    /**
     * Brings an older database up to version 6 in steps. Each block tests only oldVersion, never
     * newVersion, and the blocks run top to bottom, so a database stored at version 1 runs all
     * five steps in order while one at version 5 runs only the last. A new schema step belongs at
     * the end under its own guard.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 2 step: adds comments and comments_state to each existing roster unit table.
        // Rosters are walked through list_rosters, and each table name is rebuilt as table plus
        // the row id, the same rule getRosterTableName applies.
        if (oldVersion < 2) {
            // getCount is tested before moveToFirst, so an empty roster list skips the loop; the
            // cursor is closed after the branch in either case.
            Cursor cursor = db.query("list_rosters", null, null, null, null, null, null);

            if (cursor.getCount() != 0) {

                cursor.moveToFirst();
                while (cursor.isAfterLast() == false) {
                    // The row id comes from a second query by roster name. Since roster_name is
                    // UNIQUE, this finds the very row the outer cursor is on; for example roster
                    // "Alpha" with _id 4 yields the table name table4.
                    Cursor c2 = db.query("list_rosters", null, "roster_name= ?",
                            new String[]{cursor.getString(cursor.getColumnIndex("roster_name"))},
                            null, null, null);
                    c2.moveToFirst();

                    StringBuilder dbName = new StringBuilder();
                    dbName.append("table");
                    // c2 holds exactly one row here because the name came from list_rosters
                    // itself; it is closed as soon as the id has been read, before the ALTER
                    // statements run.
                    int rosterID = c2.getInt(c2.getColumnIndex("_id"));
                    c2.close();
                    dbName.append(Integer.toString(rosterID));

                    // The two ALTER statements for one roster are wrapped in beginTransaction and
                    // endTransaction, and setTransactionSuccessful is reached only after both have
                    // executed.
                    db.beginTransaction();
                    try {
                        db.execSQL("ALTER TABLE " + dbName + " ADD COLUMN comments text");
                        // DEFAULT 0 makes rows already in the table read back a comments_state of
                        // 0 instead of NULL, since SQLite fills an added column's default into
                        // existing rows.
                        db.execSQL("ALTER TABLE " + dbName + " ADD COLUMN comments_state integer DEFAULT 0");
                        db.setTransactionSuccessful();
                    }
                    finally {
                        db.endTransaction();
                    }

                    // Advancing inside the loop is what ends it; isAfterLast turns true once the
                    // cursor moves past the last roster row.
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        // Version 3 step: the same walk over all rosters, adding color_mark with default 0 to each
        // unit table, so existing units read back a color mark of 0 through getUnitColorMark and
        // loadUnit.
        if (oldVersion < 3) {
            Cursor cursor = db.query("list_rosters", null, null, null, null, null, null);

            if (cursor.getCount() != 0) {

                cursor.moveToFirst();
                while (cursor.isAfterLast() == false) {
                    Cursor c2 = db.query("list_rosters", null, "roster_name= ?",
                            new String[]{cursor.getString(cursor.getColumnIndex("roster_name"))},
                            null, null, null);
                    c2.moveToFirst();

                    StringBuilder dbName = new StringBuilder();
                    dbName.append("table");
                    int rosterID = c2.getInt(c2.getColumnIndex("_id"));
                    c2.close();
                    // Table name is rebuilt from the id exactly as in the version 2 step, e.g. _id
                    // 4 gives table4.
                    dbName.append(Integer.toString(rosterID));

                    db.beginTransaction();
                    try {
                        db.execSQL("ALTER TABLE " + dbName + " ADD COLUMN color_mark integer DEFAULT 0");
                        db.setTransactionSuccessful();
                    }
                    finally {
                        db.endTransaction();
                    }

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        // Version 4 step: inserts the ten unit_type lookup rows into the existing spinner_table.
        // Any oldVersion below 4 is also below 6, so in the same upgrade the version 6 step runs
        // afterwards and rebuilds the table, and that rebuild seeds the same ten values again.
        if (oldVersion < 4) {
            // Создаем значения типов юнитов
            ContentValues cv = new ContentValues();
            cv.put("info_field", "unit_type");
            cv.put("info_value", "Character");
            db.insert("spinner_table", null, cv);

            cv.put("info_field", "unit_type");
            cv.put("info_value", "Infantry");
            db.insert("spinner_table", null, cv);

            cv.put("info_field", "unit_type");
            cv.put("info_value", "Vehicle");
            db.insert("spinner_table", null, cv);

            cv.put("info_field", "unit_type");
            cv.put("info_value", "Monster");
            db.insert("spinner_table", null, cv);

            cv.put("info_field", "unit_type");
            cv.put("info_value", "Beast");
            db.insert("spinner_table", null, cv);

            cv.put("info_field", "unit_type");
            cv.put("info_value", "Swarm");
            db.insert("spinner_table", null, cv);

            cv.put("info_field", "unit_type");
            cv.put("info_value", "Cavalry");
            db.insert("spinner_table", null, cv);

            cv.put("info_field", "unit_type");
            cv.put("info_value", "Flyer");
            db.insert("spinner_table", null, cv);

            cv.put("info_field", "unit_type");
            cv.put("info_value", "Chariot");
            db.insert("spinner_table", null, cv);

            cv.put("info_field", "unit_type");
            cv.put("info_value", "Bike");
            db.insert("spinner_table", null, cv);

        }
        // Version 5 step: rewrites, in place, the lookup rows whose info_value equals the older
        // label so that they read "Choose..."; rows with any other value are left alone, and a
        // table with no such row is unchanged.
        if (oldVersion < 5) {
            ContentValues values = new ContentValues();
            values.put("info_value", "Choose...");
            db.update("spinner_table", values, "info_value = ?", new String[]{"Выбрать..."});
        }
        // Version 6 step: drops the whole lookup table, including any rows added by earlier steps,
        // and rebuilds it through populateSpinnerTable. IF EXISTS lets the drop succeed even when
        // the table is missing, and dropping first is needed because populateSpinnerTable issues a
        // plain CREATE TABLE.
        if (oldVersion < 6) {

            db.execSQL("DROP TABLE IF EXISTS spinner_table");
            populateSpinnerTable(db);
        }

    }

    /**
     * Adds a roster and its unit table, and reports the outcome as a localized message instead of
     * throwing. A name already in list_rosters gives the error message and changes nothing.
     * Otherwise the name row is inserted first, because the unit table name comes from the _id
     * that insert assigns; for example a roster whose new row gets _id 5 gets the table table5.
     */
    public String createRoster(String newRosterName) {
        SQLiteDatabase db = this.getReadableDatabase();

        // The existence check runs before any write and reads only roster_name, so a duplicate
        // name leaves both list_rosters and the unit tables untouched.
        Cursor cursor = db.query("list_rosters",
                new String[]{"roster_name"},
                "roster_name= ?", new String[]{newRosterName}, null, null, null);

        String message = null;
        if (cursor.getCount() == 0) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("roster_name", newRosterName);
            this.getWritableDatabase().insert("list_rosters", null, contentValues);

            StringBuilder sb = new StringBuilder();
            // getRosterTableName reads back the row just inserted, so this call has to follow the
            // insert above; before it, the lookup would find no row for the new name.
            sb.append("create table ").append(getRosterTableName(newRosterName));
            sb.append("(");
            // The unit table's column names are what insertUnit, updateUnit and loadUnit read and
            // write, so adding or renaming a column here means changing those three too. The list
            // already declares comments, comments_state and color_mark, the columns the version 2
            // and 3 upgrade steps add by ALTER TABLE.
            sb.append(BaseColumns._ID).append(" integer primary key autoincrement,");
            sb.append("battlefield_role").append(" text,");
            sb.append("crusade_faction").append(" text,");
            sb.append("selectable_keywords").append(" text,");
            sb.append("unit_type").append(" text,");
            sb.append("weapons").append(" text,");
            sb.append("psychic_powers").append(" text,");
            sb.append("warlords_traits").append(" text,");
            sb.append("relics").append(" text,");
            sb.append("experience_points").append(" integer,");
            sb.append("battles_played").append(" integer,");
            sb.append("battles_survived").append(" integer,");
            sb.append("eud").append(" integer,");
            sb.append("eud_with_psychic").append(" integer,");
            sb.append("eud_with_ranged_weapons").append(" integer,");
            sb.append("eud_with_melee_weapons").append(" integer,");
            sb.append("rank").append(" text,");
            sb.append("battle_honours_count").append(" integer,");
            sb.append("condition_battles_scars").append(" text,");
            sb.append("battles_scars_1").append(" text,");
            sb.append("battles_scars_2").append(" text,");
            sb.append("battles_scars_3").append(" text,");
            sb.append("battles_scars_4").append(" text,");
            sb.append("battles_scars_5").append(" text,");
            sb.append("battles_scars_6").append(" text,");
            sb.append("battle_honours_type_1").append(" text,");
            sb.append("battle_honours_type_2").append(" text,");
            sb.append("battle_honours_type_3").append(" text,");
            sb.append("battle_honours_type_4").append(" text,");
            sb.append("battle_honours_type_5").append(" text,");
            sb.append("battle_honours_type_6").append(" text,");
            sb.append("battle_honours_1").append(" text,");
            sb.append("battle_honours_2").append(" text,");
            sb.append("battle_honours_3").append(" text,");
            sb.append("battle_honours_4").append(" text,");
            sb.append("battle_honours_5").append(" text,");
            sb.append("battle_honours_6").append(" text,");
            sb.append("battle_honours_descr_1").append(" text,");
            sb.append("battle_honours_descr_2").append(" text,");
            sb.append("battle_honours_descr_3").append(" text,");
            sb.append("battle_honours_descr_4").append(" text,");
            sb.append("battle_honours_descr_5").append(" text,");
            sb.append("battle_honours_descr_6").append(" text,");
            sb.append("comments").append(" text,");

            sb.append("comments_state").append(" integer,");
            sb.append("color_mark").append(" integer,");
            sb.append("other_upg_and_sel_abil").append(" text,");
            sb.append("visibility").append(" text,");
            sb.append("unit_name").append(" text,");
            sb.append("power_rating").append(" text,");
            sb.append("crusade_points").append(" text");

            sb.append(");");
            this.getWritableDatabase().execSQL(sb.toString());

            // Both messages come from string resources through the stored context, and the
            // name-check cursor is closed after either branch.
            message = context.getString(R.string.message_ok_create_roster);
        } else {
            message = context.getString(R.string.message_error_create_roster);
        }
        cursor.close();
        return message;
    }

    /**
     * Builds a RosterCard from the roster's list_rosters row. The roster id is recovered from the
     * table name that getRosterTableName produces, then used to read the five counters; the name
     * is copied from the argument. The roster must exist, because both the name lookup and the
     * reads here follow moveToFirst without checking its result.
     */
    public RosterCard loadRoster(String rosterName) {
        String tableName = getRosterTableName(rosterName);
        // strip the "table" prefix to get the roster row id
        int rosterID = Integer.parseInt(tableName.substring(5));

        SQLiteDatabase db = this.getReadableDatabase();

        // The id is concatenated straight into the selection. It is an int parsed from the table
        // name, e.g. table12 gives substring(5) = "12" and then 12, so the clause becomes _id =
        // 12.
        Cursor cursor = db.query("list_rosters", null,
                "_id = " + rosterID,
                null, null, null, null);

        cursor.moveToFirst();
        RosterCard data = new RosterCard();
        data.rosterName = rosterName;
        data.battleTally = cursor.getInt(cursor.getColumnIndex("battle_tally"));
        data.battlesWon = cursor.getInt(cursor.getColumnIndex("battles_won"));
        data.requisitionPoints = cursor.getInt(cursor.getColumnIndex("requisition_points"));
        data.supplyLimit = cursor.getInt(cursor.getColumnIndex("supply_limit"));
        data.supplyUsed = cursor.getInt(cursor.getColumnIndex("supply_used"));
        cursor.close();
        return data;
    }

    /**
     * Writes the five counters of a RosterCard back to its list_rosters row, found by the same
     * name-to-id round trip as loadRoster. The roster name is used only for that lookup and is
     * never written, so this method cannot rename a roster.
     */
    public void updateRoster(RosterCard data) {
        String tableName = getRosterTableName(data.rosterName);
        int rosterID = Integer.parseInt(tableName.substring(5));
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("battle_tally", data.battleTally);
        contentValues.put("battles_won", data.battlesWon);
        contentValues.put("requisition_points", data.requisitionPoints);
        contentValues.put("supply_limit", data.supplyLimit);
        contentValues.put("supply_used", data.supplyUsed);

        // Only the counter columns are in the ContentValues, so roster_name and _id keep their
        // values; the where clause is built from the parsed int, e.g. _id = 12.
        db.update("list_rosters", contentValues, "_id = " + rosterID, null);
    }

    /**
     * Returns every unit row of the roster's table with all columns, ordered by visibility
     * descending so that rows with the higher visibility value come first. The caller owns the
     * returned cursor and must close it.
     */
    public Cursor queryUnits(RosterCard data) {
        String tableName = getRosterTableName(data.rosterName);
        SQLiteDatabase db = this.getReadableDatabase();

        return db.query(tableName,
                null,
                null, null, null, null,
                "visibility DESC");
    }

    /**
     * Returns only the rows whose visibility equals 1, in table order. Because visibility is
     * declared text, SQLite applies text affinity to the literal 1 when comparing, so a row stored
     * with quantity 1 by insertUnit matches. The caller must close the cursor.
     */
    public Cursor queryVisibleUnits(RosterCard data) {
        String tableName = getRosterTableName(data.rosterName);
        SQLiteDatabase db = this.getReadableDatabase();

        return db.query(tableName,
                null, "visibility = 1", null,
                null, null,
                null);
    }

    /**
     * Adds one unit row to the roster's table from a UnitRecord. Every record field goes to one
     * fixed column, and loadUnit reads the same pairs back, so a field written here to one column
     * must be read from that same column there or values swap places after a reload. The new _id
     * comes from the table's AUTOINCREMENT key; no id is taken from the record.
     */
    public void insertUnit(UnitRecord data, RosterCard rosterCard) {
        String tableName = getRosterTableName(rosterCard.rosterName);
        ContentValues cv = new ContentValues();

        cv.put("unit_name", data.comments);
        cv.put("power_rating", data.attacks);
        cv.put("crusade_points", data.modelCount);

        cv.put("other_upg_and_sel_abil", data.unitLabel);
        cv.put("psychic_powers", data.roleName);
        cv.put("warlords_traits", data.leaderName);
        cv.put("weapons", data.weaponName);
        cv.put("unit_type", data.unitType);
        cv.put("selectable_keywords", data.subFaction);
        cv.put("crusade_faction", data.faction);
        cv.put("battlefield_role", data.slot);

        cv.put("battle_honours_1", data.keywordTags);
        cv.put("battle_honours_2", data.imageUrl);
        cv.put("battle_honours_3", data.profileName);
        cv.put("battle_honours_4", data.keywords);
        cv.put("battle_honours_5", data.abilities);
        cv.put("battle_honours_6", data.weaponList);
        cv.put("battle_honours_count", data.leadership);

        cv.put("battle_honours_descr_1", data.notes);
        cv.put("battle_honours_descr_2", data.stats);
        cv.put("battle_honours_descr_3", data.invulnSave);
        cv.put("battle_honours_descr_4", data.moveStat);
        cv.put("battle_honours_descr_5", data.toughness);
        cv.put("battle_honours_descr_6", data.wounds);

        cv.put("battle_honours_type_1", data.weaponSkill);
        cv.put("battle_honours_type_2", data.ballisticSkill);
        cv.put("battle_honours_type_3", data.armourSave);
        cv.put("battle_honours_type_4", data.invulnerable);
        cv.put("battle_honours_type_5", data.damageValue);
        cv.put("battle_honours_type_6", data.specialRule);

        cv.put("battles_played", data.activations);

        cv.put("battles_scars_1", data.ruleText);
        cv.put("battles_scars_2", data.ruleSource);
        cv.put("battles_scars_3", data.loadout);
        cv.put("battles_scars_4", data.pointsCost);
        cv.put("battles_scars_5", data.battleFormation);
        cv.put("battles_scars_6", data.enhancement);

        cv.put("comments", data.selectedWeapon);
        cv.put("comments_state", data.commentsState);

        cv.put("battles_survived", data.woundRoll);

        cv.put("condition_battles_scars", data.sourceBook);

        cv.put("eud", data.victoryPoints);
        cv.put("eud_with_melee_weapons", data.extraPoints);
        cv.put("eud_with_psychic", data.bonusPoints);
        cv.put("eud_with_ranged_weapons", data.penalty);

        cv.put("experience_points", data.strength);
        cv.put("relics", data.unitId);

        // visibility is written only on insert; updateUnit does not include this column, so a unit
        // keeps the visibility value it was created with as far as the methods shown here are
        // concerned.
        cv.put("visibility", data.quantity);
        cv.put("color_mark", data.modelsAlive);

        SQLiteDatabase db = this.getWritableDatabase();
        db.insert(tableName, null, cv);

    }

    /**
     * Overwrites the stored columns of the unit row whose _id equals id, using the same
     * field-to-column pairs as insertUnit except visibility, which is left as it is. id is bound
     * as a string, and the INTEGER PRIMARY KEY applies numeric affinity, so "7" matches row 7. An
     * id with no row updates nothing and raises no error.
     */
    public void updateUnit(String id, UnitRecord data, RosterCard rosterCard) {
        String tableName = getRosterTableName(rosterCard.rosterName);
        ContentValues cv = new ContentValues();

        cv.put("unit_name", data.comments);
        cv.put("power_rating", data.attacks);
        cv.put("crusade_points", data.modelCount);

        cv.put("other_upg_and_sel_abil", data.unitLabel);
        cv.put("psychic_powers", data.roleName);
        cv.put("warlords_traits", data.leaderName);
        cv.put("weapons", data.weaponName);
        cv.put("unit_type", data.unitType);
        cv.put("selectable_keywords", data.subFaction);
        cv.put("crusade_faction", data.faction);
        cv.put("battlefield_role", data.slot);

        cv.put("battle_honours_1", data.keywordTags);
        cv.put("battle_honours_2", data.imageUrl);
        cv.put("battle_honours_3", data.profileName);
        cv.put("battle_honours_4", data.keywords);
        cv.put("battle_honours_5", data.abilities);
        cv.put("battle_honours_6", data.weaponList);
        cv.put("battle_honours_count", data.leadership);

        cv.put("battle_honours_descr_1", data.notes);
        cv.put("battle_honours_descr_2", data.stats);
        cv.put("battle_honours_descr_3", data.invulnSave);
        cv.put("battle_honours_descr_4", data.moveStat);
        cv.put("battle_honours_descr_5", data.toughness);
        cv.put("battle_honours_descr_6", data.wounds);

        cv.put("battle_honours_type_1", data.weaponSkill);
        cv.put("battle_honours_type_2", data.ballisticSkill);
        cv.put("battle_honours_type_3", data.armourSave);
        cv.put("battle_honours_type_4", data.invulnerable);
        cv.put("battle_honours_type_5", data.damageValue);
        cv.put("battle_honours_type_6", data.specialRule);

        cv.put("battles_played", data.activations);

        cv.put("battles_scars_1", data.ruleText);
        cv.put("battles_scars_2", data.ruleSource);
        cv.put("battles_scars_3", data.loadout);
        cv.put("battles_scars_4", data.pointsCost);
        cv.put("battles_scars_5", data.battleFormation);
        cv.put("battles_scars_6", data.enhancement);

        cv.put("battles_survived", data.woundRoll);

        cv.put("condition_battles_scars", data.sourceBook);

        cv.put("eud", data.victoryPoints);
        cv.put("eud_with_melee_weapons", data.extraPoints);
        cv.put("eud_with_psychic", data.bonusPoints);
        cv.put("eud_with_ranged_weapons", data.penalty);

        cv.put("experience_points", data.strength);
        cv.put("relics", data.unitId);

        cv.put("comments", data.selectedWeapon);
        cv.put("comments_state", data.commentsState);

        cv.put("color_mark", data.modelsAlive);

        SQLiteDatabase db = this.getWritableDatabase();
        db.update(tableName, cv, BaseColumns._ID + "= ?", new String[]{id});

    }

    /**
     * Reads one unit row into a new UnitRecord. resetUnit runs first, so any field this method
     * does not assign keeps its reset value. The row must exist: on an empty cursor moveToFirst
     * returns false and the getString and getInt calls that follow throw.
     */
    public UnitRecord loadUnit(int id, RosterCard rosterCard) {
        String tableName = getRosterTableName(rosterCard.rosterName);
        SQLiteDatabase db = this.getReadableDatabase();

        // The int id is concatenated into the selection, producing a clause such as _id = 7.
        Cursor cursor = db.query(tableName,
                null,
                "_id = " + (id),
                null, null, null, null);

        UnitRecord data = new UnitRecord();
        data.resetUnit();

        if (cursor != null) {
            cursor.moveToFirst();

            data.comments = cursor.getString(cursor.getColumnIndex("unit_name"));
            data.attacks = cursor.getInt(cursor.getColumnIndex("power_rating"));
            data.modelCount = cursor.getInt(cursor.getColumnIndex("crusade_points"));

            data.unitLabel = cursor.getString(cursor.getColumnIndex("other_upg_and_sel_abil"));
            data.roleName = cursor.getString(cursor.getColumnIndex("psychic_powers"));
            data.leaderName = cursor.getString(cursor.getColumnIndex("warlords_traits"));
            data.weaponName = cursor.getString(cursor.getColumnIndex("weapons"));
            data.unitType = cursor.getString(cursor.getColumnIndex("unit_type"));
            data.subFaction = cursor.getString(cursor.getColumnIndex("selectable_keywords"));
            data.faction = cursor.getString(cursor.getColumnIndex("crusade_faction"));
            data.slot = cursor.getString(cursor.getColumnIndex("battlefield_role"));

            data.keywordTags = cursor.getString(cursor.getColumnIndex("battle_honours_1"));
            data.imageUrl = cursor.getString(cursor.getColumnIndex("battle_honours_2"));
            data.profileName = cursor.getString(cursor.getColumnIndex("battle_honours_3"));
            data.keywords = cursor.getString(cursor.getColumnIndex("battle_honours_4"));
            data.abilities = cursor.getString(cursor.getColumnIndex("battle_honours_5"));
            data.weaponList = cursor.getString(cursor.getColumnIndex("battle_honours_6"));
            data.leadership = (cursor.getInt(cursor.getColumnIndex("battle_honours_count")));

            data.notes = cursor.getString(cursor.getColumnIndex("battle_honours_descr_1"));
            data.stats = cursor.getString(cursor.getColumnIndex("battle_honours_descr_2"));
            data.invulnSave = cursor.getString(cursor.getColumnIndex("battle_honours_descr_3"));
            data.moveStat = cursor.getString(cursor.getColumnIndex("battle_honours_descr_4"));
            data.toughness = cursor.getString(cursor.getColumnIndex("battle_honours_descr_5"));
            data.wounds = cursor.getString(cursor.getColumnIndex("battle_honours_descr_6"));

            data.weaponSkill = cursor.getString(cursor.getColumnIndex("battle_honours_type_1"));
            data.ballisticSkill = cursor.getString(cursor.getColumnIndex("battle_honours_type_2"));
            data.armourSave = cursor.getString(cursor.getColumnIndex("battle_honours_type_3"));
            data.invulnerable = cursor.getString(cursor.getColumnIndex("battle_honours_type_4"));
            data.damageValue = cursor.getString(cursor.getColumnIndex("battle_honours_type_5"));
            data.specialRule = cursor.getString(cursor.getColumnIndex("battle_honours_type_6"));

            data.activations = cursor.getInt(cursor.getColumnIndex("battles_played"));

            data.ruleText = cursor.getString(cursor.getColumnIndex("battles_scars_1"));
            data.ruleSource = cursor.getString(cursor.getColumnIndex("battles_scars_2"));
            data.loadout = cursor.getString(cursor.getColumnIndex("battles_scars_3"));
            data.pointsCost = cursor.getString(cursor.getColumnIndex("battles_scars_4"));
            data.battleFormation = cursor.getString(cursor.getColumnIndex("battles_scars_5"));
            data.enhancement = cursor.getString(cursor.getColumnIndex("battles_scars_6"));

            data.selectedWeapon = cursor.getString(cursor.getColumnIndex("comments"));
            data.commentsState = cursor.getInt(cursor.getColumnIndex("comments_state"));

            data.woundRoll = cursor.getInt(cursor.getColumnIndex("battles_survived"));

            data.sourceBook = cursor.getString(cursor.getColumnIndex("condition_battles_scars"));

            data.victoryPoints = cursor.getInt(cursor.getColumnIndex("eud"));
            data.extraPoints = cursor.getInt(cursor.getColumnIndex("eud_with_melee_weapons"));
            data.bonusPoints = cursor.getInt(cursor.getColumnIndex("eud_with_psychic"));
            data.penalty = cursor.getInt(cursor.getColumnIndex("eud_with_ranged_weapons"));

            data.strength = cursor.getInt(cursor.getColumnIndex("experience_points"));
            data.unitId = cursor.getString(cursor.getColumnIndex("relics"));

            // visibility is a text column read with getInt, so a stored "1" comes back as the
            // number 1, matching the quantity that insertUnit wrote.
            data.quantity = cursor.getInt(cursor.getColumnIndex("visibility"));

            data.modelsAlive = cursor.getInt(cursor.getColumnIndex("color_mark"));
            cursor.close();

        }
        return data;
    }

    /**
     * Returns all weapon_enhancements rows, both melee and range, with every column; no condition
     * filter is applied. The caller must close the cursor.
     */
    public Cursor queryWeaponEnhancements() {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.query("spinner_table", null,
                "info_field= ?", new String[]{"weapon_enhancements"}, null, null, null);
    }

    /**
     * Returns the three psychic_fortitudes rows with every column; the caller closes the cursor.
     */
    public Cursor queryPsychicFortitudes() {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.query("spinner_table", null,
                "info_field= ?", new String[]{"psychic_fortitudes"}, null, null, null);
    }

    /**
     * Returns battle_traits rows whose info_condition equals any of up to four strings. The bind
     * array always has five slots: the field name first, then the given strings, with unused slots
     * padded with empty strings so each of the four IN placeholders has a value. For text
     * {"Character", "Vehicle"} the arguments become battle_traits, Character, Vehicle, "", "" and
     * the Character and Vehicle rows come back, six of each in the seed data.
     */
    public Cursor queryBattleTraits(String[] text) {
        SQLiteDatabase db = this.getReadableDatabase();
        String[] temp = new String[5];
        temp[0] = "battle_traits";
        for (int i = 1; i < 5; i++) {
            temp[i] = "";
        }
        // The copy starts at index 1 so the field name in slot 0 is kept; text may hold at most
        // four elements, or System.arraycopy throws IndexOutOfBoundsException.
        System.arraycopy(text, 0, temp, 1, text.length);
        return db.query("spinner_table", null,
                "info_field=? and info_condition IN(?,?,?,?)", temp, null, null, null);
    }

    /**
     * Returns all crusade_relics rows across the ARTIFICER, ANTIQUITY and LEGENDARY conditions
     * with every column; the caller closes the cursor.
     */
    public Cursor queryCrusadeRelics() {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.query("spinner_table", null,
                "info_field= ?", new String[]{"crusade_relics"}, null, null, null);
    }

    /**
     * Same padding scheme as queryBattleTraits, applied to the battles_scars group. For text
     * {"Monster"} the arguments become battles_scars, Monster, "", "", "" and the six Monster
     * scars are returned; text longer than four elements makes the copy throw.
     */
    public Cursor queryBattleScars(String[] text) {
        SQLiteDatabase db = this.getReadableDatabase();
        String[] temp = new String[5];
        temp[0] = "battles_scars";
        for (int i = 1; i < 5; i++) {
            temp[i] = "";
        }
        System.arraycopy(text, 0, temp, 1, text.length);
        return db.query("spinner_table", null, "info_field=? and info_condition IN(?,?,?,?)", temp, null, null, null);
    }

    /**
     * Deletes the unit row with the given _id from the roster's table; an id with no row deletes
     * nothing. Rows in the temporary agenda table are not touched by this method.
     */
    public void deleteUnit(String id, RosterCard rosterCard) {
        String tableName = getRosterTableName(rosterCard.rosterName);
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(tableName, "_id= ?", new String[]{id});
    }

    // Each roster keeps its units in its own table named "table" + roster row id.
    public final String getRosterTableName(String rosterName) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query("list_rosters",
                null, "roster_name= ?", new String[]{rosterName}, null, null, null);
        cursor.moveToFirst();
        StringBuilder dbName = new StringBuilder();
        dbName.append("table");
        int rosterID = cursor.getInt(cursor.getColumnIndex("_id"));
        cursor.close();
        dbName.append(Integer.toString(rosterID));
        return dbName.toString();
    }

    /**
     * Reads only the color_mark column of one unit row; a unit in a table that got the column from
     * the version 3 step without later writes reads 0. The row must exist, because the read
     * follows moveToFirst without checking its result.
     */
    public int getUnitColorMark(String id, RosterCard rosterCard) {
        String tableName = getRosterTableName(rosterCard.rosterName);
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(tableName,
                new String[]{"color_mark"},
                BaseColumns._ID + " = ?",
                new String[]{id}, null, null, null);
        cursor.moveToFirst();
        int color = cursor.getInt(cursor.getColumnIndex("color_mark"));
        cursor.close();
        return color;
    }

    /**
     * Drops the temporary agenda table; IF EXISTS lets repeated calls succeed without error. Once
     * it is gone, loadAgendaRecord and updateAgendaRecord cannot run until the table exists again.
     */
    public void dropTempTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(new StringBuilder("DROP TABLE IF EXISTS ").append(tempTableName).toString());

    }

    /**
     * Reads the temporary-table row for one unit into an AgendaRecord, taking unitId from the
     * argument rather than from the row. The id is concatenated into the selection, so unitId 7
     * gives the clause bLUnitID = 7. A row for that unit must exist, since the column reads follow
     * moveToFirst without checking its result.
     */
    public AgendaRecord loadAgendaRecord(int unitId) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(tempTableName,
                null,
                unitIdColumn + " = " + unitId,
                null, null, null, null);
        AgendaRecord data = new AgendaRecord();
        if (cursor != null) {
            cursor.moveToFirst();

            data.unitId = unitId;
            data.agenda1 = cursor.getInt(cursor.getColumnIndex(agenda1Column));
            data.agenda2 = cursor.getInt(cursor.getColumnIndex(agenda2Column));
            data.agenda3 = cursor.getInt(cursor.getColumnIndex(agenda3Column));
            data.eudRange = cursor.getInt(cursor.getColumnIndex(eudRangeColumn));
            data.eudMelee = cursor.getInt(cursor.getColumnIndex(eudMeleeColumn));
            data.eudPsychic = cursor.getInt(cursor.getColumnIndex(eudPsychicColumn));
            data.dead = cursor.getInt(cursor.getColumnIndex(deadColumn));
            data.addExp = cursor.getInt(cursor.getColumnIndex(addExpColumn));
            data.colored = cursor.getInt(cursor.getColumnIndex(coloredColumn));
            cursor.close();
        }
        return data;
    }

    /**
     * Writes the nine integer counters of an AgendaRecord back to the row keyed by its unitId; the
     * key column itself is not rewritten. String.valueOf turns the id into a bound string, e.g. 7
     * becomes "7". If no row exists for that id the update changes nothing, and it does not insert
     * one.
     */
    public void updateAgendaRecord(AgendaRecord data) {
        ContentValues cv = new ContentValues();
        cv.put(agenda1Column, data.agenda1);
        cv.put(agenda2Column, data.agenda2);
        cv.put(agenda3Column, data.agenda3);
        cv.put(eudRangeColumn, data.eudRange);
        cv.put(eudMeleeColumn, data.eudMelee);
        cv.put(eudPsychicColumn, data.eudPsychic);
        cv.put(deadColumn, data.dead);
        cv.put(addExpColumn, data.addExp);
        cv.put(coloredColumn, data.colored);

        SQLiteDatabase db = this.getWritableDatabase();
        db.update(tempTableName, cv, unitIdColumn + "= ?", new String[]{String.valueOf(data.unitId)});
    }
}
