/*
 * Robolectric tests of the version check against the local server that WithServer runs.
 * confirmUpgrade opens the page with an outdated CLauncher and confirms the upgrade dialog, which
 * starts the check. The tests then follow what the server's answer changes: launcher type, title,
 * the download or a cached build, and the toasts shown when the check fails.
 */
package com.zenlanor.cma.clauncher.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.zenlanor.cma.clauncher.adapter.PreviewPagerAdapter;
import com.zenlanor.cma.clauncher.download.DownloadUtils;
import com.zenlanor.cma.clauncher.theme.app.R;
import com.zenlanor.cma.clauncher.util.BitmapLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ThemeApiTest extends WithServer {

    /**
     * Installs CLauncher 300, opens the page and confirms the "Upgrade CLauncher" dialog that the
     * launch button brings up; DownloadTest reuses it.
     */
    static ThemePreviewActivity confirmUpgrade(AndroidHost host) {
        host.installLauncher(0, 300);
        ThemePreviewActivity activity = host.open();
        host.click(activity.launchButton);
        assertEquals("Upgrade CLauncher", PreviewScreenTest.text(ShadowDialog.getLatestDialog(), R.id.dialog_title));
        host.click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_button));
        return activity;
    }

    @Test
    public void theServersSwitchChoosesTheLauncher() {
        // With nothing installed, the server's answer must set launcherType 1 and give the notice
        // page type 1; under the French default locale the answer leaves type 0.
        ThemePreviewActivity activity = host.open();
        assertTrue(host.runUntil(() -> activity.launcherType == 1));
        PreviewPagerAdapter pages = (PreviewPagerAdapter) activity.<android.support.v4.view.ViewPager>findViewById(R.id.view_pager).getAdapter();
        assertEquals(1, pages.getItem(3).getArguments().getInt("mLaucherType"));
        Locale.setDefault(Locale.FRANCE);
        ThemePreviewActivity french = host.open();
        assertTrue(host.runUntil(() -> french.bottomLayout.getVisibility() == android.view.View.VISIBLE));
        assertEquals(0, french.launcherType);
    }

    @Test
    public void theTitleIsTheNameTheServerHolds() {
        host.installLauncher(0, 450);
        ThemePreviewActivity activity = host.open();
        TextView title = activity.findViewById(R.id.topbar_title);
        // The title must become the name the server returns.
        assertTrue(host.runUntil(() -> title.getText().toString().equals("Ocean Deluxe")));
    }

    @Test
    public void theVersionCheckStartsTheDownload() {
        confirmUpgrade(host);
        // the download that the answer's url, md5 and size start ends as the checked file
        assertTrue(host.runUntil(() -> DownloadUtils.getDownloadedApkPath(host.app).endsWith("/Download/CLauncher-450.apk")));
    }

    @Test
    public void aCachedBuildIsInstalledWhenItsMd5MatchesAndDeletedWhenNot() throws Exception {
        File cached = BitmapLoader.getCacheFile(host.app, "Download", "CLauncher-450.apk");
        // A cached copy of the served build is installed straight away, and the install intent
        // points at the cached file.
        Files.copy(new File("stubs/files/CLauncher-450.apk").toPath(), cached.toPath(), StandardCopyOption.REPLACE_EXISTING);
        confirmUpgrade(host);
        assertTrue(host.runUntil(() -> shadowOf(host.app).peekNextStartedActivity() != null));
        assertEquals(cached.getPath(), shadowOf(host.app).getNextStartedActivity().getData().getPath());

        // After the cache is overwritten with other bytes, the same flow must delete it.
        Files.write(cached.toPath(), new byte[] {1, 2, 3});
        cached.setLastModified(0);
        confirmUpgrade(host);
        assertTrue(host.runUntil(() -> !cached.exists()));
    }

    @Test
    public void failedChecksToastTheirReason() {
        ThemePreviewActivity activity = confirmUpgrade(host);
        // With the server stopped, the failed request toasts its reason. Each faked callback of
        // http status and server code then toasts its own message, and with no active network
        // startVersionCheck toasts at once and starts no service.
        server.stop(0);
        assertTrue(host.runUntil(() -> activity.getString(R.string.tip_http_request_abnormal).equals(ShadowToast.getTextOfLatestToast())));
        int[][] answers = {{200, 101, R.string.tip_upgrade_system_version}, {200, 102, R.string.tip_request_params_error},
                {200, 100, R.string.tip_server_response_error}};
        for (int[] answer : answers) {
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("cyou.cma.clauncher.theme.version.callback")
                    .putExtra("http_status_code", answer[0]).putExtra("server_code", answer[1]));
            host.runUntil(() -> true);
            assertEquals(activity.getString(answer[2]), ShadowToast.getTextOfLatestToast());
        }
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.startVersionCheck(300, 0);
        assertEquals(activity.getString(R.string.tip_newtwork_unavailable), ShadowToast.getTextOfLatestToast());
        assertFalse(host.runUntil(() -> shadowOf(host.app).peekNextStartedService() != null));
    }
}
