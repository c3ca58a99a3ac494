/*
 * Resolves the launcher activity from the package manager's launch intent and builds it through
 * Robolectric's full lifecycle. It then walks the decor view tree to print visible texts and list
 * contents, and afterwards renders the same tree into a PNG. start drives the whole flow: print
 * recurses through view groups, and describe turns each adapter item into one line. The fixed
 * screen qualifiers set the size that both the printout and the picture reflect.
 */
package com.ixbeza.recorder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: launches the manifest's launcher activity under Robolectric, prints
 * what its screen shows and writes it to target/screen.png. Not a test (surefire skips the name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

    /**
     * This runs as a JUnit test only so that Robolectric can supply the Android runtime; it
     * asserts nothing.
     */
    @Test
    public void start() throws Exception {
        android.content.Context context = ApplicationProvider.getApplicationContext();
        // getLaunchIntentForPackage returns null when the manifest declares no launcher activity,
        // and the next step would then throw.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The cast is unchecked, so a class name that is not an Activity fails only when
        // Robolectric tries to build it.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() runs create, start, post-create, resume and visible, so the views are attached
        // and laid out before they are read.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getTitle());
        print(root, "  ");
        // createBitmap throws if either size is zero, so the layout from setup must already have
        // given the decor view its size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if target
        // does not exist; try-with-resources closes the stream even if compress fails.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // The quality argument 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: target/screen.png");
    }

    private static void print(View view, String indent) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // A TextView with empty text falls through to the later branches, and since a TextView is
        // not a ViewGroup it then prints nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText()
                    + (view.isEnabled() ? "" : " (disabled)"));
        } else if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            System.out.println(indent + view.getClass().getSimpleName() + " with " + list.getCount() + " items");
            for (int i = 0; i < list.getCount(); i++) {
                System.out.println(indent + "  - " + describe(list.getItemAtPosition(i)));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private static String describe(Object item) {
        if (item instanceof android.database.Cursor) {
            android.database.Cursor cursor = (android.database.Cursor) item;
            // getColumnIndex gives -1 when the cursor has no roster_name column, so such lists
            // print the cursor's current row position instead.
            int column = cursor.getColumnIndex("roster_name");
            return column >= 0 ? cursor.getString(column) : "row " + cursor.getPosition();
        }
        return String.valueOf(item);
    }
}
