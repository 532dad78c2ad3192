/*
 * Checks the battery optimization dialog shown over a Main activity. The first test clicks
 * learn-more, OK and close in turn, popping each started intent right after its click, and builds
 * HelpActivity from the captured intent to see its text. The second forces SDK_INT below the level
 * of the exemption request, to check that OK falls back to the settings screen and leaves the
 * dialog open.
 */
package com.privolor.keyboard.theme.supercolor.wallpaper.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privolor.keyboard.TestServer;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.R;
import com.privolor.keyboard.theme.supercolor.help.HelpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BatteryOptimizationDialogTest {

    /**
     * Idles the main looper so the show transaction runs and requireView works.
     */
    private BatteryOptimizationDialog show(Main main) {
        BatteryOptimizationDialog dialog = new BatteryOptimizationDialog();
        dialog.show(main.getSupportFragmentManager(), "battery");
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void learnMoreOpensHelpOkAsksForTheExemptionAndCloseDismisses() {
        TestServer.SERVER.url("/");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        BatteryOptimizationDialog dialog = show(main);

        dialog.requireView().findViewById(R.id.txtLearnMore).performClick();
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        // Building HelpActivity from the captured intent checks what it renders with the extras
        // the dialog put in; its content's first child must be a TextView.
        HelpActivity helpActivity = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        ViewGroup content = helpActivity.findViewById(android.R.id.content);
        assertEquals(main.getString(R.string.help_text), ((TextView) content.getChildAt(0)).getText().toString());

        dialog.requireView().findViewById(R.id.btnOK).performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.getAction());
        // The exemption request names the app as a package: URI, the data form that platform
        // action expects.
        assertEquals("package:" + main.getPackageName(), request.getDataString());

        dialog.requireView().findViewById(R.id.btnClose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
    }

    @Test
    public void okOpensTheSettingsWhereTheRequestIsNotAvailable() {
        TestServer.SERVER.url("/");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        BatteryOptimizationDialog dialog = show(main);
        // Changed only after show, so Main and the dialog are set up at the configured SDK level
        // and only the click sees LOLLIPOP_MR1.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            dialog.requireView().findViewById(R.id.btnOK).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        assertTrue(dialog.isAdded());
    }
}
