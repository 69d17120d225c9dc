/*
 * Robolectric tests of the theme download against the local server that WithServer runs. Each test
 * drives ThemePreviewActivity through AndroidHost clicks and runUntil rounds. It then checks the
 * activity's downloadStatus and button text, and the download_record preferences with their stored
 * status and tmp, cfg and dst paths. Most tests start from ThemeApiTest.confirmUpgrade, an
 * outdated launcher with a confirmed upgrade, or from pausedDownload built on it.
 */
package com.zenlanor.cma.clauncher.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.zenlanor.cma.clauncher.download.DownloadUtils;
import com.zenlanor.cma.clauncher.theme.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends WithServer {
    /**
     * Mode 0 is MODE_PRIVATE; these are the preferences the download code records into.
     */
    final SharedPreferences record = host.app.getSharedPreferences("download_record", 0);

    /**
     * True only while status is 1 and progress lies strictly between 0 and 100, so a run still at
     * 0 or already complete does not count.
     */
    boolean downloading(ThemePreviewActivity activity) {
        int progress = activity.downloadProgressBar.getProgress();
        return activity.downloadStatus == 1 && progress > 0 && progress < 100;
    }

    File tmp() {
        return new File(record.getString("tmp_file", ""));
    }

    File cfg() {
        return new File(record.getString("cfg_file", ""));
    }

    /**
     * Starts an upgrade download, waits for some progress, then clicks the launch button again and
     * waits for status 2, leaving the download stopped part way.
     */
    ThemePreviewActivity pausedDownload() {
        ThemePreviewActivity activity = ThemeApiTest.confirmUpgrade(host);
        assertTrue(host.runUntil(() -> downloading(activity)));
        host.click(activity.launchButton);
        assertTrue(host.runUntil(() -> activity.downloadStatus == 2));
        return activity;
    }

    @Test
    public void theDownloadShowsItsProgressThenApplyInstallsIt() {
        ThemePreviewActivity activity = ThemeApiTest.confirmUpgrade(host);
        assertTrue(activity.serviceBound);
        assertTrue(host.runUntil(() -> downloading(activity)));
        assertFalse(activity.loadingDialog.isShowing());
        // The button label follows the progress bar, so 37 percent reads "Download 37%".
        assertEquals("Download " + activity.downloadProgressBar.getProgress() + "%", activity.launchButton.getText().toString());
        assertTrue(host.runUntil(() -> activity.downloadStatus == 4));
        assertEquals("Apply", activity.launchButton.getText().toString());
        host.click(activity.launchButton);
        Intent install = shadowOf(host.app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(new File(DownloadUtils.getDownloadedApkPath(host.app))), install.getData());
    }

    @Test
    public void theServiceIsBoundAgainWhenThePageComesBack() {
        host.installLauncher(0, 300);
        ActivityController<ThemePreviewActivity> page = Robolectric.buildActivity(ThemePreviewActivity.class).setup();
        // Stopping the page must unbind the service; the restart must bind it again, and idling
        // lets the bind callback arrive.
        page.pause().stop();
        assertFalse(page.get().serviceBound);
        page.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.get().serviceBound);
    }

    @Test
    public void aPausedDownloadResumesToTheEnd() {
        ThemePreviewActivity activity = pausedDownload();
        assertEquals(2, record.getInt("status", 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.resume_button).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.delete_button).getVisibility());
        long pausedAt = tmp().length();
        // The partial file must be neither empty nor as large as 131072 bytes, the size these
        // tests pass for the served build.
        assertTrue(pausedAt > 0 && pausedAt < 131072);
        host.click(activity.findViewById(R.id.resume_button));
        assertTrue(host.runUntil(() -> activity.downloadStatus == 4));
        assertFalse(DownloadUtils.getDownloadedApkPath(host.app).isEmpty());
    }

    @Test
    public void deleteAsksThenCancelsTheDownload() {
        ThemePreviewActivity activity = pausedDownload();
        host.click(activity.findViewById(R.id.delete_button));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.tip_cancel_download), PreviewScreenTest.text(ask, R.id.dialog_message));
        // The cancel button must keep the partial file; only the confirm button cancels the
        // download.
        host.click(ask.findViewById(R.id.dialog_cancel_button));
        assertTrue(tmp().exists());
        host.click(activity.findViewById(R.id.delete_button));
        host.click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_button));
        assertTrue(host.runUntil(() -> activity.downloadStatus == 3));
        // After the cancel reaches status 3, the partial and cfg files are gone and the button
        // reads "Download" again.
        assertFalse(tmp().exists() || cfg().exists());
        assertEquals("Download", activity.launchButton.getText().toString());
    }

    @Test
    public void aFileWithTheWrongMd5EndsInTheErrorState() {
        host.installLauncher(0, 300);
        ThemePreviewActivity activity = host.open();
        // Starts a download straight away with the served file's url and size but an md5 the test
        // treats as wrong; the run must end at status 6 with neither file left.
        ThemePreviewActivity.startDownload(activity, "00000000000000000000000000000000", 131072,
                "http://localhost:18787/files/CLauncher-450.apk");
        assertTrue(host.runUntil(() -> activity.downloadStatus == 6));
        assertFalse(tmp().exists() || new File(record.getString("dst_file", "")).exists());
        assertEquals("Download", activity.launchButton.getText().toString());
        assertEquals(View.INVISIBLE, activity.downloadProgressBar.getVisibility());
    }

    @Test
    public void aBrokenDownloadIsResumedByApply() throws Exception {
        ThemePreviewActivity activity = ThemeApiTest.confirmUpgrade(host);
        assertTrue(host.runUntil(() -> downloading(activity)));
        // Stopping the server mid-download must give status 5 and keep both the partial and cfg
        // files, which a restarted server and an Apply click then finish.
        server.stop(0);
        assertTrue(host.runUntil(() -> activity.downloadStatus == 5));
        assertEquals(5, record.getInt("status", 0));
        assertTrue(tmp().exists() && cfg().exists());
        server = AndroidHost.startServer();
        host.click(activity.launchButton);
        assertTrue(host.runUntil(() -> activity.downloadStatus == 4));
    }

    @Test
    public void onlyARecordWithItsFilesIsResumable() throws Exception {
        File tmp = new File(host.app.getCacheDir(), "a.tmp");
        File cfg = new File(host.app.getCacheDir(), "a.cfg");
        // The record claims status 5 for files that do not exist yet. The first click shows a
        // dialog instead of resuming; once both files exist, the click shows no dialog and its
        // last started service is the version check.
        record.edit().putInt("status", 5).putString("tmp_file", tmp.getPath()).putString("cfg_file", cfg.getPath()).commit();
        host.installLauncher(0, 300);
        ThemePreviewActivity activity = host.open();
        host.click(activity.launchButton);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        tmp.createNewFile();
        cfg.createNewFile();
        host.click(activity.launchButton);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Intent last = null;
        for (Intent next; (next = shadowOf(host.app).getNextStartedService()) != null; ) {
            last = next;
        }
        assertEquals("cyou.cma.clauncher.theme.check.version", last.getAction());
    }

    @Test
    public void md5IsCheckedAgainstTheFile() throws Exception {
        File file = new File(host.app.getCacheDir(), "abc");
        Files.write(file.toPath(), "abc".getBytes("UTF-8"));
        // The MD5 of "abc" matches in upper case, so case is ignored; one changed digit or a
        // missing file gives false.
        assertTrue(DownloadUtils.checkMd5(file, "900150983CD24FB0D6963F7D28E17F72"));
        assertFalse(DownloadUtils.checkMd5(file, "900150983cd24fb0d6963f7d28e17f73"));
        assertFalse(DownloadUtils.checkMd5(new File(host.app.getCacheDir(), "none"), "900150983cd24fb0d6963f7d28e17f72"));
    }

    @Test
    public void installingALauncherWhileOpenSetsTheLauncherType() {
        host.installLauncher(0, 450);
        ThemePreviewActivity activity = host.open();
        host.installLauncher(1, 520);
        // Announces the second package as added; with both launchers installed the open activity
        // must switch launcherType to 2.
        host.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.phone.launcher.android")));
        // A condition that always holds runs exactly one round: pending service intents, then the
        // main looper once.
        host.runUntil(() -> true);
        assertEquals(2, activity.launcherType);
    }
}
