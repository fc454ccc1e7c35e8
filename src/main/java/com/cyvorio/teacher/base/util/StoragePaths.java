package com.cyvorio.teacher.base.util;

import android.os.Environment;

import java.io.File;

/**
 * The app's folders on external storage. Each getter creates its folder when it is missing.
 */
public class StoragePaths {

    private static final String ROOT_NAME = "CyvorioTeacher";
    private static final String AUDIO_CACHE_NAME = "audio";

    public static String getRootDir() {
        return ensureDir(new File(Environment.getExternalStorageDirectory(), ROOT_NAME));
    }

    /** 音频缓存目录 */
    public static String getAudioCacheDir() {
        return ensureDir(new File(getRootDir(), AUDIO_CACHE_NAME));
    }

    private static String ensureDir(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
