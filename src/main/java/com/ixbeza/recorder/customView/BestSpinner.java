/*
 * Spinner that shows its prompt text in place of a chosen item until the user picks one.
 * setAdapter wraps the given adapter in a dynamic proxy whose handler answers getView for a
 * negative position with an inflated simple_spinner_item holding getPrompt(), and passes every
 * other call to the wrapped adapter. After installing the proxy it sets AdapterView's next and
 * current selected positions to -1 through reflection on its private setters, so no real item
 * starts out selected.
 */
package com.ixbeza.recorder.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class BestSpinner extends AppCompatSpinner {

    public BestSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Invocation handler behind the proxy: it owns the wrapped adapter and the cached getView
     * Method it compares calls against.
     */
    public class PromptAdapterHandler implements InvocationHandler {

        public Method getViewMethod;

        public SpinnerAdapter adapter;

        public PromptAdapterHandler(SpinnerAdapter adapter) {
            this.adapter = adapter;
            try {
                // Looked up once so invoke can recognise getView calls by Method equality; a
                // failed lookup aborts construction with a RuntimeException.
                getViewMethod = SpinnerAdapter.class.getMethod(
                        "getView", int.class, View.class, ViewGroup.class);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        public View getPromptView(int position, View convertView, ViewGroup parent) {
            if (position < 0) {
                TextView textView = (TextView) ((LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(android.R.layout.simple_spinner_item, parent, false);
                textView.setText(getPrompt());
                return textView;
            }
            return adapter.getView(position, convertView, parent);
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            try {
                // Only getView with a negative position is intercepted; getView for real positions
                // and every other method, getDropDownView included, go to the original adapter.
                if (method.equals(getViewMethod) && (Integer) (args[0]) < 0) {
                    return getPromptView((Integer) (args[0]), (View) args[1], (ViewGroup) args[2]);
                } else {
                    return method.invoke(adapter, args);
                }
            } catch (InvocationTargetException e) {
                // Rethrows the adapter's own exception rather than the reflective wrapper, so
                // callers see what the adapter threw.
                throw e.getTargetException();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public void setAdapter(SpinnerAdapter orig) {

        // The proxy implements only SpinnerAdapter, so code that casts the spinner's adapter to
        // the concrete adapter class gets a ClassCastException.
        final SpinnerAdapter adapter = (SpinnerAdapter) Proxy.newProxyInstance(
                orig.getClass().getClassLoader(),
                new Class[]{SpinnerAdapter.class}, new PromptAdapterHandler(orig));

        super.setAdapter(adapter);
        try {
            // Both setters are private to AdapterView, hence setAccessible; any reflection failure
            // becomes a RuntimeException thrown from setAdapter.
            Method m = AdapterView.class.getDeclaredMethod("setNextSelectedPositionInt", int.class);
            m.setAccessible(true);
            m.invoke(this, -1);

            m = AdapterView.class.getDeclaredMethod("setSelectedPositionInt", int.class);
            m.setAccessible(true);
            m.invoke(this, -1);

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
