/*
 * Routes classroom messages between the student, teacher and projector ends, and pushes JSON
 * results to the JS page through an IProcessor. Every network send funnels into the Set-based
 * sendMessage, which picks the message or command channel by payload size. Methods that report to
 * JS go through the processor field, so setProcessor must run before any of them. The
 * answer-display methods decode a student's page-1 stroke file on the shared handwriting canvas
 * into a bitmap or thumbnail once, record that in shared preferences, then report the saved file's
 * path with a time query appended.
 */
package com.nd.pad.iclassroom.makeword;

import android.content.Context;
import android.graphics.Bitmap;

import com.alibaba.fastjson.JSON;
import com.nd.pad.iclassroom.makeword.DataStorge.WriterDataConfig;
import com.nd.pad.iclassroom.makeword.batches.ReceiveState;
import com.nd.pad.iclassroom.makeword.entity.GetStrokeDataCallback;
import com.nd.pad.iclassroom.makeword.entity.SendDataToProjectorNative;
import com.nd.pad.iclassroom.makeword.entity.StudentAnswerStatusEvent;
import com.nd.pad.iclassroom.makeword.entity.ThumbEntity;
import com.nd.pad.iclassroom.makeword.entity.WriterAnswerCallback;
import com.nd.pad.iclassroom.makeword.utils.LogUtils;
import com.nd.pad.iclassroom.makeword.utils.SharedPreferencesUtil;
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

public class MessageSender {
	
	/**
	 * Threshold in bytes: 3 * 1024 = 3072. A payload of exactly 3072 bytes still goes on the
	 * command channel, while 3073 bytes goes on the message channel.
	 */
	private static long MAX_SIZE = 3 * 1024;  //3kB

	/**
	 * Built eagerly when the class loads, so the constructor's lookup of the "network" service
	 * runs at that moment.
	 */
	private static MessageSender sSender = new MessageSender();
	
	/**
	 * Assigned only by setProcessor. Every JS-bound method dereferences it, so calling one before
	 * setProcessor throws a NullPointerException.
	 */
	private IProcessor processor;
	
	NetworkService service;
	
	private MessageSender() {
		service  =(NetworkService)ServiceManager.getInstance().getService("network");
	}

	public static MessageSender getSender() {
		return sSender;
	}
	
	public void setProcessor(IProcessor processor) {
		LogUtils.d("setProcessor ", true);
		this.processor = processor;
	}
	
	/**
	 * 根据userid列表和事件名和内容发送消息
	 * @param users       用户id列表
	 * @param eventName   事件名
	 * @param message     消息内容
	 * @param callback    发送消息结果回调
	 */
	public void sendMessage(List<String> users, String eventName, byte[] message, MessageCallback callback) {
		// Copying into a HashSet drops duplicate ids, so a user listed twice is sent the message
		// once.
		Set<String> s = new HashSet<String>();
		s.addAll(users);
		sendMessage(s, eventName, message, callback);
	}
	
	/**
	 * 根据userid和事件名和内容发送消息
	 * @param userId      用户id
	 * @param eventName   事件名
	 * @param message     消息内容
	 * @param callback    发送消息结果回调
	 */
	public void sendMessage(String userId, String eventName, byte[] message, MessageCallback callback) {
		Set<String> s = new HashSet<String>();
		s.add(userId);
		sendMessage(s, eventName, message, callback);
	}
	
	/**
	 * 根据userid列表和事件名和内容发送消息，超过3kB的内容走消息通道，否则走命令通道
	 * @param users       用户id列表
	 * @param eventName   事件名
	 * @param message     消息内容
	 * @param callback    发送消息结果回调
	 */
	public void sendMessage(Set<String> users, String eventName, byte[] message, MessageCallback callback) {
		// message must be non-null. Only its byte length decides the channel; the recipients and
		// event name do not.
		long length = message.length;
		LogUtils.d("sendMessage length = " + length + ", max_size = " + MAX_SIZE);
		if(length > MAX_SIZE) {
			//调用发送消息方法
			service.sendMessage(users, eventName, message, callback);
		} else {
			//调用发送命令方法
			service.sendCmdMessage(users, eventName, message, callback);
		}
	}
	
	/**
	 * 学生端答案状态修改发送消息到老师端
	 * @param userId 用户id
	 * @param examId
	 * @param status 答案状态
	 */
	public void sendAnswerStatusChanged(String userId, String examId, String status) {
		StudentAnswerStatusEvent event = new StudentAnswerStatusEvent();
		event.setUser_id(userId);
		event.setCurrent_status(status);
		event.setExamId(examId);
		String json = JSON.toJSONString(event);
		List<String> users = new ArrayList<String>();
		// The recipient is the literal id "TEACHER", and the callback below checks its success and
		// failure sets for that same id.
		users.add("TEACHER");
		LogUtils.d("sendAnswerStatusChanged AnswerStatusChangedNew, json = " + json, true);
		sendMessage(users, "AnswerStatusChangedNew", json.getBytes(), new MessageCallback() {
			
			@Override
			public void onTimeOut() {
				
			}
			
			@Override
			public void onCallback(Set<String> successList, Set<String> failedList) {
				// The callback only logs the outcome. A failure or timeout changes no state and
				// triggers no resend.
				if(successList == null && failedList == null) {
					LogUtils.d("AnswerStatusChangedNew successUserIds is null, and failedUserIds is null", true);
				}
				if(successList != null && successList.contains("TEACHER")) {
					LogUtils.d("AnswerStatusChangedNew send success.", true);					
				} else if (failedList != null && failedList.contains("TEACHER")) {
					LogUtils.d("AnswerStatusChangedNew send failed.", true);	
				}
			}
		});
	}
	
	/**
	 * 通知JS，设置答案状态
	 * @param studentId 学生id
	 * @param examId
	 * @param status 答案状态
	 */
	public void callTeacher2SetAnswerStatus(String studentId, String examId, String status) {
		// The examId argument is sent under the key "lessonId", and the status under
		// "answer_status".
		String json = "{"
				+ "\"user_id\":\"" + studentId + "\""
				+ ",\"answer_status\":\"" + status + "\""
				+ ",\"lessonId\":\"" + examId + "\""
				+ "}";
		LogUtils.d("callTeacher2SetAnswerStatus, json = " + json, true);
		processor.sendMessage("SetAnswerStatusNew", json);
	}

	/**
	 * 教师端显示学生笔记
	 * @param presenter 
	 * @param studentId
	 */
	public void callTeacher2ShowAnswer(MakeWordPresenter presenter, String studentId) {
		// Only page 1 is ever rendered or looked up here.
		WriterDataConfig data = new WriterDataConfig();
		data.studentId = studentId;
		data.pageNumber = 1;
		Context ctx = presenter.getContext();
		// The cache flag key is studentId + "_context_decode_bitmap_" + page, for example
		// "s1_context_decode_bitmap_1". Once it is true, decoding is skipped and the saved file is
		// reported directly.
		boolean flag = SharedPreferencesUtil.getBoolean(ctx, studentId + "_context_decode_bitmap_" + data.pageNumber);
		Bitmap bitmap = null;
		if(!flag) { //没有保存位图数据，则解码
			long time = System.currentTimeMillis();
			//解码，再保存为位图文件
			SmartHandWriting handWriting = presenter.getHandCanvas();
			// Parsing and fetching the bitmap both use the canvas's state. Holding its lock across
			// both steps stops another thread from parsing a different student's strokes between
			// them.
			synchronized (handWriting) { // 同步锁，避免多个线程同时使用手写画布.
				byte[] data2 = DataStorge.getStorge().getStrokeFile(data);
				handWriting.parseStrokeData(data2);
				bitmap = handWriting.getHandWritingBitmap(); //获取笔记位图
			}
			// The flag is set only after saveBitmap. A null bitmap therefore leaves it false, and
			// the next call tries to decode again.
			if(bitmap != null) {
				long time1 = System.currentTimeMillis();
				LogUtils.d("callTeacher2ShowAnswer parse byte use time = " + (time1 - time), true);
				
				time = System.currentTimeMillis();
				DataStorge.getStorge().saveBitmap(data, bitmap);
				SharedPreferencesUtil.setBoolean(ctx, studentId + "_context_decode_bitmap_" + data.pageNumber, true);
				time1 = System.currentTimeMillis();
				LogUtils.d("callTeacher2ShowAnswer save file use time = " + (time1 - time), true);

				LogUtils.d("callTeacher2ShowAnswer decode to Bitmap file..."
						+ "studentId = " + studentId
						+ ", use time = " + (time1 - time), true);
			}
		}
		//把位图文件地址通知页面
		File file = DataStorge.getStorge().getBitmapFile(data);
		// If getBitmapFile returns null, the page receives {"url":""}. Otherwise the time query
		// makes the URL differ on every call, even when the path is the same.
		String url = "";
		if(file != null) {
			url = file.getAbsolutePath() + "?time=" + System.currentTimeMillis();
		}
		String json = "{\"url\":\"" + url + "\"}";
		LogUtils.d("callTeacher2SetAnswer, studentId = " + studentId + ", json = " + json, true);
		processor.sendMessage("showAnswerCallback", json);
	}

	/**
	 * 返回缩略图
	 * @param presenter
	 * @param list
	 */
	public void callbackThumb(MakeWordPresenter presenter, List<ThumbEntity> list) {
		// A null list is replaced by an empty one, so JS still receives "[]" under
		// getThumbCallback.
		if(list == null) {
			list = new ArrayList<ThumbEntity>(0);
		} else {
			for(ThumbEntity entity : list) {
				String studentId = entity.getStudentId();
				WriterDataConfig data = new WriterDataConfig();
				data.studentId = studentId;
				data.pageNumber = 1;
				Context ctx = presenter.getContext();
				// The key differs from the full-bitmap key by "_thumb_", so the thumbnail and the
				// full bitmap are cached and flagged independently.
				boolean flag = SharedPreferencesUtil.getBoolean(ctx, studentId + "_context_decode_bitmap_thumb_" + data.pageNumber);
				Bitmap bitmap = null;
				if(!flag) { //没有保存缩略图数据，则解码
					//解码，再保存为缩略图文件
					SmartHandWriting handWriting = presenter.getHandCanvas();
					synchronized (handWriting) { // 同步锁，避免多个线程同时使用手写画布.
						byte[] data2 = DataStorge.getStorge().getStrokeFile(data);
						// Missing or empty stroke data skips parsing. The bitmap stays null, the
						// flag stays false, and the entity gets an empty url unless a thumb file
						// already exists.
						if(data2 != null && data2.length > 0) {
							handWriting.parseStrokeData(data2);
							bitmap = handWriting.getHandWritingThumb(320, 220); //获取笔记缩略图
						}
					}
					if(bitmap != null) {
						DataStorge.getStorge().saveBitmapThumb(data, bitmap);
						SharedPreferencesUtil.setBoolean(ctx, studentId + "_context_decode_bitmap_thumb_" + data.pageNumber, true);

						LogUtils.d("callbackThumb decode to BitmapThumb file..."
								, true);
					}
				}
				//设置缩略图文件地址
				File file = DataStorge.getStorge().getThumbFile(data);
				String url = "";
				// A url is set only for a file that exists with a non-zero length. Otherwise the
				// url stays "".
				if(file != null && file.exists() && file.length() > 0) {
					url = file.getAbsolutePath() + "?time=" + System.currentTimeMillis();
				}
				// Each entity in the caller's list is updated in place, and the serialization
				// below picks up these urls.
				entity.setUrl(url);
			}
		}
		String json = JSON.toJSONString(list);
		LogUtils.d("callbackThumb, json = " + json, true);
		processor.sendMessage("getThumbCallback", json);
	}
	
	/**
	 * 通知学生提交笔记
	 * @param studentId
	 * @param examId
	 * @param needShow
	 */
	public void callStudent2SubmitAnswer(String studentId, String examId, boolean needShow) {
		// needShow is written as a quoted string ("true" or "false"), whereas callSubmitAnswer
		// sends it as a bare JSON boolean.
		final String content = "{"
				+ "\"needShow\":\"" + needShow + "\""
				+ ",\"examId\":\"" + examId + "\""
				+ "}";
		LogUtils.d("callStudent2SubmitAnswer GetAnswerContentNew, studentId = " + studentId + ", needShow = " + needShow, true);
		// The single-recipient overload wraps studentId in a set. The callback then looks for that
		// same id in the success or failure set.
		sendMessage(studentId, "GetAnswerContentNew", content.getBytes(), new MessageCallback() {
			
			@Override
			public void onTimeOut() {
				
			}
			
			@Override
			public void onCallback(Set<String> successList, Set<String> failedList) {
				if(successList == null && failedList == null) {
					LogUtils.d("GetAnswerContentNew successUserIds is null, and failedUserIds is null", true);
				}
				if(successList != null && successList.contains(studentId)) {
					LogUtils.d("GetAnswerContentNew send success.", true);					
				} else if (failedList != null && failedList.contains(studentId)) {
					LogUtils.d("GetAnswerContentNew send failed.", true);	
				}
			}
		});
	}
	
	/**
	 * 学生提交笔记内容回调
	 * @param studentId
	 * @param callback
	 */
	public void callback4SaveAnswer(String studentId, WriterAnswerCallback callback) {
		// The whole WriterAnswerCallback object is serialized with fastjson and sent back to the
		// one student.
		final String json = JSON.toJSONString(callback);
		LogUtils.d("callback4SaveAnswer sendWriteContentCallbackNew, studentId = " + studentId + ", json = " + json, true);
		sendMessage(studentId, "sendWriteContentCallbackNew", json.getBytes(), new MessageCallback() {
			
			@Override
			public void onTimeOut() {
				
			}
			
			@Override
			public void onCallback(Set<String> successList, Set<String> failedList) {
				if(successList == null && failedList == null) {
					LogUtils.d("sendWriteContentCallbackNew successUserIds is null, and failedUserIds is null", true);
				}
				if(successList != null && successList.contains(studentId)) {
					LogUtils.d("sendWriteContentCallbackNew send success.", true);					
				} else if (failedList != null && failedList.contains(studentId)) {
					LogUtils.d("sendWriteContentCallbackNew send failed.", true);	
				}
			}
		});
	}
	
	/**
	 * 学生端已发送完成回调
	 * @param studentId
	 * @param state
	 */
	public void callbackSendCompletedBatch(String studentId, ReceiveState state) {
		// state.getState() is concatenated into the "answer_status" value, so it appears as a
		// quoted string whatever its type.
		final String json = "{"
				+ "\"user_id\":\"" + studentId + "\""
				+ ",\"answer_status\":\"" + state.getState() + "\""
				+ "}";
		LogUtils.d("callbackSendCompletedBatch GetCompletedBatchCallBackNew, json = " + json, true);
		sendMessage(studentId, "GetCompletedBatchCallBackNew", json.getBytes(), new MessageCallback() {
			
			@Override
			public void onTimeOut() {
				
			}
			
			@Override
			public void onCallback(Set<String> successList, Set<String> failedList) {
				if(successList == null && failedList == null) {
					LogUtils.d("GetCompletedBatchCallBackNew successUserIds is null, and failedUserIds is null", true);
				}
				if(successList != null && successList.contains(studentId)) {
					LogUtils.d("GetCompletedBatchCallBackNew send success.", true);					
				} else if (failedList != null && failedList.contains(studentId)) {
					LogUtils.d("GetCompletedBatchCallBackNew send failed.", true);	
				}
			}
		});
	}
	
	/**
	 * 老师端发送数据到投影端解码成位图
	 * @param studentId
	 */
	public void sendBitmapToPresenterNative(String studentId) {
		WriterDataConfig data = new WriterDataConfig();
		data.studentId = studentId;
		data.pageNumber = 1;

		// The raw page-1 stroke bytes are wrapped with the student id and serialized. The channel
		// is then picked from the serialized size, so large stroke files go on the message
		// channel.
		byte[] datas = DataStorge.getStorge().getStrokeFile(data);
		SendDataToProjectorNative send = new SendDataToProjectorNative();
		send.setData(datas);
		send.setStudentId(studentId);
		
		// The recipient is the literal id "PROJECTOR", and the callback checks for that same id.
		sendMessage("PROJECTOR", "sendBitmapToPresenterNative", JSON.toJSONString(send).getBytes(), new MessageCallback() {
			@Override
			public void onTimeOut() {
				
			}
			
			@Override
			public void onCallback(Set<String> successList, Set<String> failedList) {
				if(successList == null && failedList == null) {
					LogUtils.d("GetCompletedBatchCallBackNew successUserIds is null, and failedUserIds is null", true);
				}
				if(successList != null && successList.contains("PROJECTOR")) {
					LogUtils.d("GetCompletedBatchCallBackNew send success.", true);					
				} else if (failedList != null && failedList.contains("PROJECTOR")) {
					LogUtils.d("GetCompletedBatchCallBackNew send failed.", true);	
				}
			}
		});
	}
	
	/**
	 * 投影端设置答案显示
	 * @param studentId
	 */
	public void callProjector2ShowAnswer(String studentId) {
		// No decoding happens here. It reports whatever page-1 bitmap file getBitmapFile returns,
		// so a bitmap must already have been saved, for example by callTeacher2ShowAnswer.
		WriterDataConfig data = new WriterDataConfig();
		data.studentId = studentId;
		data.pageNumber = 1;
		//把位图文件地址通知页面
		File file = DataStorge.getStorge().getBitmapFile(data);
		String url = "";
		if(file != null) {
			url = file.getAbsolutePath() + "?time=" + System.currentTimeMillis();
		}
		// Unlike showAnswerCallback, this payload also carries studentId alongside the url.
		String json = "{\"url\":\"" + url + "\",\"studentId\":\"" + studentId + "\"}";
		LogUtils.d("callProjector2ShowAnswer, studentId = " + studentId + ", json = " + json, true);
		processor.sendMessage("showAnswerOnProjectorCallback", json);
	}
	
	/**
	 * 回调笔迹数据给JS
	 * @param data
	 * @param writeModel
	 * @param action
	 * @param needShow
	 */
	public void getStrokeDataCallback(byte[] data, boolean writeModel, String action, boolean needShow) {
		// The stroke bytes and the three flags are bundled into one object, and its fastjson
		// string is handed to JS.
		GetStrokeDataCallback callback = new GetStrokeDataCallback();
		callback.setData(data);
		callback.setAction(action);
		callback.setNeedShow(needShow);
		callback.setWriteModel(writeModel);
		String json = JSON.toJSONString(callback);
		LogUtils.d("getStrokeDataCallback json = " + json, true);
		processor.sendMessage("getStrokeDataCallback", json);
	}
	
	/**
	 * 通知JS提交答案
	 * @param needShow
	 */
	public void callSubmitAnswer(boolean needShow) {
		// needShow is emitted as a bare JSON boolean, for example {"needShow":true}.
		String json = "{\"needShow\":" + needShow + "}";
		processor.sendMessage("callSubmitAnswer", json);
	}
}
