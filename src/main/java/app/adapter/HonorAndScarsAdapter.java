/*
 * Shows a list of TextPair items in a RecyclerView, each row with the title, the subtitle and a
 * select button. The list is held by reference, so getItemCount follows later changes to it.
 * Pressing a row's button passes that row's item to the listener through applySelection.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixbeza.recorder.fragments.HonorAndScarsFragment;
import com.wh40k.recorder.R;

import app.model.TextPair;
import app.nav.HonorListener;

import java.util.ArrayList;

public class HonorAndScarsAdapter extends RecyclerView.Adapter {
    /**
     * Must be set before any button is pressed, and must be a HonorAndScarsFragment, because the
     * click handler casts it to that type.
     */
    public HonorListener listener;
    public final Context context;
    public final ArrayList<TextPair> items;

    public HonorAndScarsAdapter(Context c, ArrayList<TextPair> list) {
        context = c;
        items = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.honor_and_scars_list_body, parent, false);
        return new HonorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 int position) {
        HonorViewHolder viewHolder = (HonorViewHolder) holder;
        TextPair item = items.get(position);
        viewHolder.title.setText(item.title);
        viewHolder.description.setText(item.subtitle);
        viewHolder.button.setText(context.getString(R.string.select));
        // The lambda captures this row's item but reads the listener only when the button is
        // pressed.
        viewHolder.button.setOnClickListener(v -> ((HonorAndScarsFragment) listener).applySelection(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class HonorViewHolder extends RecyclerView.ViewHolder {
        public TextView title, description;
        public Button button;

        public HonorViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.honorAndScarsBodyTitle);
            description = view.findViewById(R.id.honorAndScarsBodyDescription);
            button = view.findViewById(R.id.honorAndScarsBodyBtn);
        }
    }
}
