/*
 * Starts DesktopActivity as a new task, clearing any activities stacked above an existing
 * DesktopActivity, then finishes itself so it never stays in the back stack.
 */
package dev.selsanor.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import dev.selsanor.launcher.desktop.DesktopActivity;

/**
 * Forwards to DesktopActivity and finishes.
 */
public final class EntryActivity extends Activity {
   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Intent intent = new Intent(this, DesktopActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
      finish();
   }
}
