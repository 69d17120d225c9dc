/*
 * Robolectric entry point that boots the app the way a device launcher would and reports its first
 * screen. It installs the launchers given in the launchers system property, starts the local theme
 * server and opens ThemePreviewActivity. It then runs services and the main looper until the
 * bottom bar shows, prints the title, the button text and any open dialog's texts, and draws the
 * window into a PNG.
 */
package com.zenlanor.cma.clauncher.theme;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlanor.cma.clauncher.theme.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The start: opens ThemePreviewActivity as a launcher does, with the launchers named in
 * -Dlaunchers (for example clauncher:450,ulauncher:520; empty for none) installed, prints what the
 * screen shows and saves target/start.png. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        AndroidHost host = new AndroidHost();
        AndroidHost.startServer();
        // Each comma-separated entry is name:version; entries that are empty are skipped, so an
        // unset property installs nothing.
        for (String launcher : System.getProperty("launchers", "").split(",")) {
            if (!launcher.isEmpty()) {
                String[] nameAndVersion = launcher.split(":");
                // Any name other than ulauncher, in any case, installs type 0, and a missing
                // version means 500; for example "ulauncher" alone installs type 1 at version 500.
                host.installLauncher(nameAndVersion[0].equalsIgnoreCase("ulauncher") ? 1 : 0,
                        nameAndVersion.length > 1 ? Integer.parseInt(nameAndVersion[1]) : 500);
            }
        }
        ThemePreviewActivity activity = host.open();
        host.runUntil(() -> activity.bottomLayout.getVisibility() == View.VISIBLE);
        // Advances the main looper one more second, so tasks due in that time run before the
        // screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("title:  " + ((TextView) activity.findViewById(R.id.topbar_title)).getText());
        System.out.println("button: " + activity.launchButton.getText());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + texts(dialog.getWindow().getDecorView()));
        }
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/start.png");
    }

    /**
     * Collects texts depth first, each followed by " | "; views that are neither a TextView nor a
     * ViewGroup add nothing.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " | ";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
