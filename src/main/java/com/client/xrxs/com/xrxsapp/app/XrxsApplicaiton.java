/*
 * Sets up process-wide services when the app starts: multidex first, then, in onCreate, the static
 * instance and context, crash and stats reporting inside a guarded branch, JPush, the image
 * loader, Logger settings and a MobclickAgent call. The static getters return null until onCreate
 * has run.
 */
package com.client.xrxs.com.xrxsapp.app;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import cn.jpush.android.api.JPushInterface;

import com.client.xrxs.com.xrxsapp.helper.StatsLoader;
import com.client.xrxs.com.xrxsapp.sdk.pingback.StatsSDK;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;
import com.logging.Logger;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class XrxsApplicaiton extends Application {
    /**
     * Set in onCreate and null before then, as is appContext.
     */
    public static XrxsApplicaiton instance;
    private static Context appContext;

    public static XrxsApplicaiton getInstance() {
        return instance;
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so that classes in secondary dex files can
        // load during startup.
        MultiDex.install(this);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        // Crash reporting, StatsLoader and StatsSDK run only inside this branch, which
        // DeviceInfo.equalsNullSafe decides on two identical literals. The stats URL comes from
        // the xrxs.stats.url system property, or the default given when that property is unset.
        if (DeviceInfo.equalsNullSafe("release", "release")) {
            CrashReport.initCrashReport(getApplicationContext());
            StatsLoader.loadStats(this);
            StatsSDK.setupSDK(DeviceInfo.getAppCode(), System.getProperty("xrxs.stats.url", "https://pb.xinrenxinshi.com"));
        }
        // Debug output is turned off before JPush is initialised.
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        initImageLoader(this);
        initSdk();
        MobclickAgent.a(false);
    }


    /**
     * Configures the global ImageLoader: 3 threads at priority 3 sharing ImageTasks.taskExecutor,
     * FIFO order and 480x800 size limits. It uses an LRU memory cache of 2 * 1024 * 1024 = 2097152
     * bytes and an unlimited disk cache in the app cache directory with hash-code file names. A 50
     * MiB disk size and a 100-file count are also passed.
     */
    public static void initImageLoader(Context context) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        File cacheDir = StorageUtils.getCacheDirectory(context);
        imageLoader.init(new ImageLoaderConfiguration.Builder(context)
                .memoryCacheExtraOptions(480, 800)
                .diskCacheExtraOptions(480, 800, null)
                .taskExecutor(ImageTasks.taskExecutor)
                .taskExecutorForCachedImages(ImageTasks.taskExecutor)
                .threadPoolSize(3)
                .threadPriority(3)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(100)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .imageDownloader(new BaseImageDownloader(context))
                .imageDecoder(new BaseImageDecoder(true))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .writeDebugLogs()
                .build());
    }

    public static Context getAppContext() {
        return appContext;
    }

    private void initSdk() {
        // Negates the same call that guards the reporting branch in onCreate.
        boolean isDebug = !DeviceInfo.equalsNullSafe("release", "release");
        new Logger.Builder(this).setDebug(isDebug).setTag("Ang").setShowThreadInfo(true).setShowMethodInfo(false).setShowBorder(true).setLevel(1);
    }
}
