/*
 * Captures a one-time snapshot of device hardware for telemetry. The constructor reads build
 * constants, the default display, the root-partition size and total RAM, and stores them in fields
 * whose @SerializedName keys give the Gson JSON names. The nested ScreenInfo is built from the
 * same Context and serialized as the "screen" object. Values are fixed after construction, and the
 * getters only read them.
 */
package com.calroto.sdk.internal.telemetry;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.gson.annotations.SerializedName;

class DeviceInfo {

    /**
     * 1024^3 = 1073741824 still fits in an int; in the storage division it is widened to long.
     */
    private static final int GIGABYTE = 1024 * 1024 * 1024;

    private static final int MEGABYTE = 1024 * 1024;

    @SerializedName("model")
    private String mModel;

    @SerializedName("processor")
    private String mProcessor;

    @SerializedName("screen")
    private ScreenInfo mScreen;

    @SerializedName("total_storage_in_gb")
    private int mTotalStorageInGb;

    @SerializedName("total_memory_in_mb")
    private long mTotalMemoryInMb;

    /**
     * Gives Gson a no-argument constructor to instantiate through when reading JSON, so no Context
     * is needed.
     */
    @SuppressWarnings("unused")
    private DeviceInfo() {}

    @SuppressLint("ObsoleteSdkInt")
    DeviceInfo(Context context) {
        mModel = Build.MANUFACTURER + " " + Build.MODEL;
        // Below Lollipop the single CPU_ABI is used; from Lollipop on, the first SUPPORTED_ABIS
        // entry, the device's most preferred ABI, is taken.
        mProcessor = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? Build.CPU_ABI : Build.SUPPORTED_ABIS[0];
        mScreen = new ScreenInfo(context);
        mTotalStorageInGb = getTotalStorage();
        mTotalMemoryInMb = calculateTotalMemory(context);
    }

    @SuppressLint("ObsoleteSdkInt")
    private long calculateTotalMemory(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(memoryInfo);

            // The memoryInfo's total is in bytes
            return memoryInfo.totalMem / MEGABYTE;
        } else {
            return 0;
        }
    }

    @SuppressLint("ObsoleteSdkInt")
    private int getTotalStorage() {
        // Measures the partition holding the system root directory, not external or app data
        // storage.
        StatFs stat = new StatFs(Environment.getRootDirectory().getAbsolutePath());
        long totalBlocks;
        long blockSize;
        // The long-returning StatFs getters arrive in Jelly Bean MR2; earlier levels use the int
        // versions, whose product is still computed in long.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            totalBlocks = stat.getBlockCountLong();
            blockSize = stat.getBlockSizeLong();
        } else {
            totalBlocks = stat.getBlockCount();
            blockSize = stat.getBlockSize();
        }
        // Integer division truncates to whole GiB: 4096000 blocks of 4096 bytes = 16777216000
        // bytes, and / 1073741824 gives 15 (15.6 rounded down).
        return (int) ((totalBlocks * blockSize) / GIGABYTE);
    }

    String getModel() {
        return mModel;
    }

    String getProcessor() {
        return mProcessor;
    }

    ScreenInfo getScreenInfo() {
        return mScreen;
    }

    public long getTotalMemoryInMb() {
        return mTotalMemoryInMb;
    }

    int getTotalStorageInGb() {
        return mTotalStorageInGb;
    }

    static class ScreenInfo {
        @SerializedName("width")
        private int mWidth;

        @SerializedName("height")
        private int mHeight;

        @SerializedName("dpi")
        private int mDpi;

        @SuppressWarnings("unused")
        public ScreenInfo() {
        }

        /**
         * Fills a DisplayMetrics from the window manager's default display and keeps its width,
         * height and densityDpi.
         */
        public ScreenInfo(Context context) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            mWidth = metrics.widthPixels; // in pixels
            mHeight = metrics.heightPixels; // in pixels
            mDpi = metrics.densityDpi; // in dots per inch
        }

        @SuppressWarnings("unused")
        public int getDensity() {
            return mDpi;
        }

        @SuppressWarnings("unused")
        public int getHeight() {
            return mHeight;
        }

        @SuppressWarnings("unused")
        public int getWidth() {
            return mWidth;
        }
    }
}
