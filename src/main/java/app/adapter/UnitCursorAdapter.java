/*
 * Lists a roster's units, and the per-row checkbox does different things depending on
 * displayState, which is compared with the STATE_EDIT, STATE_SHOW_INVISIBLE and STATE_DEFAULT
 * integer resources. In edit mode the constructor builds selections from the cursor, and a
 * checkbox click sets or clears the unit's flag there. In show-invisible mode a click writes
 * visibility to the roster's table, recolors the row, sums crusade points and power rating over
 * the visible units, and pushes the totals to both trackers. getView runs bindView through
 * super.getView, then reads the unit id from the checkbox tag to load its color mark and
 * visibility and set the background and checked state. Default mode hides the checkbox.
 */
package app.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.wh40k.recorder.R;

import app.counters.EnemyCounter;
import app.counters.PlayerCounter;
import app.db.RosterDatabase;
import app.model.RosterCard;

public class UnitCursorAdapter extends SimpleCursorAdapter {
    public RosterDatabase database;
    public RosterCard roster;
    public int displayState;
    public PlayerCounter cpTracker;
    public EnemyCounter prTracker;
    // One row per unit: [0] unit id, [1] 1 if selected
    public int[][] selections;
    public Context context;

    public UnitCursorAdapter(Context context, int layout, Cursor c, String[] from,
                            int[] to, int flags, int state, RosterCard roster, PlayerCounter cpTracker, EnemyCounter prTracker) {
        super(context, layout, c, from, to, flags);
        this.displayState = state;
        this.cpTracker = cpTracker;
        this.prTracker = prTracker;
        this.context = context;
        this.roster = roster;
        this.database = RosterDatabase.getInstance(context);
        // selections is built only in edit mode and stays null otherwise; every use of it below is
        // also guarded by the edit state.
        if (displayState == context.getResources().getInteger(R.integer.STATE_EDIT)) {
            // Sized from the cursor at construction; for a cursor with ids 4, 7 and 9 the result
            // is {{4,0},{7,0},{9,0}}.
            selections = new int[c.getCount()][2];
            c.moveToFirst();
            for (int i = 0; i < selections.length; i++) {
                selections[i][0] = c.getInt(c.getColumnIndex("_id"));
                selections[i][1] = 0;
                c.moveToNext();
            }
            // Rewinds the cursor that the loop above left past the last row.
            c.moveToFirst();
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return super.newView(context, cursor, parent);
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        int unitID = cursor.getInt(cursor.getColumnIndex("_id"));
        String unitName = cursor.getString(cursor.getColumnIndex("unit_name"));
        int PR = cursor.getInt(cursor.getColumnIndex("power_rating"));
        int CP = cursor.getInt(cursor.getColumnIndex("crusade_points"));
        int commentState = cursor.getInt(cursor.getColumnIndex("comments_state"));
        String commentText = cursor.getString(cursor.getColumnIndex("comments"));
       
        CheckBox visOrCheckBox = view.findViewById(R.id.visOrCheckBody);
        TextView unitNameView = view.findViewById(R.id.unitNameBody);
        TextView unitPR = view.findViewById(R.id.unitPRBody);
        TextView unitCP = view.findViewById(R.id.unitCPBody);
        TextView comments = view.findViewById(R.id.unitComments);
        unitNameView.setText(String.valueOf(unitName));
        unitPR.setText(String.valueOf(PR));
        unitCP.setText(String.valueOf(CP));
        // The unit id tag is what the click listener and getView use to find the unit.
        visOrCheckBox.setTag(unitID);
        if (commentState == 1) {
            comments.setVisibility(View.VISIBLE);
            comments.setText(String.valueOf(commentText));
        } else {
            comments.setVisibility(View.GONE);
        }
        // Cleared on each bind; getView then restores the checked state from selections.
        if (displayState == context.getResources().getInteger(R.integer.STATE_EDIT)) {
            visOrCheckBox.setChecked(false);
        }
        if (displayState == context.getResources().getInteger(R.integer.STATE_DEFAULT))
            visOrCheckBox.setVisibility(View.GONE);

        visOrCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox b = (CheckBox) v;
                if (displayState == context.getResources().getInteger(R.integer.STATE_SHOW_INVISIBLE)) {
                    // Scans the cursor captured at bind time from the first row for the one whose
                    // _id matches the tag, and stops at the match.
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        int unitId = cursor.getInt(cursor.getColumnIndex("_id"));
                        String unitID = unitId + "";
                        if (unitID.equals(b.getTag().toString())) {
                            // A checked box means hidden: checked writes visibility 0, unchecked
                            // writes 1.
                            int visibility = b.isChecked() ? 0 : 1;
                            String table = database.getRosterTableName(roster.rosterName);
                            ContentValues values = new ContentValues();
                            values.put("visibility", visibility);
                            database.getWritableDatabase().update(table, values, "_id= ?", new String[]{unitID});
                            View parent = (View) v.getParent();
                            View background = parent;
                            int unitColor = database.getUnitColorMark(b.getTag().toString(), roster);
                            // Four outcomes: checked and red gives select_invisible_red, checked
                            // gives grayBG, unchecked and red gives select_visible_red, and
                            // unchecked gives whiteBG, the same mapping getView uses.
                            background.setBackgroundResource(b.isChecked() ?
                                    (unitColor == 1) ? R.color.select_invisible_red : R.color.grayBG
                                    : (unitColor == 1) ? R.color.select_visible_red : R.color.whiteBG);
                            break;
                        } else {
                            cursor.moveToNext();
                        }
                    }
                    // Totals of the visible units: [0] crusade points, [1] power rating
                    int[] newTrackers = {0, 0};
                    // Totals are recomputed from the stored visible units each time rather than
                    // adjusted, so for visible units with CP 2 and 3 and PR 5 and 8 they become 5
                    // and 13. If the query throws, zeros are pushed.
                    try {
                        Cursor visible = database.queryVisibleUnits(roster);
                        if (visible != null && visible.getCount() > 0) {
                            visible.moveToFirst();
                            while (!visible.isAfterLast()) {
                                newTrackers[0] += visible.getInt(visible.getColumnIndex("crusade_points"));
                                newTrackers[1] += visible.getInt(visible.getColumnIndex("power_rating"));
                                visible.moveToNext();
                            }
                        }
                        if (visible != null) visible.close();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    cpTracker.value.onNext(newTrackers[0]);
                    prTracker.value.onNext(newTrackers[1]);
                    Toast.makeText(context, "TOTAL:\nPR - " + newTrackers[1] + "\nCP - " + newTrackers[0],
                            Toast.LENGTH_SHORT).show();
                }
                // Sets or clears the flag of the row whose id matches the tag; an id not in
                // selections changes nothing.
                if (displayState == context.getResources().getInteger(R.integer.STATE_EDIT)) {
                    if (b.isChecked()){
                        for (int i = 0; i < selections.length; i++) {
                            if (selections[i][0] == Integer.parseInt(b.getTag().toString()))
                                selections[i][1] = 1;
                        }
                    } else {
                        for (int i = 0; i < selections.length; i++) {
                            if (selections[i][0] == Integer.parseInt(b.getTag().toString()))
                                selections[i][1] = 0;
                        }
                    }
                }
            }
        });
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {
        // bindView has already run through super.getView, so the checkbox tag holds this row's
        // unit id.
        final View rowView = super.getView(index, view, parent);
        final CheckBox b = rowView.findViewById(R.id.visOrCheckBody);
        final TextView unitNumber = rowView.findViewById(R.id.unitNumBody);
       
        unitNumber.setText(index + 1 + "");
        int unitColor = database.getUnitColorMark(b.getTag().toString(), this.roster);
        String table = database.getRosterTableName(this.roster.rosterName);
        // The unit's row must exist in the roster table, because the first result row is read
        // without checking that there is one.
        Cursor visibilityCursor = database.getReadableDatabase()
                .query(table, new String[]{"visibility"}, "_id = " + b.getTag().toString(), null, null, null, null);
        visibilityCursor.moveToFirst();
        int visibility = visibilityCursor.getInt(visibilityCursor.getColumnIndex("visibility"));
        visibilityCursor.close();
        // The red mark is applied first, and a reused row loses it; the show-invisible branch
        // below may replace it.
        if (unitColor == 1)
            rowView.setBackgroundResource(R.color.select_visible_red);
        else
            rowView.setBackgroundResource(0);
        // In show-invisible mode the background is set again from the stored visibility, and the
        // box is checked exactly when visibility is 0.
        if (displayState == parent.getContext().getResources().getInteger(R.integer.STATE_SHOW_INVISIBLE)) {
            if (visibility == 0) {
                rowView.setBackgroundResource(unitColor == 1 ?
                        R.color.select_invisible_red : R.color.grayBG);
                b.setChecked(true);
            } else {
                if (unitColor == 1)
                    rowView.setBackgroundResource(R.color.select_visible_red);
                else
                    rowView.setBackgroundResource(R.color.whiteBG);
                b.setChecked(false);
            }
        }
        // Restores the checked state that bindView cleared, so a recycled row shows this unit's
        // selection.
        if (displayState == parent.getContext().getResources().getInteger(R.integer.STATE_EDIT)) {
            for (int i = 0; i < selections.length; i++) {
                if (selections[i][0] == Integer.parseInt(b.getTag().toString())) {
                    if (selections[i][1] == 1)
                        b.setChecked(true);
                    else
                        b.setChecked(false);
                }
            }
        }
        return rowView;
    }
}
