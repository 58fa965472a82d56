/*
 * Unpacks a gzip-compressed tar of playback signal data into an output directory and describes the
 * result in a new PBRoomData. unZipSignal extracts the archive with unTar. It then finds all.json,
 * command.json, expression.json and the expression directory by matching the ends of the extracted
 * entry names. It also maps png and jpg images outside expression paths by file name. The room
 * data is sent to the emitter with onNext; an extraction failure or an empty archive is sent to
 * onError instead.
 */
package com.baijiayun.playback.dataloader;

import android.text.TextUtils;

import com.baijiayun.playback.bean.PBRoomData;
import com.baijiayun.playback.context.LPError;

import io.reactivex.ObservableEmitter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.compress.utils.IOUtils;

public class UnzipSignalTask {
    private File mSignalFile;
    private File mOutDir;
    /**
     * Entry names as stored in the archive, relative to mOutDir. unZipSignal fills this list and
     * filePathWithSuffix reads it.
     */
    private List<String> allFiles;

    public UnzipSignalTask(String fileName, File outDir) {
        mSignalFile = new File(fileName);
        mOutDir = outDir;
    }

    public void unZipSignal(ObservableEmitter<? super PBRoomData> e) {
        try {
            // An IOException, including a rejected entry path, leaves allFiles null, and the
            // failure is reported through onError below. Files extracted before the failure stay
            // on disk.
            allFiles = unTar(mSignalFile, mOutDir.getAbsolutePath());
        } catch (IOException e1) {
            e1.printStackTrace();
            allFiles = null;
        }
        PBRoomData mRoomData = new PBRoomData();
        mRoomData.signal = new PBRoomData.PBSignal();
        mRoomData.signal.all = new PBRoomData.FileUrl();
        mRoomData.signal.command = new PBRoomData.FileUrl();
        mRoomData.signal.expression = new PBRoomData.FileUrl();
        mRoomData.signal.expressionDir = new PBRoomData.FileUrl();
        mRoomData.pptFiles = new HashMap<>();
        if (allFiles == null || allFiles.size() == 0) {
            e.onError(new LPError(1, "数据文件解压失败，请检查文件完整性"));
            return;
        }
        if (mRoomData.signal.all != null) {
            // A missing all.json or command.json gives an empty name, so localFile becomes mOutDir
            // itself. Only the expression entries are set to null when they are absent.
            mRoomData.signal.all.localFile = new File(mOutDir, filePathWithSuffix("all.json"));
        }
        if (mRoomData.signal.command != null) {
            mRoomData.signal.command.localFile = new File(mOutDir, filePathWithSuffix("command.json"));
        }
        if (mRoomData.signal.expression != null) {
            String expression = filePathWithSuffix("expression.json");
            if (TextUtils.isEmpty(expression)) {
                mRoomData.signal.expression.localFile = null;
            } else {
                mRoomData.signal.expression.localFile = new File(mOutDir, expression);
            }
        }
        if (mRoomData.signal.expressionDir != null) {
            // Matches an entry name ending in "expression" followed by the separator, such as the
            // directory entry "data/expression/".
            String expressionDir = filePathWithSuffix("expression" + File.separator);
            if (TextUtils.isEmpty(expressionDir)) {
                mRoomData.signal.expressionDir.localFile = null;
            } else {
                mRoomData.signal.expressionDir.localFile = new File(mOutDir, filePathWithSuffix("expression" + File.separator));
            }
        }
        for (String filePath : allFiles) {
            // Images become PPT pages keyed by bare file name. A later image with the same name in
            // another folder replaces the earlier one.
            if (filePath.endsWith(".png") || filePath.endsWith(".jpg")) {
                if (!filePath.contains("expression")) {
                    File file = new File(mOutDir, filePath);
                    mRoomData.pptFiles.put(file.getName(), file.getAbsolutePath());
                }
            }
        }
        e.onNext(mRoomData);
    }

    /**
     * Returns the first entry, in archive order, whose name ends with the suffix, or an empty
     * string if none does.
     */
    private String filePathWithSuffix(String suffix) {
        for (String filePath : allFiles) {
            if (filePath.endsWith(suffix)) {
                return filePath;
            }
        }
        return "";
    }

    /**
     * Entries are written in archive order. The name of each directory and regular file is
     * returned exactly as the archive gives it.
     */
    static List<String> unTar(final File inputFile, final String outputDir) throws IOException {
        try (TarArchiveInputStream fin = new TarArchiveInputStream(new GzipCompressorInputStream(new FileInputStream(inputFile)))) {
            TarArchiveEntry entry = fin.getNextTarEntry();
            List<String> files = new ArrayList<>();
            String canonicalOutputDir = new File(outputDir).getCanonicalPath();
            while (entry != null) {
                String name = outputDir + File.separator + entry.getName();
                File outputFile = new File(name);
                // reject entries that would be written outside the output directory
                String canonicalOutput = outputFile.getCanonicalPath();
                // Canonical paths resolve ".." segments. With output /data/out, entry "../x"
                // resolves to /data/x and is rejected, while "a/../b" stays inside the directory.
                if (!canonicalOutput.equals(canonicalOutputDir)
                        && !canonicalOutput.startsWith(canonicalOutputDir + File.separator)) {
                    throw new IOException("entry is outside of the target directory " + entry.getName());
                }
                if (entry.isDirectory()) {
                    if (!outputFile.isDirectory() && !outputFile.mkdirs()) {
                        throw new IOException("failed to create directory " + outputFile);
                    }
                    files.add(entry.getName());
                } else {
                    final File parentFile = outputFile.getParentFile();
                    if (!parentFile.isDirectory() && !parentFile.mkdirs()) {
                        throw new IOException("failed to create directory " + parentFile);
                    }
                    try (FileOutputStream out = new FileOutputStream(outputFile)) {
                        // The tar stream returns only the current entry's bytes, so copying from
                        // fin stops at the end of this entry.
                        IOUtils.copy(fin, out);
                    }
                    files.add(entry.getName());
                }
                entry = fin.getNextTarEntry();
            }
            return files;
        }
    }
}
