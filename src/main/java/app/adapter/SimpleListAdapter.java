/*
 * Adds nothing to SimpleCursorAdapter; the constructor passes every argument unchanged to the
 * framework adapter.
 */
package app.adapter;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

public class SimpleListAdapter extends SimpleCursorAdapter {

    public SimpleListAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }
}
