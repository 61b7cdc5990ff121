/*
 * Runs the app as a demonstration rather than a check. It launches CodeActivity against the Host
 * rule's server, dispatches one transport to pager 1112 and lets the app run for a set time. It
 * then prints the text of every visible TextView in the window's view tree and renders the window
 * into a PNG file. The NATIVE graphics mode makes Robolectric draw real pixels, so the saved image
 * shows the actual layout.
 */
package com.android.itransport;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.itransport.activities.CodeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The README's start command (mvn -q test -Dtest=StartApp): the app as Android runs it, under
 * Robolectric, against the server stand-in. The dispatcher hands the handheld one transport; after
 * some seconds (-Dseconds=N) what the screen shows is printed and saved as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Rule
    public final Host host = new Host();

    @Test
    public void run() throws Exception {
        System.out.println("Server stand-in at http://127.0.0.1:" + host.server.port() + "/, pager number 1112");
        CodeActivity screen = host.launch().get();
        host.dispatch("1112", "Bed 12 from ward 3 to X-ray#TG#");
        // The seconds system property sets how long to run, 8 by default; for example,
        // -Dseconds=20 runs 20000 ms.
        host.run(Long.getLong("seconds", 8) * 1000);

        View root = screen.getWindow().getDecorView();
        System.out.println("The screen shows:");
        print(root);
        // The bitmap takes the decor view's laid-out size, and drawing into it relies on the
        // native graphics mode set on the class.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, and try-with-resources closes the stream even
        // if compress throws.
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }

    /**
     * A depth-first walk: a hidden view's whole subtree is skipped, and only non-empty texts are
     * printed, each indented by two spaces.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
