/*
 * Builds the home screen the way the app's start-up reaches it and walks the window's view tree to
 * print what a user would see. It then lays the same tree out at a fixed 360x640, draws it into a
 * bitmap and writes that bitmap as a PNG. The tree walk and the drawing both use the one decor
 * view, so the printout and the image describe the same screen.
 */
package com.vallenia.photomontage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command (not part of the test suite): starts the app as a phone would, under
 * Robolectric, with the server stand-in answering, then prints the home screen's activity and
 * visible texts and saves it as target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Launcher {

    @Test
    public void start() throws Exception {
        // SplashActivityTest.openHome does the launching and the waiting; this method only reads
        // the activity it returns.
        SplashActivity home = SplashActivityTest.openHome();
        System.out.println("activity: " + home.getClass().getName());
        View screen = home.getWindow().getDecorView();
        print(screen);
        // Measuring and laying out with exact sizes equal to the w360dp-h640dp qualifier gives the
        // decor view real bounds before draw; without these steps the view may have no size and
        // the bitmap stays blank.
        screen.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 360, 640);
        Bitmap bitmap = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path needs a target directory under the working directory; if it is
        // missing, the stream throws and nothing is saved.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/home.png");
    }

    private static void print(View view) {
        // A view that is hidden, or has a hidden ancestor, is skipped together with its whole
        // subtree.
        if (!view.isShown()) {
            return;
        }
        // Empty TextViews print nothing, and ImageViews print only when they carry a content
        // description.
        if (view instanceof TextView && ((TextView) view).getText().length() != 0) {
            System.out.println("text: " + ((TextView) view).getText());
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            System.out.println("image: " + view.getContentDescription());
        }
        if (view instanceof ViewGroup) {
            // The recursion is depth-first in child order, so lines come out in the tree's own
            // order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
