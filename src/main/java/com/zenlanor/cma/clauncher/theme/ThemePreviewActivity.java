/*
 * Shows a theme's preview pages and lets the user apply the theme to an installed launcher, or get
 * a launcher when none is present. onCreate registers three receivers and checks two launcher
 * types with BitmapLoader.isLauncherInstalled. If neither type is installed, it shows a spinner
 * and requests a remote switch config. Otherwise it binds DownloadService and builds the preview
 * pager and page dots. Taps on the Launch button go through onClickLaunch to applyTheme, which
 * either broadcasts the apply request and starts the launcher, or leads to an install, a version
 * check, a store page or a dialog. Download control is sent to DownloadService as intents with an
 * integer "action" extra, and download state is read from the "download_record" shared
 * preferences; helper listener and receiver objects get this activity and use its package-private
 * fields and static helpers.
 */
package com.zenlanor.cma.clauncher.theme;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.agent.PageTracker;
import com.zenlanor.cma.clauncher.ThemeApplication;
import com.zenlanor.cma.clauncher.adapter.PreviewPagerAdapter;
import com.zenlanor.cma.clauncher.app.AppContextHolder;
import com.zenlanor.cma.clauncher.component.CustomDialog;
import com.zenlanor.cma.clauncher.component.ScreenNumView;
import com.zenlanor.cma.clauncher.device.DeviceInfo;
import com.zenlanor.cma.clauncher.device.IdEncoder;
import com.zenlanor.cma.clauncher.download.DownloadService;
import com.zenlanor.cma.clauncher.download.DownloadUtils;
import com.zenlanor.cma.clauncher.grayswitch.SwitchConfigCallback;
import com.zenlanor.cma.clauncher.grayswitch.SwitchService;
import com.zenlanor.cma.clauncher.model.LauncherInfo;
import com.zenlanor.cma.clauncher.stats.EventTracker;
import com.zenlanor.cma.clauncher.theme.res.R;
import com.zenlanor.cma.clauncher.util.BitmapLoader;
import com.zenlanor.cma.clauncher.util.LauncherListProvider;
import com.zenlanor.cma.clauncher.util.MoreThemeDialogListener;
import com.zenlanor.cma.clauncher.util.QuitDialogListener;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

/**
 * 主题详情页面
 */
public class ThemePreviewActivity extends FragmentActivity {
    /**
     * Preview image file names from BitmapLoader.getPreviewImages. Each name becomes one image
     * page, and the whole array is also sent as the "preview" extra of the apply broadcast in
     * applyTheme.
     */
    String[] previewImages;
    /**
     * Total pager pages: one per preview image plus one last page, so it is at least 1 once
     * initPreviewPager has run. initScreenIndicator uses it as the dot count.
     */
    int previewCount;
    LinearLayout bottomLayout;
    ScreenNumView screenIndicator;

    private TextView privacyPolicy;
    LinearLayout settingsContainer;
    ImageView loadingImage;
    Animation loadingAnimation;
    // Launch
    Button launchButton;
    // Download
    ProgressBar downloadProgressBar;

    private ImageView resumeButton;
    private ImageView deleteButton;
    private ImageView settingsIndicator;

    /**
     * Holds the most recent CustomDialog. Title, message and listeners are set through static
     * CustomDialog methods after create(), so create() must run before those setters.
     */
    CustomDialog customDialog;
    /**
     * Reassigned each time showLoadingDialog runs.
     */
    ProgressDialog loadingDialog;
    /**
     * Page the pager opens on and the dot that is highlighted first; it starts at 0.
     */
    private int currentPageIndex = 0;

    private DetailCallbackReceiver detailReceiver;
    private DownloadResultReceiver versionReceiver;
    private PackageChangeReceiver packageReceiver;

    private ClauncherCheckCallback switchListener;
    /**
     * Results of BitmapLoader.isLauncherInstalled for type 0 and type 1. onCreate uses them
     * together to pick launcherType and to choose between the remote-config path and the preview
     * path.
     */
    private boolean ulauncherInstalled = false, clauncherInstalled = false;
    /**
     * Stays 0 unless onCreate finds a launcher installed: 0 when only type 0 is installed, 1 when
     * only type 1 is, 2 when both are. Value 2 makes onClickLaunch show a chooser; values 0 and 1
     * go straight to applyTheme.
     */
    int launcherType = 0;

    /**
     * The same instance is passed to bindService in onCreate and onStart and to unbindService in
     * onStop, because unbinding matches the exact connection object that was bound.
     */
    ServiceConnection serviceConnection = new ThemePreviewHolder(this); // service

    /**
     * When this is 1, onClickLaunch sends action 3 to DownloadService instead of applying the
     * theme.
     */
    int downloadStatus;
    /**
     * onStop unbinds only while this is true and then clears it.
     */
    boolean serviceBound = false;
    // set when onStop unbinds the service, so that onStart binds it again
    private boolean rebindService = false;
    boolean serviceStarted = false;
    /**
     * Set to true just before either installApk call in this class.
     */
    boolean installing = false;
    /**
     * Time of the last accepted Launch tap. onClickLaunch ignores taps that come within 1000 ms of
     * it.
     */
    long lastClickTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they would return null.
        setContentView(R.layout.theme_preview_activity);
        // 安装应用广播接收器
        packageReceiver = new PackageChangeReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package added and removed broadcasts carry a "package:" data URI. A filter without this
        // scheme would not match them.
        filter.addDataScheme("package");
        // Registered on the activity context and removed again in onDestroy.
        registerReceiver(packageReceiver, filter);


        // 注册详情回调接收器
        detailReceiver = new DetailCallbackReceiver(this);
        IntentFilter filterDetail = new IntentFilter();
        filterDetail.addAction("cyou.cma.clauncher.theme.detail.callback");
        // Local broadcasts stay inside this app's process. The receiver is removed in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(detailReceiver,
                filterDetail);

        // 注册获取launcher 版本号回调
        versionReceiver = new DownloadResultReceiver(this);
        IntentFilter filterVersion = new IntentFilter();
        filterVersion.addAction("cyou.cma.clauncher.theme.version.callback");
        // Also a local registration. It is removed in onDestroy together with the detail receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(versionReceiver,
                filterVersion);

        // 获取视图实例
        loadingImage = (ImageView) findViewById(R.id.img_loading);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout); // 底部功能布局
        launchButton = (Button) findViewById(R.id.launch_btn); // 右下角启动按钮
        resumeButton = (ImageView) findViewById(R.id.resume_button);
        deleteButton = (ImageView) findViewById(R.id.delete_button);
        downloadProgressBar = (ProgressBar) findViewById(R.id.download_progress_bar);
        screenIndicator = (ScreenNumView) findViewById(R.id.screen_indicator);
        settingsContainer = (LinearLayout)findViewById(R.id.settings_container);
        settingsIndicator = (ImageView)findViewById(R.id.settings_indicator);
        privacyPolicy = (TextView) findViewById(R.id.privacy_policy);
        // 恢复下载按钮监听
        resumeButton.setOnClickListener(new ResumeClickListener(this));
        // 删除按钮监听
        deleteButton.setOnClickListener(new CancelDownloadListener(this));
        // Created on every launch, but it is handed to SwitchService only on the path where no
        // launcher is installed.
        switchListener = new ClauncherCheckListener(this);


        settingsIndicator.setOnClickListener(new SettingsClickListener(this));

        privacyPolicy.setOnClickListener(new PrivacyClickListener(this));
        // Type 0 and type 1 are checked separately. Which of them are present decides the branch
        // below and the value of launcherType.
        clauncherInstalled = BitmapLoader.isLauncherInstalled(this, 0);
        ulauncherInstalled = BitmapLoader.isLauncherInstalled(this, 1);
        // Neither launcher is installed: the spinner shows, the switch config request is sent, and
        // the pager and dots are not built in onCreate on this path.
        if (!ulauncherInstalled && !clauncherInstalled) {
            loadingImage.setVisibility(View.VISIBLE);
            loadingAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            // A repeat count of 10 means 11 runs of 1000 ms each, so the spinner turns for about
            // 11 seconds and then stops.
            loadingAnimation.setRepeatCount(10);
            loadingAnimation.setDuration(1000);
            loadingAnimation.setInterpolator(new LinearInterpolator());
            loadingImage.setAnimation(loadingAnimation);
            loadingAnimation.startNow();
            // The listener is placed on the shared SwitchService instance before the request below
            // is queued.
            SwitchService.getInstance().switchListener = switchListener;
            // 请求灰度开关配置
            SwitchService service = SwitchService.getInstance();
            SwitchConfigCallback callback = new SwitchConfigCallback(service);
            Map<String, String> params = new HashMap<String, String>();
            // Request parameters: the encoded device id, locale, this package name, app version
            // code and name, OS, channel and SDK level. For example, if getChannel returns
            // "10011", "chn" is sent as "ofw"; any other channel is sent as it is.
            params.put("did", IdEncoder.encode(DeviceInfo.getDeviceId(AppContextHolder.context)));
            params.put("lc", Locale.getDefault().toString());
            params.put("pn", "com.zenlanor.cma.clauncher.theme");
            params.put("appvc", DeviceInfo.getVersionCode(AppContextHolder.context));
            params.put("appvn", DeviceInfo.getVersionName(AppContextHolder.context));
            params.put("os", "android");
            params.put("chn",
                    TextUtils.equals(DeviceInfo.getChannel(AppContextHolder.context), "10011") ? "ofw"
                            : DeviceInfo.getChannel(AppContextHolder.context));
            params.put("avn", String.valueOf(Build.VERSION.SDK_INT));
            // Connect, write and read timeouts all use SwitchService.TIMEOUT_SECONDS.
            OkHttpClient client = new OkHttpClient();
            client.setConnectTimeout(SwitchService.TIMEOUT_SECONDS, TimeUnit.SECONDS);
            client.setWriteTimeout(SwitchService.TIMEOUT_SECONDS, TimeUnit.SECONDS);
            client.setReadTimeout(SwitchService.TIMEOUT_SECONDS, TimeUnit.SECONDS);
            // Retrofit builds the API from the switch_base_url string with a Gson converter.
            // enqueue runs the call asynchronously and reports to the SwitchConfigCallback, so
            // onCreate does not wait for the response.
            new Retrofit.Builder().baseUrl(getString(R.string.switch_base_url)).client(client)
                    .addConverterFactory(GsonConverterFactory.create()).build()
                    .create(SwitchService.SwitchServiceApi.class).getSwitchConfig(params).enqueue(callback);
        } else {
            // 判断展现Clauncher
            if (clauncherInstalled && ulauncherInstalled) {
                // Both launchers are installed, so onClickLaunch will let the user choose between
                // them.
                launcherType = 2;
            } else if (clauncherInstalled && !ulauncherInstalled) {
                launcherType = 0;
            } else if (!clauncherInstalled && ulauncherInstalled) {
                launcherType = 1;

            }
            // 已安装Launcher
            bindService(new Intent(this, DownloadService.class), serviceConnection,
                    Context.BIND_AUTO_CREATE);

            bottomLayout.setVisibility(View.VISIBLE);
            launchButton.setText(R.string.bottom_btn_text_apply);
            EventTracker.logEvent("homepage", "show_clauncher_installed", getPackageName());

            // 放入viewpager
            bottomLayout.setVisibility(View.VISIBLE);
            // The pager must be built first, because it sets previewCount, which
            // initScreenIndicator reads for its page count.
            initPreviewPager();
            initScreenIndicator();
        }

        // This runs on both branches: a detail request goes out only when the network is available
        // and BitmapLoader returns a non-empty object id.
        if (BitmapLoader.isNetworkAvailable(this)) {
            final String objectId = BitmapLoader.getObjectId(this);
            if (!TextUtils.isEmpty(objectId)) {
                // ThemeApiService is started with the get.detail action and the objectId extra.
                Intent intent = new Intent(this, ThemeApiService.class);
                intent.setAction("cyou.cma.clauncher.theme.get.detail");
                intent.putExtra("objectId", objectId);
                startService(intent);
            }
        }
    }

    /**
     * 初始化详情页面
     */
    final void initPreviewPager() {
        final ViewPager viewPager = (ViewPager) this.findViewById(R.id.view_pager);
        // Example: three preview names give previewCount 4, where pages 0 to 2 are images and page
        // 3 is the last page.
        previewImages = BitmapLoader.getPreviewImages(this);
        previewCount = previewImages.length + 1;
        final List<Fragment> fragments = new ArrayList<Fragment>(previewCount);
        for (String img : previewImages) {
            Bundle bundle = new Bundle();
            bundle.putString("type", "image");
            // Each image page gets type "image" and a path of "preview" plus the separator plus
            // the file name.
            bundle.putString("path", "preview" + File.separator + img);
            fragments.add(PreviewFragment.newInstance(bundle));
        }
        Bundle bundle = BitmapLoader.getLastPageArgs(this);
        // The current launcherType is copied into the last page's arguments. A later change to the
        // field does not reach this bundle.
        bundle.putInt("mLaucherType",launcherType);
        fragments.add(PreviewFragment.newInstance(bundle));
        viewPager.setAdapter(new PreviewPagerAdapter(getSupportFragmentManager(),
                fragments));
        // The page is set before the listener is attached, so this initial selection is not
        // reported to PreviewPageChangeListener.
        viewPager.setCurrentItem(currentPageIndex);
        // The listener gets the same fragment list that backs the adapter.
        viewPager.setOnPageChangeListener(new PreviewPageChangeListener(this,fragments));
    }

    /**
     * 初始化小点
     */
    final void initScreenIndicator() {
        // Clamps currentPageIndex into 0 to pageSize - 1. For example, with pageSize 4 an index of
        // 5 becomes 3 and an index of -1 becomes 0.
        final int pageSize = previewCount;
        screenIndicator.currentIndex = currentPageIndex;
        if (screenIndicator.currentIndex < 0) {
            screenIndicator.currentIndex = 0;
        }
        if (screenIndicator.currentIndex >= pageSize) {
            screenIndicator.currentIndex = pageSize - 1;
        }
        screenIndicator.pageCount = pageSize;
        screenIndicator.setOrientation(LinearLayout.HORIZONTAL);
        // Called once with the new count and current index. When screenIndicator.context is
        // non-null, it is called again after the drawables and gap are set.
        screenIndicator.updateIndicators();
        int gap = this.getResources().getDimensionPixelSize(R.dimen.screennum_gap);
        if (screenIndicator.context != null) {
            screenIndicator.normalDrawable = screenIndicator.context.getResources().getDrawable(
                    R.drawable.ic_other_page_indicator);
            screenIndicator.currentDrawable = screenIndicator.context.getResources().getDrawable(
                    R.drawable.ic_current_page_indicator);
            screenIndicator.gap = gap;
            screenIndicator.updateIndicators();
        }
    }

    /**
     * 设置下方按钮可见
     * 
     * @param resume
     *            : 恢复下载button
     * @param delete
     *            : 删除button
     * @param progressBar
     *            : 进度条
     */
    final void setBottomViews(final int resume, final int delete, final int progressBar) {
        // The launch button is always made visible. The three arguments take View visibility
        // constants for the other controls.
        launchButton.setVisibility(View.VISIBLE);
        resumeButton.setVisibility(resume);
        deleteButton.setVisibility(delete);
        downloadProgressBar.setVisibility(progressBar);
    }

    /**
     * 点击下载主题时触发： 弹出DialogC/U
     * 
     * @param launcherType
     *            launcher类型
     */
    final void applyTheme(final int launcherType) {
        // applyTheme resolves the launcher package for the given type and its installed version.
        // DownloadUtils.needsUpdate then decides between getting the launcher and applying the
        // theme.
        final String pkg = BitmapLoader.getLauncherPackage(this, launcherType);
        final int oldVersion = DownloadUtils.getInstalledVersion(this, pkg);
        if (DownloadUtils.needsUpdate(this, oldVersion)) {
            // An installed version of -1 leads to the download dialog. Any other value that still
            // needs an update goes to the branches below.
            if (oldVersion == -1) {
                EventTracker.logEvent("install_btn", "click_install_btn", getPackageName());
                // findLauncherInfo returns null when no entry matches. That null is passed
                // unchanged to DownloadDialogListener.
                final LauncherInfo launcherInfo = findLauncherInfo(BitmapLoader.parseLauncherInfos(LauncherListProvider.load(this)), launcherType);
                final String themePackage = this.getPackageName();

                customDialog = CustomDialog.create(this);
                // Type 1 uses the "u" dialog strings; any other type uses the "c" strings.
                if (launcherType == 1) {
                    CustomDialog.setTitleText(getString(R.string.u_dialog_download));
                    CustomDialog.setMessageText(getString(R.string.u_dialog_download_text));
                } else {
                    CustomDialog.setTitleText(getString(R.string.c_dialog_download));
                    CustomDialog.setMessageText(getString(R.string.c_dialog_download_text));
                }
                CustomDialog.setConfirmListener(new DownloadDialogListener(this, launcherInfo, themePackage, launcherType));
                CustomDialog.setCancelListener(new DownloadDialogCancelListener(this));
                customDialog.show();
                EventTracker.logEvent("install_dialog", "show", themePackage);
            } else {
                // If an APK has already been downloaded, it is installed directly and nothing else
                // in this method runs.
                String path = DownloadUtils.getDownloadedApkPath(this);
                if (!TextUtils.isEmpty(path)) {
                    installing = true;
                    File file = new File(path);
                    // 安装
                    BitmapLoader.installApk(ThemePreviewActivity.this, file);
                } else {
                    // 检查本地记录
                    SharedPreferences prefs = getSharedPreferences(
                            "download_record", Context.MODE_PRIVATE);
                    // Status comes from the "download_record" preferences and is 0 when nothing is
                    // stored.
                    int status = prefs.getInt("status", 0);
                    boolean hasRecord = false;
                    // A record counts only when the status is 2 or 5 and both the tmp_file and
                    // cfg_file paths exist on disk.
                    if (status == 2
                            || status == 5) {
                        String tmpFile = prefs.getString(
                                "tmp_file", "");
                        String cfgFile = prefs.getString(
                                "cfg_file", "");
                        if (new File(tmpFile).exists()
                                && new File(cfgFile).exists()) {
                            hasRecord = true;
                        }
                    }
                    if (hasRecord) {
                        // 如果存在下载档案，再次获取版本号
                        startVersionCheck(oldVersion, launcherType);
                    } else {
                        if (launcherType == 1) {
                            // oldVersion is not -1 here, so "Upgrade" is chosen for values of 0 or
                            // more and "Install" only for other negative values.
                            String title = oldVersion >= 0 ? "Upgrade ULauncher"
                                    : "Install ULauncher";
                            int msg = oldVersion >= 0 ? R.string.u_tip_need_update
                                    : R.string.u_tip_need_download;
                            // For this one package, the store page opens only if canOpenMarket
                            // allows it; otherwise the tap does nothing and no dialog is shown.
                            if (TextUtils.equals("com.phone.launcher.android", pkg)) {
                                if (BitmapLoader.canOpenMarket(this, "market://details?id=com.phone.launcher.android&referrer=channel_id%3Dthemes%26utm_source%3Dthemes%26utm_medium%3Dapply_page%26utm_campaign%3Dapply_page")) {
                                    BitmapLoader.openMarket(this, "market://details?id=com.phone.launcher.android&referrer=channel_id%3Dthemes%26utm_source%3Dthemes%26utm_medium%3Dapply_page%26utm_campaign%3Dapply_page");
                                }
                            } else {
                                showInstallDialog(title, getString(msg), oldVersion,
                                        launcherType);
                            }
                        } else {
                            String title = oldVersion >= 0 ? "Upgrade CLauncher"
                                    : "Install CLauncher";
                            int msg = oldVersion >= 0 ? R.string.c_tip_need_update
                                    : R.string.c_tip_need_download;
                            // The same pattern as the type 1 branch, with this package checked in
                            // place of the other one.
                            if (TextUtils.equals("com.cma.launcher.lite", pkg)) {
                                if (BitmapLoader.canOpenMarket(this, "market://details?id=com.cma.launcher.lite&referrer=channel_id%3Dthemes%26utm_source%3Dthemes%26utm_medium%3Dapply_page%26utm_campaign%3Dapply_page")) {
                                    BitmapLoader.openMarket(this, "market://details?id=com.cma.launcher.lite&referrer=channel_id%3Dthemes%26utm_source%3Dthemes%26utm_medium%3Dapply_page%26utm_campaign%3Dapply_page");
                                }
                            } else {
                                showInstallDialog(title, getString(msg), oldVersion,
                                        launcherType);
                            }
                        }
                    }
                }
            }
        } else {
            // The launcher is up to date: a sticky broadcast aimed only at that launcher package
            // carries this theme's package name, file names and preview names. Its main activity
            // is then started.
            Intent intent = new Intent();
            intent.putExtra("package", this.getPackageName());
            intent.putExtra("filename", "320.amr");
            intent.putExtra("property", "customize_theme.properties");
            intent.putExtra("preview", previewImages);
            intent.setPackage(pkg);
            intent.setAction("cyou.cma.clauncher.theme.apply.active");
            // A sticky broadcast stays stored after it is sent, so a receiver that registers later
            // still gets this intent.
            this.sendStickyBroadcast(intent);
            Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
            launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            launcherIntent.setPackage(pkg);
            // NEW_TASK together with RESET_TASK_IF_NEEDED starts the launcher in its own task, or
            // brings its existing task to the front.
            launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            startActivity(launcherIntent);
        }
    }

    /**
     * Without a network connection this only shows a toast. Otherwise ThemeApiService gets the old
     * version, an apkType of "ULauncher" for type 1 or "CLauncher" for any other type, the channel
     * and the SDK level.
     */
    void startVersionCheck(final int oldVersion, final int launcherType) {

            if (!BitmapLoader.isNetworkAvailable(this)) {
                Toast.makeText(this,
                        getString(R.string.tip_newtwork_unavailable),
                        Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent(this, ThemeApiService.class);
                intent.setAction("cyou.cma.clauncher.theme.check.version");
                Bundle bundle = new Bundle();
                bundle.putInt("version", oldVersion);
                if (launcherType == 1) {
                    bundle.putString("apkType", "ULauncher");
                } else {
                    bundle.putString("apkType", "CLauncher");
                }
                bundle.putString("channel", getString(R.string.channel));
                bundle.putInt("sdkVersion", Build.VERSION.SDK_INT);
                intent.putExtras(bundle);
                startService(intent);
            }
    }

    // 通知下载服务开始下载
    static void startDownload(ThemePreviewActivity activity, String md5, int size, String url) {
        // These static helpers take the activity as an argument, so code outside it can drive
        // DownloadService. Here action 1 comes with the md5, size and url extras.
        Intent intent = new Intent(activity, DownloadService.class);
        intent.putExtra("action", 1);
        intent.putExtra("md5", md5);
        intent.putExtra("size", size);
        intent.putExtra("url", url);
        activity.startService(intent);
    }

    // 显示带确认和取消按钮的提示对话框
    static void showNoticeDialog(ThemePreviewActivity activity, String title, String message) {
        // This replaces customDialog, so any earlier dialog is no longer held in that field.
        activity.customDialog = CustomDialog.create(activity);
        CustomDialog.setTitleText(title);
        CustomDialog.setMessageText(message);
        CustomDialog.setConfirmListener(new NoticeDialogConfirmListener(activity));
        CustomDialog.setCancelListener(new NoticeDialogCancelListener(activity));
        activity.customDialog.show();
    }

    /**
     * 显示U和C的安装对话框
     * 
     * @param title
     *            : Dialog标题
     * @param message
     *            : Dialog内容
     * @param oldVersion
     *            : 已安装的版本号
     * @param launcherType
     *            : launcher类型
     */
    private void showInstallDialog(final String title, final String message,
            final int oldVersion, final int launcherType) {
        customDialog = CustomDialog.create(this);
        CustomDialog.setTitleText(title);
        CustomDialog.setMessageText(message);
        CustomDialog.setCancelListener(new InstallDialogCancelListener(this));

        CustomDialog.setConfirmListener(new InstallDialogListener(this,oldVersion, launcherType));
        customDialog.show();
    }

    // 连接下载服务器时显示加载对话框，收到下一个状态时关闭
    void showLoadingDialog() {
        // ProgressDialog.show creates and shows the dialog in one call. Each call replaces the
        // stored reference.
        loadingDialog = ProgressDialog.show(this, null, getString(R.string.loading));
    }

    // 通知下载服务暂停下载
    static void pauseDownload(ThemePreviewActivity activity) {
        Intent intent = new Intent(activity, DownloadService.class);
        // Action 2 is sent with no other extras.
        intent.putExtra("action", 2);
        activity.startService(intent);
    }

    // 恢复启动按钮样式并隐藏下载相关视图
    static void updateLaunchButton(ThemePreviewActivity activity) {
        // The button changes to the green "download" style only when all three conditions hold: an
        // update is needed, no APK has been downloaded, and the package for the current type is
        // "com.zenlanor.cma.clauncher". In every other case it gets the white-on-blue style.
        if (DownloadUtils.needsUpdate(activity,
                activity.launcherType == 1
                        ? DownloadUtils.getInstalledVersion(activity, BitmapLoader.getLauncherPackage(activity, 1))
                        : DownloadUtils.getInstalledVersion(activity, BitmapLoader.getLauncherPackage(activity, 0)))
                && TextUtils.isEmpty(DownloadUtils.getDownloadedApkPath(activity))
                && TextUtils.equals("com.zenlanor.cma.clauncher", BitmapLoader.getLauncherPackage(activity, activity.launcherType))) {
            String text = activity.getString(R.string.bottom_btn_text_download);
            activity.launchButton.setText(text);
            activity.launchButton.setTextColor(activity.getResources().getColor(R.color.light_green));
            activity.launchButton.setBackgroundResource(R.drawable.customize_button_frame);
        } else {
            activity.launchButton.setTextColor(activity.getResources().getColor(R.color.white));
            activity.launchButton.setBackgroundColor(activity.getResources().getColor(R.color.blue));
        }
        // This runs in both branches: resume, delete and progress controls are hidden and the
        // launch button stays visible. The blue branch does not change the button text.
        activity.setBottomViews(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
    }

    // 下载完成时安装已下载的apk
    static void installDownloadedApk(ThemePreviewActivity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("download_record", Context.MODE_PRIVATE);
        // Only status 4 with a non-empty dst_file triggers an install. Any other state leaves this
        // call with no effect.
        int status = prefs.getInt("status", 0);
        String dstFile = prefs.getString("dst_file", "");
        if (status == 4 && !TextUtils.isEmpty(dstFile)) {
            activity.installing = true;
            BitmapLoader.installApk(activity, new File(dstFile));
        }
    }

    // 通知下载服务恢复下载
    static void resumeDownload(ThemePreviewActivity activity) {
        Intent intent = new Intent(activity, DownloadService.class);
        // Action 0 is sent with no other extras.
        intent.putExtra("action", 0);
        activity.startService(intent);
    }

    // 通知下载服务取消下载
    static void cancelDownload(ThemePreviewActivity activity) {
        Intent intent = new Intent(activity, DownloadService.class);
        // Action 4 is sent with no other extras.
        intent.putExtra("action", 4);
        activity.startService(intent);
    }

    /**
     * 遍历onlineLauncher，根据launcherType查找到对应的LauncherInfo
     */
    private static LauncherInfo findLauncherInfo(
            final List<LauncherInfo> onlineLauncher, final int type) {
        // For type 1, the result is the first available entry whose name equals "ULauncher",
        // ignoring case. For any other type it is the first available entry of any name. Example:
        // with [ULauncher unavailable, X available], type 1 gives null and type 0 gives X.
        LauncherInfo launcherInfo = null;
        if (type == 1) {
            for (LauncherInfo info : onlineLauncher) {
                if (info.available && "ULauncher".equalsIgnoreCase(info.name)) {
                    launcherInfo = info;
                    break;
                }
            }
        } else {
            for (LauncherInfo info : onlineLauncher) {
                if (info.available) {
                    launcherInfo = info;
                    break;
                }
            }
        }
        return launcherInfo;
    }

    @Override
    public void onBackPressed() {
        // The exit dialog's size comes from the screen width. For a width of 1080, the window is
        // 1047 by 1047 px and the top image is 523 px high.
        final AlertDialog exitDialog = new AlertDialog.Builder(this).create();
        View dialogView = View.inflate(this, R.layout.exit_dialog, null);
        int width = BitmapLoader.getScreenWidth(this);
        ImageView dialogTop = ((ImageView) dialogView.findViewById(R.id.iv_background));
        TextView quit = ((TextView) dialogView.findViewById(R.id.bt_quit));
        TextView download = ((TextView) dialogView.findViewById(R.id.bt_get_more_theme));
        // The cast to int happens before the division by 2, so the division is integer division:
        // (int)(1080 * 0.97f) is 1047, and 1047 / 2 is 523.
        dialogTop.getLayoutParams().height = (int) (width * 0.97f) / 2;
        quit.setOnClickListener(new QuitDialogListener(exitDialog, this));
        download.setOnClickListener(new MoreThemeDialogListener(exitDialog, this));
        // 将对话框的大小按屏幕大小的百分比设置
        Window dialogWindow = exitDialog.getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        p.gravity = Gravity.CENTER;
        p.width = (int) (width * 0.97f); // 宽度
        p.height = (int) (width * 0.97f); // 高度
        dialogWindow.setAttributes(p);
        exitDialog.show();
        // setContentView is called after show because AlertDialog installs its own layout when it
        // is first shown, and that layout would replace a view set earlier.
        exitDialog.setContentView(dialogView);
        EventTracker.logEvent("more_dialog", "show", this.getPackageName());
    }

    /**
     * 预览最后一页，点击安装Launcher。
     */
    public void onClickLastPageLaunch(final View view) {
        EventTracker.logEvent("homepage", "click_install_txt", getPackageName());
        // Uses the same lookup as applyTheme. When no entry matches, the tap is only logged.
        final LauncherInfo launcherInfo = findLauncherInfo(
                BitmapLoader.parseLauncherInfos(LauncherListProvider.load(this)), launcherType);
        if (launcherInfo != null) {
            BitmapLoader.installLauncher(getApplicationContext(),
                    launcherInfo.downloadUrl, getPackageName(), true, launcherType);
        }
    }

    /**
     * 点击Launch/Apply按钮时触发
     */
    public void onClickLaunch(final View view) {
        // Taps less than 1000 ms after the last accepted tap are dropped before any state is
        // checked.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < 1000) {
            return;
        }
        lastClickTime = currentTime;
        // While downloading (status 1), a tap sends action 3 (pause) to DownloadService. No dialog
        // or apply step runs in that case.
        if (downloadStatus == 1) {
            Intent intent = new Intent(this, DownloadService.class);
            intent.putExtra("action", 3);
            startService(intent);
        }else {
            // With both launchers installed, a chooser dialog opens. Its cancel icon and each
            // launcher row get a listener that holds the dialog, so the listener can act on it.
            if(launcherType == 2){
                final AlertDialog chooserDialog = new AlertDialog.Builder(this).create();
                View dialogView = View.inflate(this, R.layout.choose_launcher_dialog, null);
                int width = BitmapLoader.getScreenWidth(this);
                final ImageView dialogCancel = ((ImageView) dialogView.findViewById(R.id.dialog_cancel));
                final LinearLayout clauncherLayout = ((LinearLayout) dialogView.findViewById(R.id.claucher_layout));
                final ImageView clauncherIcon = ((ImageView) dialogView.findViewById(R.id.claucher_icon));

                final LinearLayout ulauncherLayout = ((LinearLayout) dialogView.findViewById(R.id.ulaucher_layout));
                final ImageView ulauncherIcon = ((ImageView) dialogView.findViewById(R.id.ulaucher_icon));
                dialogCancel.setOnClickListener(new ChooserCancelListener(this, chooserDialog));
                clauncherLayout.setOnClickListener(new ChooserClauncherListener(this,clauncherIcon,chooserDialog));
                ulauncherLayout.setOnClickListener(new ChooserUlauncherListener(this,ulauncherIcon,chooserDialog));

                // 将对话框的大小按屏幕大小的百分比设置
                Window dialogWindow = chooserDialog.getWindow();
                WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
                p.gravity = Gravity.CENTER;
                // The same sizing as in onBackPressed: a square of 97% of the screen width,
                // centred.
                p.width = (int) (width * 0.97f); // 宽度
                p.height = (int) (width * 0.97f); // 高度
                dialogWindow.setAttributes(p);
                chooserDialog.show();
                // As in onBackPressed, the custom view is set only after show.
                chooserDialog.setContentView(dialogView);
            }else {
                applyTheme(launcherType);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Each receiver is removed only if it was created. The try block ensures that a failure
        // while unregistering is printed and super.onDestroy still runs.
        try {
            if (packageReceiver != null) {
                this.unregisterReceiver(packageReceiver);
            }
            if (null != detailReceiver) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(
                        detailReceiver);
            }
            if (null != versionReceiver) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(
                        versionReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Page and event tracking are paused here and resumed in onResume, so the two calls stay
        // paired.
        PageTracker.onPause(this);
        EventTracker.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.onResume(this);
        EventTracker.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The title is reset on every start from ThemeApplication's themeName.
        final TextView textView = (TextView) findViewById(R.id.topbar_title);
        textView.setText(ThemeApplication.getInstance().themeName);
        // rebindService is set only by onStop after an unbind, so the first start does not bind
        // twice after onCreate.
        if (rebindService) {
            rebindService = false;
            bindService(new Intent(this, DownloadService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onStop() {
        // serviceBound guards unbindService, because unbinding a connection that is not bound
        // throws. Clearing the flag stops a second unbind; onStart binds the service again.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
            rebindService = true;
        }
        super.onStop();
    }

    /**
     * 跳转Playstore
     */
    public void toRate(final View v) {
        String packageName = this.getPackageName();
        // The package name is logged at error level under the tag "packageName".
        Log.e("packageName", packageName);
        EventTracker.logEvent("homepage", "click_rate_btn", packageName);
        // gotoRate
        Context context = this.getApplicationContext();
        // If the store app is installed, the intent names its browser activity explicitly.
        // Otherwise any app that handles the web URL may open it.
        if (BitmapLoader.isPlayStoreInstalled(context)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                    + packageName + "&hl=en"));
            intent.setClassName("com.android.vending",
                    "com.android.vending.AssetBrowserActivity");
            // NEW_TASK is needed because the activity is started from the application context
            // rather than from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                    + packageName + "&hl=en"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

}
