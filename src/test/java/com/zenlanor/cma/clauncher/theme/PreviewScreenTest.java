/*
 * Robolectric tests of the preview screen without the theme server. Each test installs launchers
 * at chosen versions through AndroidHost, opens ThemePreviewActivity as a launcher does and taps
 * its views. It then reads the intents, broadcasts and dialogs the taps produce. canOpen registers
 * a resolving store activity for uris the code first checks can be opened, and some tests reach
 * private members by reflection.
 */
package com.zenlanor.cma.clauncher.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlanor.cma.clauncher.adapter.PreviewPagerAdapter;
import com.zenlanor.cma.clauncher.download.DownloadUtils;
import com.zenlanor.cma.clauncher.model.LauncherInfo;
import com.zenlanor.cma.clauncher.theme.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import standin.ThemeServer;

@RunWith(RobolectricTestRunner.class)
public class PreviewScreenTest {
    /**
     * Store page expected when no launcher is installed; its referrer names this theme package.
     */
    static final String CLAUNCHER_STORE = "https://play.google.com/store/apps/details?id=com.zenlanor.cma.clauncher&referrer=com.zenlanor.cma.clauncher.theme";
    final AndroidHost host = new AndroidHost();

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Pops the next started activity intent, or null when none is queued, so each call consumes
     * one.
     */
    Intent nextActivity() {
        return shadowOf(host.app).getNextStartedActivity();
    }

    /**
     * Registers a store activity that resolves a VIEW intent for this uri, so a check whether the
     * uri can be opened finds a handler.
     */
    void canOpen(String uri) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.vending";
        info.activityInfo.name = "Store";
        shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
    }

    @Test
    public void openingShowsTitlePagesIndicatorAndTheNoticeAnimation() throws Exception {
        // With CLauncher 450 installed the page shows four previews. Moving to page 3, the last,
        // must move the indicator's current drawable and run the notice animation, whose stars end
        // without plain ColorDrawable backgrounds.
        host.installLauncher(0, 450);
        ThemePreviewActivity activity = host.open();
        assertEquals("Ocean", ((TextView) activity.findViewById(R.id.topbar_title)).getText().toString());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        PreviewPagerAdapter adapter = (PreviewPagerAdapter) pager.getAdapter();
        assertEquals(4, adapter.getCount());
        assertEquals(4, activity.screenIndicator.getChildCount());
        PreviewFragment notice = (PreviewFragment) adapter.getItem(3);
        pager.setCurrentItem(3);
        // Lets the page change and the indicator update run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3, activity.screenIndicator.currentIndex);
        assertEquals(activity.screenIndicator.currentDrawable,
                ((ImageView) activity.screenIndicator.getChildAt(3)).getDrawable());
        assertTrue(host.runUntil(() -> notice.tvNotice2.getVisibility() == View.VISIBLE));
        for (ImageView star : Arrays.asList(notice.starImageView1, notice.starImageView3, notice.starImageView5)) {
            assertFalse(star.getBackground() instanceof ColorDrawable);
        }
    }

    @Test
    public void withoutLauncherOrServerThePageGoesOnAsClauncher() throws Exception {
        // A socket bound to the server port that never answers keeps the page loading. Once it is
        // closed, the page must still finish with launcher type 0 and four pages.
        ServerSocket silent = new ServerSocket(ThemeServer.PORT, 50, InetAddress.getByName("localhost"));
        ThemePreviewActivity activity = host.open();
        assertEquals(View.VISIBLE, activity.loadingImage.getVisibility());
        assertEquals(activity.loadingAnimation, activity.loadingImage.getAnimation());
        silent.close();
        assertTrue(host.runUntil(() -> activity.bottomLayout.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, activity.loadingImage.getVisibility());
        assertEquals(0, activity.launcherType);
        assertEquals(4, activity.screenIndicator.getChildCount());
    }

    @Test
    public void applyingToAnUpToDateLauncherOrThroughTheChooser() throws Exception {
        host.installLauncher(0, 450);
        ThemePreviewActivity activity = host.open();
        // With only CLauncher installed, one click broadcasts the apply action to its package and
        // starts that package.
        host.click(activity.launchButton);
        List<Intent> broadcasts = shadowOf(host.app).getBroadcastIntents();
        Intent apply = broadcasts.get(broadcasts.size() - 1);
        assertEquals("cyou.cma.clauncher.theme.apply.active", apply.getAction());
        assertEquals("com.zenlanor.cma.clauncher", apply.getPackage());
        assertEquals("com.zenlanor.cma.clauncher", nextActivity().getPackage());

        // With both launchers installed the click opens a chooser. Choosing ULauncher selects its
        // icon, closes the dialog and starts it; cancel only closes it.
        host.installLauncher(1, 520);
        ThemePreviewActivity both = host.open();
        host.click(both.launchButton);
        Dialog chooser = ShadowDialog.getLatestDialog();
        host.click(chooser.findViewById(R.id.ulaucher_layout));
        assertTrue(chooser.findViewById(R.id.ulaucher_icon).isSelected());
        assertFalse(chooser.isShowing());
        assertEquals("com.phone.launcher.android", nextActivity().getPackage());
        host.click(both.launchButton);
        chooser = ShadowDialog.getLatestDialog();
        host.click(chooser.findViewById(R.id.dialog_cancel));
        assertFalse(chooser.isShowing());
    }

    @Test
    public void anOutdatedUlauncherOpensItsMarketPage() throws Exception {
        // ULauncher at version 300 counts as outdated, so the click opens this market uri, which
        // canOpen made resolvable.
        String market = "market://details?id=com.phone.launcher.android&referrer=channel_id%3Dthemes%26utm_source%3Dthemes%26utm_medium%3Dapply_page%26utm_campaign%3Dapply_page";
        canOpen(market);
        host.installLauncher(1, 300);
        host.click(host.open().launchButton);
        assertEquals(market, nextActivity().getDataString());
    }

    @Test
    public void aMissingLauncherIsDownloadedFromItsStorePage() throws Exception {
        ThemePreviewActivity activity = host.open();
        // Waits for the bind before clicking; with no launcher, the click shows the download
        // dialog, and its cancel button starts nothing.
        host.runUntil(() -> activity.serviceBound);
        host.click(activity.launchButton);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.c_dialog_download), text(dialog, R.id.dialog_title));
        assertEquals(activity.getString(R.string.c_dialog_download_text), text(dialog, R.id.dialog_message));
        host.click(dialog.findViewById(R.id.dialog_cancel_button));
        assertFalse(dialog.isShowing());
        assertNull(nextActivity());
        host.click(activity.launchButton);
        host.click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_button));
        assertEquals(CLAUNCHER_STORE, nextActivity().getDataString());
        // The last page's launch button leads to the same store page.
        activity.onClickLastPageLaunch(null);
        assertEquals(CLAUNCHER_STORE, nextActivity().getDataString());
    }

    @Test
    public void backAsksToQuitOrOpensMoreThemes() throws Exception {
        canOpen(host.app.getString(R.string.more_themes_uri));
        host.installLauncher(0, 450);
        ThemePreviewActivity activity = host.open();
        // Back shows a dialog whose more-themes button opens the store uri and leaves the activity
        // running, while its quit button finishes it.
        activity.onBackPressed();
        host.click(ShadowDialog.getLatestDialog().findViewById(R.id.bt_get_more_theme));
        assertEquals(host.app.getString(R.string.more_themes_uri), nextActivity().getDataString());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        host.click(ShadowDialog.getLatestDialog().findViewById(R.id.bt_quit));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsPanelRatesAndShowsThePrivacyPolicy() throws Exception {
        host.installLauncher(0, 450);
        ThemePreviewActivity activity = host.open();
        // The settings indicator toggles the panel; its first child opens the rating page, and
        // with launcherType 0 the privacy button shows a dialog.
        host.click(activity.findViewById(R.id.settings_indicator));
        assertEquals(View.VISIBLE, activity.settingsContainer.getVisibility());
        host.click(activity.settingsContainer.getChildAt(0));
        assertEquals("https://play.google.com/store/apps/details?id=com.zenlanor.cma.clauncher.theme&hl=en",
                nextActivity().getDataString());
        host.click(activity.findViewById(R.id.privacy_policy));
        Dialog policy = ShadowDialog.getLatestDialog();
        assertTrue(policy instanceof PrivacyPolicyDialog && policy.isShowing());
        host.click(policy.findViewById(R.id.back));
        assertFalse(policy.isShowing());
        host.click(activity.findViewById(R.id.settings_indicator));
        assertEquals(View.GONE, activity.settingsContainer.getVisibility());

        // Setting launcherType to 1 makes the privacy button start UlauncherPrivacy instead of the
        // dialog.
        activity.launcherType = 1;
        host.click(activity.findViewById(R.id.privacy_policy));
        Intent privacy = nextActivity();
        assertEquals(UlauncherPrivacy.class.getName(), privacy.getComponent().getClassName());
        UlauncherPrivacy page = Robolectric.buildActivity(UlauncherPrivacy.class, privacy).setup().get();
        host.click(page.findViewById(R.id.finish));
        assertTrue(page.isFinishing());
    }

    @Test
    public void pageEventsReachTheLog() {
        host.installLauncher(0, 450);
        host.open();
        // Opening the page must log this exact event text under the EventTracker tag.
        assertTrue(ShadowLog.getLogsForTag("EventTracker").stream()
                .anyMatch(log -> log.msg.equals("homepage show_clauncher_installed com.zenlanor.cma.clauncher.theme")));
    }

    @Test
    public void findLauncherInfoTakesUlauncherForType1AndTheFirstAvailableElse() throws Exception {
        // findLauncherInfo is private and static, so it is reached by reflection and invoked with
        // a null receiver.
        Method find = ThemePreviewActivity.class.getDeclaredMethod("findLauncherInfo", List.class, int.class);
        find.setAccessible(true);
        List<LauncherInfo> infos = Arrays.asList(launcher("ULauncher", false), launcher("CLauncher", true),
                launcher("ulauncher", true));
        // For type 1 the available lower-case ulauncher entry is chosen over the unavailable
        // ULauncher. For type 0 the first available entry, CLauncher, is chosen, and a list
        // without an available ulauncher entry gives null for type 1.
        assertEquals(infos.get(2), find.invoke(null, infos, 1));
        assertEquals(infos.get(1), find.invoke(null, infos, 0));
        assertNull(find.invoke(null, infos.subList(0, 2), 1));
    }

    static LauncherInfo launcher(String name, boolean available) {
        LauncherInfo info = new LauncherInfo();
        info.name = name;
        info.available = available;
        return info;
    }

    @Test
    public void installedVersionAndTheMinimumItNeeds() {
        // With CLauncher at 399, an absent package reads -1. needsUpdate holds for -1 and 399 but
        // not for 400, so the needed minimum is above 399 and at most 400.
        host.installLauncher(0, 399);
        assertEquals(399, DownloadUtils.getInstalledVersion(host.app, "com.zenlanor.cma.clauncher"));
        assertEquals(-1, DownloadUtils.getInstalledVersion(host.app, "com.phone.launcher.android"));
        assertTrue(DownloadUtils.needsUpdate(host.app, -1));
        assertTrue(DownloadUtils.needsUpdate(host.app, 399));
        assertFalse(DownloadUtils.needsUpdate(host.app, 400));
    }

    @Test
    public void theIndicatorClampsTheCurrentPage() throws Exception {
        host.installLauncher(0, 450);
        ThemePreviewActivity activity = host.open();
        Field current = ThemePreviewActivity.class.getDeclaredField("currentPageIndex");
        current.setAccessible(true);
        // currentPageIndex is set past both ends; initScreenIndicator must clamp 7 to the last
        // page, 3, and -1 to 0.
        current.set(activity, 7);
        activity.initScreenIndicator();
        assertEquals(3, activity.screenIndicator.currentIndex);
        current.set(activity, -1);
        activity.initScreenIndicator();
        assertEquals(0, activity.screenIndicator.currentIndex);
    }

    @Test
    public void aPageWithoutTheImageTypeIsTheNoticePage() {
        // Arguments with a launcher type but no image type make the fragment build the notice
        // page. onCreate is called by hand because the fragment is never attached.
        Bundle args = new Bundle();
        args.putInt("mLaucherType", 1);
        PreviewFragment fragment = PreviewFragment.newInstance(args);
        fragment.onCreate(null);
        View page = fragment.onCreateView(LayoutInflater.from(host.app), null, null);
        assertEquals(host.app.getString(R.string.u_preview_notice_text9),
                ((TextView) page.findViewById(R.id.tv_notice9)).getText().toString());
    }
}
