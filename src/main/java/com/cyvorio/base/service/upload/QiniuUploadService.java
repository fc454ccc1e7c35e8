package com.cyvorio.base.service.upload;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads files to Qiniu-style storage, registered as "com.cyvorio.service.upload_qiniu". The app
 * says where the upload token comes from and where stored files live. {@link #upload(String)} takes
 * a token, posts the file and answers the stored file's URL; it is synchronous (background thread).
 */
public abstract class QiniuUploadService {

    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 60 * 1000;

    public QiniuUploadService() {
    }

    /** The URL that hands out an upload token. */
    public abstract String getTokenUrl();

    /** The base URL of the storage the files go to. */
    public abstract String getBucketUrl();

    /**
     * 上传一个本地文件
     *
     * @return 文件的地址，失败时为 null
     */
    public String upload(String filePath) {
        try {
            JSONObject token = request(getTokenUrl(), null, null);
            if (token == null) {
                return null;
            }
            byte[] body = readFile(new File(filePath));
            JSONObject uploaded = request(getBucketUrl(), body, token.optString("token"));
            if (uploaded == null) {
                return null;
            }
            String url = uploaded.optString("url");
            return url.isEmpty() ? null : url;
        } catch (Exception e) {
            return null;
        }
    }

    /** 一次请求，返回应答的 data；应答不是成功时为 null */
    private static JSONObject request(String url, byte[] body, String uploadToken) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/octet-stream");
                connection.setRequestProperty("Authorization", "UpToken " + uploadToken);
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            JSONObject answer = new JSONObject(new String(readAll(connection.getInputStream()), "UTF-8"));
            if (!"0".equals(answer.optString("code"))) {
                return null;
            }
            return answer.optJSONObject("data");
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readFile(File file) throws Exception {
        return readAll(new FileInputStream(file));
    }

    private static byte[] readAll(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
