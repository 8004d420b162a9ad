/*
 * Launches the app once with the data files under stubs/data. It prints the toolbar title, its
 * actions, the tabs with the selected one marked, and every visible non-empty text, walking the
 * view tree depth first. It then draws the decor view into a bitmap and saves it as a PNG. NATIVE
 * graphics mode makes draw produce real pixels rather than an empty picture.
 */
package com.alnora.free.myt.music;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnora.free.myt.music.activiteler.MainActivity;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start (README): launches the app in Robolectric with its stand-ins, prints what the screen
 * shows and writes a picture of the window to target/start.png. Run by -Dtest=AppStart only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.setUp();
        // Set after Host.setUp, which clears this property, and before launch, so the app's
        // database reads take this JSON file.
        System.setProperty(FirebaseDatabase.FILE_PROPERTY, "stubs/data/database.json");
        // The media rows go in before launch so that the Listen tab's query finds them.
        Host.addMediaRows("stubs/data/media.tsv");
        MainActivity activity = Host.launch();
        View window = activity.getWindow().getDecorView();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        System.out.println("Toolbar: " + toolbar.getTitle());
        for (int i = 0; i < toolbar.getMenu().size(); i++) {
            System.out.println("Action: " + toolbar.getMenu().getItem(i).getTitle());
        }
        TabLayout tabs = activity.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab: " + tabs.getTabAt(i).getText() + (tabs.getTabAt(i).isSelected() ? " (selected)" : ""));
        }
        printTexts(window);

        // The bitmap takes the decor view's laid-out size; ARGB_8888 keeps full colour and alpha.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/start.png");
    }

    private static void printTexts(View view) {
        // Skips a view that is hidden, whether by itself or by a parent, or that has no area on
        // screen, together with its whole subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("Text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
