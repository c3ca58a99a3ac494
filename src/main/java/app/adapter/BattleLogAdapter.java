/*
 * Shows one row per unit with six step counters and three checkboxes, and stores each unit's
 * counts and flags in the database's temporary table. bindView inserts a zeroed record for the
 * unit, tags every widget with the unit id and attaches listeners. Each counter change or checkbox
 * click loads that unit's record, changes one field and writes it back through updateAgendaRecord.
 * getView runs bindView through super.getView first, then reloads the stored record and restores
 * the counters, checkboxes and comment visibility. currentLog is shared state that both bindView
 * and getView overwrite.
 */
package app.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.ixbeza.recorder.customView.Step_counter;
import com.wh40k.recorder.R;

import app.db.RosterDatabase;
import app.model.AgendaRecord;
import app.model.RosterCard;

/**
 * The adapter is its own count listener: bindView registers it on all six counters of every row,
 * so one callback serves every unit and tells them apart by the tag argument.
 */
public class BattleLogAdapter extends SimpleCursorAdapter implements Step_counter.CountChangeListener {
    public RosterDatabase database;
    /**
     * Overwritten by every bindView and getView, so it holds only the last row touched and is not
     * per-row state.
     */
    public AgendaRecord currentLog;

    @Override
    public void onCountChanged(int id, int count) {
        // Changes are handled by onCountChangedWithTag
    }

    /**
     * Read-modify-write: loads the stored record for the unit id passed as tag, changes only the
     * field chosen by the counter's view id, and writes the whole record back, so the other counts
     * and flags keep their stored values. A view id outside the six cases writes the record back
     * unchanged. For example, tag 12, id bLogEUDMeleeCounter and count 3 set eudMelee in unit 12's
     * record to 3.
     */
    @Override
    public void onCountChangedWithTag(int id, int count, int tag) {
        AgendaRecord newlog;
        newlog = database.loadAgendaRecord(tag);
        switch (id) {
            case R.id.bLogAgenda1Counter:
                newlog.agenda1 = count;
                break;
            case R.id.bLogAgenda2Counter:
                newlog.agenda2 = count;
                break;
            case R.id.bLogAgenda3Counter:
                newlog.agenda3 = count;
                break;
            case R.id.bLogEUDRangeCounter:
                newlog.eudRange = count;
                break;
            case R.id.bLogEUDMeleeCounter:
                newlog.eudMelee = count;
                break;
            case R.id.bLogEUDPsyCounter:
                newlog.eudPsychic = count;
                break;
        }
        database.updateAgendaRecord(newlog);
    }

    /**
     * Every listener below reads and writes through the database taken here from
     * RosterDatabase.getInstance.
     */
    public BattleLogAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, RosterCard rosterCard) {
        super(context, layout, c, from, to, flags);
        database = RosterDatabase.getInstance(context);
    }

    @Override
    public void bindView(final View view, final Context context, Cursor cursor) {
        // Every bind inserts a log row for this unit with all counters, dead and addExp at 0. The
        // unit id column is UNIQUE, so binding the same unit again keeps the row already stored.
        currentLog = new AgendaRecord();
        final int unitId = cursor.getInt(cursor.getColumnIndex("_id"));
        final String unitName = cursor.getString(cursor.getColumnIndex("unit_name"));
        int commentState = cursor.getInt(cursor.getColumnIndex("comments_state"));
        String commentText = cursor.getString(cursor.getColumnIndex("comments"));
       
        currentLog.unitId = unitId;
        currentLog.agenda1 = 0;
        currentLog.agenda2 = 0;
        currentLog.agenda3 = 0;
        currentLog.eudRange = 0;
        currentLog.eudMelee = 0;
        currentLog.eudPsychic = 0;
        currentLog.dead = 0;
        currentLog.addExp = 0;
        // The values are copied from currentLog column by column; colored is not set above, so it
        // takes whatever value a new AgendaRecord starts with.
        ContentValues values = new ContentValues();
        values.put(database.unitIdColumn, currentLog.unitId);
        values.put(database.agenda1Column, currentLog.agenda1);
        values.put(database.agenda2Column, currentLog.agenda2);
        values.put(database.agenda3Column, currentLog.agenda3);
        values.put(database.eudRangeColumn, currentLog.eudRange);
        values.put(database.eudMeleeColumn, currentLog.eudMelee);
        values.put(database.eudPsychicColumn, currentLog.eudPsychic);
        values.put(database.deadColumn, currentLog.dead);
        values.put(database.addExpColumn, currentLog.addExp);
        values.put(database.coloredColumn, currentLog.colored);
        database.getWritableDatabase().insert(database.tempTableName, null, values);

        Step_counter agenda1 = view.findViewById(R.id.bLogAgenda1Counter);
        Step_counter agenda2 = view.findViewById(R.id.bLogAgenda2Counter);
        Step_counter agenda3 = view.findViewById(R.id.bLogAgenda3Counter);
        Step_counter eudRange = view.findViewById(R.id.bLogEUDRangeCounter);
        Step_counter eudMelee = view.findViewById(R.id.bLogEUDMeleeCounter);
        Step_counter eudPsychic = view.findViewById(R.id.bLogEUDPsyCounter);
        final CheckBox dead = view.findViewById(R.id.bLogDeadCB);
        final CheckBox addExp = view.findViewById(R.id.bLogAddExpCB);
        final CheckBox coloredRed = view.findViewById(R.id.bLogColoredRed);
        // Each widget carries the unit id as its tag, and the listeners read that tag when the
        // event fires to find which unit's record to load.
        agenda1.setTag(unitId);
        agenda2.setTag(unitId);
        agenda3.setTag(unitId);
        eudRange.setTag(unitId);
        eudMelee.setTag(unitId);
        eudPsychic.setTag(unitId);
        dead.setTag(unitId);
        addExp.setTag(unitId);
        coloredRed.setTag(unitId);
        // Hidden on every bind; since getView runs bindView first, the red-mark box is shown
        // afterwards only when the dead flag is 1.
        coloredRed.setVisibility(View.GONE);
        agenda1.setChangeCountListener(this);
        agenda2.setChangeCountListener(this);
        agenda3.setChangeCountListener(this);
        eudRange.setChangeCountListener(this);
        eudMelee.setChangeCountListener(this);
        eudPsychic.setChangeCountListener(this);
        // Listeners are replaced on each bind, so a recycled row stops writing to the unit it
        // showed before.
        dead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox c = (CheckBox) v;
                AgendaRecord filledRecord = database.loadAgendaRecord(Integer.parseInt(c.getTag().toString()));
                // A CheckBox toggles before its click listener runs, so isChecked is the new
                // state; unchecking dead hides the red-mark box but leaves its stored colored
                // value unchanged.
                if (dead.isChecked()) {
                    filledRecord.dead = 1;
                    coloredRed.setVisibility(View.VISIBLE);
                } else {
                    filledRecord.dead = 0;
                    coloredRed.setVisibility(View.GONE);
                }
                database.updateAgendaRecord(filledRecord);
            }
        });
        addExp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox c = (CheckBox) v;
                AgendaRecord filledRecord = database.loadAgendaRecord(Integer.parseInt(c.getTag().toString()));
                // Stores 1 when checked and 0 when not, using the same load, change and update
                // steps as the counters.
                filledRecord.addExp = addExp.isChecked() ? 1 : 0;
                database.updateAgendaRecord(filledRecord);
            }
        });
        coloredRed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox c = (CheckBox) v;
                AgendaRecord filledRecord = database.loadAgendaRecord(Integer.parseInt(c.getTag().toString()));
                filledRecord.colored = coloredRed.isChecked() ? 1 : 0;
                database.updateAgendaRecord(filledRecord);
            }
        });
        TextView unitNameView = view.findViewById(R.id.bLogUnitName);
        TextView comments = view.findViewById(R.id.bLogComments);
        // The comments tag carries commentState (0 or 1) so getView can set visibility without the
        // cursor.
        comments.setTag(commentState);
        unitNameView.setText(String.valueOf(unitName));
        comments.setText(String.valueOf(commentText));
        // getView parses this tag to find which unit's stored record to load.
        unitNameView.setTag(unitId);
        // Only hides the view here; getView sets it visible again when the tag is not 0, which a
        // recycled view hidden for an earlier unit needs.
        if (commentState == 0)
            comments.setVisibility(View.GONE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView moves the cursor to this position and calls bindView, so the tags read
        // below belong to this position's unit.
        View currentView = super.getView(position, convertView, parent);
        TextView number = currentView.findViewById(R.id.bLogNumber);
        // Row numbers start at one: position 0 shows 1.
        number.setText(position + 1 + "");
        TextView unitNameView = currentView.findViewById(R.id.bLogUnitName);
        TextView comments = currentView.findViewById(R.id.bLogComments);
        Step_counter agenda1 = currentView.findViewById(R.id.bLogAgenda1Counter);
        Step_counter agenda2 = currentView.findViewById(R.id.bLogAgenda2Counter);
        Step_counter agenda3 = currentView.findViewById(R.id.bLogAgenda3Counter);
        Step_counter eudRange = currentView.findViewById(R.id.bLogEUDRangeCounter);
        Step_counter eudMelee = currentView.findViewById(R.id.bLogEUDMeleeCounter);
        Step_counter eudPsychic = currentView.findViewById(R.id.bLogEUDPsyCounter);
        CheckBox dead = currentView.findViewById(R.id.bLogDeadCB);
        CheckBox addExp = currentView.findViewById(R.id.bLogAddExpCB);
        CheckBox coloredRed = currentView.findViewById(R.id.bLogColoredRed);

       
        int unitId = Integer.parseInt(unitNameView.getTag().toString());
        // Reloading the stored record makes a recycled view show this unit's saved values rather
        // than the previous unit's.
        currentLog = database.loadAgendaRecord(unitId);
        agenda1.setStartValue(currentLog.agenda1);
        agenda2.setStartValue(currentLog.agenda2);
        agenda3.setStartValue(currentLog.agenda3);
        eudRange.setStartValue(currentLog.eudRange);
        eudMelee.setStartValue(currentLog.eudMelee);
        eudPsychic.setStartValue(currentLog.eudPsychic);
        // Only the visible case needs setting here, because bindView has already hidden the
        // red-mark box.
        if (currentLog.dead == 1) {
            dead.setChecked(true);
            coloredRed.setVisibility(View.VISIBLE);
        } else {
            dead.setChecked(false);
        }
        if (currentLog.addExp == 1)
            addExp.setChecked(true);
        else
            addExp.setChecked(false);
        if (currentLog.colored == 1)
            coloredRed.setChecked(true);
        else
            coloredRed.setChecked(false);
        int hasComment = Integer.parseInt(comments.getTag().toString());
        if (hasComment == 0)
            comments.setVisibility(View.GONE);
        else
            comments.setVisibility(View.VISIBLE);
        return currentView;
    }
}
