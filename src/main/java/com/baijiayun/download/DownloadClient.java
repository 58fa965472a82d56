/*
 * Provides one shared OkHttpClient for downloads, plus helpers that name and remove downloaded
 * files. The client is built on the first request and reused after that. A local file name comes
 * from the response's Content-Disposition header, or from the last URL path segment when the
 * header gives none, and it always gets a "bj_" prefix.
 */
package com.baijiayun.download;

import android.text.TextUtils;

import com.baijiahulian.common.networkv2.HttpLoggingInterceptor;
import com.baijiayun.BJYPlayerSDK;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Response;

public class DownloadClient {
    private static OkHttpClient sInstance;

    private DownloadClient() {
    }

    /**
     * Synchronized so that concurrent first calls build only one client. The logging level is read
     * from IS_DEVELOP_MODE once, when the client is built, so later changes to that flag do not
     * affect it.
     */
    public static synchronized OkHttpClient getInstance() {
        if (sInstance == null) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(null);
            if (BJYPlayerSDK.IS_DEVELOP_MODE) {
                loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
            } else {
                loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
            }
            sInstance = new OkHttpClient.Builder()
                    .addInterceptor(loggingInterceptor)
                    .connectTimeout(10_000, TimeUnit.MILLISECONDS)
                    .readTimeout(30_000, TimeUnit.MILLISECONDS)
                    .writeTimeout(10_000, TimeUnit.MILLISECONDS)
                    .build();
        }
        return sInstance;
    }

    /**
     * With header attachment; filename="v.mp4" the result is "bj_v.mp4". With no usable header and
     * URL .../a/b.mp4?t=1 the result is "bj_b.mp4". When both sources are empty it is
     * "bj_nofilename".
     */
    public static String getNetFileName(Response response, String url) {
        String fileName = getHeaderFileName(response);
        if (TextUtils.isEmpty(fileName)) {
            fileName = getUrlFileName(url);
        }

        if (TextUtils.isEmpty(fileName))
            fileName = "nofilename";
        fileName = "bj_" + fileName;
        return fileName;
    }

    private static String getHeaderFileName(Response response) {
        String dispositionHeader = response.header("Content-Disposition");
        String prefix = "filename=";
        if (null != dispositionHeader) {
            int index = dispositionHeader.indexOf(prefix);
            if (-1 != index) {
                // Takes what follows "filename=" up to the next ";" (or the end of the header) and
                // drops the quotes.
                String name = dispositionHeader.substring(index + prefix.length(), dispositionHeader.length());
                int end = name.indexOf(';');
                return (-1 == end ? name : name.substring(0, end)).replaceAll("\"", "").trim();
            }
        }
        return null;
    }

    private static String getUrlFileName(String url) {
        int index = url.lastIndexOf('?');
        String filename;
        if (index > 1) {
            filename = url.substring(url.lastIndexOf('/', index) + 1, index);
        } else {
            filename = url.substring(url.lastIndexOf('/') + 1);
        }
        return filename;
    }

    /**
     * @param targetFilePath 文件路径
     * @return true：已删除 false：未删除
     */
    public static boolean deleteFile(String targetFilePath) {
        // An empty path or a missing file counts as already deleted, so it returns true. A
        // directory is left in place and the method returns false.
        if (TextUtils.isEmpty(targetFilePath)) {
            return true;
        }
        File targetFile = new File(targetFilePath);
        if (!targetFile.exists()) {
            return true;
        }
        if (targetFile.isFile()) {
            // The file is first renamed with the current time in milliseconds appended. The method
            // then reports whether that renamed path was deleted.
            File toFile = new File(targetFile.getAbsolutePath() + System.currentTimeMillis());
            targetFile.renameTo(toFile);
            return toFile.delete();
        }
        return false;
    }
}
