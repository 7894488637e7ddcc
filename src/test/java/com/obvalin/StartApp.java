/*
 * Runs the app once under Robolectric as a start command rather than a check. It starts
 * BackendServer, points Config at its URL and takes LauncherActivity through its full lifecycle.
 * It then idles the main looper, prints the visible texts and writes a PNG of the decor view.
 * Native graphics mode makes drawing produce real pixels for that picture. The finally block stops
 * the server even when a step fails.
 */
package com.obvalin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvalin.appdata.Config;
import com.obvalin.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false):
 * starts the backend stand-in, points the app at it, starts the launcher activity as Android would,
 * prints the texts on its screen and saves a picture of it to target/launcher.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer backend = BackendServer.start();
        try {
            // Runs before the activity is built, so any request the launcher makes goes to the
            // server started above.
            Config.setServerUrl(RuntimeEnvironment.getApplication(), backend.url());
            Activity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            // Runs work posted to the main looper during setup, so the texts are read after it has
            // taken effect.
            shadowOf(getMainLooper()).idle();
            View screen = activity.getWindow().getDecorView();
            System.out.println("Backend stand-in at " + backend.url() + "; " + activity.getClass().getSimpleName() + " shows:");
            for (String text : texts(screen)) {
                System.out.println("  " + text);
            }
            // The bitmap takes the decor view's laid-out size, so setup must have laid the view
            // out; createBitmap throws on a zero width or height.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The path is relative to the working directory, which under Maven is the project
            // root; FileOutputStream throws if target does not exist.
            File png = new File("target/launcher.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // The quality value is ignored for PNG, which is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture of the screen: " + png.getAbsolutePath());
        } finally {
            backend.stop();
        }
    }

    /**
     * The texts of the shown text views under the view, in order; an empty field gives its hint
     * in brackets.
     */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden view adds nothing and its children are skipped, since isShown is false whenever
        // the view or any ancestor is hidden.
        if (!view.isShown()) {
            return texts;
        }
        // A view's own text comes before its children's. An empty TextView with no hint adds
        // nothing.
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (textView.getText().length() > 0) {
                texts.add(textView.getText().toString());
            } else if (textView.getHint() != null) {
                texts.add("[" + textView.getHint() + "]");
            }
        }
        // Children are visited depth-first in index order. A group holding a label "A" and then an
        // empty field hinted "Name" gives [A, [Name]].
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
