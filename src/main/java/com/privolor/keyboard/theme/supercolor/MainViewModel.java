/*
 * Holds the forgot-apply flag as LiveData that starts at false. setValue must be called on the
 * main thread. Each observer receives the latest value when it attaches and every change after
 * that.
 */
package com.privolor.keyboard.theme.supercolor;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Main's state shared with its fragments: whether the forgot-apply reminder is to be shown.
 */
public class MainViewModel extends ViewModel {
    private final MutableLiveData<Boolean> showForgotApply = new MutableLiveData<>(false);

    public void setShowForgotApply(boolean show) {
        showForgotApply.setValue(show);
    }

    public LiveData<Boolean> getShowForgotApply() {
        return showForgotApply;
    }
}
