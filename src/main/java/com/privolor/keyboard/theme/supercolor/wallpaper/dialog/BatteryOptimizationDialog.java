/*
 * Shows a warning dialog about battery optimization and wires its three controls. The close
 * control dismisses the dialog. The learn-more link opens HelpActivity. The OK button either asks
 * the system to exempt the app or opens the battery optimization settings, depending on
 * Utility.isBatteryOptimizationRequestAvailable(). When the fragment is shown as a dialog,
 * onCreateView also strips the window title and makes its background transparent so only the
 * inflated layout is visible.
 */
package com.privolor.keyboard.theme.supercolor.wallpaper.dialog;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.privolor.keyboard.theme.supercolor.R;
import com.privolor.keyboard.theme.supercolor.help.HelpActivity;
import com.privolor.keyboard.theme.utils.Utility;

public class BatteryOptimizationDialog extends DialogFragment {

    private void onCloseClicked(View view) {
        requireDialog().dismiss();
    }

    private void onLearnMoreClicked(View view) {
        startActivity(new Intent(requireContext(), HelpActivity.class));
    }

    /**
     * The direct exemption request is used only when Utility reports it available; otherwise the
     * user is sent to the settings screen to change it by hand.
     */
    private void onOkClicked(View view) {
        if (Utility.isBatteryOptimizationRequestAvailable()) {
            Utility.requestIgnoreBatteryOptimization(requireContext());
        } else {
            Utility.openBatteryOptimizationSettings(requireContext());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_battery_optimization_warning, container);
        // When the fragment is embedded rather than shown as a dialog, there is no dialog window
        // to adjust.
        if (getShowsDialog()) {
            // Window.requestFeature only takes effect before the window's content is set, so it is
            // called here while the view is still being created.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        View closeButton = view.findViewById(R.id.btnClose);
        View learnMore = view.findViewById(R.id.txtLearnMore);
        View okButton = view.findViewById(R.id.btnOK);

        closeButton.setOnClickListener(this::onCloseClicked);
        learnMore.setOnClickListener(this::onLearnMoreClicked);
        okButton.setOnClickListener(this::onOkClicked);
    }
}
