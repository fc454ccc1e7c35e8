/*
 * Holds one audio item to play: its source url, a local cache path, and whether it must be
 * downloaded before playing. All three are fixed at construction.
 */
package com.solsabex.framework.audio.bean;

/**
 * 一段要播放的音频：地址，以及它的本地缓存路径
 */
public class Song {

    /** true 时先把 url 下载到 cachePath 再播放；false 表示缓存已存在 */
    private final boolean needDownload;
    private final String url;
    private final String cachePath;

    public Song(boolean needDownload, String url, String cachePath) {
        this.needDownload = needDownload;
        this.url = url;
        this.cachePath = cachePath;
    }

    public boolean isNeedDownload() {
        return needDownload;
    }

    public String getUrl() {
        return url;
    }

    public String getCachePath() {
        return cachePath;
    }
}
