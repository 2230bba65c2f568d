/*
 * Sends the writing-homework module's outgoing messages through one shared instance. There are two
 * channels. Device-to-device messages go through the "network" service to ids such as "TEACHER", a
 * student id or "PROJECTOR", and use their event names. Page-side callbacks go to the IProcessor
 * as an event name plus a JSON string. Methods that return a student's rendered answer first check
 * a SharedPreferences flag per student and page. If the flag is unset, they decode the stored
 * strokes on the presenter's shared SmartHandWriting while holding its lock, save the image and
 * set the flag, then send the file path. setProcessor must be called before any method that uses
 * the processor.
 */
package com.nd.pad.iclassroom.writer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import com.nd.pad.iclassroom.utils.JsonUtils;
import com.nd.pad.iclassroom.utils.LogUtils;
import com.nd.pad.iclassroom.utils.SharedPreferencesUtil;
import com.nd.pad.iclassroom.writer.batches.ReceiveState;
import com.nd.pad.iclassroom.writer.entity.GetStrokeDataCallback;
import com.nd.pad.iclassroom.writer.entity.SendDataToProjectorNative;
import com.nd.pad.iclassroom.writer.entity.StudentAnswerStatusEvent;
import com.nd.pad.iclassroom.writer.entity.ThumbEntity;
import com.nd.pad.iclassroom.writer.entity.WriterAnswerCallback;
import com.nd.pad.icr.plugins.Line;
import com.nd.pad.icr.plugins.SmartHandWriting;
import com.nd.pad.module.presenter.IProcessor;
import com.nd.pad.module.service.ServiceManager;
import com.nd.pad.module.service.network.MessageCallback;
import com.nd.pad.module.service.network.NetworkService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * <p>
 * 发送消息类
 * </p>
 */
public class MessageSender {

	/**
	 * Created eagerly, so the constructor and its network-service lookup run when the class is
	 * first initialized.
	 */
	private static MessageSender sSender = new MessageSender();
	/**
	 * Stays null until setProcessor is called; every processor.sendMessage call below depends on
	 * it being set.
	 */
	private IProcessor processor;
	NetworkService service;
	
	/**
	 * Size limit in bytes. Only a payload strictly longer than this takes the normal message path:
	 * 3072 bytes goes as a command message, 3073 bytes as a normal one.
	 */
	private static long MAX_SIZE = 3072L;

	
	private MessageSender(){
		service = (NetworkService) ServiceManager.getInstance().getService("network");
	}
	
	public static MessageSender getSender(){
		return sSender;
	}
	
	public void setProcessor(IProcessor processor) {
		LogUtils.d("setProcessor ", true);
		this.processor = processor;
	}
	
	/**
	 * Copying into a set collapses duplicate ids, so each recipient is addressed once.
	 */
	public void sendMessage(List<String> userIds, String event, byte[] message, MessageCallback callback){
		Set<String> userIdSet = new HashSet<String>();
		userIdSet.addAll(userIds);
		sendMessage(userIdSet, event, message, callback);
	}
	
	public void sendMessage(String userId, String event, byte[] message, MessageCallback callback){
		Set<String> set = new HashSet<String>();
		set.add(userId);
		sendMessage(set, event, message, callback);
	}
	
	/**
	 * 发送消息，超过MAX_SIZE时走普通消息，否则走命令消息
	 * @param userIds
	 * @param message
	 */
	public void sendMessage(Set<String> userIds, String event, byte[] message, MessageCallback callback){
		// A null message throws NullPointerException here, before either send path is chosen.
		long length = message.length;

		LogUtils.d("sendMessage length = " + length + ", max_size = " + MAX_SIZE);
		if(length > MAX_SIZE){
			service.sendMessage(userIds, event, message, callback);
		} else{
			service.sendCmdMessage(userIds, event, message, callback);
		}	
	}
	
	/**
	 * Wraps the status in a StudentAnswerStatusEvent, serializes it with JsonUtils and sends it
	 * over the network to "TEACHER". The callback only logs, and a timeout is ignored.
	 */
	public void sendAnswerStatusChanged(String userId, String examId, String status){
		StudentAnswerStatusEvent obj = new StudentAnswerStatusEvent();
		obj.setUser_id(userId);
		obj.setCurrent_status(status);
		obj.setExamId(examId);
		
		String json = JsonUtils.toJson(obj);
		// "TEACHER" is used as the recipient id itself; the List overload turns it into a
		// one-element set.
		List<String> teachers = new ArrayList<String>();
		teachers.add("TEACHER");
		LogUtils.d("sendAnswerStatusChanged AnswerStatusChangedNew, json = " + json, true);
		sendMessage(teachers, "AnswerStatusChangedNew", json.getBytes(), new MessageCallback() {

			@Override
			public void onCallback(Set<String> successUserIds, Set<String> failedUserIds) {
				// When both sets are null this logs and falls through; neither check below
				// matches, so nothing more is logged.
				if (successUserIds == null && failedUserIds == null) {
					LogUtils.d("AnswerStatusChangedNew successUserIds is null, and failedUserIds is null", true);
				}
				if (successUserIds != null && successUserIds.contains("TEACHER")) {
					LogUtils.d("AnswerStatusChangedNew send success.", true);
				} else if (failedUserIds != null && failedUserIds.contains("TEACHER")) {
					LogUtils.d("AnswerStatusChangedNew send failed.", true);
				}
			}

			@Override
			public void onTimeOut() {
				
			}
			
		});
	}
	
	/**
	 * Unlike sendAnswerStatusChanged, this goes to the processor rather than the network, and it
	 * puts examId under the key "lessonId".
	 */
	public void callTeacher2SetAnswerStatus(String studentId, String examId, String status) {
		String json = "{\"user_id\":\"" + studentId+"\",\"answer_status\":\""+status+"\""+",\"lessonId\":\""+examId+"\"}";
		LogUtils.d("callTeacher2SetAnswerStatus, json = " + json, true);
		processor.sendMessage("SetAnswerStatusNew", json);
	}

	/**
	 * 通知教师展示学生当前答案。
	 * @param studentId
	 */
	public void callTeacher2ShowAnswer(WriterPresenter present, String studentId) {
		// Only page 1 is ever rendered for the teacher view.
		DataStorge.WriterDataConfig config = new DataStorge.WriterDataConfig();
		config.studentId = studentId;
		config.pageNumber = 1;
		Context context = present.getContext();
		// The flag key is "<studentId>_context_decode_bitmap_1". WriterAnswerHandler sets it back
		// to false whenever new strokes are saved, so decoding runs once per saved answer.
		boolean hasDecode = SharedPreferencesUtil.getBoolean(context, studentId+"_context_decode_bitmap_"+config.pageNumber);
		if(!hasDecode){//未解码
			long start = System.currentTimeMillis();
			SmartHandWriting handCanvas = present.getHandCanvas();
			Bitmap bitmap = null;
			// Parsing and reading the bitmap both use the shared canvas's state. Without the lock,
			// another parse in between could return a different student's image. callbackThumb
			// locks the same object.
			synchronized (handCanvas) {
				byte[] data = DataStorge.getStorge().getStrokeFile(config);
				handCanvas.parseStrokeData(data);
				bitmap = handCanvas.getHandWritingBitmap();
			}
			long end0 = 0 ;
			long end = 0;
			// The flag is set only after a bitmap is saved, so a failed decode is retried on the
			// next call.
			if(bitmap != null){
				end0 = System.currentTimeMillis();
				LogUtils.d("callTeacher2ShowAnswer parse byte use time = "+(end0 - start), true);
				start = System.currentTimeMillis();
				DataStorge.getStorge().saveBitmap(config, bitmap);
				SharedPreferencesUtil.setBoolean(context, studentId+"_context_decode_bitmap_"+config.pageNumber, true);
				end = System.currentTimeMillis();
				LogUtils.d("callTeacher2ShowAnswer save file use time = "+(end - start), true);
				LogUtils.d("callTeacher2ShowAnswer decode to Bitmap file...studentId = "+studentId + ", use time = "+(end - start), true);
			}
		}
		
		// Runs whether or not decoding happened. If no file is returned, the url stays empty and
		// "{\"url\":\"\"}" is sent.
		File file = DataStorge.getStorge().getBitmapFile(config);
		String url = "";
		if(file != null){
			// Appending the current time in milliseconds makes each URL for the same file
			// different on every call.
			url = file.getAbsolutePath() + "?time="  + System.currentTimeMillis();
		}
		String json = "{\"url\":\""+url+"\"}";
		
		LogUtils.d("callTeacher2SetAnswer, studentId = "+studentId + ", json = "+ json, true);
		processor.sendMessage("showAnswerCallback", json);
	}

	/**
	 * Fills in the url of each entry in place and sends the whole list. Thumbnails are decoded
	 * once at 320x220, using their own "_thumb_" flag. A null input is replaced by an empty list
	 * before serializing.
	 */
	public void callbackThumb(WriterPresenter presenter, List<ThumbEntity> data) {
		List<ThumbEntity> list;
		if(data == null){
			list = new ArrayList<ThumbEntity>(0);
		} else{
			for(ThumbEntity en : data){
				String studentId = en.getStudentId();
				DataStorge.WriterDataConfig config = new DataStorge.WriterDataConfig();
				config.studentId = studentId;
				config.pageNumber = 1;
				Context context = presenter.getContext();
				boolean hasDecode = SharedPreferencesUtil.getBoolean(context, studentId+"_context_decode_bitmap_thumb_"+config.pageNumber);
				if(!hasDecode){//未解码
					SmartHandWriting handCanvas = presenter.getHandCanvas();
					Bitmap bitmap = null;
					synchronized (handCanvas) {
						byte[] bys = DataStorge.getStorge().getStrokeFile(config);
						// Null or empty stroke data is skipped here, so no thumbnail is made and
						// the flag stays unset.
						if(bys  != null && bys.length>0){
							handCanvas.parseStrokeData(bys);
							bitmap = handCanvas.getHandWritingThumb(320, 220);
						}
					}
					if(bitmap != null){
						DataStorge.getStorge().saveBitmapThumb(config, bitmap);
						SharedPreferencesUtil.setBoolean(context, studentId+"_context_decode_bitmap_thumb_"+config.pageNumber, true);
						LogUtils.d("callbackThumb decode to BitmapThumb file...", true);
					}
				}
				File file = DataStorge.getStorge().getThumbFile(config);
				String url = "";
				// Stricter than callTeacher2ShowAnswer: the url is filled only if the file exists
				// and is not empty; otherwise it is an empty string.
				if(file != null && file.exists()){
					if(file.length() > 0){
						url = file.getAbsolutePath() + "?time="  + System.currentTimeMillis();
					}
				}
				en.setUrl(url);
			}
			list = data;
		}
		
		String json = JsonUtils.toJson(list);
		LogUtils.d("callbackThumb, json = "+ json, true);
		processor.sendMessage("getThumbCallback", json);
	}
	
	/**
	 * 通知学生提交答案
	 * @param studentId
	 */
	public void callStudent2SubmitAnswer(final String studentId, String examId, boolean needShow)
	{
		// needShow is written as a quoted string ("true"/"false"), unlike callSubmitAnswer, which
		// writes a JSON boolean.
		String json = "{\"needShow\":\""+needShow+"\",\"examId\":\""+examId+"\"}";
		LogUtils.d("callStudent2SubmitAnswer GetAnswerContentNew, studentId = "+studentId + ", needShow = "+needShow, true);
		sendMessage(studentId, "GetAnswerContentNew", json.getBytes(), new MessageCallback() {

			@Override
			public void onCallback(Set<String> successUserIds, Set<String> failedUserIds) {
				if (successUserIds == null && failedUserIds == null) {
					LogUtils.d("GetAnswerContentNew successUserIds is null, and failedUserIds is null", true);
				}
				if (successUserIds != null && successUserIds.contains(studentId)) {
					LogUtils.d("GetAnswerContentNew send success.", true);
				} else if (failedUserIds != null && failedUserIds.contains(studentId)) {
					LogUtils.d("GetAnswerContentNew send failed.", true);
				}
			}

			@Override
			public void onTimeOut() {
				
			}
			
		});
	}
	
	/**
	 * Serializes the per-page save results and sends them back to the student who submitted them.
	 */
	public void callback4SaveAnswer(final String studentId, WriterAnswerCallback callback){
		String json = JsonUtils.toJson(callback);
		LogUtils.d("callback4SaveAnswer sendWriteContentCallbackNew, studentId = "+studentId+", json = " + json, true);
		sendMessage(studentId, "sendWriteContentCallbackNew", json.getBytes(), new MessageCallback() {

			@Override
			public void onCallback(Set<String> successUserIds, Set<String> failedUserIds) {
				if (successUserIds == null && failedUserIds == null) {
					LogUtils.d("sendWriteContentCallbackNew successUserIds is null, and failedUserIds is null", true);
				}
				if (successUserIds != null && successUserIds.contains(studentId)) {
					LogUtils.d("sendWriteContentCallbackNew send success.", true);
				} else if (failedUserIds != null && failedUserIds.contains(studentId)) {
					LogUtils.d("sendWriteContentCallbackNew send failed.", true);
				}
				
			}

			@Override
			public void onTimeOut() {
				
			}
		
		});
	}
	
	public void callbackSendCompletedBatch(final String studentId, final ReceiveState state){
		// The answer_status value is the state returned by ReceiveState.getState(), quoted as a
		// string.
		String json = "{\"user_id\":\""+studentId+"\",\"answer_status\":\""+state.getState()+"\"}";
		LogUtils.d("callbackSendCompletedBatch GetCompletedBatchCallBackNew, json = " + json,  true);
		
		sendMessage(studentId, "GetCompletedBatchCallBackNew", json.getBytes(), new MessageCallback() {

			@Override
			public void onCallback(Set<String> successUserIds, Set<String> failedUserIds) {
				if (successUserIds == null && failedUserIds == null) {
					LogUtils.d("GetCompletedBatchCallBackNew successUserIds is null, and failedUserIds is null", true);
					
				}
				if (successUserIds != null && successUserIds.contains(studentId)) {
					LogUtils.d("GetCompletedBatchCallBackNew send success.", true);
				} else if (failedUserIds != null && failedUserIds.contains(studentId)) {
					LogUtils.d("GetCompletedBatchCallBackNew send failed.", true);
				}
			}

			@Override
			public void onTimeOut() {
				
			}
		});
	}
	
	/**
	 * Reads the raw page-1 stroke bytes and embeds them in a JSON object sent to "PROJECTOR". The
	 * size of the serialized bytes decides which send path is used.
	 */
	public void sendBitmapToPresenterNative(String studentId){
		DataStorge.WriterDataConfig config = new DataStorge.WriterDataConfig();
		config.studentId = studentId;
		config.pageNumber = 1;
		byte[] datas =  DataStorge.getStorge().getStrokeFile(config);
		
		SendDataToProjectorNative obj = new SendDataToProjectorNative();
		
		obj.setData(datas);
		obj.setStudentId(studentId);
		sendMessage("PROJECTOR", "sendBitmapToPresenterNative", JsonUtils.toJson(obj).getBytes(), new MessageCallback() {

			@Override
			public void onCallback(Set<String> successUserIds, Set<String> failedUserIds) {
				if (successUserIds == null && failedUserIds == null) {
					LogUtils.d("GetCompletedBatchCallBackNew successUserIds is null, and failedUserIds is null", true);
					
				}
				if (successUserIds != null && successUserIds.contains("PROJECTOR")) {
					LogUtils.d("GetCompletedBatchCallBackNew send success.", true);
				} else if (failedUserIds != null && failedUserIds.contains("PROJECTOR")) {
					LogUtils.d("GetCompletedBatchCallBackNew send failed.", true);
				}
			}

			@Override
			public void onTimeOut() {
				
			}
		});
	}
	
	/**
	 * 通知投影仪展示学生答案。
	 * @param studentId
	 */
	public void callProjector2ShowAnswer(String studentId) {
		// Does no decoding, unlike callTeacher2ShowAnswer; it sends whatever path getBitmapFile
		// returns, with the student id added.
		DataStorge.WriterDataConfig config = new DataStorge.WriterDataConfig();
		config.studentId = studentId;
		config.pageNumber = 1;
		File file = DataStorge.getStorge().getBitmapFile(config);
		String url = "";
		if(file != null){
			url = file.getAbsolutePath() + "?time="  + System.currentTimeMillis();
		}
		
		String json = "{\"url\":\"" + url + "\",\"studentId\":\"" + studentId + "\"}";
		
		LogUtils.d("callProjector2ShowAnswer, studentId = "+studentId + ", json = "+ json, true);
		processor.sendMessage("showAnswerOnProjectorCallback", json);
	}

	/**
	 * 返回学生的笔迹数据给教师端的对象。
	 * @param data
	 */
	public void getStrokeDataCallback(GetStrokeDataCallback data){
		// Serializes the whole stroke-data object and passes it to the processor unchanged.
		String json = JsonUtils.toJson(data);
		LogUtils.d("getStrokeDataCallback json = " + json, true);
		processor.sendMessage("getStrokeDataCallback", json);
	}
	
	
	/**
	 * 通知教师发送答案。
	 * @param needShow
	 */
	public void callSubmitAnswer(boolean needShow)
	{
		// needShow goes in unquoted, as a JSON boolean.
		String json = "{\"needShow\":"+needShow+"}";
		processor.sendMessage("callSubmitAnswer", json);
	}
	
	/**
	 * 返回画笔点集合数据给js对象。
	 * @param points
	 */
	public void getPointsCallback(List<PointF> points){
		// Serializes the point list with JsonUtils and forwards it under "getPointsCallback".
		String json = JsonUtils.toJson(points);
		processor.sendMessage("getPointsCallback", json);
	}
	
	public void getLinesCallback(List<Line> lines){
		String json = JsonUtils.toJson(lines);
		processor.sendMessage("getLinesCallback", json);
	}
	
	/**
	 * 返回canvas的top位置。
	 * @param top
	 */
	public void getTopCallback(int top){
		// For example, top = 40 produces {"top":40}.
		String json = "{\"top\":"+top+"}";
		processor.sendMessage("getTopCallback", json);
	}
	
	/**
	 * 操作评论tool。
	 * @param action
	 * @param num
	 */
	public void operatePoint(String action, int num){
		// action is quoted and num is not; for example, ("add", 2) produces {"action":"add",
		// "num":2}.
		String json = "{\"action\":\""+action+"\", \"num\":"+num+"}";
		processor.sendMessage("event_studentcomment_operate_point", json);
	}
	
	/**
	 * 快速点对号错号位置。
	 * @param content
	 */
	public void choiceQuickCorrect(String content){
		String json = "{\"content\":\""+content+"\"}";
		processor.sendMessage("event_studentcomment_show_correct_callback", json);
	}
	
	/**
	 * 保存图片及文字后回调。
	 * @param url
	 */
	public void saveSubText(String url){
		String json = "{\"url\":\""+url+"\"}";
		processor.sendMessage("event_studentcomment_save_subtext_callback", json);
	}
	
	/**
	 * 触摸到panel时回调。
	 */
	public void touchPanel(){
		// Carries no data, so an empty JSON object is sent.
		processor.sendMessage("event_panel_touch_callback", "{}");
	}
	/**
	 * push式获取键盘状态
	 */
	public void getKeyboardCallback(boolean isOpen){
		// isOpen is written as a JSON boolean.
		String json = "{\"isOpen\":" +isOpen+ "}";
		processor.sendMessage("event_keyboard_callback", json);
	}
}
