package dev.selsanor.launcher.settings;

import android.app.Activity;
import android.os.Bundle;

/** The launcher's settings screen, UI built in code. */
public class SettingsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
