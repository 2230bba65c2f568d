/*
 * Static helpers for the app's file handling: deleting and creating files and folders, MD5
 * hashing, zip extraction, small text and byte reads and writes, file-name derivation, size
 * formatting and external-storage space queries. Folder creation goes through createDir, which
 * builds the whole parent chain, so createFile, writeToFile and the extractors can target paths
 * whose folders are missing. Whole-folder extraction checks each output path with isInsideDir
 * before writing, then writes .nomedia and .icr_extracted files into the finished folder.
 * Single-file extraction writes to a sibling "_Tmp" file and only renames it over the destination
 * at the end. Many helpers report failure through a false, null or empty return plus a log line,
 * while the extractors wrap failures in IcrException with an ErrorCode.
 */
package com.nd.pad.icr.utils;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.nd.pad.icr.AppApplication;
import com.nd.pad.icr.exception.ErrorCode;
import com.nd.pad.icr.exception.IcrException;
import com.nd.pad.icr.utils.log.LogTag;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Final with a private constructor, so it is used only through its static methods and holds no
 * state beyond constants.
 */
public final class FileUtils {

    /**
     * Passed as the tag set to the LogUtils calls here, except the start line of extractFiles,
     * which uses the (String, boolean) form.
     */
    private static final LogTag[] TAG = {LogTag.UTILS_FILE};

    /**
     * Used by getFileExtension and getFileName; getFileNameWithoutEx and getExtensionName search
     * for '.' directly.
     */
    public static final String FILE_EXTENSION_SEPARATOR = ".";

    private FileUtils() {

    }

    /**
     * 功能描述: 删除文件。
     *
     * @param filePath 文件路径
     * @throws IOException 删除失败时抛出
     */
    public static void deleteFile(String filePath) throws IOException {
        // A null or blank path is a no-op rather than an error.
        if (!ObjectUtils.isBlank(filePath)) {
            deleteFile(new File(filePath));
        }
    }

    /**
     * 功能描述: 删除文件。
     *
     * @param file 要删除的文件对象
     * @throws IOException 删除失败时抛出
     */
    public static void deleteFile(File file) throws IOException {
        // A null or already missing file counts as done. Only an existing directory or a failed
        // delete raises IOException, and directories are refused rather than removed, since
        // deleteDirectory handles those.
        if (file != null && file.exists()) {
            if (file.isDirectory()) {
                throw new IOException("target file is directory:" + file.getAbsolutePath());
            }
            if (!file.delete()) {
                throw new IOException("fail to delete dir:" + file.getAbsolutePath());
            }
        }
    }

    /**
     * 功能描述: 不抛异常删除文件，目录则递归删除
     *
     * @param filePath 要删除的文件路径
     * @return 路径为null、文件不存在或删除成功时返回true，删除失败时返回false
     */
    public static boolean deleteFileNoException(String filePath) {
        // Returns true for a null path and for a path that does not exist, so "nothing to delete"
        // counts as success.
        if (filePath != null) {
            File file = new File(filePath);

            if (!file.exists()) {
                return true;
            }

            if (file.isFile()) {
                return file.delete();
            }

            // Anything that exists and is not a regular file is handed to deleteDirectory, which
            // removes its whole tree.
            return deleteDirectory(filePath);
        }
        return true;
    }

    /**
     * 功能描述: 建立文件。如果文件的目录结构不存在，自动创建。如果文件已经存在，不创建文件。
     *
     * @param file 文件对象
     * @throws IOException 向上抛出
     */
    public static void createFile(File file) throws IOException {
        // An existing regular file is left untouched, so its content is kept.
        if (!file.exists()) {
            // Parents are created first because createNewFile fails when the containing folder is
            // missing.
            createDir(file.getParentFile());
            if (!file.createNewFile()) {
                throw new IOException("fail to create file:" + file.getAbsolutePath());
            }
        } else {
            //目标文件已经存在，存在的话如果是文件夹，抛出异常
            if (file.isDirectory()) {
                throw new IOException("cannot create file, the file to create is a directory:"
                        + file.getAbsolutePath());
            }
        }
    }

    /**
     * 功能描述: 建立dir目录。如果目录结构不存在，自动逐级创建。如果目录已经存在，不创建文件，直接返回File对象。
     *
     * @param dir 目录
     * @return 建立的目录对象
     * @throws IOException 向上抛出
     */
    public static File createDir(String dir) throws IOException {
        // The File is returned whether the directory was just made or already existed.
        File file = new File(dir);
        createDir(file);
        return file;
    }

    /**
     * 功能描述: 建立dir目录。如果目录结构不存在，自动逐级创建。如果目录已经存在，不做处理。
     *
     * @param dir 目录
     * @throws IOException 向上抛出
     */
    public static void createDir(File dir) throws IOException {

        //目标文件已经存在，存在的话如果不是文件夹，抛出异常
        if (dir.exists() && !dir.isDirectory()) {
            // Checked first so a plain file sitting at the path is reported as such instead of as
            // a generic mkdirs failure.
            throw new IOException("the dir:" + dir.getAbsolutePath() +
                    " to create is an existing file");
        }

        // The final isDirectory check lets the call succeed when mkdirs returns false only because
        // the directory appeared between the exists check and mkdirs, for example created by
        // another thread.
        if ((!dir.exists() && !dir.mkdirs()) && !dir.isDirectory()) {
            throw new IOException("cannot create dir:" + dir.getAbsolutePath());
        }
    }

    /**
     * 功能描述: 创建文件夹
     *
     * @param directoryPath 文件路径
     * @return 创建的目录
     */
    public static File createDirectory(final String directoryPath) {
        File file = null;
        try {
            // Errors are only logged and give null, so callers such as extractFiles and moveFile
            // carry on and fail later when writing into the missing folder.
            file = createDir(directoryPath);
        } catch (IOException e) {
            LogUtils.d(TAG, Log.getStackTraceString(e));
        }

        return file;
    }

    /**
     * Lowercase digits, so toHexString output is lowercase.
     */
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a',
            'b', 'c', 'd', 'e', 'f'};

    /**
     * 功能描述: 获取文件的MD5值
     *
     * @param file 文件对象
     * @return md5字符串
     */
    public static String getFileMD5(File file) {
        String md5 = null;
        // Null, missing or directory input returns null without opening anything.
        if ((file == null) || (!file.exists()) || (!file.isFile())) {
            return md5;
        }

        MessageDigest digest;
        FileInputStream in = null;
        // Reads in 1 KB chunks so a file of any size is hashed without being loaded whole.
        byte[] buffer = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, buffer.length)) != -1) {
                digest.update(buffer, 0, len);
            }

            // The 16-byte MD5 digest becomes a 32-character hex string; any exception above leaves
            // md5 null.
            md5 = toHexString(digest.digest());
        } catch (FileNotFoundException e) {
            LogUtils.e(TAG, "FileNotFoundException", e);
        } catch (NoSuchAlgorithmException e) {
            LogUtils.e(TAG, "NoSuchAlgorithmException", e);
        } catch (IOException e) {
            LogUtils.e(TAG, "IOException", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtils.e(TAG, "close IOException", e);
                }
            }
        }
        return md5;
    }

    private static String toHexString(byte[] b) {
        // Two chars per byte, high nibble first. Masking works on the int-promoted value, so a
        // negative byte such as (byte) 0xAB gives indexes 10 and 11, i.e. "ab".
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[b[i] & 0xf]);
        }
        return sb.toString();
    }


    /**
     * 删除文件夹中所有文件包括子目录
     *
     * @param dir 传入一个文件路径或者文件夹路径，删除文件夹里的所有东西（包括里面的子目录，文件）
     * @return 删除是否成功标识
     */
    public static boolean deleteDirectory(String dir) {
        LogUtils.d(TAG, "删除文件夹路径：" + dir);
        // 如果dir不以文件分隔符结尾，自动添加文件分隔符
        if (!dir.endsWith(File.separator)) {
            dir = dir + File.separator;
        }

        File dirFile = new File(dir);
        // 如果dir对应的文件不存在，或者不是一个目录，则退出
        if ((!dirFile.exists()) || (!dirFile.isDirectory())) {
            LogUtils.d(TAG, "如果dir对应的文件不存在，或者不是一个目录，则退出");
            return false;
        }
        boolean bSuccess = true;
        // 删除文件夹下的所有文件(包括子目录)
        File[] allFiles = dirFile.listFiles();
        // listFiles returns null on an I/O error; the loop is then skipped and the final delete
        // decides the result.
        if (allFiles != null) {
            // Stops at the first child that cannot be removed, leaving the remaining children and
            // this directory in place.
            for (File file : allFiles) {
                // 删除子文件
                if (file.isFile()) {
                    bSuccess = file.delete();
                    if (!bSuccess) {
                        break;
                    }
                } else { // 删除子目录
                    // Subfolders are emptied by recursion before their own delete, because
                    // File.delete removes only empty directories.
                    bSuccess = deleteDirectory(file.getAbsolutePath());
                    if (!bSuccess) {
                        break;
                    }
                }
            }
        }
        if (!bSuccess) {
            LogUtils.d(TAG, "删除文件失败");
            return false;
        }
        // 删除当前目录
        LogUtils.d(TAG, "所有文件(包括子目录)已删除，删除父文件夹");
        // The directory itself goes last, once its contents are gone.
        return dirFile.delete();

    }


    /**
     * 功能描述: 解压缩zipFile中path路径下的文件到destPath中
     *
     * @param zipFilePath 需要解压的压缩包文件路径
     * @param folderInZip 指定要解压的文件夹名至destPath指定的文件夹中
     * @param destPath    解压缩之后的文件存放路径
     * @return 解压缩是否成功标识
     * @throws IcrException 解压失败时抛出
     */
    public static boolean extractFiles(final String zipFilePath, final String folderInZip,
                                       final String destPath) throws IcrException {

        // Delegates with a null callback, so no progress is reported.
        return extractFiles(zipFilePath, folderInZip, destPath, null);

    }

    /**
     * 功能描述: 解压缩zipFile中path路径下的文件到destPath中
     *
     * @param zipFilePath 需要解压的压缩包文件路径
     * @param folderInZip 指定要解压的文件夹名至destPath指定的文件夹中
     * @param destPath    解压缩之后的文件存放路径
     * @param callback    进度回调
     * @return 解压缩是否成功标识
     * @throws IcrException 解压失败时抛出
     */
    public static boolean extractFiles(final String zipFilePath, final String folderInZip,
                                       final String destPath, final IExtractCallback callback)
            throws IcrException {

        LogUtils.d("Extract zip file : " + zipFilePath + ", folder : " + folderInZip + " to " +
                destPath, true);

        try {
            // The ZipFile is closed by the inner finally on every exit, including an IcrException
            // thrown in the middle of the loop.
            ZipFile zipFile = new ZipFile(zipFilePath);
            try {
                Enumeration<?> enumeration = zipFile.entries();
                ZipEntry zipEntry;
                String strEntryName;
                String strOutFile;
                String strOutPath;
                File outputFile;
                int nCount;
                // One 32 KB buffer is shared by all entries.
                final int bufferLen = 32 * 1024;
                byte[] readBuffer = new byte[bufferLen];

                final int addedProgress = 2;
                // One step per entry plus two post-loop steps. For a 3-entry zip the total is 5:
                // the loop reports 0, 1 and 2, then 3 after the loop, 4 after .nomedia, and
                // finally 5 of 5.
                int totalProgress = zipFile.size() + addedProgress;
                int currentProgress = 0;
                boolean result = false;
                while (enumeration.hasMoreElements()) {
                    if (callback != null) {
                        // Reported before the entry is examined, so skipped entries still advance
                        // the count.
                        callback.onProgressUpdate(currentProgress++, totalProgress);
                    }
                    zipEntry = (ZipEntry) enumeration.nextElement();
                    strEntryName = zipEntry.getName();
                    // Backslash separators in entry names become File.separator before the prefix
                    // test and path building.
                    strEntryName = strEntryName.replace("\\", File.separator);
                    // Only entries under folderInZip are kept, with the prefix cut off: with
                    // folderInZip "res/", entry "res/img/a.png" becomes "img/a.png" and lands at
                    // destPath/img/a.png. Because startsWith holds, indexOf returns 0 here.
                    if (strEntryName.startsWith(folderInZip)) {
                        strEntryName = strEntryName.substring(strEntryName
                                .indexOf(folderInZip) + folderInZip.length());

                    } else {
                        continue;
                    }

                    // The entry for the folder itself, e.g. "res/", leaves an empty or
                    // whitespace-only name and is skipped.
                    if (strEntryName == null) {
                        continue;
                    } else if (strEntryName.trim().equalsIgnoreCase("")) {
                        continue;
                    }

                    strOutFile = destPath + File.separator + strEntryName;
                    // Rejects names that resolve outside destPath, such as "res/../../x", by
                    // comparing canonical paths. The whole extraction stops with
                    // INVALID_PARAMETER, and files already written stay.
                    if (!isInsideDir(new File(destPath), new File(strOutFile))) {
                        throw new IcrException(ErrorCode.INVALID_PARAMETER, new IOException(
                                "Entry is outside of the target dir: " + zipEntry.getName()));
                    }
                    // Everything up to the last separator is the entry's parent folder, created
                    // when missing. createDirectory only logs failures, so such a failure shows up
                    // later as an IOException, which becomes CAN_NOT_WRITE_FILE.
                    strOutPath = strOutFile.substring(0, strOutFile.lastIndexOf(File.separator));
                    if (!(new File(strOutPath)).exists()) {
                        createDirectory(strOutPath);
                    }

                    // 如果是是文件夹的话，创建文件夹，单个文件的话，创建文件
                    outputFile = new File(strOutFile);
                    // Directory entries only create their folder; no data is copied.
                    if (zipEntry.isDirectory()) {
                        if (!outputFile.exists()) {
                            createDirectory(strOutFile);
                        }
                    } else { //outputFile is File
                        // An existing output file is reused and then overwritten from the start,
                        // because FileOutputStream opens it without append.
                        if (!(outputFile.exists()) && !outputFile.createNewFile()) {
                            throw new IcrException(ErrorCode.CAN_NOT_CREATE_FILE, new IOException(
                                    "Can NOT create target file!"));
                        }
                        InputStream zipInputStream = null;
                        FileOutputStream fos = null;
                        try {
                            zipInputStream = zipFile.getInputStream(zipEntry);

                            if (!outputFile.exists()) {
                                createFile(outputFile);
                            }
                            fos = new FileOutputStream(outputFile);

                            while (true) {
                                // Copies in 32 KB chunks until read returns -1; an IOException
                                // during the copy becomes CAN_NOT_WRITE_FILE.
                                nCount = zipInputStream.read(readBuffer, 0, bufferLen);
                                if (-1 == nCount) {
                                    break;
                                }
                                fos.write(readBuffer, 0, nCount);
                            }
                            fos.flush();
                        } catch (IOException e) {
                            throw new IcrException(ErrorCode.CAN_NOT_WRITE_FILE, e);
                        } finally {
                            if (zipInputStream != null) {
                                // An error while closing the input propagates to the outer catch
                                // as CAN_NOT_WRITE_FILE; an error while closing the output is only
                                // printed.
                                zipInputStream.close();
                            }
                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }

                if (callback != null) {
                    callback.onProgressUpdate(currentProgress++, totalProgress);
                }

                // A .nomedia file in destPath is the Android convention that keeps the media
                // scanner from indexing the extracted files. Failing to create it aborts with
                // CAN_NOT_WRITE_FILE.
                File nomediaFile = new File(destPath + "/.nomedia");

                try {
                    LogUtils.d(TAG, "Create nomedia file : " + nomediaFile.toString());
                    createFile(nomediaFile);
                } catch (IOException e) {
                    LogUtils.e(TAG, "Create nomedia file failed!\n" + Log.getStackTraceString(e));
                    throw new IcrException(ErrorCode.CAN_NOT_WRITE_FILE, e);
                }

                if (callback != null) {
                    callback.onProgressUpdate(currentProgress++, totalProgress);
                }

                File finishRename = new File(destPath);
                File finishedDestDir = new File(destPath);
                if (finishRename.renameTo(finishedDestDir) && new File(destPath).exists()) {
                    result = true;
                }

                // A false renameTo or a missing destPath ends the run with CAN_NOT_RENAME_FOLDER
                // before the marker file below is written.
                if (!result) {
                    LogUtils.e(TAG, "Rename folder failed!");
                    throw new IcrException(ErrorCode.CAN_NOT_RENAME_FOLDER,
                            new Exception("Rename failed"));
                }

                // Written only after every earlier step succeeded. Its createNewFile result is
                // only logged, and it is also false when the marker already exists from an earlier
                // run.
                boolean createResult = (new File(destPath, ".icr_extracted"))
                        .createNewFile();
                LogUtils.d(TAG, ".icr_extracted create result = "
                        + createResult);

                if (callback != null) {
                    // The last update always reports total of total, whatever the counter reached.
                    callback.onProgressUpdate(totalProgress, totalProgress);
                }

                LogUtils.d(TAG, "Extract " + zipFilePath + " finished, rename result = " +
                        result);

                return result;
            } finally {
                zipFile.close();
            }
        } catch (IOException e) {
            // IOExceptions from opening the zip, creating files or closing input streams all
            // surface here as CAN_NOT_WRITE_FILE.
            LogUtils.e(TAG, "Extract failed!\n" + Log.getStackTraceString(e));
            throw new IcrException(ErrorCode.CAN_NOT_WRITE_FILE, e);
        }
    }

    private static boolean isInsideDir(File dir, File file) throws IOException {
        // Canonical paths resolve ".." segments and symbolic links, so the check looks at where
        // the file would really be.
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The separator on the prefix stops sibling names from matching: with dir /data/out,
        // /data/out2/a fails, while /data/out/a and /data/out itself pass.
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        return filePath.equals(dirPath) || filePath.startsWith(prefix);
    }

    /**
     * 功能描述: 解压缩zipFile中path路径下的文件到destPath中
     *
     * @param zipFilePath 需要解压的压缩包文件路径
     * @param fileInZip   指定要解压的文件名至destPath指定的文件名
     * @param destFilePath    解压缩之后的文件存放路径
     * @throws IcrException 解压失败时抛出
     */
    public static void extractFile(final String zipFilePath, String fileInZip,
                                   final String destFilePath) throws IcrException {
        // The name as given is kept for log and error messages after the leading separators are
        // stripped below.
        String originFileInZip = fileInZip;

        // A null or empty name is refused with INVALID_PARAMETER, and so is a name ending in a
        // separator, which would name a folder.
        if ((fileInZip == null || fileInZip.isEmpty()) ||
                (fileInZip.endsWith(File.separator))) {
            throw new IcrException(ErrorCode.INVALID_PARAMETER,
                    new Exception("Invalid fileInZip " + originFileInZip));
        }

        if (destFilePath == null || destFilePath.isEmpty() || destFilePath.endsWith(File.separator)) {
            throw new IcrException(ErrorCode.INVALID_PARAMETER,
                    new Exception("Invalid destFilePath " + destFilePath));
        }

        // 如果文件名以文件分隔符开头,去掉开头的文件分隔符
        String tempFileInZip = fileInZip;
        // Strips every leading separator, so "/a/b.txt" and "//a/b.txt" both become "a/b.txt" and
        // can equal an entry name.
        while (tempFileInZip != null &&
                tempFileInZip.startsWith(File.separator)) {
            tempFileInZip = tempFileInZip.substring(1);
        }
        fileInZip = tempFileInZip;
        // Data goes to destFilePath + "_Tmp" first, e.g. /x/model.bin_Tmp, so the old destination
        // stays in place until the copy is complete.
        String tempDestPath = destFilePath + "_Tmp";

        LogUtils.d(TAG, "Extract zip file : " + zipFilePath + ", file : " + originFileInZip +
                " to " + destFilePath + ",temp path : " + tempDestPath);

        // 删除已存在的临时文件
        File tempFile = new File(tempDestPath);
        try {
            // A leftover temp file or folder is removed first, so that a temp file existing after
            // the scan means this run found the entry.
            if (tempFile.exists()) {
                if (tempFile.isFile()) {
                    deleteFile(tempFile);
                } else {
                    deleteDirectory(tempDestPath);
                }
            }
            // The parent is created now so the temp file can be created inside the loop without
            // another check.
            createDir(tempFile.getParentFile());
        } catch (IOException e) {
            LogUtils.e(TAG, "Extract prepare failed" + Log.getStackTraceString(e));
            throw new IcrException(ErrorCode.CAN_NOT_DELETE, e);
        }

        ZipFile zipFile;
        try {
            // A missing or unreadable zip is reported as INVALID_PARAMETER, not as a write error.
            zipFile = new ZipFile(zipFilePath);
        } catch (IOException e) {
            LogUtils.e(TAG, "Extract open file failed" + Log.getStackTraceString(e));
            throw new IcrException(ErrorCode.INVALID_PARAMETER, e);
        }

        Enumeration<?> enumeration = zipFile.entries();
        // Every entry is scanned, and its name must equal fileInZip exactly once backslashes
        // become separators. If several entries match, each one rewrites the temp file from the
        // start, so the last one wins.
        while (enumeration.hasMoreElements()) {
            ZipEntry zipEntry = (ZipEntry) enumeration.nextElement();
            String strEntryName = zipEntry.getName().replace("\\", File.separator);
            if (strEntryName.equals(fileInZip)) {
                InputStream zipInputStream = null;
                FileOutputStream fos = null;
                try {
                    zipInputStream = zipFile.getInputStream(zipEntry);
                    if (!tempFile.exists()) {
                        createFile(tempFile);
                    }
                    fos = new FileOutputStream(tempFile);
                    final int bufferLen = 32 * 1024;
                    byte[] readBuffer = new byte[bufferLen];
                    while (true) {
                        int nCount = zipInputStream.read(readBuffer, 0, bufferLen);
                        if (nCount == -1) {
                            break;
                        }
                        fos.write(readBuffer, 0, nCount);
                    }
                    fos.flush();
                } catch (IOException e) {
                    LogUtils.e(TAG, "Extract write file failed" + Log.getStackTraceString(e));
                    // Closed here because throwing skips the close that follows the loop.
                    try {
                        zipFile.close();
                    } catch (IOException closeException) {
                        closeException.printStackTrace();
                    }
                    throw new IcrException(ErrorCode.CAN_NOT_WRITE_FILE, e);
                } finally {
                    if (zipInputStream != null) {
                        try {
                            zipInputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        try {
            zipFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        File finishedDestFile = new File(destFilePath);
        boolean result = false;

        try {
            // renameTo does not replace an existing target on every platform, so the old
            // destination file is removed first when a temp file was written. If destFilePath is
            // a directory, this throws CAN_NOT_DELETE.
            if (tempFile.exists()) {
                deleteFile(destFilePath);
            }
        } catch (IOException e) {
            LogUtils.e(TAG, "Extract write file failed" + Log.getStackTraceString(e));
            throw new IcrException(ErrorCode.CAN_NOT_DELETE, e);
        }

        // If no entry matched, no temp file exists, so the old destination is kept and the failed
        // rename raises CAN_NOT_RENAME_FILE.
        if (tempFile.renameTo(finishedDestFile) && new File(destFilePath).exists()) {
            result = true;
        }

        if (!result) {
            LogUtils.e(TAG, "Rename file failed!");
            throw new IcrException(ErrorCode.CAN_NOT_RENAME_FILE, new Exception(
                    "Rename failed"));
        }

        LogUtils.d(TAG, "Extract " + zipFilePath + " finished, rename result = " +
                result);
    }


    /**
     * write a message to file
     *
     * @param path    file path
     * @param message message
     */
    public static boolean writeToFile(String path, String message) {
        BufferedWriter out = null;
        boolean requestOK = true;
        try {
            File verFile = new File(path);
            // Missing files and their parent folders are created first.
            if (!verFile.exists()) {
                createFile(verFile);
            }
            // Opened with append set to true, so each call adds the message and a newline after
            // the existing text. Any exception gives false.
            out = new BufferedWriter(new FileWriter(verFile, true));
            out.append(message).append("\n");
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            requestOK = false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return requestOK;
    }

    /**
     * write a message to file
     *
     * @param path    file path
     * @param message message
     */
    public static boolean writeToFile(String path, byte[] message) {
        BufferedOutputStream out = null;
        boolean requestOK = true;
        try {
            File verFile = new File(path);
            if (!verFile.exists()) {
                createFile(verFile);
            } else {
                // An existing file is deleted first, so the stream starts an empty file and the
                // bytes replace the old content, despite append mode. An existing directory makes
                // deleteFile throw, which gives false.
                deleteFile(verFile);
            }
            out = new BufferedOutputStream(new FileOutputStream(verFile, true));
            out.write(message);
            out.flush();
        } catch (Exception e) {

            e.printStackTrace();
            requestOK = false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return requestOK;
    }

    /**
     * 从文件中读取字节数组
     *
     * @param path 文件路径
     * @return 文件内容
     */
    public static byte[] readFromFileByteArray(String path) throws IOException {
        BufferedInputStream in = null;
        File f = new File(path);
        // A missing path raises FileNotFoundException before anything is opened.
        if (!f.exists()) {
            throw new FileNotFoundException(path);
        }
        // The buffer is sized from the file length up front, while the 1 KB read loop still copies
        // whatever is actually read. IOExceptions are printed and rethrown.
        ByteArrayOutputStream bos = new ByteArrayOutputStream((int) f.length());
        try {
            in = new BufferedInputStream(new FileInputStream(f));
            int buf_size = 1024;
            byte[] buffer = new byte[buf_size];
            int len = 0;
            while (-1 != (len = in.read(buffer, 0, buf_size))) {
                bos.write(buffer, 0, len);
            }
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            bos.close();
        }
    }

    /**
     * write a message to SDCard file
     *
     * @param path    file path
     * @param message message
     */
    public static boolean writeToSDCardFile(String path, String message) {
        BufferedWriter out = null;
        boolean requestOK = true;
        try {
            File verFile = new File(path);
            if (!verFile.exists()) {
                createFile(verFile);
            }
            // Unlike writeToFile, opened with append set to false, so after each call the file
            // holds only this message and a newline.
            out = new BufferedWriter(new FileWriter(verFile, false));
            out.append(message).append("\n");
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            requestOK = false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return requestOK;
    }

    /**
     * 读取txt本文信息
     *
     * @param strFilePath  文本路径
     * @return 返回文本内容
     */
    public static String readTxtFile(String strFilePath) {
        String path = strFilePath;
        StringBuilder contentStringBuilder = new StringBuilder(); // 文件内容
        // 打开文件
        File file = new File(path);
        // 如果path是传递过来的参数，可以做一个非目录的判断
        if (file.isDirectory()) {
            LogUtils.d(TAG, "The File doesn't not exist.");
        } else {
            InputStream instream = null;
            InputStreamReader inputreader = null;
            try {
                instream = new FileInputStream(file);
                inputreader = new InputStreamReader(instream);
                BufferedReader buffreader = new BufferedReader(inputreader);
                String line = "";
                // 分行读取
                while ((line = buffreader.readLine()) != null) {
                    contentStringBuilder.append(line);
                }
                inputreader.close();
                buffreader.close();
            } catch (IOException e) {
                LogUtils.e(TAG, Log.getStackTraceString(e));
            } finally {
                if (instream != null) {
                    try {
                        instream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
        return contentStringBuilder.toString();
    }


    /**
     * 读取txt本文信息
     *
     * @param fileName 文件名字,如 "assets.py"
     * @return 返回文本内容
     */
    public static String readTxtFileFromAssets(String fileName) {

        InputStreamReader inputReader = null;
        StringBuilder contentStringBuilder = new StringBuilder();

        try {
            // Reads from the app's assets through the context from AppApplication. Any failure,
            // including a missing asset, is logged and yields the text read so far, often empty.
            inputReader = new InputStreamReader(AppApplication.getAppContext()
                    .getResources().getAssets().open(fileName));

            BufferedReader buffreader = new BufferedReader(inputReader);
            String line = "";
            // 分行读取
            while ((line = buffreader.readLine()) != null) {
                contentStringBuilder.append(line);
            }
            inputReader.close();
            buffreader.close();

        } catch (Exception e) {
            LogUtils.e(TAG, "read asset file failed:\n" + Log.getStackTraceString(e));
        } finally {
            if (inputReader != null) {
                try {
                    inputReader.close();
                } catch (IOException e) {
                    LogUtils.e(TAG, "close input stream failed:\n" + Log.getStackTraceString(e));
                }
            }
        }

        return contentStringBuilder.toString();
    }


    /**
     * 功能描述: 通过图片的url得到对应的缓存文件名称，非单词字符替换为下划线，并拼接后缀名
     *
     * @param imageUrl 图片url
     * @return 文件名称
     */
    public static String getFileName(final String imageUrl) {
        // Blank input gives DEFAULT_FILE_NAME.
        if (StringUtils.isBlank(imageUrl)) {
            return DEFAULT_FILE_NAME;
        } else {
            String tempExt = FileUtils.getFileExtension(imageUrl);
            String defaultFileName = imageUrl;
            // 如果字符串的长度大于最大长度，则从末尾倒着截取
            if (imageUrl.length() > MAX_FILE_NAME_LENGTH) {
                // Keeps the last MAX_FILE_NAME_LENGTH characters: a 200-char URL keeps characters
                // 73 to 199. The appended extension can take the result past 127.
                defaultFileName = imageUrl.substring(imageUrl.length() - MAX_FILE_NAME_LENGTH,
                        imageUrl.length());
            }

            defaultFileName = defaultFileName.replaceAll("[\\W]", "_");
            if (!StringUtils.isBlank(tempExt)) {
                defaultFileName = defaultFileName + FILE_EXTENSION_SEPARATOR
                        + tempExt.replaceAll("[\\W]", "_");
            }
            return defaultFileName;
        }

    }

    /**
     * 功能描述: 获取文件路径的扩展名
     *
     * @param filePath 文件路径
     * @return 文件的扩展名
     */
    public static String getFileExtension(String filePath) {
        if (!ObjectUtils.isBlank(filePath)) {
            // The dot must come after the last separator: "a.tar.gz" gives "gz", "dir.v1/file"
            // gives "" because that dot belongs to a folder, and "a." gives "". Null or blank
            // input is returned unchanged.
            int extenPosi = filePath.lastIndexOf(FILE_EXTENSION_SEPARATOR);
            int filePosi = filePath.lastIndexOf(File.separator);
            if (extenPosi == -1) {
                return "";
            }
            return (filePosi >= extenPosi) ? "" : filePath.substring(extenPosi + 1);
        }

        return filePath;
    }

    /**
     * 功能描述: 根据文件的长度返回适当单位的文件大小，如果小于1K，则返回xxB（xx代表字节数），如果大于1G，则返回 xx.xG（xx.x代表对应的文件大小），如果大于1M，则返回xx.xM.
     * 如果大于1K，则返回xx.xK.
     *
     * @param longSize 文件大小
     * @return 文件大小，带单位
     */
    public static String FormetFileSize(long longSize) {
        // "##.0" shows one decimal: 512 gives "512.0B", 1536 gives "1.5K" and 1048576 gives
        // "1.0M". Each unit starts at 1024 times the previous one, and zero or negative sizes give
        // "0.00B".
        DecimalFormat df = new DecimalFormat("##.0");//留一位小数
        String fileSizeString;
        if (longSize <= 0) {
            fileSizeString = "0.00B";
        } else if (longSize < 1024) {
            fileSizeString = df.format((double) longSize) + "B";
        } else if (longSize < 1048576) {
            fileSizeString = df.format((double) longSize / 1024) + "K";
        } else if (longSize < 1073741824) {
            fileSizeString = df.format((double) longSize / 1048576) + "M";
        } else {
            fileSizeString = df.format((double) longSize / 1073741824) + "G";
        }
        return fileSizeString;
    }

    /**
     * 功能描述: 获取指定文件路径的文件的无扩展名的名称
     *
     * @param fullSourcePath 文件全路径
     * @return 文件名称
     */
    public static String getFileNameWithoutEx(String fullSourcePath) {
        String sourceName;
        // Null or empty input gives null. Otherwise only the last path segment is used, and
        // everything from its last dot is dropped: "/x/photo.v2.jpg" gives "photo.v2" and
        // ".nomedia" gives "".
        if (fullSourcePath == null || fullSourcePath.isEmpty()) {
            sourceName = null;
        } else {
            sourceName = new File(fullSourcePath).getName();
            if (sourceName != null && !sourceName.isEmpty()) {
                int dot = sourceName.lastIndexOf(".");
                //判断是否找到扩展名 去掉扩展名
                if ((dot > -1) && (dot < (sourceName.length()))) {
                    sourceName = sourceName.substring(0, dot);
                }
            }
        }

        return sourceName;
    }

    /**
     * 功能描述: 获取文件名的扩展名
     *
     * @param filename 文件名称
     * @return 扩展名
     */
    public static String getExtensionName(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            // Without a dot, or with the dot last, the whole filename is returned rather than "":
            // "a.png" gives "png", while "readme" and "a." give themselves. Null and "" come back
            // unchanged. getFileExtension returns "" in these cases instead.
            if ((dot > -1) && (dot < (filename.length() - 1))) {
                return filename.substring(dot + 1);
            }
        }
        return filename;
    }

    /**
     * 功能描述: 移动文件
     *
     * @param srcFileName 源文件完整路径
     * @param destDirName 目的目录完整路径
     * @param newFileName 目的新文件名
     * @return 文件移动成功与否
     */
    public static boolean moveFile(String srcFileName, String destDirName, String newFileName) {

        final File srcFile = new File(srcFileName);
        boolean moveResult = false;
        // 源文件不存在
        if ((!srcFile.exists()) || (!srcFile.isFile())) {
            return false;
        }

        // 目标目录不存在则创建
        final File destDir = new File(destDirName);
        if (!destDir.exists()) {
            // createDirectory only logs failures, which then show up as a false rename.
            createDirectory(destDirName);
        }
        // The source's extension is kept when a new name is given: moving "a.png" with newFileName
        // "b" gives destDirName/b.png. With a blank new name, the original file name is reused.
        // The result is renameTo's, with no copy fallback.
        String suffix = getFileExtension(srcFile.getName());
        if (StringUtils.isNotBlank(newFileName)) {
            moveResult = srcFile
                    .renameTo(new File(destDirName + File.separator + newFileName
                            + (StringUtils.isNotBlank(suffix) ? "." + suffix : "")));
        } else {
            moveResult = srcFile.renameTo(new File(destDirName + File.separator + srcFile.getName()));
        }

        return moveResult;
    }

    /**
     * 根据文件路径获取压缩包的原始大小
     *
     * @param filePath 压缩包的路径
     * @return 压缩包原始大小, 单位 byte
     */
    public static long getZipFileSize(String filePath) {
        FileInputStream fio = null;
        ZipInputStream zipIn = null;
        long totalSize = 0;
        try {
            // 读取压缩文件
            fio = new FileInputStream(filePath);
            // Walks the entries with ZipInputStream and sums the uncompressed sizes of
            // non-directory entries. An IOException returns the sum so far, so a missing file
            // gives 0.
            zipIn = new ZipInputStream(fio);
            ZipEntry zipEntry;
            while ((zipEntry = zipIn.getNextEntry()) != null) {
                // closeEntry skips the rest of the entry's data before getSize is read.
                zipIn.closeEntry();
                if (!zipEntry.isDirectory()) {
                    totalSize += zipEntry.getSize();
                }
            }
        } catch (IOException e) {
            LogUtils.e(TAG, "获取压缩包大小失败", e);
        } finally {
            try {
                if (zipIn != null) {
                    // Closing the ZipInputStream also closes fio, so fio is closed directly only
                    // when the wrapper was never built.
                    zipIn.close();
                } else if (fio != null) {
                    fio.close();
                }
            } catch (IOException e) {
                // 忽略关闭异常
            }
        }
        return totalSize;
    }

    /**
     * 功能描述: 获取SD卡可用空间（以MB为单位）
     *
     * @return SD卡可用空间
     */
    public static int getSDCardAvailableSpaceWithMB() {
        int sdCardSize = 0;

        long tempSdCardSize = FileUtils.getSDCardAvailableSpace();

        if (0 != tempSdCardSize) {
            // Bytes are divided by 1048576 and truncated: 1,610,612,736 bytes gives 1536, and
            // anything under 1 MB gives 0.
            sdCardSize = (int) (tempSdCardSize / DISK_SPACE_UNIT_MB);
        }

        return sdCardSize;
    }

    /**
     * 功能描述: 计算SD卡的空间值(返回单位为byte)
     *
     * @return SD卡可用空间
     */
    public static long getSDCardAvailableSpace() {

        long availaleSize = 0;
        try {
            // Space is measured only when external storage is mounted. Otherwise, and on any
            // exception, 0 is returned.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File path = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(path.getPath());

                long blockSize = stat.getBlockSizeLong();
                long availableBlocks = stat.getAvailableBlocksLong();
                // Free bytes are the available blocks times the block size: 262144 blocks of 4096
                // bytes give 1073741824. Both values are long, so the product does not wrap at int
                // range.
                availaleSize = availableBlocks * blockSize;
            } else {
                LogUtils.d(TAG, "没有外部存储设备");
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "读取sdcard可用空间大小异常", e);
        }
        return availaleSize;
    }


    /**
     * 移动文件
     *
     * @param path    原文件路径及名称
     * @param newFilePath 新文件路径及名称
     * @return 文件移动成功与否
     */
    public static boolean changeFileName(String path, String newFilePath) {
        boolean result = false;
        // An empty path on either side gives false without touching the file system; otherwise the
        // result is renameTo's.
        if (!ObjectUtils.isEmpty(path) && !ObjectUtils.isEmpty(newFilePath)) {
            File file = new File(path);
            result = file.renameTo(new File(newFilePath));
        }
        return result;
    }

    //表示文件没有找到的"文件名"
    public static final String DEFAULT_FILE_NAME = "ImageSDCardCacheFile.jpg";

    //文件名允许的最大长度,超过长度会反向截取
    public static final int MAX_FILE_NAME_LENGTH = 127;

    //检索SD卡状态,允许的最小存储空间(单位:M)
    public static final int MIN_DISK_FREE_SPACE = 200;

    //SD卡容量单位: 1KB
    private static final int DISK_SPACE_UNIT_KB = 1024;

    //SD卡容量单位: 1M
    private static final int DISK_SPACE_UNIT_MB = 1024 * 1024;

    //SD卡容量单位: 1GB
    private static final int DISK_SPACE_UNIT_GB = 1024 * 1024 * 1024;
}
