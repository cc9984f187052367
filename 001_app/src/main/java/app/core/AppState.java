package app.core;

import dev.selsanor.launcher.desktop.DesktopActivity;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the one shared Snapshot and its listeners in static fields; the volatile fields let
 * readers on any thread see the latest value.
 */
public final class AppState {

    public static final AppState INSTANCE = new AppState();

    public static volatile Snapshot state = new Snapshot();
    public static final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();

    public static volatile boolean active = false;
    public static volatile int version = 0;
    public static volatile String statusText = "联网匹配";
    // Colour taken from the current cover art, used when the theme follows the music.
    public static volatile int tint;

    // Applies the change under the lock, then notifies listeners outside it.
    public final void update(LineAccessor applier) {
        Snapshot newState;
        // Locking this instance makes the read, apply and write one step, so two updates through
        // INSTANCE cannot lose each other's change.
        synchronized (this) {
            Snapshot current = AppState.state;
            newState = (Snapshot) applier.apply2(current);
            AppState.state = newState;
        }
        // The state is read again after the lock, so listeners may get a newer snapshot if another
        // update finished in the meantime.
        Snapshot latest = AppState.state;
        // Each listener is cast to DesktopActivity. Any Throwable, a failed cast included, is
        // ignored so the remaining listeners still run.
        for (Object listener : (Iterable<Object>) AppState.listeners) {
            try {
                ((DesktopActivity) listener).onSnapshot(latest);
            } catch (Throwable ignored) {
            }
        }
    }
}
