/*
 * Fills a roster row from the cursor: the roster name goes into a TextView, and battle tally,
 * battles won, requisition points, supply limit and supply used go into EditTexts as text.
 */
package app.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.wh40k.recorder.R;

public class RosterCursorAdapter extends SimpleCursorAdapter {
    public RosterCursorAdapter(Context c, int layout, Cursor cursor, String[] from, int[] to, int flag) {
        super(c, layout, cursor, from, to, flag);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Each column is looked up by name, so the cursor must contain all six columns.
        String rosterNameExtracted = cursor.getString(cursor.getColumnIndex("roster_name"));
        int bTallyExtracted = cursor.getInt(cursor.getColumnIndex("battle_tally"));
        int bWonExtracted = cursor.getInt(cursor.getColumnIndex("battles_won"));
        int rpExtracted = cursor.getInt(cursor.getColumnIndex("requisition_points"));
        int slExtracted = cursor.getInt(cursor.getColumnIndex("supply_limit"));
        int suExtracted = cursor.getInt(cursor.getColumnIndex("supply_used"));
       
        TextView rNameTV = view.findViewById(R.id.rosterNameBody);
        EditText rBTallyET = view.findViewById(R.id.rosterNameBTET);
        EditText rBWonET = view.findViewById(R.id.rosterNameBWET);
        EditText rRPET = view.findViewById(R.id.rosterNameRPET);
        EditText rSL = view.findViewById(R.id.rosterNameSLET);
        EditText rSU = view.findViewById(R.id.rosterNameSUET);

        rNameTV.setText(rosterNameExtracted);
        // Appending "" makes a String; passing the int alone would call setText(int) and treat the
        // number as a string resource id.
        rBTallyET.setText(bTallyExtracted + "");
        rBWonET.setText(bWonExtracted + "");
        rRPET.setText(rpExtracted + "");
        rSL.setText(slExtracted + "");
        rSU.setText(suExtracted + "");
    }
}
