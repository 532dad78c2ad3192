/*
 * Bottom-sheet dialog that reminds the user either to apply the keyboard or to download the paired
 * keyboard, chosen by NextScreen. A factory packs the arguments into a Bundle, and onCreate reads
 * them back with defaults. onCreateView then picks the layout, and onViewCreated embeds a preview
 * video, wires the buttons and logs the show event. When the dialog is shown, configureBottomSheet
 * sizes and expands the sheet. The close buttons and back press either post a global ExitAppEvent
 * or dismiss, depending on exitOnDismiss. Apply either clears the reminder flag in the activity's
 * MainViewModel or opens the market listing.
 */
package com.privolor.keyboard.theme.supercolor.customization;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.privolor.keyboard.data.ConfigResponse;
import com.privolor.keyboard.theme.GlobalEventBus;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.MainViewModel;
import com.privolor.keyboard.theme.supercolor.R;
import com.privolor.keyboard.theme.supercolor.callscreen.ExoPlayerFragment;
import com.privolor.keyboard.theme.supercolor.helper.ThemeUtils;
import com.privolor.keyboard.theme.supercolor.settings.ThemeSettings;
import com.privolor.keyboard.theme.utils.Constants;
import com.privolor.keyboard.theme.utils.FirebaseHelper;
import com.privolor.keyboard.theme.utils.StringUtils;
import com.privolor.keyboard.theme.utils.Utility;

public class ForgotApplyKeyboardBSD extends BottomSheetDialogFragment {

    //arguments
    private static final String ARG_NEXT_SCREEN = "next_screen";
    private static final String ARG_EVENT_PARAM_CASE = "event_param_case";
    private static final String ARG_EXIT_ON_DISMISS = "exit_on_dismiss";
    private static final String ARG_SHOW_FULLSCREEN = "arg_show_fullscreen";
    private static final String ARG_PREVIEW_VIDEO_URL = "arg_preview_video_url";

    /**
     * Argument keys are read in onCreate, and each missing key falls back to a default there.
     */
    private static final String ARG_SHOW_AD_LABEL = "show_ad_label";
    private static final String ARG_SHORT_NAME = "arg_shortname";
    private String shortName;

    private String previewVideoUrl;
    private boolean showFullscreen;
    private boolean showAdLabel;

    public enum NextScreen {
        KEYBOARD_DETAIL, KEYBOARD_DOWNLOAD
    }

    /**
     * These defaults apply when the fragment has no arguments: show the apply-keyboard variant,
     * and treat closing as leaving the app.
     */
    private NextScreen nextScreen = NextScreen.KEYBOARD_DETAIL;
    private boolean exitOnDismiss = true;
    private String eventParamCase = "";

    private MainViewModel mainViewModel;
    private FirebaseAnalytics firebaseAnalytics;

    private View closeButton;
    private TextView applyButton;
    private View forgotCloseButton;

    /**
     * Cache for the theme name. It is filled on first use by getThemeName.
     */
    private String themeName = "";

    /**
     * Held as fields so both close views share one listener instance.
     */
    private final View.OnClickListener applyClickListener = this::onApplyClicked;
    private final View.OnClickListener closeClickListener = this::onCloseClicked;

    private FirebaseAnalytics getFirebaseAnalytics(Context context) {
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
        return firebaseAnalytics;
    }

    private String getThemeName() {
        // An empty cache triggers a new lookup, so if ThemeSettings returns empty, every call
        // queries it again.
        if (StringUtils.isEmpty(themeName)) {
            themeName = ThemeSettings.getThemeName(getContext());
        }
        return themeName;
    }

    private String getPreviewType() {
        return "preview_img";
    }

    /**
     * Last fallback for the preview video, built from the global theme short name rather than the
     * shortName argument.
     */
    private String getDefaultPreviewUrl() {
        return Utility.getPreviewUrl(getContext(), ThemeUtils.getShortName());
    }

    private void onApplyClicked(View view) {
        sendFirebaseEvent(
            "Popup_Exit",
            "click_apply"
        );
        // In the apply-keyboard variant, clearing the flag on the activity-scoped view model tells
        // the host that the reminder was handled.
        if (NextScreen.KEYBOARD_DETAIL.equals(nextScreen)) {
            mainViewModel.setShowForgotApply(false);
            // Dismiss only when hosted as a dialog. When embedded as a plain fragment, the click
            // only logs and updates the flag.
            if (getShowsDialog()) dismiss();
        } else {
            // The download click is recorded before the market link opens.
            ThemeSettings.markDownloadClicked(getContext());
            // The referrer value is URL-encoded: %3D is '=', %26 is '&', and %252B decodes once to
            // %2B. After one decode, utm_term reads download%2Bwave%2Bkeyboard. The shortName
            // argument is used when non-empty; otherwise ThemeUtils.getShortName() is used.
            Main.openMarketUrl(getContext(), Constants.KEYBOARD_MARKET_URL + "&referrer=utm_source%3D" +
                ThemeUtils.getUtmSource() +
                "%26utm_medium%3Dkbt_dialog_exit%26utm_term%3Ddownload%252Bwave%252Bkeyboard%26shortName%3D" + (shortName != null && !shortName.isEmpty() ? shortName : ThemeUtils.getShortName()));
            if (getShowsDialog()) dismiss();
        }

    }

    private void onCloseClicked(View view) {
        // Outside dialog mode both close views do nothing.
        if (getShowsDialog()) {
            if (exitOnDismiss) {
                // Here the sheet does not dismiss itself; the exit is left to whoever handles
                // ExitAppEvent.
                GlobalEventBus.getInstance().post(new Main.ExitAppEvent());
            } else {
                dismiss();
            }
        }
    }

    private void configureBottomSheet(DialogInterface dialogInterface) {
        // The cast holds because onCreateDialog always returns a BottomSheetDialog.
        // design_bottom_sheet is the Material container that holds the content.
        BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
        FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior bsb = BottomSheetBehavior.from(bottomSheet);

        // The default peek height is 85% of the full display height from system metrics. For
        // example, 2000 px gives 1700 px.
        int heightPxFull = (int) (Resources.getSystem().getDisplayMetrics().heightPixels * 0.85f);
        // In fullscreen mode the sheet gets the whole display height, applied as the behavior's
        // max height and as the container's layout height.
        if (showFullscreen) {
            heightPxFull = (Resources.getSystem().getDisplayMetrics().heightPixels);
            bsb.setMaxHeight(heightPxFull);
            ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height = heightPxFull;
            }
            bottomSheet.setLayoutParams(layoutParams);
        }

        bsb.setHideable(true);
        bsb.setFitToContents(true);
        // The peek height and the expanded state make the sheet open at full size instead of
        // partly collapsed.
        bsb.setPeekHeight(heightPxFull);
        bsb.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Plain variant: no ad label, no short name, no custom video, not fullscreen.
     */
    public static ForgotApplyKeyboardBSD newInstance(NextScreen nextScreen, String source, boolean exitOnDismiss) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_NEXT_SCREEN, nextScreen);
        args.putString(ARG_EVENT_PARAM_CASE, source);
        args.putBoolean(ARG_EXIT_ON_DISMISS, exitOnDismiss);
        ForgotApplyKeyboardBSD fragment = new ForgotApplyKeyboardBSD();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Like newInstance, but also sets the ad label and a short name used in the market referrer.
     */
    public static ForgotApplyKeyboardBSD newInstanceWithAdLabel(NextScreen nextScreen, String source, boolean exitOnDismiss, boolean showAdLabel, String shortName) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_NEXT_SCREEN, nextScreen);
        args.putString(ARG_EVENT_PARAM_CASE, source);
        args.putBoolean(ARG_EXIT_ON_DISMISS, exitOnDismiss);
        args.putBoolean(ARG_SHOW_AD_LABEL, showAdLabel);
        args.putString(ARG_SHORT_NAME, shortName);
        ForgotApplyKeyboardBSD fragment = new ForgotApplyKeyboardBSD();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Adds a preview video URL that overrides the config and default previews, and a fullscreen
     * flag that switches the layout, sheet height and logged screen name.
     */
    public static ForgotApplyKeyboardBSD newInstanceFullscreen(
        NextScreen nextScreen,
        String source,
        boolean exitOnDismiss,
        boolean showAdLabel,
        String shortName, String videoUrl, boolean showFullscreen) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_NEXT_SCREEN, nextScreen);
        args.putString(ARG_EVENT_PARAM_CASE, source);
        args.putBoolean(ARG_EXIT_ON_DISMISS, exitOnDismiss);
        args.putBoolean(ARG_SHOW_AD_LABEL, showAdLabel);
        args.putString(ARG_SHORT_NAME, shortName);
        args.putString(ARG_PREVIEW_VIDEO_URL, videoUrl);
        args.putBoolean(ARG_SHOW_FULLSCREEN, showFullscreen);
        ForgotApplyKeyboardBSD fragment = new ForgotApplyKeyboardBSD();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Every event carries the theme name as type, the action, and the caller's source string as
     * case. Failures are logged and reported, so analytics errors never break a click or the show
     * flow.
     */
    private void sendFirebaseEvent(String eventName, String action) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("type", getThemeName());
            bundle.putString("action", action);
            bundle.putString("case", eventParamCase);

            getFirebaseAnalytics(getContext()).logEvent(eventName, bundle);
        } catch (Exception e) {
            Log.e("ForgotApplyKeyboardBSD", "sendFirebaseEvent", e);
            FirebaseHelper.logException(e);
        }
    }

    private void setupViews(View root) {
        // One flag picks both the button label and the message text, so they always match the
        // variant.
        boolean isApplyKeyboard = NextScreen.KEYBOARD_DETAIL.equals(nextScreen);
        applyButton = root.findViewById(R.id.keyboard_forgot_btn_apply);
        int applyTextRes = isApplyKeyboard ?
            R.string.next :
            R.string.remind_kb_btn_download;
        applyButton.setText(applyTextRes);
        applyButton.setOnClickListener(applyClickListener);

        forgotCloseButton = root.findViewById(R.id.keyboard_forgot_btn_close);
        forgotCloseButton.setOnClickListener(closeClickListener);

        closeButton = root.findViewById(R.id.close);
        closeButton.setOnClickListener(closeClickListener);

        // The ad label is hidden unless the factory passed showAdLabel as true.
        root.findViewById(R.id.ad_label).setVisibility(showAdLabel ? View.VISIBLE : View.GONE);

        TextView forgotMessage = root.findViewById(R.id.keyboard_forgot_text);
        int messageTextRes = isApplyKeyboard ?
            R.string.remind_kb_message_detail :
            R.string.remind_kb_message_download;
        // The leading spaces indent the first line of the message.
        forgotMessage.setText("       " + getString(messageTextRes));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back press is overridden so that it matches the close buttons.
        BottomSheetDialog dialog = new BottomSheetDialog(
            getContext(),
            R.style.BottomSheetDialogTheme) {
            @Override
            public void onBackPressed() {
                // Without exitOnDismiss, the default back handling dismisses the sheet.
                if (exitOnDismiss) {
                    GlobalEventBus.getInstance().post(new Main.ExitAppEvent());
                } else {
                    super.onBackPressed();
                }
            }
        };
        // Sizing runs on show, once the dialog has built its bottom-sheet container.
        dialog.setOnShowListener(this::configureBottomSheet);
        return dialog;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Animations are applied only when a dialog window exists, so embedded use is skipped.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setWindowAnimations(R.style.BottomSheetDialogAnimation);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before onCreateDialog builds the dialog.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogTheme);

        // The view model is scoped to the host activity, so the flag set in onApplyClicked is
        // visible to the activity and its other fragments.
        mainViewModel = ViewModelProviders.of(getActivity()).get(MainViewModel.class);
        Bundle args = getArguments();
        if (args != null) {
            // nextScreen keeps its default unless the key is present. The other fields fall back
            // to the defaults given on each getter.
            if (args.containsKey(ARG_NEXT_SCREEN)) {
                nextScreen = (NextScreen) args.getSerializable(ARG_NEXT_SCREEN);
            }
            eventParamCase = args.getString(ARG_EVENT_PARAM_CASE, "");
            exitOnDismiss = args.getBoolean(ARG_EXIT_ON_DISMISS, true);
            showAdLabel = args.getBoolean(ARG_SHOW_AD_LABEL, false);
            shortName = args.getString(ARG_SHORT_NAME, null);
            previewVideoUrl = args.getString(ARG_PREVIEW_VIDEO_URL, null);
            showFullscreen = args.getBoolean(ARG_SHOW_FULLSCREEN, false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Fullscreen uses a different layout. Both layouts must provide every view id that
        // setupViews and onViewCreated look up.
        View root = inflater.inflate(
            showFullscreen ? R.layout.bsd_more_themes_apply_keyboard : R.layout.bsd_keyboard_forgot_apply,
            container);

        if (getShowsDialog()) {
            // The no-title feature is requested here, before the dialog's content is set.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The config may be null, which is checked before use below.
        ConfigResponse configResponse = ConfigResponse.load(getContext());

        // The video source is chosen in order: the argument URL if non-empty, then the config's
        // preview video when a paired keyboard is configured, then the default theme preview.
        ExoPlayerFragment fragment = ExoPlayerFragment.newInstance(
            StringUtils.isNotEmpty(previewVideoUrl) ?
                previewVideoUrl :
                (configResponse != null && configResponse.hasPairedKeyboard() ?
                    configResponse.getPreviewVideo() :
                    getDefaultPreviewUrl()),
            getPreviewType());
        // Replacing by tag into keyboard_forgot_video means a view recreation swaps in a new
        // player rather than stacking a second one.
        getChildFragmentManager()
            .beginTransaction()
            .replace(R.id.keyboard_forgot_video, fragment, "ExoPlayerFragment")
            .commit();

        setupViews(view);
        // The show event is logged once views are wired, on each view creation.
        sendFirebaseEvent("Popup_Exit", "show");
        String firebaseEventKey;
        // The screen name tells the fullscreen paired-keyboard variant apart from the plain
        // reminder.
        if (showFullscreen) {
            firebaseEventKey = "ApplyPairedKeyboard";
        } else {
            firebaseEventKey = "ForgotApplyKeyboard";
        }
        FirebaseHelper.logScreen(getContext(), firebaseEventKey, this.getClass().getSimpleName());
    }
}
