/*
 * Shows a bottom sheet that downloads a caller theme package and reports its progress. newInstance
 * packs the short name, resource path and preview URL into arguments. onCreateView unpacks them,
 * and initViews then loads the preview with Picasso and starts the download. A
 * DownloadPackageService.DownloadStateHandler turns the status bundles it receives into
 * progress-bar and text updates. It is unregistered on a terminal status and again on dismiss.
 * Dismissing posts a DialogDissmisedEvent carrying whether the package finished and its short
 * name.
 */
package com.privolor.keyboard.theme.supercolor.wallpaper.dialog;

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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.privolor.keyboard.theme.GlobalEventBus;
import com.privolor.keyboard.theme.supercolor.R;
import com.privolor.keyboard.theme.supercolor.settings.AppSettings;
import com.privolor.keyboard.theme.utils.FirebaseHelper;
import com.privolor.livewallpaper.data.AppDiskManagerBase;
import com.privolor.livewallpaper.events.DialogDissmisedEvent;
import com.privolor.livewallpaper.inappcontent.DownloadPackageService;

public class DownloadCallerThemeBSD extends BottomSheetDialogFragment {

    private ProgressBar progressBar;
    private TextView downloadingText;
    private TextView percentageText;
    private ImageView closeButton;
    private ImageView previewImage;
    /**
     * This is the spinner over the preview image, hidden once the image loads. The download
     * progress is shown by progressBar.
     */
    private View progressView;

    /**
     * These three values are filled from the fragment arguments in onCreateView and stay null when
     * there are no arguments.
     */
    private String shortName;
    private String resource;
    private String previewUrl;

    /**
     * Becomes true only on the zip_success status. Its value is reported in the event posted on
     * dismiss.
     */
    private boolean downloadComplete;

    /**
     * Created once in startDownload and unregistered when a terminal status arrives or the sheet
     * is dismissed.
     */
    private DownloadPackageService.DownloadStateHandler downloadStateHandler;

    private FirebaseAnalytics analytics;

    /**
     * The FirebaseAnalytics instance is fetched lazily and then reused for later events.
     */
    private FirebaseAnalytics getAnalytics(Context context) {
        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(context);
        }
        return analytics;
    }

    /**
     * Runs from the dialog's show listener, because the sheet view with id design_bottom_sheet can
     * only be looked up once the dialog is shown. For a 2000 px tall display, the peek height
     * becomes 1700 px.
     */
    private void configureBottomSheet(DialogInterface dialogInterface) {
        BottomSheetDialog dialog = (BottomSheetDialog) dialogInterface;
        FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
        // sheet takes 85% of the screen height
        int dialogHeight = (int) (Resources.getSystem().getDisplayMetrics().heightPixels * 0.85f);

        behavior.setHideable(true);
        behavior.setFitToContents(false);
        behavior.setPeekHeight(dialogHeight);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Hiding the sheet by swiping sends the same screen event as the close button.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    FirebaseHelper.sendScreenEvent(DownloadCallerThemeBSD.this.getContext(), "Callscreens", DownloadCallerThemeBSD.class.getSimpleName());
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
    }

    private void onCloseClicked(View view) {
        dismiss();
        FirebaseHelper.sendScreenEvent(getContext(), "Callscreens", getClass().getSimpleName());
    }

    /**
     * These argument keys must match the ones read back in onCreateView.
     */
    public static DownloadCallerThemeBSD newInstance(String shortName, String resource, String previewUrl) {
        Bundle args = new Bundle();
        args.putString("shortname", shortName);
        args.putString("resource", resource);
        args.putString("preview_url", previewUrl);
        DownloadCallerThemeBSD fragment = new DownloadCallerThemeBSD();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Analytics failures are caught and logged, so they never interrupt the download UI.
     */
    private void sendFirebaseEvent(String eventName, String action, String shortName) {
        try {
            Bundle params = new Bundle();
            params.putString("action", action);
            params.putString("shortname", shortName);
            getAnalytics(getContext()).logEvent(eventName, params);
        } catch (Exception e) {
            Log.e("DownloadCallerThemeBSD", "sendFirebaseEvent", e);
            FirebaseHelper.logException(e);
        }
    }

    private void showDownloadComplete() {
        downloadingText.setText(R.string.download_complete);
        downloadComplete = true;
        sendFirebaseEvent("Caller_Animations_Gallery", "callscreen_download_completed", shortName);
    }

    private void updateProgress(int progress) {
        progressBar.setProgress(progress);
        // A progress of 42 shows as "42%".
        percentageText.setText(progress + "%");
    }

    private void initViews(View container) {
        progressBar = container.findViewById(R.id.progress_bar);
        closeButton = container.findViewById(R.id.close);
        closeButton.setOnClickListener(this::onCloseClicked);

        downloadingText = container.findViewById(R.id.downloadingTheme);
        percentageText = container.findViewById(R.id.percentage);
        previewImage = container.findViewById(R.id.preview);
        progressView = container.findViewById(R.id.progressBar);
        // The image loads asynchronously. If loading fails, only the stack trace is printed and
        // the spinner stays visible.
        Picasso.get().load(previewUrl).into(previewImage, new Callback() {
            @Override
            public void onSuccess() {
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }
        });
        // The download starts as soon as the views are bound, so the arguments must already be
        // read.
        startDownload();
    }

    private void startDownload() {
        Context context = getContext();
        // The handler is reused if onCreateView runs again, so it is not registered twice.
        if (downloadStateHandler == null) {
            downloadStateHandler = new DownloadPackageService.DownloadStateHandler(context, shortName, bundle -> {
                String packageStatus = bundle.getString("package_status");
                int packageProgress;
                boolean packageDuplicate = bundle.getBoolean("package_duplicate", false);
                switch (packageStatus) {
                    case "download_started":
                        Log.d("DownloadCallerThemeBSD", "mDownloadStateHandler - STARTED");
                        FirebaseCrashlytics.getInstance().log("Download started. shortname: " + shortName);
                        break;
                    case "download_progress":
                        packageProgress = bundle.getInt("package_progress");
                        updateProgress(packageProgress);
                        break;
                    // Completion is signalled only by zip_success, so this status leaves the UI
                    // unchanged.
                    case "download_success":
                        break;
                    case "zip_success":
                        // The bar is forced to 100% in case the last progress update reported
                        // less.
                        updateProgress(100);
                        showDownloadComplete();
                        unregisterStateHandler();
                        break;
                    // On failure the handler stops listening and downloadComplete stays false.
                    case "download_error":
                    case "no_download":
                        unregisterStateHandler();
                        break;
                }
            });
        }

        // The download URL is the configured base URL followed by resource. The package goes into
        // the callerThemes/ folder of the app directory.
        DownloadPackageService.doStartDownload(context, shortName, AppSettings.getDownloadBaseUrl(getContext()) + resource,
                AppDiskManagerBase.getAppsDir(context, "callerThemes/").getAbsolutePath(),
                null);
    }

    /**
     * This may run twice, after a terminal status and again on dismiss; the null check covers
     * dismissal before any download started.
     */
    private void unregisterStateHandler() {
        if (downloadStateHandler != null)
            downloadStateHandler.unregister(getContext());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = new BottomSheetDialog(getContext(), R.style.BottomSheetDialogTheme);
        // The sheet behavior is configured on show, because the sheet view does not exist before
        // then.
        dialog.setOnShowListener(this::configureBottomSheet);
        return dialog;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getDialog() != null && getDialog().getWindow() != null)
            getDialog().getWindow().setWindowAnimations(R.style.BottomSheetDialogAnimation);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog style must be set before onCreateDialog builds the dialog.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogTheme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bsd_downloading_caller_theme, container);
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // Taps outside the sheet do not cancel it, so the user leaves through the close button
            // or a swipe.
            getDialog().setCanceledOnTouchOutside(false);
        }

        // The arguments are read before initViews because startDownload needs shortName and
        // resource.
        Bundle arguments = getArguments();
        if (arguments != null) {
            shortName = arguments.getString("shortname");
            resource = arguments.getString("resource");
            previewUrl = arguments.getString("preview_url");
        }
        initViews(view);
        FirebaseHelper.sendScreenEvent(getContext(), "DownloadCSDialog", getClass().getSimpleName());
        return view;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // The handler is unregistered before the event is posted, so no progress callback reaches
        // the views of a dismissed sheet.
        unregisterStateHandler();
        GlobalEventBus.getInstance().post(new DialogDissmisedEvent(downloadComplete, shortName));
    }
}
