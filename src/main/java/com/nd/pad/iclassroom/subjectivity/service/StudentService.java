/*
 * Turns student-side results (photo, handwriting, audio, submissions, text input) into JSON
 * payloads and sends them to the JS layer through sendEvent, and sends answer-state changes to the
 * teacher through sendMessage. Most callbacks follow the same path: they build file paths from the
 * uid and id with FileHelper, fill a callback entity, serialize it with JsonUtil, and send it
 * under a fixed event name. The methods keep no state of their own, so they can be called in any
 * order.
 */
package com.nd.pad.iclassroom.subjectivity.service;

import com.nd.pad.iclassroom.subjectivity.FileHelper;
import com.nd.pad.iclassroom.subjectivity.LogUtils;
import com.nd.pad.iclassroom.subjectivity.SubjectUtil;
import com.nd.pad.iclassroom.subjectivity.entity.AudioDataCallback;
import com.nd.pad.iclassroom.subjectivity.entity.PhotoDataCallback;
import com.nd.pad.iclassroom.subjectivity.entity.StateChangeMessage;
import com.nd.pad.iclassroom.subjectivity.entity.SubmitCallback;
import com.nd.pad.iclassroom.subjectivity.entity.SubmitEvent;
import com.nd.pad.iclassroom.subjectivity.entity.TextInputCallback;
import com.nd.pad.iclassroom.subjectivity.entity.WriterDataCallback;
import com.nd.pad.iclassroom.subjectivity.enums.AnswerState;
import com.nd.pad.iclassroom.utils.JsonUtil;
import com.nd.pad.module.service.network.MessageCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * sendEvent 是发送JS消息接口
 * sendMessage 是调用教师端提供的服务
 */
public class StudentService extends BaseService {

    /**
     * 拍照回调
     */
    public void photoDataCallback(String uid, String id) {
        String fileDir = FileHelper.getFileDir(uid, FileHelper.FileType.PHOTO);
        String _fileThumbName = FileHelper.getFileName(id, uid, FileHelper.FileType.PHOTO_THUMB);
        String _fileName = FileHelper.getFileName(id, uid, FileHelper.FileType.PHOTO);

        // The full path is the directory, a slash and the file name; the thumbnail path below
        // reuses the photo directory rather than a separate thumbnail directory.
        String filePath = fileDir + "/" + _fileName;
        String fileThumbPath = fileDir + "/" + _fileThumbName;

        PhotoDataCallback obj = new PhotoDataCallback();
        obj.setUrl(filePath);
        obj.setThumbnail(fileThumbPath);
        // The caller's id is echoed back as the index, so the receiver can pair the result with
        // its request.
        obj.setIndex(id);
        String photoDataCallback = JsonUtil.toString(obj);

        sendEvent("callback_photo_data", photoDataCallback);
    }

    /**
     * 手写回调
     */
    public void writerDataCallback(String uid, String id){
        // Only the thumbnail path is reported for handwriting; the stroke file itself is read
        // later, in submitCallback.
        String fileThumbDir = FileHelper.getFileDir(uid, FileHelper.FileType.WRITE_THUMB);
        String _fileThumbName = FileHelper.getFileName(id, uid, FileHelper.FileType.WRITE_THUMB);
        String fileThumbPath = fileThumbDir + "/" + _fileThumbName;

        WriterDataCallback obj = new WriterDataCallback();
        obj.setThumbnail(fileThumbPath);
        obj.setIndex(id);

        String writerDataCallback = JsonUtil.toString(obj);

        LogUtils.d("writerDataCallback json = " + writerDataCallback, true);
        sendEvent("callback_writer_data", writerDataCallback);
    }

    public void audioDataCallback(String uid, String id){
        String audioDir = FileHelper.getFileDir(uid, FileHelper.FileType.AUDIO);
        String _audioName = FileHelper.getFileName(id, uid, FileHelper.FileType.AUDIO);
        String audioPath = audioDir + "/" + _audioName;

        AudioDataCallback obj = new AudioDataCallback();
        obj.setUrl(audioPath);
        obj.setIndex(id);
        String audioDataCallback = JsonUtil.toString(obj);
        LogUtils.d("audioDataCallback json = " + audioDataCallback, true);
        sendEvent("callback_audio_data", audioDataCallback);
    }

    /**
     * 提交回调
     */
    public void submitCallback(String uid, SubmitEvent submitEvent) {
        // If the event has no uuid list, setDatas is never called, and the callback is serialized
        // with whatever its default datas value is.
        SubmitCallback submitCallback = new SubmitCallback();

        List<SubmitEvent.Data> uuids = submitEvent.getUuids();

        if (uuids != null ) {
            List<SubmitCallback.Data> datas = new ArrayList<SubmitCallback.Data>();

            for(SubmitEvent.Data uuid : uuids) {
                SubmitCallback.Data _submitData = new SubmitCallback.Data();
                String uuidStr = uuid.getType();
                // The type string picks the FileType; a name with no matching type gives null, and
                // that entry is logged and left out rather than failing the whole submission.
                FileHelper.FileType type = FileHelper.getType(uuidStr);
                if (type != null) {
                    // The main file bytes are read for this uuid and student; strokes and photos
                    // also carry their thumbnail bytes below, while other types such as audio
                    // carry only the main data.
                    byte[] bytes = SubjectUtil.getData(uuid.getUuid(), uid, type);
                    _submitData.setData(bytes);
                    _submitData.setType(uuidStr);

                    if (type == FileHelper.FileType.WRITE_STROKE) {
                        byte[] thumb = SubjectUtil.getData(uuid.getUuid(), uid, FileHelper.FileType.WRITE_THUMB);
                        _submitData.setThumb(thumb);
                    }

                    if (type == FileHelper.FileType.PHOTO) {
                        byte[] thumb = SubjectUtil.getData(uuid.getUuid(), uid, FileHelper.FileType.PHOTO_THUMB);
                        _submitData.setThumb(thumb);
                    }

                    datas.add(_submitData);
                } else {
                    LogUtils.d("submitCallback can not found FileType by name " + uuidStr, true);
                }
            }

            submitCallback.setDatas(datas);
        }
        // JsonUtil.toString returns an empty string when serialization fails, so in that case an
        // empty payload is sent as callback_submit.
        String submitCallbackJson = JsonUtil.toString(submitCallback);
        if (submitCallbackJson != null) {
            // Only the byte length is logged, because the payload embeds whole file contents.
            LogUtils.d("submitCallback json size " + submitCallbackJson.getBytes().length, true);
        }
        sendEvent("callback_submit", submitCallbackJson);
    }

    public void textInputCallback(String text, String type) {
        TextInputCallback obj = new TextInputCallback();
        obj.setText(text);
        obj.setType(type);
        String textInputCallback = JsonUtil.toString(obj);
        LogUtils.d("textInputCallback json " + textInputCallback, true);
        sendEvent("callback_text_input" , textInputCallback);
    }

    public void showMessageBoxCallback() {
        LogUtils.d("showMessageBoxCallback ");
        // An empty JSON object is sent because this event carries no data.
        sendEvent("callback_show_messagebox" , "{}");
    }

    public void stateChange(String uid, AnswerState answerState) {
        StateChangeMessage obj = new StateChangeMessage();
        obj.setUser_id(uid);
        // The wire field takes the value from AnswerState.getState(), not the enum constant
        // itself.
        obj.setAnswer_status(answerState.getState());
        String stateChange = JsonUtil.toString(obj);
        LogUtils.d("stateChange json " + stateChange, true);
        // The target is the "TEACHER" role; the callback only logs success, failure or timeout,
        // and nothing is retried.
        sendMessage("TEACHER", "message_state_change", stateChange, new MessageCallback() {
            @Override
            public void onCallback(Set<String> successSet, Set<String> failSet) {
                LogUtils.d("stateChange onCallback ", true);
                // Either set may be null, so each is checked before the TEACHER membership test.
                if (successSet != null && successSet.contains("TEACHER")) {
                    LogUtils.d("stateChange onCallback, send success. ", true);
                }

                if (failSet != null && failSet.contains("TEACHER")) {
                    LogUtils.d("stateChange onCallback, send fail. ", true);
                }
            }

            @Override
            public void onTimeOut() {
                LogUtils.d("stateChange onTimeOut ", true);
            }
        });
    }

    public void returnMainView() {
        LogUtils.d("returnMainView ");
        // An empty object is sent, as with the message-box callback.
        sendEvent("callback_return_mainview" , "{}");
    }
}
