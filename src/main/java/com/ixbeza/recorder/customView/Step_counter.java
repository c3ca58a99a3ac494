/*
 * Compound stepper view that inflates step_counter_layout into itself and shows a number between a
 * down and an up button. The range, start value and step come from the Step_counter styled
 * attributes, defaulting to 0..45, start 0 and step 1. Each click moves the number by step, drops
 * any result outside [minValue, maxValue], then reports the value to the listener. The current
 * value lives only in the TextView text, which addCount and getInt parse back each time.
 */
package com.ixbeza.recorder.customView;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.wh40k.recorder.R;

/**
 * Класс, отображающий счетчик-степпер.
 */

public class Step_counter extends FrameLayout implements View.OnClickListener {

    public TextView countField;
    public int step;
    public int maxValue;
    public int minValue;
    public int startValue;
    public CountChangeListener changeListener;

    public void setChangeCountListener(CountChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    @Override
    public void onLayout(boolean a, int b, int c, int d, int e) {
        super.onLayout(a, b, c, d, e);
    }

    public Step_counter(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        TypedArray attributes = context.obtainStyledAttributes(attributeSet, R.styleable.Step_counter);

        // Styleable entries are read by index: 3 is the maximum, 0 the minimum, 1 the start value
        // and 2 the step.
        maxValue = attributes.getInt(3, 45);
        minValue = attributes.getInt(0, 0);
        startValue = attributes.getInt(1, 0);
        step = attributes.getInt(2, 1);

        // The context is cast to Activity, so inflating this view from any other kind of context
        // throws ClassCastException.
        View view =
                ((Activity) context).getLayoutInflater().inflate(R.layout.step_counter_layout, this);
        ImageButton addButton = view.findViewById(R.id.stepCounterUp);
        ImageButton removeButton = view.findViewById(R.id.stepCounterDown);
        countField = view.findViewById(R.id.stepCounterField);
        countField.setText(String.valueOf(startValue));
        removeButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        attributes.recycle();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.stepCounterDown:
                addCount(-step);
                break;
            case R.id.stepCounterUp:
                addCount(step);
                break;
        }
        // The listener is told after every click, even when a bound kept the value unchanged.
        if (changeListener != null) {
            changeListener.onCountChanged(getId(), getInt());
            if (this.getTag() != null) {
                try {
                    // The view tag must parse as an integer; otherwise the tagged callback is
                    // skipped and the parse error is only logged.
                    changeListener.onCountChangedWithTag(getId(), getInt(), Integer.parseInt(getTag().toString()));
                } catch (Exception e) {
                    Log.d("error", e.toString());
                }
            }
        }
    }

    public final void addCount(int value) {
        int buf = Integer.parseInt(String.valueOf(countField.getText()));
        buf += value;
        // Out-of-range results are dropped rather than clamped: at 44 with step 2 and max 45, 46
        // is rejected and the field stays at 44.
        if (buf >= minValue & buf <= maxValue) countField.setText(String.valueOf(buf));
    }

    public int getInt() {
        return Integer.parseInt(this.countField.getText().toString());
    }

    /**
     * No range check is made here, so a value outside [minValue, maxValue] can be shown.
     */
    public void setStartValue(int value) {
        this.startValue = value;
        this.countField.setText(String.valueOf(startValue));
    }

    public void setStep(int value) {
        step = value;
    }

    public interface CountChangeListener {
        void onCountChanged(int compId, int value);
        void onCountChangedWithTag(int compId,int compValue,int tag);
    }

}
