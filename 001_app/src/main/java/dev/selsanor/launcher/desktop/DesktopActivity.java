package dev.selsanor.launcher.desktop;

import android.app.Activity;
import android.os.Bundle;
import app.core.Snapshot;

/**
 * The launcher's home screen (HOME and launcher target). It registers on AppState's listeners
 * and gets every published Snapshot through onSnapshot.
 */
public class DesktopActivity extends Activity {
    /** The running desktop, or null when none is running. */
    public static DesktopActivity current;
    public static DesktopActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        current = this;
    }

    public void onSnapshot(Snapshot snapshot) {
    }

    @Override
    protected void onDestroy() {
        if (current == this) {
            current = null;
        }
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
