/*
 * Handles student-side answer events, each routed by the action name on its @Action annotation,
 * with the event payload arriving as a string. Most handlers log the payload, fetch the current
 * presenter from PresenterManager and cast it to SubjectivityPresenter, so they assume that
 * presenter is the active one; delete handlers instead go straight to SubjectUtil file removal.
 * JSON payloads are mapped to entity classes with JsonUtil, and submissions are passed to a
 * StudentService created once per controller.
 */
package com.nd.pad.iclassroom.subjectivity.controller;

import com.nd.pad.iclassroom.annotation.Action;
import com.nd.pad.iclassroom.annotation.Controller;
import com.nd.pad.iclassroom.core.PresenterManager;
import com.nd.pad.iclassroom.subjectivity.FileHelper;
import com.nd.pad.iclassroom.subjectivity.LogUtils;
import com.nd.pad.iclassroom.subjectivity.SubjectUtil;
import com.nd.pad.iclassroom.subjectivity.SubjectivityPresenter;
import com.nd.pad.iclassroom.subjectivity.entity.StateChangeEvent;
import com.nd.pad.iclassroom.subjectivity.entity.SubmitEvent;
import com.nd.pad.iclassroom.subjectivity.entity.TextInputCallback;
import com.nd.pad.iclassroom.subjectivity.entity.WriteShow;
import com.nd.pad.iclassroom.subjectivity.service.StudentService;
import com.nd.pad.iclassroom.utils.JsonUtil;

/**
 * 学生ActionController
 * 
 */

@Controller
public class StudentController {
	
	/**
	 * Created in the constructor and reused for every submit event.
	 */
	StudentService studentService;
	
	public StudentController() {
		studentService = new StudentService();
	}	
	
	/**
	 * 展开、收起笔书写窗口
	 * @param eventData
	 */
	@Action(actionName = "event_writer_toggle")
	public void writerToggleEvent(String eventData) {
	    LogUtils.d("writerToggleEvent(), eventData = " + eventData, true);
	    // When the mapping yields null, the writer panel is just hidden and stored strokes are
	    // left alone.
	    WriteShow writeShow = JsonUtil.toObject(WriteShow.class, eventData);
	    
	    SubjectivityPresenter presenter = (SubjectivityPresenter)PresenterManager.getInstance().getCurrentPresenter();
	    if (writeShow != null) {
	        // The payload's index is used as the concept id; together with the student id it
	        // selects the saved stroke file to reload.
	        String conceptId = writeShow.getIndex();
	        String userId = presenter.getStudentId();
	        byte[] data = SubjectUtil.getData(conceptId, userId, FileHelper.FileType.WRITE_STROKE);
        // Only a non-empty stroke array is redrawn and shown; a null or zero-length one clears the
        // canvas before the panel is hidden.
        if (data != null && data.length > 0) {
            presenter.canvasWrite(data);
            presenter.showWrite(true);
        } else {
            LogUtils.d("writerToggleEvent(), data is null. clearWrite", true);
            presenter.clearWrite();
            presenter.showWrite(false); 
        }   
	    }else{
	        presenter.showWrite(false);
	    }   
	}
	
	/**
	 * 删除笔书写记录
	 * @param eventData
	 */
	@Action(actionName = "event_writer_delete")
	public void writerDeleteEvent(String eventData) {
	    LogUtils.d("writerDeleteEvent(), eventData = " + eventData, true);
	    // The raw payload is the file identifier here; the stroke data and its thumbnail are
	    // removed as a pair.
	    SubjectUtil.deleteFile(eventData, FileHelper.FileType.WRITE_STROKE);
        SubjectUtil.deleteFile(eventData, FileHelper.FileType.WRITE_THUMB);
	}
	
	/**
	 * 展开、收起摄像头窗口
	 * @param eventData
	 */
	@Action(actionName = "event_photo_toggle")
	public void photoToggleEvent(String eventData) {
	    LogUtils.d("cameraPhotoToggle(), eventData = " + eventData, true);
	    SubjectivityPresenter presenter = (SubjectivityPresenter)PresenterManager
	            .getInstance().getCurrentPresenter();
	    // The payload is logged but not passed on.
	    presenter.showPhoto();
	}
	
	/**
	 * 删除摄像头照片记录
	 * @param eventData
	 */
	@Action(actionName = "event_photo_delete")
	public void photoDeleteEvent(String eventData) {
	    LogUtils.d("photoDeleteEvent(), eventData = " + eventData, true);
	    // Removes the photo and its thumbnail, both keyed by the raw payload.
	    SubjectUtil.deleteFile(eventData, FileHelper.FileType.PHOTO);
	    SubjectUtil.deleteFile(eventData, FileHelper.FileType.PHOTO_THUMB);
	}
	
	/**
	 * 开始录音
	 * @param eventData
	 */
	@Action(actionName = "event_audio_start")
	public void audioStartEvent(String eventData) {
	    LogUtils.d("audioStartEvent(), eventData = " + eventData, true);
	    SubjectivityPresenter presenter = (SubjectivityPresenter)PresenterManager
                .getInstance().getCurrentPresenter();
	    presenter.startRecording();
	}
	
	/**
	 * 结束录音
	 * @param eventData
	 */
	@Action(actionName = "event_audio_stop")
	public void audioStopEvent(String eventData) {
	    LogUtils.d("audioStopEvent(), eventData = " + eventData, true);
	    int totalTime = 0;
	    // The payload should be a decimal integer; for example "15" gives 15, while a non-numeric
	    // or null payload leaves totalTime at 0 and stopRecording still runs.
	    try {
            totalTime = Integer.parseInt(eventData);
        } catch (Exception e) {
            e.printStackTrace();
        }
	    SubjectivityPresenter presenter = (SubjectivityPresenter)PresenterManager
                .getInstance().getCurrentPresenter();
	    presenter.stopRecording(totalTime);
	}
	
	/**
	 * 删除录音记录
	 * @param eventData
	 */
	@Action(actionName = "event_audio_delete")
	public void audioDeleteEvent(String eventData) {
	    LogUtils.d("audioDeleteEvent(), eventData = " + eventData, true);
	    // Only the audio file is removed; unlike photo and stroke deletion there is no thumbnail
	    // pair.
	    SubjectUtil.deleteFile(eventData, FileHelper.FileType.AUDIO);
	}
	
	
	
	/**
	 * 提交主观题作答信息
	 * @param eventData
	 */
	@Action(actionName = "event_submit")
	public void submitEvent(String eventData) {
	    LogUtils.d("submitEvent(), eventData = " + eventData, true);
	    SubjectivityPresenter presenter = (SubjectivityPresenter)PresenterManager
                .getInstance().getCurrentPresenter();
	    // The student id comes from the presenter and is passed to the service along with the
	    // parsed SubmitEvent.
	    String userId = presenter.getStudentId();

		SubmitEvent oSubmitEvent = JsonUtil.toObject(SubmitEvent.class, eventData);
	    studentService.submitCallback(userId, oSubmitEvent);
	}
	
	/**
	 * 展开、收起文本输入框
	 * @param eventData
	 */
	@Action(actionName = "event_text_panel_toggle")
	public void textPanelToggleEvent(String eventData) {
	    LogUtils.d("textPanelToggleEvent(), eventData = " + eventData, true);
	    TextInputCallback textInfo = JsonUtil.toObject(TextInputCallback.class, eventData);    
	    SubjectivityPresenter presenter = (SubjectivityPresenter)PresenterManager
                .getInstance().getCurrentPresenter();
        // Only the text field of the parsed payload is forwarded.
        presenter.showTextPanel(textInfo.getText());
	}
	
	/**
	 * 改变作答状态
	 * @param eventData
	 */
	@Action(actionName = "event_to_send_state")
	public void toSendState(String eventData) {
	    LogUtils.d("toSendState(), eventData = " + eventData, true);
	    StateChangeEvent stateChange = JsonUtil.toObject(StateChangeEvent.class, eventData);    
	    SubjectivityPresenter presenter = (SubjectivityPresenter)PresenterManager
                .getInstance().getCurrentPresenter();
        // The answer_status field of the payload is forwarded unchanged as the new state.
        presenter.sendState(stateChange.getAnswer_status());
	}
	
	/**
	 * 释放摄像头
	 * @param eventData
	 */
	@Action(actionName = "event_release_camera")
	public void releaseCamera(String eventData) {
	    LogUtils.d("releaseCamera(), eventData = " + eventData, true);  
	    SubjectivityPresenter presenter = (SubjectivityPresenter)PresenterManager
                .getInstance().getCurrentPresenter();
        // The payload is only logged.
        presenter.releaseCamera();
	}
	
	/**
	 * 清空笔迹
	 * @param eventData
	 */
	@Action(actionName = "event_clean_stroke")
	public void cleanStroke(String eventData) {
	    LogUtils.d("cleanStroke(), eventData = " + eventData, true);   
	    SubjectivityPresenter presenter = (SubjectivityPresenter)PresenterManager
                .getInstance().getCurrentPresenter();
        presenter.cleanStroke();		
	}
	
	/**
	 * 触发关闭面板事件
	 * @param eventData
	 */
	@Action(actionName = "event_close_win")
	public void closeWin(String eventData) {
	    // Boolean.parseBoolean yields true only for "true" in any letter case; any other payload,
	    // including null, is passed as false.
	    boolean isShow = Boolean.parseBoolean(eventData);
	    LogUtils.d("closeWin(), eventData = " + eventData, true);   
	    SubjectivityPresenter presenter = (SubjectivityPresenter)PresenterManager
                .getInstance().getCurrentPresenter();
        presenter.closeWin(isShow);     
	}
	
}
