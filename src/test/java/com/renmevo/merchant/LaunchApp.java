/*
 * Runs the app's launcher activity inside Robolectric with native graphics, prints the texts its
 * screen shows and saves a 480×800 PNG of it. launch asks the package manager for the
 * MAIN/LAUNCHER activities of the app's own package and picks one, optionally by the activity
 * system property. It builds that activity with setup() and lets queued work run through
 * TestSupport.idle. The decor view then goes to print for a depth-first text dump, and is
 * afterwards measured, laid out and drawn into a bitmap that is compressed to a file.
 */
package com.renmevo.merchant;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;

/**
 * Starts the app as a launcher would, here in Robolectric: the manifest's first MAIN/LAUNCHER activity
 * (or -Dactivity=Name of another), prints the texts the screen shows and writes it to target/screen.png.
 * Not part of the test suite; README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        // Restricting the query to this package keeps other launchers out of the result, so
        // found.get(0) is always one of the app's own activities.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // An empty result fails here with a readable message instead of an
        // IndexOutOfBoundsException from found.get(0) on the next line.
        assertFalse("no launcher activity", found.isEmpty());
        String name = found.get(0).activityInfo.name;
        for (ResolveInfo info : found) {
            // Matches by simple class name: with -Dactivity=LoginAty only names ending in
            // ".LoginAty" match. When the property is unset, the default "-" gives the suffix
            // ".-", which no Java class name can end with, so the first resolved activity stays
            // chosen. If several names match, the last one wins.
            if (info.activityInfo.name.endsWith("." + System.getProperty("activity", "-"))) {
                name = info.activityInfo.name;
            }
        }
        // Gives the intent an explicit component, so the activity is handed an intent naming its
        // own class.
        main.setClassName(RuntimeEnvironment.getApplication(), name);
        // setup() drives the activity through create, start, post-create, resume and visible, so
        // its views exist before idle runs the work they posted.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), main).setup().get();
        TestSupport.idle();
        System.out.println("Started " + name);
        View root = activity.getWindow().getDecorView();
        print(root);
        // Exact specs force the tree to 480 by 800 whatever size the window had, matching the
        // bitmap below so the drawing fills it exactly.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the JVM's working directory, and FileOutputStream
        // does not create a missing target directory. try-with-resources closes the stream even if
        // compress throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen.png");
    }

    /**
     * Visits views depth-first in child order. A view that is not VISIBLE returns before its
     * children are reached, so its whole subtree is skipped.
     */
    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // Only an EditText gets its hint appended, in parentheses. An empty EditText with hint
            // "Phone" prints as "  EditText:  (Phone)", while a TextView with no text prints
            // nothing.
            String hint = t instanceof EditText && t.getHint() != null ? " (" + t.getHint() + ")" : "";
            if (t.getText().length() > 0 || hint.length() > 0) {
                System.out.println("  " + v.getClass().getSimpleName() + ": " + t.getText() + hint);
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
