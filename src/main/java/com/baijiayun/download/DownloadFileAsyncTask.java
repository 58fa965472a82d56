/*
 * Runs one resumable HTTP download on a background thread, appends the bytes to a local file
 * starting at the model's recorded length, and reports state changes to a
 * DownloadInternalListener. doInBackground requests the remaining byte range, checks the response
 * and the target, then streams the body through ProgressRandomAccessFile. Each write there updates
 * the model's length and speed, and progress is published at most every 200 ms. onProgressUpdate
 * turns New, Downloading, Pause and Error into listener calls on the UI thread, while Finish is
 * reported only from onPostExecute. Both threads change the same model object, and the isCancel
 * flag separates a cancel from a pause.
 */
package com.baijiayun.download;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.baijiahulian.common.networkv2.HttpException;
import com.baijiayun.download.constant.TaskStatus;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadFileAsyncTask extends AsyncTask<Void, DownloadModel, DownloadModel> {
    /**
     * 8 KiB, used for both the read buffer and the BufferedInputStream.
     */
    private static final int BUFFER_SIZE = 1024 << 3;
    private static final String TAG = "DownloadFileAsyncTask";
    private DownloadModel model;
    private DownloadInternalListener internalListener;
    /**
     * Set through setCancelSymbol. When it is true and the task is also cancelled, the task counts
     * as cancelled instead of paused, and progress callbacks are dropped.
     */
    private boolean isCancel = false;
    /**
     * Error handed to onError. It is reset to a generic unknown error at the start of each run,
     * then replaced by whichever failure branch runs.
     */
    private HttpException exception;
    /**
     * Start time of this transfer, used as the base for the speed computed in
     * ProgressRandomAccessFile.
     */
    private long mPreviousTime;

    public DownloadFileAsyncTask(DownloadModel model, DownloadInternalListener listener) {
        this.model = model;
        this.internalListener = listener;
    }

    @Override
    protected DownloadModel doInBackground(Void... params) {
        exception = new HttpException(new Exception("未知错误"));
        // A task cancelled before it starts reports Cancel when the flag is set. Otherwise a New
        // task becomes Pause, and any other status is published unchanged.
        if (this.isCancelled()) {
            if (isCancel) {
                model.status = TaskStatus.Cancel;
            } else if (model.status == TaskStatus.New) {
                model.status = TaskStatus.Pause;
            }
            publishProgress(model);
            return model;
        }
        mPreviousTime = System.currentTimeMillis();
        // Resume point. Asking for bytes=N- lets a 206 response carry on where the saved file
        // ends; for example, N=1048576 continues after the first MiB.
        long fileDownloadLength = model.downloadLength;
        model.speed = 0;
        Response response;
        try {
            Request request = new Request.Builder()
                    .url(model.url)
                    .header("RANGE", "bytes=" + fileDownloadLength + "-")
                    .build();
            Call call = DownloadClient.getInstance().newCall(request);
            response = call.execute();
            // A server that ignores the range answers 200 with the whole file, which is then
            // written from the start.
            if (HttpURLConnection.HTTP_OK == response.code()) {
                fileDownloadLength = 0;
            }
            // On a fresh download or a 200 reply, the total comes from Content-Length, which is -1
            // when the server sends none. On a resumed 206 reply, the model keeps the total it
            // already had.
            if (0 == fileDownloadLength && null != response.body()) {
                model.totalLength = response.body().contentLength();
            }
        } catch (Exception e) {
            e.printStackTrace();
            model.status = TaskStatus.Error;
            exception = new HttpException(1000, e.getMessage());
            this.publishProgress(model);
            return model;
        } finally {
            // 标记Url为不可用，下载成功后再重新标记为可用
            model.availableCND.remove(model.url);
        }
        int responseCode = response.code();
        // Only 403, 404 and codes of 500 and above are treated as failures here. Any other code
        // goes on to the checks below.
        if (responseCode == HttpURLConnection.HTTP_FORBIDDEN || responseCode == HttpURLConnection.HTTP_NOT_FOUND
                || responseCode >= HttpURLConnection.HTTP_INTERNAL_ERROR) {
            model.status = TaskStatus.Error;
            exception = new HttpException(responseCode, "服务器内部错误");
            response.close();
            this.publishProgress(model);
            return model;
        }
        // <- 检查文件夹路径和下载状态
        if (TextUtils.isEmpty(model.targetFolder)) {
            model.status = TaskStatus.Error;
            exception = new HttpException(new Exception("文件路径异常"));
            response.close();
            this.publishProgress(model);
            return model;
        }
        // If the folder cannot be created, opening the file below fails, and that path reports
        // Error.
        File targetDir = new File(model.targetFolder);
        if (!targetDir.exists())
            targetDir.mkdirs();
        // A length of -1 is unknown (no content length sent), which nothing exceeds.
        if (model.totalLength != -1 && fileDownloadLength > model.totalLength) {
            model.status = TaskStatus.Error;
            exception = new HttpException(new Exception("断点文件异常，需要删除后重新下载"));
            response.close();
            publishProgress(model);
            return model;
        }
        // The file is already complete, so this returns Finish without publishing progress. The
        // listener learns of it only through onFinish in onPostExecute.
        if (fileDownloadLength == model.totalLength && fileDownloadLength > 0) {
            model.status = TaskStatus.Finish;
            response.close();
            return model;
        }
        // 检查文件夹路径和下载状态-end- <-->

        File targetFile = new File(model.targetFolder, model.targetName);
        RandomAccessFile saveFile;
        try {
            // The wrapper starts counting at the resume offset, and seek moves the file pointer
            // there so new bytes go after the saved part.
            saveFile = new ProgressRandomAccessFile(targetFile, "rw", fileDownloadLength);
            saveFile.seek(fileDownloadLength);
        } catch (Exception e) {
            e.printStackTrace();
            model.status = TaskStatus.Error;
            exception = new HttpException(e);
            response.close();
            this.publishProgress(model);
            return model;
        }

        // <- 执行download
        InputStream inputStream = response.body().byteStream();
        try {
            // 先置标识位状态为Downloading
            model.status = TaskStatus.Downloading;
            internalListener.onSave(model);
            download(inputStream, saveFile);
        } catch (Exception e) {
            e.printStackTrace();
            model.speed = 0;
            model.status = TaskStatus.Error;
            exception = new HttpException(1001, e.getMessage());
            this.publishProgress(model);
            return model;
        }
        // 执行download-end- <--->

        // <- 文件下载状态检查
        if (isCancelled()) {
            model.speed = 0;
            model.status = TaskStatus.Pause;
        } else if ((targetFile.length() == model.totalLength || model.totalLength == -1) && model.status == TaskStatus.Downloading) {
            // Finish needs both the full length (or a stream of unknown length read to its end)
            // and a status still at Downloading. When the file matches downloadLength but not
            // totalLength, the status is left as it was.
            model.speed = 0;
            model.status = TaskStatus.Finish;
        } else if (targetFile.length() != model.downloadLength) {
            model.speed = 0;
            model.status = TaskStatus.Error;
            Log.e("由于不明原因，文件保存有误", model.targetName);
            exception = new HttpException(new Exception("由于不明原因，文件保存有误"));
        }
        // 文件下载状态检查-end- <--->

        this.publishProgress(model);
        return model;
    }

    /**
     * After a cancel, AsyncTask calls this on the UI thread instead of onPostExecute. The model is
     * marked Pause, but when the cancel flag is set, onProgressUpdate returns early and no
     * listener call is made.
     */
    @Override
    protected void onCancelled(DownloadModel downloadModel) {
        super.onCancelled(downloadModel);
        if (downloadModel != null) {
            downloadModel.status = TaskStatus.Pause;
            onProgressUpdate(downloadModel);
        }
    }

    public void setCancelSymbol(boolean isCancel) {
        this.isCancel = isCancel;
    }

    @Override
    protected void onProgressUpdate(DownloadModel... values) {
        // Once the task is cancelled with the cancel flag set, every update is dropped, including
        // updates the background thread queued before it stopped.
        if (isCancelled() && isCancel) {
            return;
        }
        super.onProgressUpdate(values);
        if (null != internalListener) {
            // There is no Finish case here; Finish is reported from onPostExecute.
            switch (values[0].status) {
                case New:
                    internalListener.onSave(values[0]);
                    internalListener.onProgress(values[0]);
                    break;
                case Downloading:
                    internalListener.onProgress(values[0]);
                    break;
                case Pause:
                    internalListener.onSave(values[0]);
                    internalListener.onPaused(values[0]);
                    break;
                case Error:
                    internalListener.onSave(values[0]);
                    internalListener.onError(values[0], exception);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onPostExecute(DownloadModel resultDownloadFile) {
        super.onPostExecute(resultDownloadFile);
        if (null != internalListener) {
            // Reads the task's own model rather than the result. They are the same object, because
            // every return in doInBackground returns model.
            switch (model.status) {
                case Finish:
                    internalListener.onSave(model);
                    internalListener.onFinish(resultDownloadFile);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 执行具体下载逻辑
     *
     * @param inputStream  输入流
     * @param randomAccess 随机文件
     * @throws Exception e
     */
    private void download(InputStream inputStream, RandomAccessFile randomAccess) throws Exception {
        if (inputStream == null || randomAccess == null)//warning: return here without release randomAccess
            return;
        final byte[] buffer = new byte[BUFFER_SIZE];
        BufferedInputStream bis = new BufferedInputStream(inputStream, BUFFER_SIZE);
        int len = 0;
        try {
            // Cancellation is checked after each read, so the chunk read just before a cancel is
            // never written and is not counted in downloadLength.
            while ((len = bis.read(buffer, 0, BUFFER_SIZE)) != -1) {
                if (isCancelled()) {
                    return;
                }
                randomAccess.write(buffer, 0, len);
            }
        } finally {
            randomAccess.close();
            bis.close();
            inputStream.close();
            // len ends at -1 when the stream is read to its end, and stays positive after a
            // cancel, so the URL is added back to the end of availableCND in both cases. It stays
            // 0 only if the first read throws.
            if (len > 0 || len == -1) {
                model.availableCND.addLast(model.url);// 标记okurl为可用
            }
        }
    }

    /**
     * Counts bytes as they are written and copies the count into the model. lastDownloadLength is
     * the running total, including the resumed part; curDownloadLength counts only this session's
     * bytes.
     */
    private final class ProgressRandomAccessFile extends RandomAccessFile {
        private long lastDownloadLength = 0;//累计下载长度
        private long curDownloadLength = 0;//本次下载长度
        private long lastRefreshUiTime;

        public ProgressRandomAccessFile(File file, String mode, long lastDownloadLength) throws FileNotFoundException {
            super(file, mode);
            this.lastDownloadLength = lastDownloadLength;
            lastRefreshUiTime = System.currentTimeMillis();
        }

        @Override
        public void write(byte[] buffer, int offset, int count) throws IOException {
            super.write(buffer, offset, count);
            lastDownloadLength += count;
            curDownloadLength += count;
            model.downloadLength = lastDownloadLength;
            long currentTime = System.currentTimeMillis();
            // Speed is this session's bytes divided by whole elapsed seconds, with a minimum of
            // one second. For example, 300000 bytes after 2500 ms gives 300000 / 2 = 150000 bytes
            // per second. During the first second, speed equals the bytes received so far.
            long seconds = (currentTime - mPreviousTime) / 1000;
            if (seconds == 0) {
                seconds = 1;
            }
            model.speed = curDownloadLength / seconds;
            long timestamp = System.currentTimeMillis();
            // Progress is published at most once every 200 ms, so the UI thread does not get one
            // update per 8 KiB write. downloadLength and speed still change on every write.
            if (timestamp - lastRefreshUiTime >= 200) {
                model.status = TaskStatus.Downloading;
                publishProgress(model);
                lastRefreshUiTime = System.currentTimeMillis();
            }
        }
    }
}
