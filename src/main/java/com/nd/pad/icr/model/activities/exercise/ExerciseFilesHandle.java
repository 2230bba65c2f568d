/*
 * Unpacks several files carried back to back in one message byte array, using fileDataList as the
 * ordered description of each slice's size, MD5, type and source. Each slice is copied at a
 * running offset and checked against its MD5. A question zip is written under the exercise
 * directory, named by its MD5, and extracted in the background unless it was already extracted. An
 * extend entry is decoded to a string and stored on the request or the lesson, and any other type
 * is written as a plain file. Each file except extend entries is recorded in mDataRecFiles. The
 * first failure calls onError and stops, and onSuccess is called only after every entry passes.
 */
package com.nd.pad.icr.model.activities.exercise;

import com.nd.pad.icr.model.PathConf;
import com.nd.pad.icr.model.exercise.ExerciseStartRequest;
import com.nd.pad.icr.model.exercise.FileData;
import com.nd.pad.icr.model.playerevent.state.FileDataDescription;
import com.nd.pad.icr.model.playerevent.state.Lesson;
import com.nd.pad.icr.utils.FileUtils;
import com.nd.pad.icr.utils.IcrJsonUtils;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.MD5Util;
import com.nd.pad.icr.utils.StringUtils;
import com.nd.pad.icr.utils.log.LogTag;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ExerciseFilesHandle {
    private static final LogTag[] TAG = {LogTag.CLASS_ACTIVITY, LogTag.EXERCISE};
    /**
     * Cleared at the start of every handle call and by clear(); the getter returns this same list,
     * not a copy.
     */
    private ArrayList<FileDataDescription> mDataRecFiles = new ArrayList<FileDataDescription>();
    private HandleCallBack mHandleCallBack;

    public ExerciseFilesHandle(HandleCallBack callBack) {
        this.mHandleCallBack = callBack;
    }

    public ArrayList<FileDataDescription> getDataRecFiles() {
        return mDataRecFiles;
    }

    /**
     * Precondition: when an extend entry is present and passivePush is null, lesson must be
     * non-null.
     */
    public void handle(List<FileData> fileDataList, ExtractQuestionCallBack extractFinishCallBack, byte[] msgdata, ExerciseStartRequest passivePush, Lesson lesson) {
        boolean ret;
        // Byte offset into msgdata where the next file's slice starts; it advances by each
        // accepted file's size.
        int currentpoint = 0;
        mDataRecFiles.clear();

        String sdcardPath = PathConf.USER_DATA_EXERCISE;
        try {
            FileUtils.createDirectory(sdcardPath);
        } catch (Exception e) {
            LogUtils.e(TAG, "创建文件夹失败", e);
            if (mHandleCallBack != null) {
                mHandleCallBack.onError();
            }
            return;
        }

        log("fileDataList:" + IcrJsonUtils.toJson(fileDataList));
        for (FileData fileData : fileDataList) {
            // A null entry or one with size zero or less aborts the whole message, not just that
            // file.
            if (null != fileData && fileData.getSize() > 0) {
                int size = fileData.getSize();
                // Comparing against the remaining length instead of computing currentpoint + size
                // avoids int overflow and keeps arraycopy in bounds. Example: sizes 100 then 50
                // with msgdata of 150 bytes: the second check is 50 > 150 - 100, which is false,
                // so bytes 100..149 are taken. With 140 bytes it is 50 > 40, so onError is called.
                if (msgdata == null || size > msgdata.length - currentpoint) {
                    LogUtils.d(TAG, "文件大小超出消息数据长度");
                    if (mHandleCallBack != null) {
                        mHandleCallBack.onError();
                    }
                    return;
                }
                byte[] filedata = new byte[size];
                System.arraycopy(msgdata, currentpoint, filedata, 0, filedata.length);

                String str = MD5Util.bytes2MD5(filedata);
                //判断md5是否一致
                if (str.equals(fileData.getMd5())) {
                    log("md5校验成功，继续");

                    log("题目类型:" + fileData.getType());
                    log("题目 source:" + fileData.getSource());

                    FileDataDescription fileDataDescription = new FileDataDescription();
                    fileDataDescription.setSource(fileData.getSource());
                    fileDataDescription.setStatus(0);

                    if ("question".equals(fileData.getType())) {
                        // The MD5 is used as the file name, so the same content sent again reuses
                        // the existing zip and extracted directory.
                        String urlUnzip = sdcardPath + fileData.getMd5();
                        String urlZip = urlUnzip + ".zip";

                        File filezip = new File(urlZip);

                        if (!filezip.exists()) {
                            ret = FileUtils.writeToFile(urlZip, filedata);
                            if (!ret) {
                                log("写入zip文件失败，发题无效。取消");
                                if (mHandleCallBack != null) {
                                    mHandleCallBack.onError();
                                }
                                return;
                            }
                        } else {
                            log("文件：" + urlZip + "已经存在，不再写入文件");
                        }

                        //判断解压后的目录是否存在，如果存在就不解压了
                        File unzipDir = new File(urlUnzip);
                        // Status 1 marks content ready to use. On the extraction path the
                        // description is added with status 0 and handed to the extraction task.
                        if (unzipDir.exists() && unzipDir.isDirectory()) {
                            log("解压后的文件夹已经存在，不再解压");
                            fileDataDescription.setStatus(1);
                            fileDataDescription.setUrl(urlUnzip);
                            mDataRecFiles.add(fileDataDescription);
                        } else {
                            fileDataDescription.setUrl(urlUnzip);
                            mDataRecFiles.add(fileDataDescription);

                            //解压题目
                            ExtractQuestionFileInfo info = new ExtractQuestionFileInfo();
                            info.setDesPath(urlUnzip);
                            info.setZipFilePath(urlZip);
                            info.setFileDataDescription(fileDataDescription);

                            ExtractQuestionAsyncTask extractQuestionAsyncTask = new ExtractQuestionAsyncTask(
                                    info, extractFinishCallBack);
                            // Extraction runs asynchronously, and its completion goes to
                            // extractFinishCallBack, not to mHandleCallBack.
                            extractQuestionAsyncTask.execute();
                        }
                    } else if ("extend".equals(fileData.getType())) {
                        // Extend data is not written to disk or added to mDataRecFiles, but its
                        // bytes still advance currentpoint.
                        String extendata = StringUtils.getString(filedata);
                        if(passivePush != null){
                            passivePush.setExtendData(extendata);
                        }else{
                            lesson.setExtendData(extendata);
                        }
                    } else {
                        String urlUnzip = sdcardPath + fileData.getMd5();

                        File filezip = new File(urlUnzip);

                        if (!filezip.exists()) {
                            ret = FileUtils.writeToFile(urlUnzip, filedata);
                            if (!ret) {
                                log("写入文件失败，发题无效。取消");
                                if (mHandleCallBack != null) {
                                    mHandleCallBack.onError();
                                }
                                return;
                            }
                        } else {
                            log("文件：" + urlUnzip + "已经存在，不在写入文件");
                        }
                        fileDataDescription.setUrl(urlUnzip);
                        fileDataDescription.setStatus(1);
                        mDataRecFiles.add(fileDataDescription);
                    }
                    // Reached only after the entry was fully handled; every failure path above
                    // returns before this.
                    currentpoint += size;
                } else {
                    log("md5校验失败，发题无效。取消");
                    if (mHandleCallBack != null) {
                        mHandleCallBack.onError();
                    }
                    return;
                }
            } else {
                LogUtils.d(TAG, "文件信息不全");
                if (mHandleCallBack != null) {
                    mHandleCallBack.onError();
                }
                return;
            }
        }
        // Called when all entries pass, including an empty list, possibly while question
        // extractions are still running.
        if (mHandleCallBack != null) {
            mHandleCallBack.onSuccess();
        }
    }

    private void log(String msg) {
        LogUtils.d(TAG, "ExerciseFilesHandle:" + msg);
    }

    public void clear() {

       mDataRecFiles.clear();

    }

    /**
     * Each handle call reports through exactly one of these methods when a callback was given.
     * Descriptions added before an error stay in mDataRecFiles until the next handle or clear.
     */
    public interface HandleCallBack {
        public void onError();

        public void onSuccess();
    }
}
