/*
 * Saves one roster and its units to a line-based tagged text file on external storage, and reads
 * such a file back into the database. exportRoster takes the roster in the public roster field and
 * queries its unit ids. It loads each unit through RosterDatabase and writes every value on its
 * own indented line, between tag lines built by TagWrapper from the names in TagNames. ImportTask
 * runs on an AsyncTask background thread and walks the file line by line. It creates the roster in
 * the database, fills a RosterCard and one UnitRecord per unit block, and reports each outcome as
 * a Toast through publishProgress. Both directions depend on the same pairing of tag and field.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.wh40k.recorder.R;

import app.model.RosterCard;
import app.model.UnitRecord;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Holds one Context, TagNames and TagWrapper that export and import share. ImportTask is a
 * non-static inner class, so it reaches these through the enclosing instance rather than through
 * its own copies.
 */
public class RosterFileManager {

    /**
     * The roster that exportRoster writes. When it is null, exportRoster queries and writes
     * nothing and shows only the error Toast. getRosterFile dereferences it directly, so a caller
     * must assign it before either method runs.
     */
    public RosterCard roster;
    public ImportTask importTask;
    /**
     * Used for the database instance, string resources and Toasts. The background import also
     * reads resource strings through it.
     */
    public Context context;
    public Indentation indentation;
    /**
     * The tag helpers are created once in the constructor and used unchanged by both directions,
     * so export and import build identical tag text.
     */
    private TagNames tags;
    private TagWrapper tagWrapper;

    /**
     * Only stores the context and builds the tag helpers. The roster stays null until the caller
     * sets it.
     */
    public RosterFileManager(Context context){
        this.context = context;
        tags = new TagNames();
        tagWrapper = new TagWrapper();
    }

    public interface Indentation{
    }

    /**
     * Builds the exact tag lines that import compares against: openTag("unit") gives "<unit>" and
     * closeTag("unit") gives "</unit>". Import matches whole lines with equals after removing only
     * leading spaces, so a tag line with trailing whitespace or a tab indent would not match any
     * tag.
     */
    public static class TagWrapper{
        public String openTag(String xmTag){
            return "<"+xmTag+">";
        }

        public String closeTag(String xmTag){
            return "</"+xmTag+">";
        }
    }

    /**
     * Holds the structural tag names and four indents of 4, 8, 12 and 16 spaces. The indents only
     * lay out the exported file. Import strips leading spaces from every line it reads, so
     * changing the indent widths does not affect reading a file back.
     */
    public static class TagNames{
        String rosterTag = "roster";
        String rosterTallyTag = "roster_tally";
        String armyListTag = "army_list";
        String unitTag = "unit";
        String indent1 = "    ";
        String indent2 = "        ";
        String indent3 = "            ";
        String indent4 = "                ";
    }

    /**
     * Writes the tally block, then one unit block per cursor row, and shows the file path in a
     * Toast on success. It calls Toast directly on the calling thread, so that thread must be one
     * that can show Toasts. All output goes through one BufferedWriter, and a failing write or
     * close lands in the IOException handler.
     */
    public void exportRoster(){
        try {
            // Any exception other than a write failure is only printed, with no message to the user.
            if(roster!=null) {
                // The cursor supplies only the unit ids, read from its "_id" column. Each complete
                // UnitRecord is then fetched separately with loadUnit, using the id and the
                // roster.
                RosterDatabase db = RosterDatabase.getInstance(context);
                Cursor c = db.queryUnits(roster);
                BufferedWriter bw = null;
                    try {
                        File file = getRosterFile();
                        bw = new BufferedWriter(new FileWriter(file));
                        // The file layout is <roster>, then <roster_tally> with roster_name,
                        // battle_tally, battles_won, requisition_points, supply_limit and
                        // supply_used, then <army_list> containing the <unit> blocks, then the
                        // matching closing tags. Import needs roster_name to come first inside the
                        // tally, as written here, because the roster it names is created before
                        // the other tally values are applied.
                        bw.write(tagWrapper.openTag(tags.rosterTag) +"\n");
                        bw.write(tags.indent1  + tagWrapper.openTag(tags.rosterTallyTag) +"\n");

                        bw.write(tags.indent2 + tagWrapper.openTag("roster_name") +"\n");
                        // Values are appended by string concatenation, so a null value is written
                        // as the text "null" and numbers as decimal digits. For a single-value
                        // tag, import reads only the first line after the tag, so such a value
                        // must not contain a line break.
                        bw.write(tags.indent3 + roster.getRosterName() +"\n");
                        bw.write(tags.indent2 + tagWrapper.closeTag("roster_name") +"\n");

                        bw.write(tags.indent2 + tagWrapper.openTag("battle_tally") +"\n");
                        // Import parses this line with Integer.valueOf, so it must print as plain
                        // decimal digits, for example "3".
                        bw.write(tags.indent3 + roster.getBattleTally() +"\n");
                        bw.write(tags.indent2 + tagWrapper.closeTag("battle_tally") +"\n");

                        bw.write(tags.indent2 + tagWrapper.openTag("battles_won") +"\n");
                        bw.write(tags.indent3 + roster.getBattlesWon() +"\n");
                        bw.write(tags.indent2 + tagWrapper.closeTag("battles_won") +"\n");

                        bw.write(tags.indent2 + tagWrapper.openTag("requisition_points") +"\n");
                        bw.write(tags.indent3 + roster.getRequisitionPoints() +"\n");
                        bw.write(tags.indent2 + tagWrapper.closeTag("requisition_points") +"\n");

                        bw.write(tags.indent2 + tagWrapper.openTag("supply_limit") +"\n");
                        bw.write(tags.indent3 + roster.getSupplyLimit() +"\n");
                        bw.write(tags.indent2 + tagWrapper.closeTag("supply_limit") +"\n");

                        bw.write(tags.indent2 + tagWrapper.openTag("supply_used") +"\n");
                        bw.write(tags.indent3 + roster.getSupplyUsed() +"\n");
                        bw.write(tags.indent2 + tagWrapper.closeTag("supply_used") +"\n");

                        bw.write(tags.indent1  + tagWrapper.closeTag(tags.rosterTallyTag) +"\n");
                        bw.write(tags.indent1  + tagWrapper.openTag(tags.armyListTag) +"\n");
                        // With a null cursor the army list is written empty, and an import of that
                        // file creates the roster with no units.
                        if(c!=null) {
                            // On an empty cursor, moveToFirst leaves it after the last row and
                            // isAfterLast is true. The loop body then does not run, and an empty
                            // army list is written.
                            c.moveToFirst();
                            while (!c.isAfterLast()) {
                                // The query behind the cursor must include an "_id" column.
                                // getColumnIndex returns -1 otherwise, and getInt cannot read that
                                // index.
                                int unitId = c.getInt(c.getColumnIndex("_id"));
                                // The returned unit is used at once. A null result throws
                                // NullPointerException, which reaches the outer catch and only
                                // prints the exception, with no Toast.
                                UnitRecord unit = db.loadUnit(unitId, roster);
                                bw.write(tags.indent2  + tagWrapper.openTag(tags.unitTag) +"\n");

                                // Tags and getters do not pair by meaning: unit_name carries
                                // getComments, visibility carries getQuantity, comments carries
                                // getSelectedWeapon, and so on. importRoster reverses exactly this
                                // pairing, for example unit_name into setComments. If a tag is
                                // moved to another getter here, the matching setter in
                                // importRoster must move too, or values land in the wrong fields.
                                bw.write(tags.indent3 + tagWrapper.openTag("unit_name") +"\n");
                                bw.write(tags.indent4 + unit.getComments() +"\n");
                                bw.write(tags.indent3 + tagWrapper.closeTag("unit_name") +"\n");

                                bw.write(tags.indent3 + tagWrapper.openTag("visibility") +"\n");
                                // Import reads this value with Integer.parseInt, as it does for
                                // color_mark, crusade_points, power_rating, experience_points,
                                // battles_played, battles_survived, battle_honours_count and the
                                // four eud tags. These values must print as plain decimal digits.
                                bw.write(tags.indent4 + unit.getQuantity() +"\n");
                                bw.write(tags.indent3 + tagWrapper.closeTag("visibility") +"\n");

                                bw.write(tags.indent3 + tagWrapper.openTag("comments_state") +"\n");
                                bw.write(tags.indent4 + unit.getCommentsState() +"\n");
                                bw.write(tags.indent3 + tagWrapper.closeTag("comments_state") +"\n");

                                bw.write(tags.indent3 + tagWrapper.openTag("comments") +"\n");
                                bw.write(tags.indent4 + unit.getSelectedWeapon() +"\n");
                                bw.write(tags.indent3 + tagWrapper.closeTag("comments") +"\n");

                                bw.write(tags.indent3 + tagWrapper.openTag("color_mark") +"\n");
                                bw.write(tags.indent4 + unit.getModelsAlive() +"\n");
                                bw.write(tags.indent3 + tagWrapper.closeTag("color_mark") +"\n");

                                bw.write(tags.indent3 + tagWrapper.openTag("battlefield_role") +"\n");
                                bw.write(tags.indent4 + unit.getSlot() +"\n");
                                bw.write(tags.indent3 + tagWrapper.closeTag("battlefield_role") +"\n");

                                bw.write(tags.indent3 + tagWrapper.openTag("crusade_faction") +"\n");
                                bw.write(tags.indent4 + unit.getFaction() +"\n");
                                bw.write(tags.indent3 + tagWrapper.closeTag("crusade_faction") +"\n");

                                bw.write(tags.indent3 + tagWrapper.openTag("selectable_keywords") +"\n");
                                bw.write(tags.indent4 + unit.getSubFaction() +"\n");
                                bw.write(tags.indent3 + tagWrapper.closeTag("selectable_keywords") +"\n");

                                bw.write(tags.indent3 + tagWrapper.openTag("condition_battles_scars") +"\n");
                                bw.write(tags.indent4 + unit.getSourceBook() +"\n");
                                bw.write(tags.indent3 + tagWrapper.closeTag("condition_battles_scars") +"\n");

                                bw.write(tags.indent3 + tagWrapper.openTag("unit_type") +"\n");
                                bw.write(tags.indent4 + unit.getUnitType() +"\n");
                                bw.write(tags.indent3 + tagWrapper.closeTag("unit_type") +"\n");

                                bw.write(tags.indent3 + tagWrapper.openTag("weapons") +"\n");
                                bw.write(tags.indent4 + unit.getWeaponName() +"\n");
                                bw.write(tags.indent3 + tagWrapper.closeTag("weapons") +"\n");

                                bw.write(tags.indent3 + tagWrapper.openTag("warlords_traits") +"\n");
                                bw.write(tags.indent4 + unit.getLeaderName() +"\n");
                                bw.write(tags.indent3 + tagWrapper.closeTag("warlords_traits") +"\n");

                                bw.write(tags.indent3 + tagWrapper.openTag("psychic_powers") +"\n");
                                bw.write(tags.indent4 + unit.getRoleName() +"\n");
                                bw.write(tags.indent3 + tagWrapper.closeTag("psychic_powers") +"\n");

                                bw.write(tags.indent3 + tagWrapper.openTag("relics") +"\n");
                                bw.write(tags.indent4 + unit.getUnitId() +"\n");
                                bw.write(tags.indent3 + tagWrapper.closeTag("relics") +"\n");

                                bw.write(tags.indent3 + tagWrapper.openTag("other_upg_and_sel_abil") +"\n");
                                bw.write(tags.indent4 + unit.getUnitLabel() +"\n");
                                bw.write(tags.indent3 + tagWrapper.closeTag("other_upg_and_sel_abil") +"\n");

                                bw.write(tags.indent3 + tagWrapper.openTag("crusade_points") +"\n");
                                bw.write(tags.indent4 + unit.getModelCount() +"\n");
                                bw.write(tags.indent3 + tagWrapper.closeTag("crusade_points") +"\n");

                                bw.write(tags.indent3 + tagWrapper.openTag("power_rating") +"\n");
                                bw.write(tags.indent4 + unit.getAttacks() +"\n");
                                bw.write(tags.indent3 + tagWrapper.closeTag("power_rating") +"\n");

                                bw.write(tags.indent3 + tagWrapper.openTag("experience_points") +"\n");
                                bw.write(tags.indent4 + unit.getStrength() +"\n");
                                bw.write(tags.indent3 + tagWrapper.closeTag("experience_points") +"\n");

                                bw.write(tags.indent3 + tagWrapper.openTag("battles_played") +"\n");
                                bw.write(tags.indent4 + unit.getActivations() +"\n");
                                bw.write(tags.indent3 + tagWrapper.closeTag("battles_played") +"\n");

                                bw.write(tags.indent3 + tagWrapper.openTag("battles_survived") +"\n");
                                bw.write(tags.indent4 + unit.getWoundRoll() +"\n");
                                bw.write(tags.indent3 + tagWrapper.closeTag("battles_survived") +"\n");

                                bw.write(tags.indent3 + tagWrapper.openTag("battle_honours_count") +"\n");
                                bw.write(tags.indent4 + unit.getLeadership() +"\n");
                                bw.write(tags.indent3 + tagWrapper.closeTag("battle_honours_count") +"\n");

                                bw.write(tags.indent3 + tagWrapper.openTag("battle_honours_type_1") +"\n");
                                bw.write(tags.indent4 + unit.getWeaponSkill() +"\n");
                                bw.write(tags.indent3 + tagWrapper.closeTag("battle_honours_type_1") +"\n");

                                bw.write(tags.indent3 + tagWrapper.openTag("battle_honours_1") +"\n");
                                bw.write(tags.indent4 + unit.getKeywordTags() +"\n");
                                bw.write(tags.indent3 + tagWrapper.closeTag("battle_honours_1") +"\n");

                                // The six battle_honours_descr tags are the only unit tags that
                                // import reads as multi-line text. getNotes, getStats,
                                // getInvulnSave, getMoveStat, getToughness and getWounds may
                                // therefore contain line breaks. Every other unit value must stay
                                // on one line.
                                bw.write(tags.indent3 + tagWrapper.openTag("battle_honours_descr_1") +"\n");
                                bw.write(tags.indent4 + unit.getNotes() +"\n");
                                bw.write(tags.indent3 + tagWrapper.closeTag("battle_honours_descr_1") +"\n");

                                bw.write(tags.indent3 + tagWrapper.openTag("battle_honours_type_2") +"\n");
                                bw.write(tags.indent4 + unit.getBallisticSkill() +"\n");
                                bw.write(tags.indent3 + tagWrapper.closeTag("battle_honours_type_2") +"\n");

                                bw.write(tags.indent3 + tagWrapper.openTag("battle_honours_2") +"\n");
                                bw.write(tags.indent4 + unit.getImageUrl() +"\n");
                                bw.write(tags.indent3 + tagWrapper.closeTag("battle_honours_2") +"\n");

                                bw.write(tags.indent3 + tagWrapper.openTag("battle_honours_descr_2") +"\n");
                                bw.write(tags.indent4 + unit.getStats() +"\n");
                                bw.write(tags.indent3 + tagWrapper.closeTag("battle_honours_descr_2") +"\n");

                                bw.write(tags.indent3 + tagWrapper.openTag("battle_honours_type_3") +"\n");
                                bw.write(tags.indent4 + unit.getArmourSave() +"\n");
                                bw.write(tags.indent3 + tagWrapper.closeTag("battle_honours_type_3") +"\n");

                                bw.write(tags.indent3 + tagWrapper.openTag("battle_honours_3") +"\n");
                                bw.write(tags.indent4 + unit.getProfileName() +"\n");
                                bw.write(tags.indent3 + tagWrapper.closeTag("battle_honours_3") +"\n");

                                bw.write(tags.indent3 + tagWrapper.openTag("battle_honours_descr_3") +"\n");
                                bw.write(tags.indent4 + unit.getInvulnSave() +"\n");
                                bw.write(tags.indent3 + tagWrapper.closeTag("battle_honours_descr_3") +"\n");

                                bw.write(tags.indent3 + tagWrapper.openTag("battle_honours_type_4") +"\n");
                                bw.write(tags.indent4 + unit.getInvulnerable() +"\n");
                                bw.write(tags.indent3 + tagWrapper.closeTag("battle_honours_type_4") +"\n");

                                bw.write(tags.indent3 + tagWrapper.openTag("battle_honours_4") +"\n");
                                bw.write(tags.indent4 + unit.getKeywords() +"\n");
                                bw.write(tags.indent3 + tagWrapper.closeTag("battle_honours_4") +"\n");

                                bw.write(tags.indent3 + tagWrapper.openTag("battle_honours_descr_4") +"\n");
                                bw.write(tags.indent4 + unit.getMoveStat() +"\n");
                                bw.write(tags.indent3 + tagWrapper.closeTag("battle_honours_descr_4") +"\n");

                                bw.write(tags.indent3 + tagWrapper.openTag("battle_honours_type_5") +"\n");
                                bw.write(tags.indent4 + unit.getDamageValue() +"\n");
                                bw.write(tags.indent3 + tagWrapper.closeTag("battle_honours_type_5") +"\n");

                                bw.write(tags.indent3 + tagWrapper.openTag("battle_honours_5") +"\n");
                                bw.write(tags.indent4 + unit.getAbilities() +"\n");
                                bw.write(tags.indent3 + tagWrapper.closeTag("battle_honours_5") +"\n");

                                bw.write(tags.indent3 + tagWrapper.openTag("battle_honours_descr_5") +"\n");
                                bw.write(tags.indent4 + unit.getToughness() +"\n");
                                bw.write(tags.indent3 + tagWrapper.closeTag("battle_honours_descr_5") +"\n");

                                bw.write(tags.indent3 + tagWrapper.openTag("battle_honours_type_6") +"\n");
                                bw.write(tags.indent4 + unit.getSpecialRule() +"\n");
                                bw.write(tags.indent3 + tagWrapper.closeTag("battle_honours_type_6") +"\n");

                                bw.write(tags.indent3 + tagWrapper.openTag("battle_honours_6") +"\n");
                                bw.write(tags.indent4 + unit.getWeaponList() +"\n");
                                bw.write(tags.indent3 + tagWrapper.closeTag("battle_honours_6") +"\n");

                                bw.write(tags.indent3 + tagWrapper.openTag("battle_honours_descr_6") +"\n");
                                bw.write(tags.indent4 + unit.getWounds() +"\n");
                                bw.write(tags.indent3 + tagWrapper.closeTag("battle_honours_descr_6") +"\n");

                                bw.write(tags.indent3 + tagWrapper.openTag("battles_scars_1") +"\n");
                                bw.write(tags.indent4 + unit.getRuleText() +"\n");
                                bw.write(tags.indent3 + tagWrapper.closeTag("battles_scars_1") +"\n");

                                bw.write(tags.indent3 + tagWrapper.openTag("battles_scars_2") +"\n");
                                bw.write(tags.indent4 + unit.getRuleSource() +"\n");
                                bw.write(tags.indent3 + tagWrapper.closeTag("battles_scars_2") +"\n");

                                bw.write(tags.indent3 + tagWrapper.openTag("battles_scars_3") +"\n");
                                bw.write(tags.indent4 + unit.getLoadout() +"\n");
                                bw.write(tags.indent3 + tagWrapper.closeTag("battles_scars_3") +"\n");

                                bw.write(tags.indent3 + tagWrapper.openTag("battles_scars_4") +"\n");
                                bw.write(tags.indent4 + unit.getPointsCost() +"\n");
                                bw.write(tags.indent3 + tagWrapper.closeTag("battles_scars_4") +"\n");

                                bw.write(tags.indent3 + tagWrapper.openTag("battles_scars_5") +"\n");
                                bw.write(tags.indent4 + unit.getBattleFormation() +"\n");
                                bw.write(tags.indent3 + tagWrapper.closeTag("battles_scars_5") +"\n");

                                bw.write(tags.indent3 + tagWrapper.openTag("battles_scars_6") +"\n");
                                bw.write(tags.indent4 + unit.getEnhancement() +"\n");
                                bw.write(tags.indent3 + tagWrapper.closeTag("battles_scars_6") +"\n");

                                // The four eud tags close each unit block. Import parses all of
                                // them with Integer.parseInt.
                                bw.write(tags.indent3 + tagWrapper.openTag("eud") +"\n");
                                bw.write(tags.indent4 + unit.getVictoryPoints() +"\n");
                                bw.write(tags.indent3 + tagWrapper.closeTag("eud") +"\n");

                                bw.write(tags.indent3 + tagWrapper.openTag("eud_with_psychic") +"\n");
                                bw.write(tags.indent4 + unit.getBonusPoints() +"\n");
                                bw.write(tags.indent3 + tagWrapper.closeTag("eud_with_psychic") +"\n");

                                bw.write(tags.indent3 + tagWrapper.openTag("eud_with_ranged_weapons") +"\n");
                                bw.write(tags.indent4 + unit.getPenalty() +"\n");
                                bw.write(tags.indent3 + tagWrapper.closeTag("eud_with_ranged_weapons") +"\n");

                                bw.write(tags.indent3 + tagWrapper.openTag("eud_with_melee_weapons") +"\n");
                                bw.write(tags.indent4 + unit.getExtraPoints() +"\n");
                                bw.write(tags.indent3 + tagWrapper.closeTag("eud_with_melee_weapons") +"\n");

                                // The unit block is closed before moveToNext, so every <unit> has
                                // its </unit>. Import inserts a unit only when its read loop
                                // reaches that closing tag.
                                bw.write(tags.indent2  + tagWrapper.closeTag(tags.unitTag) +"\n");
                                c.moveToNext();

                            }
                        }

                        bw.write(tags.indent1  + tagWrapper.closeTag(tags.armyListTag) +"\n");
                        bw.write(tagWrapper.closeTag(tags.rosterTag) +"\n");
                        // close flushes whatever is still buffered. If it throws, control moves to
                        // the IOException handler, which deletes the file, so the success Toast
                        // and the log line follow only a close that succeeded.
                        bw.close();
                        Toast.makeText(context, "Ростер экспортирован: \n"+ file.getAbsolutePath(),
                                    Toast.LENGTH_LONG).show();
                        Log.d("fileLog", "Файл записан на SD: " + file.getAbsolutePath());
                    } catch (IOException e) {
                        // A write failure shows the error message, and a file that was opened is
                        // closed and removed rather than left half written.
                        e.printStackTrace();
                        Toast.makeText(context, context.getString(R.string.message_some_error), Toast.LENGTH_SHORT).show();
                        if (bw != null) {
                            try { bw.close(); } catch (IOException ignored) { }
                            // getRosterFile rebuilds the path from roster.rosterName and runs
                            // mkdirs again. The delete therefore targets the file that was just
                            // opened, as long as the name has not changed in the meantime.
                            getRosterFile().delete();
                        }
                    } finally {
                        // The cursor is closed on every way out of the inner try, including after
                        // an IOException. A failure in queryUnits happens before this try and goes
                        // straight to the outer catch.
                        if (c != null) c.close();
                    }

            }else{
                // A null roster leads here, before any query or file access.
                Toast.makeText(context, context.getString(R.string.message_some_error), Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds <external storage root>/<roster_folder resource>/<rosterName>.c40k, so a roster named
     * Alpha is stored as Alpha.c40k in that folder. The mkdirs result is not checked, so a folder
     * that cannot be created shows up later as an IOException when FileWriter opens the file.
     * FileWriter opens without append, so an existing file with the same name is overwritten. The
     * name is used as is, so a "/" inside rosterName becomes part of the path.
     */
    public File getRosterFile(){
        String rosterFileName = roster.rosterName + ".c40k";

        File rosterFileDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+
                                                        "/" + context.getString(R.string.roster_folder));
        rosterFileDir.mkdirs();

        return new File(rosterFileDir, rosterFileName);
    }

    //==============================================================================================
    // Импорт ростера из файла

    public class ImportTask extends AsyncTask<String, String, Void>{


        /**
         * Runs on the UI thread for each publishProgress call from importRoster and shows
         * values[0] as a long Toast. This is the only channel through which the import reports
         * success or failure.
         */
        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            Toast.makeText(context,values[0], Toast.LENGTH_LONG).show();
        }

        /**
         * Runs on the background thread started by execute(path) and passes the parameters to
         * importRoster, which reads only params[0]. The Void result is null.
         */
        @Override
        protected Void doInBackground(String... params) {

           importRoster(params);

            return null;
        }

        /**
         * A line-driven reader in which str holds the current line with its leading spaces
         * removed. Each if compares str with an opening tag and, on a match, reads the next line
         * as that tag's value. After that, str holds the value text, so the later checks in the
         * same pass compare against the value. The next read then reaches the closing tag, which
         * matches nothing and is skipped.
         */
        private void importRoster(String... params){
            File file;
            String rosterFileName;
            BufferedReader br = null;
            String str = "";
            String param;
            RosterDatabase db;

            // The inner try catches NullPointerException and IOException raised while reading. The
            // outer try catches a NullPointerException thrown inside those handlers. Its finally
            // closes the reader on every exit, including the early returns after createRoster.
            try {
                try {
                    // params[0] is a path relative to the external storage root, so
                    // "Rosters/Alpha.c40k" opens <root>/Rosters/Alpha.c40k. A file written by
                    // exportRoster lies inside the roster_folder resource folder, so that folder
                    // name has to be part of the path.
                    rosterFileName = params[0];
                    file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + rosterFileName);
                    String endTag;
                    String otherParam;
                    db = RosterDatabase.getInstance(context);
                    // When the file is missing, FileReader throws FileNotFoundException. That is
                    // an IOException, so it ends in the generic error Toast.
                    br = new BufferedReader(new FileReader(file));
                    // A placeholder roster for the tally setters. It is replaced by the roster
                    // that loadRoster returns once roster_name has been handled, which is why
                    // roster_name must precede the other tally tags.
                    RosterCard importedRoster = new RosterCard();

                    // endTag is built once for the loop test. The other tag strings are rebuilt by
                    // TagWrapper on every comparison.
                    endTag = tagWrapper.closeTag(tags.rosterTag);

                    // The non-short-circuit | makes br.ready() run on every test. The loop
                    // continues while the current line is not </roster> or more input is ready.
                    // str starts as "", so the first pass only reads the first line.
                    while (!str.equals(endTag) | br.ready()) {
                        if (str.equals(tagWrapper.openTag(tags.rosterTallyTag))) {
                            str = stripLeadingSpaces(br.readLine());

                            // Reads tally lines until </roster_tally>. If the file ends first,
                            // readLine returns null and stripLeadingSpaces throws
                            // NullPointerException, which is handled as the generic error.
                            while (!str.equals(tagWrapper.closeTag(tags.rosterTallyTag))) {
                                if (str.equals(tagWrapper.openTag("roster_name"))) {
                                    str = stripLeadingSpaces(br.readLine());
                                    param = str;

                                    // createRoster returns a message string rather than a status
                                    // code. The branch is chosen by comparing that string with the
                                    // error resource and the ok resource, and any other text
                                    // counts as an unknown failure. Both failure branches return
                                    // at once, so no units are imported.
                                    String result = db.createRoster(str);
                                    if (result.equals(context.getString(R.string.message_error_create_roster))) {
                                        publishProgress(result);
                                        return;
                                    } else if (result.equals(context.getString(R.string.message_ok_create_roster))) {
                                        // Later tally setters and updateRoster then act on the
                                        // roster returned by loadRoster for the name just created.
                                        importedRoster = db.loadRoster(param);
                                    } else {
                                        publishProgress(context.getString(R.string.message_some_error));
                                        return;
                                    }
                                }
                                if (str.equals(tagWrapper.openTag("battle_tally"))) {
                                    str = stripLeadingSpaces(br.readLine());
                                    param = str;
                                    // Integer.valueOf accepts only an optional sign and decimal
                                    // digits. "3" gives 3, while "3 " with a trailing space does
                                    // not parse, because only leading spaces are stripped.
                                    importedRoster.setBattleTally(Integer.valueOf(param));
                                }
                                if (str.equals(tagWrapper.openTag("battles_won"))) {
                                    str = stripLeadingSpaces(br.readLine());
                                    param = str;
                                    importedRoster.setBattlesWon(Integer.valueOf(param));
                                }
                                if (str.equals(tagWrapper.openTag("requisition_points"))) {
                                    str = stripLeadingSpaces(br.readLine());
                                    param = str;
                                    importedRoster.setRequisitionPoints(Integer.valueOf(param));
                                }
                                if (str.equals(tagWrapper.openTag("supply_limit"))) {
                                    str = stripLeadingSpaces(br.readLine());
                                    param = str;
                                    importedRoster.setSupplyLimit(Integer.valueOf(param));
                                }
                                if (str.equals(tagWrapper.openTag("supply_used"))) {
                                    str = stripLeadingSpaces(br.readLine());
                                    param = str;
                                    importedRoster.setSupplyUsed(Integer.valueOf(param));
                                }
                                // Advances one line. After a value has been consumed, this reads
                                // that value's closing tag, which no check matches, and the
                                // following pass reads the next opening tag.
                                str = br.readLine();
                                str = stripLeadingSpaces(str);
                            }
                            // The tally values are stored once, after the whole block has been
                            // read.
                            db.updateRoster(importedRoster);
                        }

                        // The army list is handled in this same pass only if str is already
                        // <army_list>. Right after the tally block, str is </roster_tally>, so the
                        // list is picked up on the next pass, after the outer loop reads its
                        // opening line.
                        if (str.equals(tagWrapper.openTag(tags.armyListTag))) {
                            str = stripLeadingSpaces(br.readLine());
                            while (!str.equals(tagWrapper.closeTag(tags.armyListTag))) {
                                // Lines inside the army list that are not <unit> are skipped by
                                // the read at the bottom of this loop.
                                if(str.equals(tagWrapper.openTag(tags.unitTag))){
                                    // A new UnitRecord is created and reset for each block, so a
                                    // tag missing from the file leaves the value resetUnit sets
                                    // rather than one carried over from the previous unit.
                                    UnitRecord unit = new UnitRecord();
                                    unit.resetUnit();
                                    // Each pass checks every known opening tag in order. An
                                    // unknown tag matches nothing, and its value line and closing
                                    // tag are then read and skipped the same way, so extra tags in
                                    // a block are ignored.
                                    while(!str.equals(tagWrapper.closeTag(tags.unitTag))){
                                        // unit_name goes into setComments, mirroring exportRoster,
                                        // which writes getComments under this tag. Every pair
                                        // below mirrors the export in the same way.
                                        if(str.equals(tagWrapper.openTag("unit_name"))) {
                                            str = stripLeadingSpaces(br.readLine());
                                            otherParam = str;
                                            unit.setComments(otherParam);
                                        }
                                        if(str.equals(tagWrapper.openTag("visibility"))) {
                                            str = stripLeadingSpaces(br.readLine());
                                            otherParam = str;
                                            // Uses the same integer rule as the tally values: an
                                            // optional sign and decimal digits only.
                                            unit.setQuantity(Integer.parseInt(otherParam));
                                        }
                                        if(str.equals(tagWrapper.openTag("comments_state"))) {
                                            str = stripLeadingSpaces(br.readLine());
                                            otherParam = str;
                                            unit.setCommentsState(Integer.parseInt(otherParam));
                                        }
                                        if(str.equals(tagWrapper.openTag("comments"))) {
                                            str = stripLeadingSpaces(br.readLine());
                                            otherParam = str;
                                            unit.setSelectedWeapon(otherParam);
                                        }
                                        if(str.equals(tagWrapper.openTag("color_mark"))) {
                                            str = stripLeadingSpaces(br.readLine());
                                            otherParam = str;
                                            unit.setModelsAlive(Integer.parseInt(otherParam));
                                        }
                                        if(str.equals(tagWrapper.openTag("battlefield_role"))) {
                                            str = stripLeadingSpaces(br.readLine());
                                            otherParam = str;
                                            unit.setSlot(otherParam);
                                        }
                                        if(str.equals(tagWrapper.openTag("crusade_faction"))) {
                                            str = stripLeadingSpaces(br.readLine());
                                            otherParam = str;
                                            unit.setFaction(otherParam);
                                        }
                                        if(str.equals(tagWrapper.openTag("selectable_keywords"))) {
                                            str = stripLeadingSpaces(br.readLine());
                                            otherParam = str;
                                            unit.setSubFaction(otherParam);
                                        }
                                        if(str.equals(tagWrapper.openTag("condition_battles_scars"))) {
                                            str = stripLeadingSpaces(br.readLine());
                                            otherParam = str;
                                            unit.setSourceBook(otherParam);
                                        }
                                        if(str.equals(tagWrapper.openTag("unit_type"))) {
                                            str = stripLeadingSpaces(br.readLine());
                                            otherParam = str;
                                            unit.setUnitType(otherParam);
                                        }
                                        if(str.equals(tagWrapper.openTag("weapons"))) {
                                            str = stripLeadingSpaces(br.readLine());
                                            otherParam = str;
                                            unit.setWeaponName(otherParam);
                                        }
                                        if(str.equals(tagWrapper.openTag("warlords_traits"))) {
                                            str = stripLeadingSpaces(br.readLine());
                                            otherParam = str;
                                            unit.setLeaderName(otherParam);
                                        }
                                        if(str.equals(tagWrapper.openTag("psychic_powers"))) {
                                            str = stripLeadingSpaces(br.readLine());
                                            otherParam = str;
                                            unit.setRoleName(otherParam);
                                        }
                                        if(str.equals(tagWrapper.openTag("relics"))) {
                                            str = stripLeadingSpaces(br.readLine());
                                            otherParam = str;
                                            unit.setUnitId(otherParam);
                                        }
                                        if(str.equals(tagWrapper.openTag("other_upg_and_sel_abil"))) {
                                            str = stripLeadingSpaces(br.readLine());
                                            otherParam = str;
                                            unit.setUnitLabel(otherParam);
                                        }
                                        if(str.equals(tagWrapper.openTag("crusade_points"))) {
                                            str = stripLeadingSpaces(br.readLine());
                                            otherParam = str;
                                            unit.setModelCount(Integer.parseInt(otherParam));
                                        }
                                        if(str.equals(tagWrapper.openTag("power_rating"))) {
                                            str = stripLeadingSpaces(br.readLine());
                                            otherParam = str;
                                            unit.setAttacks(Integer.parseInt(otherParam));
                                        }
                                        if(str.equals(tagWrapper.openTag("experience_points"))) {
                                            str = stripLeadingSpaces(br.readLine());
                                            otherParam = str;
                                            unit.setStrength(Integer.parseInt(otherParam));
                                        }
                                        if(str.equals(tagWrapper.openTag("battles_played"))) {
                                            str = stripLeadingSpaces(br.readLine());
                                            otherParam = str;
                                            unit.setActivations(Integer.parseInt(otherParam));
                                        }
                                        if(str.equals(tagWrapper.openTag("battles_survived"))) {
                                            str = stripLeadingSpaces(br.readLine());
                                            otherParam = str;
                                            unit.setWoundRoll(Integer.parseInt(otherParam));
                                        }
                                        if(str.equals(tagWrapper.openTag("battle_honours_count"))) {
                                            str = stripLeadingSpaces(br.readLine());
                                            otherParam = str;
                                            unit.setLeadership(Integer.parseInt(otherParam));
                                        }
                                        if(str.equals(tagWrapper.openTag("battle_honours_type_1"))) {
                                            str = stripLeadingSpaces(br.readLine());
                                            otherParam = str;
                                            unit.setWeaponSkill(otherParam);
                                        }
                                        if(str.equals(tagWrapper.openTag("battle_honours_1"))) {
                                            str = stripLeadingSpaces(br.readLine());
                                            otherParam = str;
                                            unit.setKeywordTags(otherParam);
                                        }
                                        // Collects every line up to </battle_honours_descr_1>,
                                        // each stripped of leading spaces and followed by "\n",
                                        // then drops the final character. For example, "Line A"
                                        // and "Line B" give "Line A\nLine B\n" with length 14, cut
                                        // to the first 13 characters, "Line A\nLine B". At least
                                        // one line must lie between the tags, because an empty
                                        // builder would call subSequence(0, -1), which throws.
                                        if(str.equals(tagWrapper.openTag("battle_honours_descr_1"))) {
                                            str = stripLeadingSpaces(br.readLine());
                                            String tempStr;
                                            StringBuilder strBuilder = new StringBuilder();
                                            while (!str.equals(tagWrapper.closeTag("battle_honours_descr_1"))){
                                                strBuilder.append(str).append("\n");
                                                str = stripLeadingSpaces(br.readLine());
                                            }
                                            tempStr = strBuilder.toString();
                                            int l = tempStr.length();
                                            // The cast holds because String.subSequence returns
                                            // the result of substring, which is a String.
                                            tempStr = (String) tempStr.subSequence(0,l-1);
                                            otherParam = tempStr;
                                            // str now holds the closing tag, so none of the later
                                            // checks in this pass match it.
                                            unit.setNotes(otherParam);
                                        }
                                        if(str.equals(tagWrapper.openTag("battle_honours_type_2"))) {
                                            str = stripLeadingSpaces(br.readLine());
                                            otherParam = str;
                                            unit.setBallisticSkill(otherParam);
                                        }
                                        if(str.equals(tagWrapper.openTag("battle_honours_2"))) {
                                            str = stripLeadingSpaces(br.readLine());
                                            otherParam = str;
                                            unit.setImageUrl(otherParam);
                                        }
                                        // Collects the text the same way as battle_honours_descr_1
                                        // and stores it through setStats. Indentation inside the
                                        // text is lost, because every line has its leading spaces
                                        // removed.
                                        if(str.equals(tagWrapper.openTag("battle_honours_descr_2"))) {
                                            str = stripLeadingSpaces(br.readLine());
                                            String tempStr;
                                            StringBuilder strBuilder = new StringBuilder();
                                            while (!str.equals(tagWrapper.closeTag("battle_honours_descr_2"))){
                                                strBuilder.append(str).append("\n");
                                                str = stripLeadingSpaces(br.readLine());
                                            }
                                            tempStr = strBuilder.toString();
                                            int l = tempStr.length();
                                            tempStr = (String) tempStr.subSequence(0,l-1);
                                            otherParam = tempStr;

                                            unit.setStats(otherParam);
                                        }
                                        if(str.equals(tagWrapper.openTag("battle_honours_type_3"))) {
                                            str = stripLeadingSpaces(br.readLine());
                                            otherParam = str;
                                            unit.setArmourSave(otherParam);
                                        }
                                        if(str.equals(tagWrapper.openTag("battle_honours_3"))) {
                                            str = stripLeadingSpaces(br.readLine());
                                            otherParam = str;
                                            unit.setProfileName(otherParam);
                                        }
                                        // Same multi-line collection, stored through
                                        // setInvulnSave. An empty body between the tags throws in
                                        // subSequence.
                                        if(str.equals(tagWrapper.openTag("battle_honours_descr_3"))) {
                                            str = stripLeadingSpaces(br.readLine());
                                            String tempStr;
                                            StringBuilder strBuilder = new StringBuilder();
                                            while (!str.equals(tagWrapper.closeTag("battle_honours_descr_3"))){
                                                strBuilder.append(str).append("\n");
                                                str = stripLeadingSpaces(br.readLine());
                                            }
                                            tempStr = strBuilder.toString();
                                            int l = tempStr.length();
                                            tempStr = (String) tempStr.subSequence(0,l-1);
                                            otherParam = tempStr;

                                            unit.setInvulnSave(otherParam);
                                        }
                                        if(str.equals(tagWrapper.openTag("battle_honours_type_4"))) {
                                            str = stripLeadingSpaces(br.readLine());
                                            otherParam = str;
                                            unit.setInvulnerable(otherParam);
                                        }
                                        if(str.equals(tagWrapper.openTag("battle_honours_4"))) {
                                            str = stripLeadingSpaces(br.readLine());
                                            otherParam = str;
                                            unit.setKeywords(otherParam);
                                        }
                                        // Same multi-line collection, stored through setMoveStat.
                                        if(str.equals(tagWrapper.openTag("battle_honours_descr_4"))) {
                                            str = stripLeadingSpaces(br.readLine());
                                            String tempStr;
                                            StringBuilder strBuilder = new StringBuilder();
                                            while (!str.equals(tagWrapper.closeTag("battle_honours_descr_4"))){
                                                strBuilder.append(str).append("\n");
                                                str = stripLeadingSpaces(br.readLine());
                                            }
                                            tempStr = strBuilder.toString();
                                            int l = tempStr.length();
                                            tempStr = (String) tempStr.subSequence(0,l-1);
                                            otherParam = tempStr;

                                            unit.setMoveStat(otherParam);
                                        }
                                        if(str.equals(tagWrapper.openTag("battle_honours_type_5"))) {
                                            str = stripLeadingSpaces(br.readLine());
                                            otherParam = str;
                                            unit.setDamageValue(otherParam);
                                        }
                                        if(str.equals(tagWrapper.openTag("battle_honours_5"))) {
                                            str = stripLeadingSpaces(br.readLine());
                                            otherParam = str;
                                            unit.setAbilities(otherParam);
                                        }
                                        // Same multi-line collection, stored through setToughness.
                                        if(str.equals(tagWrapper.openTag("battle_honours_descr_5"))) {
                                            str = stripLeadingSpaces(br.readLine());
                                            String tempStr;
                                            StringBuilder strBuilder = new StringBuilder();
                                            while (!str.equals(tagWrapper.closeTag("battle_honours_descr_5"))){
                                                strBuilder.append(str).append("\n");
                                                str = stripLeadingSpaces(br.readLine());
                                            }
                                            tempStr = strBuilder.toString();
                                            int l = tempStr.length();
                                            tempStr = (String) tempStr.subSequence(0,l-1);
                                            otherParam = tempStr;
                                            unit.setToughness(otherParam);
                                        }
                                        if(str.equals(tagWrapper.openTag("battle_honours_type_6"))) {
                                            str = stripLeadingSpaces(br.readLine());
                                            otherParam = str;
                                            unit.setSpecialRule(otherParam);
                                        }
                                        if(str.equals(tagWrapper.openTag("battle_honours_6"))) {
                                            str = stripLeadingSpaces(br.readLine());
                                            otherParam = str;
                                            unit.setWeaponList(otherParam);
                                        }
                                        // Same multi-line collection, stored through setWounds.
                                        // This is the last text field that may span several lines.
                                        if(str.equals(tagWrapper.openTag("battle_honours_descr_6"))) {
                                            str = stripLeadingSpaces(br.readLine());
                                            String tempStr;
                                            StringBuilder strBuilder = new StringBuilder();
                                            while (!str.equals(tagWrapper.closeTag("battle_honours_descr_6"))){
                                                strBuilder.append(str).append("\n");
                                                str = stripLeadingSpaces(br.readLine());
                                            }
                                            tempStr = strBuilder.toString();
                                            int l = tempStr.length();
                                            tempStr = (String) tempStr.subSequence(0,l-1);
                                            otherParam = tempStr;
                                            unit.setWounds(otherParam);
                                        }
                                        if(str.equals(tagWrapper.openTag("battles_scars_1"))) {
                                            str = stripLeadingSpaces(br.readLine());
                                            otherParam = str;
                                            unit.setRuleText(otherParam);
                                        }
                                        if(str.equals(tagWrapper.openTag("battles_scars_2"))) {
                                            str = stripLeadingSpaces(br.readLine());
                                            otherParam = str;
                                            unit.setRuleSource(otherParam);
                                        }
                                        if(str.equals(tagWrapper.openTag("battles_scars_3"))) {
                                            str = stripLeadingSpaces(br.readLine());
                                            otherParam = str;
                                            unit.setLoadout(otherParam);
                                        }
                                        if(str.equals(tagWrapper.openTag("battles_scars_4"))) {
                                            str = stripLeadingSpaces(br.readLine());
                                            otherParam = str;
                                            unit.setPointsCost(otherParam);
                                        }
                                        if(str.equals(tagWrapper.openTag("battles_scars_5"))) {
                                            str = stripLeadingSpaces(br.readLine());
                                            otherParam = str;
                                            unit.setBattleFormation(otherParam);
                                        }
                                        if(str.equals(tagWrapper.openTag("battles_scars_6"))) {
                                            str = stripLeadingSpaces(br.readLine());
                                            otherParam = str;
                                            unit.setEnhancement(otherParam);
                                        }
                                        //импорт вспомогательных параметров для ЕУД
                                        if(str.equals(tagWrapper.openTag("eud"))) {
                                            // The four eud values are parsed with
                                            // Integer.parseInt, matching the integers exportRoster
                                            // writes under these tags.
                                            str = stripLeadingSpaces(br.readLine());
                                            otherParam = str;
                                            unit.setVictoryPoints(Integer.parseInt(otherParam));
                                        }
                                        if(str.equals(tagWrapper.openTag("eud_with_psychic"))) {
                                            str = stripLeadingSpaces(br.readLine());
                                            otherParam = str;
                                            unit.setBonusPoints(Integer.parseInt(otherParam));
                                        }
                                        if(str.equals(tagWrapper.openTag("eud_with_ranged_weapons"))) {
                                            str = stripLeadingSpaces(br.readLine());
                                            otherParam = str;
                                            unit.setPenalty(Integer.parseInt(otherParam));
                                        }
                                        if(str.equals(tagWrapper.openTag("eud_with_melee_weapons"))) {
                                            str = stripLeadingSpaces(br.readLine());
                                            otherParam = str;
                                            unit.setExtraPoints(Integer.parseInt(otherParam));
                                        }
                                        // Advances within the unit block. When this read reaches
                                        // </unit>, the while ends and the filled unit is inserted.
                                        str = stripLeadingSpaces(br.readLine());
                                    }
                                    // Passes the roster returned by loadRoster, so the units go
                                    // with the roster just created, provided the tally block came
                                    // before the army list.
                                    db.insertUnit(unit,importedRoster);
                                }
                                // Moves to the line after </unit>, which is either the next <unit>
                                // or </army_list>. </army_list> ends this loop.
                                str = stripLeadingSpaces(br.readLine());
                            }
                        }
                        // One line is read per outer pass. For an exported file the passes see "",
                        // <roster>, <roster_tally> (tally consumed), then <army_list> (units
                        // consumed), after which this read returns </roster>.
                        str = stripLeadingSpaces(br.readLine());
                        // Success is reported only when the line just read is </roster>. For an
                        // exported file this comes right after </army_list>, and the loop test
                        // then stops the loop if no more input is ready.
                        if(str.equals(tagWrapper.closeTag(tags.rosterTag))){
                            publishProgress(context.getString(R.string.message_import_ok));
                        }
                    }
                } catch (NullPointerException npe) {
                    // Also reached when the file ends before an expected closing tag, since
                    // readLine then returns null and stripLeadingSpaces dereferences it.
                    publishProgress(context.getString(R.string.message_some_error));
                }catch (IOException e){
                    publishProgress(context.getString(R.string.message_some_error));
                }
            } catch (NullPointerException e){
                publishProgress(context.getString(R.string.message_some_error));
            } finally {
                // A failure while closing the reader is ignored.
                if (br != null) {
                    try { br.close(); } catch (IOException ignored) { }
                }
            }



        }

        /**
         * Removes only ' ' characters from the start, one substring call per space, so "
         * <unit>" becomes "<unit>". Tabs and trailing spaces remain. A null argument, which
         * readLine returns at end of file, throws NullPointerException.
         */
        private String stripLeadingSpaces(String str){
            while(str.startsWith(" ")){
                str = str.substring(1);
            }
            return str;
        }
    }

}
