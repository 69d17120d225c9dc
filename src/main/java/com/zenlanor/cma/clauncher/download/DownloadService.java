/*
 * Runs one background download at a time, resuming from a .tmp file when the .cfg file beside it
 * records the same md5. onStartCommand dispatches the commands. A worker thread streams data into
 * the temp file, checks its MD5 and renames it to the final file. Status and percent are kept in
 * fields, the status and file paths are persisted in the download_record preferences, and each
 * change is pushed to the most recently bound Handler.
 */
package com.zenlanor.cma.clauncher.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.zenlanor.cma.clauncher.util.BitmapLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

/**
 * launcher下载服务。action: 0 按记录恢复, 1 开始(md5, size, url), 2/3 暂停, 4 取消。
 * 状态以 Message(arg1 状态, arg2 百分比) 发给绑定的 Handler：
 * 0 连接中, 1 下载中, 2 已暂停, 3 空闲, 4 完成, 5 连接中断(可恢复), 6 失败
 */
public class DownloadService extends Service {
    /**
     * Applies both to connecting and to each read, so a stalled stream ends in status 5 after 10
     * seconds.
     */
    private static final int TIMEOUT_MILLIS = 10000;
    private SharedPreferences record;
    private Handler handler;
    private Thread worker;
    private volatile boolean stopRequested;
    /**
     * Starts at 3 (idle), so a newly bound Handler receives nothing until a download begins.
     */
    private volatile int status = 3;
    private volatile int percent;

    public class DownloadBinder extends Binder {
        public void setHandler(Handler progressHandler) {
            handler = progressHandler;
            // 绑定时若正在下载或已暂停，再次发送当前状态
            if (status <= 2) {
                update(status, percent);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // DownloadUtils.getDownloadedApkPath reads this same file, so the keys tmp_file, cfg_file,
        // dst_file and status are shared with it.
        record = getSharedPreferences("download_record", Context.MODE_PRIVATE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new DownloadBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        switch (intent.getIntExtra("action", -1)) {
            case 0:
                // A resume reads url, md5 and size back from the recorded .cfg file; if the file
                // is missing or unreadable, readCfg returns null and nothing starts.
                Properties cfg = readCfg(new File(record.getString("cfg_file", "")));
                if (cfg != null) {
                    start(cfg.getProperty("url"), cfg.getProperty("md5"), Integer.parseInt(cfg.getProperty("size")));
                }
                break;
            case 1:
                start(intent.getStringExtra("url"), intent.getStringExtra("md5"), intent.getIntExtra("size", 0));
                break;
            case 2:
            case 3:
                stopWorker();
                // Only connecting or downloading becomes paused; a pause while idle, finished or
                // failed leaves the status as it is.
                if (status == 0 || status == 1) {
                    update(2, percent);
                }
                break;
            case 4:
                stopWorker();
                // Deleting the partial and config files makes the next start begin from zero; the
                // service then reports idle with 0 percent.
                new File(record.getString("tmp_file", "")).delete();
                new File(record.getString("cfg_file", "")).delete();
                update(3, 0);
                break;
            default:
                break;
        }
        return START_NOT_STICKY;
    }

    private void start(String url, String md5, int size) {
        // While a worker runs, any further start does nothing, even for a different url.
        if (worker != null && worker.isAlive()) {
            return;
        }
        // The final name is the url's last path segment, so a url ending in /app.apk gives
        // Download/app.apk in the external cache, with .tmp and .cfg files beside it.
        File dst = BitmapLoader.getCacheFile(this, "Download", DownloadUtils.getFileName(url));
        File tmp = new File(dst.getPath() + ".tmp");
        File cfgFile = new File(dst.getPath() + ".cfg");
        // 只续传同一个文件（md5相同）的临时文件
        Properties cfg = readCfg(cfgFile);
        if (cfg == null || !md5.equals(cfg.getProperty("md5"))) {
            tmp.delete();
        }
        // The cfg is rewritten on every start, so a later action 0 resumes with exactly these
        // values.
        cfg = new Properties();
        cfg.setProperty("url", url);
        cfg.setProperty("md5", md5);
        cfg.setProperty("size", String.valueOf(size));
        try (OutputStream out = new FileOutputStream(cfgFile)) {
            cfg.store(out, null);
        } catch (IOException e) {
            update(6, 0);
            return;
        }
        record.edit().putString("tmp_file", tmp.getPath()).putString("cfg_file", cfgFile.getPath())
                .putString("dst_file", dst.getPath()).commit();
        // Reset before the new thread starts; otherwise a flag left over from an earlier pause
        // would end the new download at once.
        stopRequested = false;
        worker = new Thread(() -> download(url, md5, size, tmp, cfgFile, dst), "launcher-download");
        worker.start();
    }

    private void download(String url, String md5, int size, File tmp, File cfgFile, File dst) {
        long done = tmp.length();
        // Already-downloaded bytes count toward progress, so 2 MB of a 10 MB size reports 20
        // percent while connecting.
        update(0, (int) (done * 100 / size));
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            if (done > 0) {
                connection.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                // A 200 means the server ignored the Range header and is sending the whole file,
                // so counting restarts and the append flag below becomes false, which overwrites
                // the temp file.
                done = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                fail(tmp, cfgFile);
                return;
            }
            byte[] buffer = new byte[8192];
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(tmp, done > 0)) {
                for (int n; !stopRequested && (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    int progress = (int) (done * 100 / size);
                    // A message goes out only when the whole percent changes or when the status is
                    // not yet 1, for example on the first chunk after status 0 (connecting).
                    if (progress != percent || status != 1) {
                        update(1, progress);
                    }
                }
            }
            // 连接中断时输入流可能只是提前结束
            if (!stopRequested && done < size) {
                throw new IOException("connection broken off at " + done);
            }
            // A pause keeps the temp and cfg files, so action 0 can resume later.
            if (stopRequested) {
                return;
            }
            // A download counts as complete only when the MD5 matches and the rename succeeds; if
            // either fails, both files are discarded.
            if (DownloadUtils.checkMd5(tmp, md5) && tmp.renameTo(dst)) {
                cfgFile.delete();
                update(4, 100);
            } else {
                fail(tmp, cfgFile);
            }
        } catch (IOException e) {
            if (!stopRequested) {
                // An I/O error keeps the files and reports 5 with the last percent, unless it
                // happened after a stop request.
                update(5, percent);
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void fail(File tmp, File cfgFile) {
        tmp.delete();
        cfgFile.delete();
        update(6, 0);
    }

    /**
     * Blocks the caller until the worker sees stopRequested and exits, so the deletions in cancel
     * run only after writing has stopped.
     */
    private void stopWorker() {
        if (worker != null) {
            stopRequested = true;
            try {
                worker.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            worker = null;
        }
    }

    private void update(int newStatus, int newPercent) {
        status = newStatus;
        percent = newPercent;
        // The status is persisted so getDownloadedApkPath can still see 4 after this service is
        // gone; commit writes synchronously.
        record.edit().putInt("status", newStatus).commit();
        if (handler != null) {
            handler.obtainMessage(0, newStatus, newPercent).sendToTarget();
        }
    }

    private static Properties readCfg(File cfgFile) {
        try (InputStream in = new FileInputStream(cfgFile)) {
            Properties cfg = new Properties();
            cfg.load(in);
            return cfg;
        } catch (IOException e) {
            return null;
        }
    }
}
