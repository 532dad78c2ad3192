/*
 * Requests this theme's keyboard catalog when the activity is created and fills the pager with one
 * card per keyboard; when the request fails, the pager gets an adapter with a null card list. Back
 * press does not leave the screen. It only raises the view model's flag, and the flag's observer
 * shows the forgot-apply sheet unless a sheet with the same tag already exists. The activity
 * listens on the global bus only between onStart and onStop, so an ExitAppEvent finishes it only
 * while it is visible.
 */
package com.privolor.keyboard.theme.supercolor;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.privolor.keyboard.adapter.ThemeCardPagerAdapter;
import com.privolor.keyboard.data.ThemeAttrib;
import com.privolor.keyboard.data.ThemeCardData;
import com.privolor.keyboard.http.WThemeApi;
import com.privolor.keyboard.theme.GlobalEventBus;
import com.privolor.keyboard.theme.supercolor.ads.MainAdsLoader;
import com.privolor.keyboard.theme.supercolor.customization.ForgotApplyKeyboardBSD;
import com.privolor.keyboard.theme.supercolor.helper.ThemeUtils;
import com.squareup.picasso.Picasso;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher screen: the keyboard catalog as theme cards in a pager. Back press shows the
 * forgot-apply reminder, whose exit event finishes this activity.
 */
public class Main extends AppCompatActivity {
    /**
     * Fragment tag under which the sheet is shown and looked up, so a second copy is never stacked
     * on the first.
     */
    private static final String FORGOT_APPLY_TAG = "ForgotApplyKeyboardBSD";

    /**
     * Cards inflate the card layout and show the theme's name and preview image.
     */
    private static final ThemeCardData.ViewHelper CARD_VIEW_HELPER = new ThemeCardData.ViewHelper() {
        @Override
        public View initView(ViewGroup parent, ThemeCardData data) {
            // Passing parent supplies layout params for the card's size, while false leaves the
            // attaching to the adapter, as initView's contract asks.
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.theme_card, parent, false);
        }

        @Override
        public void mapView(View v, ThemeCardData data) {
            ((TextView) v.findViewById(R.id.themeName)).setText(data.getThemeName());
            // Picasso loads asynchronously; on a recycled card it cancels any load still pending
            // for the same ImageView, so an old preview cannot land on the new card.
            Picasso.get().load(data.getPreviewUrl()).into((ImageView) v.findViewById(R.id.themePreview));
        }
    };

    private MainViewModel mainViewModel;

    public static class ExitAppEvent {
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this be called with a non-activity context, such as the
     * application context.
     */
    public static void openMarketUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        MainAdsLoader.getInstance(this).init();

        ViewPager pager = findViewById(R.id.themePager);
        // The result is handled on the main thread because setAdapter touches the view. Both
        // branches set an adapter, so the pager always gets one once the request ends.
        WThemeApi.getApi().getKeyboards(ThemeUtils.getShortName(), 1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(keyboards -> pager.setAdapter(new ThemeCardPagerAdapter(toCards(keyboards))), e -> {
                    Log.e("Main", "keyboard catalog not loaded", e);
                    // null stands for no cards here, not an empty list.
                    pager.setAdapter(new ThemeCardPagerAdapter(null));
                });

        // A provider keyed on this activity returns the same MainViewModel after a configuration
        // change and to fragments that ask through this activity.
        mainViewModel = new ViewModelProvider(this).get(MainViewModel.class);
        mainViewModel.getShowForgotApply().observe(this, show -> {
            // Nothing in this class sets the flag back to false, so after recreation LiveData
            // replays true. The sheet restored by the fragment manager is then found by its tag
            // and not shown a second time.
            if (show && getSupportFragmentManager().findFragmentByTag(FORGOT_APPLY_TAG) == null) {
                ForgotApplyKeyboardBSD.newInstance(ForgotApplyKeyboardBSD.NextScreen.KEYBOARD_DETAIL, "exit", true)
                        .show(getSupportFragmentManager(), FORGOT_APPLY_TAG);
            }
        });
    }

    /**
     * Keeps catalog order, and every card shares the one static CARD_VIEW_HELPER.
     */
    private static List<ThemeCardData> toCards(List<ThemeAttrib> keyboards) {
        List<ThemeCardData> cards = new ArrayList<>();
        for (ThemeAttrib keyboard : keyboards) {
            cards.add(new ThemeCardData(keyboard, CARD_VIEW_HELPER));
        }
        return cards;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // EventBus does not keep ordinary events, so an ExitAppEvent posted while the activity is
        // stopped is lost.
        GlobalEventBus.getInstance().register(this);
    }

    @Override
    protected void onStop() {
        // The unregister mirrors onStart's register. EventBus throws when an object that is
        // already registered is registered again, so the pair must stay balanced.
        GlobalEventBus.getInstance().unregister(this);
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back never closes the activity directly.
        mainViewModel.setShowForgotApply(true);
    }

    /**
     * MAIN delivers on the main thread whichever thread posts the event, so finish runs there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExitApp(ExitAppEvent event) {
        finish();
    }
}
