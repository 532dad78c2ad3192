/*
 * Drives the forgot-apply reminder sheet inside a real Main activity under Robolectric. Each test
 * shows a sheet, either the one Main opens on a back press or one built by a factory, and idles
 * the main looper so the transaction and view setup finish. It then reads the button and message
 * texts and the url argument given to the child fragment tagged "ExoPlayerFragment". Every click
 * is followed by another idle before dismissal, finishing or started intents are checked.
 */
package com.privolor.keyboard.theme.supercolor.customization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.privolor.keyboard.TestServer;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.MainViewModel;
import com.privolor.keyboard.theme.supercolor.R;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForgotApplyKeyboardBSDTest {
    private Main main;

    @Before
    public void startMain() {
        TestServer.SERVER.url("/");
        // Sets up PicassoProvider, from which Picasso takes its context, before Main starts
        // loading images.
        Robolectric.setupContentProvider(PicassoProvider.class);
        main = Robolectric.buildActivity(Main.class).setup().get();
    }

    /**
     * DialogFragment.show only commits a transaction; idling the main looper runs it, so
     * requireView and the lookups below find a created view.
     */
    private ForgotApplyKeyboardBSD show(ForgotApplyKeyboardBSD sheet) {
        sheet.show(main.getSupportFragmentManager(), "sheet");
        shadowOf(Looper.getMainLooper()).idle();
        return sheet;
    }

    /**
     * Trims, so whitespace around a layout or string text does not affect the comparison.
     */
    private static String text(ForgotApplyKeyboardBSD sheet, int id) {
        return ((TextView) sheet.requireView().findViewById(id)).getText().toString().trim();
    }

    private static String previewUrl(ForgotApplyKeyboardBSD sheet) {
        // Throws rather than returning null when the child fragment is missing or has no
        // arguments.
        return sheet.getChildFragmentManager().findFragmentByTag("ExoPlayerFragment").requireArguments().getString("url");
    }

    @Test
    public void backPressShowsTheReminderWhoseApplyClearsTheFlag() {
        // Scoped to main, so it is the instance Main gets when it asks with itself as owner; the
        // flag is read from it after the click.
        MainViewModel viewModel = new ViewModelProvider(main).get(MainViewModel.class);
        // A back press on a freshly set-up Main is what adds the sheet under the tag looked up
        // below.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        ForgotApplyKeyboardBSD sheet = (ForgotApplyKeyboardBSD) main.getSupportFragmentManager().findFragmentByTag("ForgotApplyKeyboardBSD");
        assertTrue(sheet.requireDialog().isShowing());
        assertEquals("Next", text(sheet, R.id.keyboard_forgot_btn_apply));
        assertEquals(main.getString(R.string.remind_kb_message_detail), text(sheet, R.id.keyboard_forgot_text));
        assertEquals(TestServer.SERVER.url("/files/previews/supercolor.png").toString(), previewUrl(sheet));

        // Apply both clears showForgotApply and dismisses the sheet; getDialog returns null once
        // the dismissal has run.
        sheet.requireView().findViewById(R.id.keyboard_forgot_btn_apply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(viewModel.getShowForgotApply().getValue());
        assertNull(sheet.getDialog());
    }

    @Test
    public void closeAndBackPressExitMainOrDismiss() {
        // The third argument decides the exit: false here, so close only dismisses and Main keeps
        // running; true below, so a back press finishes Main.
        ForgotApplyKeyboardBSD keep = show(ForgotApplyKeyboardBSD.newInstance(ForgotApplyKeyboardBSD.NextScreen.KEYBOARD_DETAIL, "test", false));
        keep.requireView().findViewById(R.id.keyboard_forgot_btn_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(keep.getDialog());
        assertFalse(main.isFinishing());

        ForgotApplyKeyboardBSD exit = show(ForgotApplyKeyboardBSD.newInstance(ForgotApplyKeyboardBSD.NextScreen.KEYBOARD_DETAIL, "test", true));
        // Calls the dialog's own back handling rather than the activity's.
        exit.requireDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void downloadModeOpensTheMarketWithTheReferrer() {
        ForgotApplyKeyboardBSD sheet = show(ForgotApplyKeyboardBSD.newInstanceWithAdLabel(
                ForgotApplyKeyboardBSD.NextScreen.KEYBOARD_DOWNLOAD, "test", false, true, "neon"));
        assertEquals("Download", text(sheet, R.id.keyboard_forgot_btn_apply));
        assertEquals(main.getString(R.string.remind_kb_message_download), text(sheet, R.id.keyboard_forgot_text));

        sheet.requireView().findViewById(R.id.keyboard_forgot_btn_apply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent market = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The referrer value is percent-encoded as a whole. Decoded once it reads
        // utm_source=com.privolor.keyboard.theme.supercolor&utm_medium=kbt_dialog_exit&utm_term=download%2Bwave%2Bkeyboard&shortName=neon,
        // so "neon" from the factory becomes shortName and the term decodes again to
        // download+wave+keyboard.
        assertEquals("market://details?id=com.privolor.keyboard&referrer=utm_source%3Dcom.privolor.keyboard.theme.supercolor"
                + "%26utm_medium%3Dkbt_dialog_exit%26utm_term%3Ddownload%252Bwave%252Bkeyboard%26shortName%3Dneon", market.getDataString());
        assertNull(sheet.getDialog());
    }

    @Test
    public void fullscreenFactoryShowsTheGivenVideoInTheFullscreenLayout() {
        ForgotApplyKeyboardBSD sheet = show(ForgotApplyKeyboardBSD.newInstanceFullscreen(
                ForgotApplyKeyboardBSD.NextScreen.KEYBOARD_DETAIL, "test", false, false, "neon", "http://127.0.0.1/v.png", true));
        // The assertion message names the layout expected here, recognised only by its FrameLayout
        // root.
        assertTrue("bsd_more_themes_apply_keyboard", sheet.requireView() instanceof FrameLayout);
        assertEquals("http://127.0.0.1/v.png", previewUrl(sheet));
    }
}
