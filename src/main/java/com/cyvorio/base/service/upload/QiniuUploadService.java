package com.cyvorio.base.service.upload;

/**
 * Uploads files to Qiniu-style storage, registered as "com.cyvorio.service.upload_qiniu". The app
 * says where the upload token comes from and where stored files live.
 */
public abstract class QiniuUploadService {

    public QiniuUploadService() {
    }

    /** The URL that hands out an upload token. */
    public abstract String getTokenUrl();

    /** The base URL of the storage the files go to. */
    public abstract String getBucketUrl();
}
