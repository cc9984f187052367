package dev.selsanor.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import dev.selsanor.launcher.desktop.DesktopActivity;
import dev.selsanor.stubs.StandInServer;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The launcher's start (README): its LAUNCHER entry, then the desktop it opens, saved as a PNG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land")
public class StartLauncher {
    @Test
    public void start() throws Exception {
        try (StandInServer server = StandInServer.start().useAsProxy()) {
            RuntimeEnvironment.getApplication().getSharedPreferences("onboard", 0).edit().putBoolean("done", true).commit();
            EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
            Intent next = shadowOf(entry).getNextStartedActivity();
            DesktopActivity desktop = Robolectric.buildActivity(DesktopActivity.class, next).setup().get();
            for (int i = 0; i < 50; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            View root = desktop.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/launcher-start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Started " + entry.getComponentName().flattenToShortString() + " -> "
                    + desktop.getComponentName().flattenToShortString() + "; screen: " + png.getAbsolutePath());
        }
    }
}
