/*
 * Sets the help layout as its content; the activity adds no behavior of its own.
 */
package com.privolor.keyboard.theme.supercolor.help;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.privolor.keyboard.theme.supercolor.R;

/**
 * The help screen: why battery optimization should be off for the app.
 */
public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
    }
}
