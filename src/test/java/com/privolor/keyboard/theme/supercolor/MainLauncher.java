/*
 * Starts Main under Robolectric and pumps the main looper until the theme pager has an adapter,
 * for up to 100 rounds. It then runs 20 more rounds for the preview images and prints the card
 * count and the visible view tree. print walks the views depth first, skips invisible ones
 * together with their children, and labels TextViews with their text and ImageViews that hold a
 * drawable.
 */
package com.privolor.keyboard.theme.supercolor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.PicassoProvider;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a test: the host that tools/start.sh runs. It does what Android would (the Picasso provider;
 * create, start, resume and show Main; run the main looper) and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class MainLauncher {

    @Test
    public void launch() throws InterruptedException {
        // The provider is set up before the activity is built, so Picasso is ready when Main loads
        // previews.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ViewPager pager = main.findViewById(R.id.themePager);
        // Each round is 100 ms of looper time plus 50 ms of real time, so this waits about 15 s of
        // real time at most before printing anyway.
        for (int i = 0; i < 100 && pager.getAdapter() == null; i++) {
            runMainLooper();
        }
        for (int i = 0; i < 20; i++) { // the preview images
            runMainLooper();
        }
        // A pager still without an adapter prints as 0 cards.
        System.out.println("Main shows " + (pager.getAdapter() == null ? 0 : pager.getAdapter().getCount()) + " theme cards:");
        print(main.getWindow().getDecorView(), "  ");
    }

    private static void runMainLooper() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(50);
    }

    private static void print(View view, String indent) {
        // GONE and INVISIBLE views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\""
                : view instanceof ImageView && ((ImageView) view).getDrawable() != null ? " showing an image" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
