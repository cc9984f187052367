/*
 * Binder death callback that reacts to a lost Shizuku connection by calling Shizuku.b().
 */
package app.core;

import android.os.IBinder;

import rikka.shizuku.Shizuku;

// Shizuku binder 断开时的回调。
public final class ShizukuDeathRecipient implements IBinder.DeathRecipient {
  @Override
  public final void binderDied() {
    Shizuku.b();
  }
}
