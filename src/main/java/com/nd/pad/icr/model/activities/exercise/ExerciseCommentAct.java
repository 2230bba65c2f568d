/*
 * Runs the peer-review step of an exercise on the student side. It takes review requests from the
 * network, either as commands or as data transfers that carry text and files, checks them, and
 * keeps the newest one in mCommentRequest. That request is saved as the activity's state and
 * turned into a CommentCallback player event for the H5 layer. In the other direction, "Comment"
 * player events from H5 become submit or submit-pending requests sent back over the network.
 * Submissions that carry data are guarded by a 10-second timeout on a shared Handler.
 */
package com.nd.pad.icr.model.activities.exercise;

import android.os.Handler;
import android.text.TextUtils;

import com.nd.pad.icr.AppApplication;
import com.nd.pad.icr.bridge.network.DataReceiveCode;
import com.nd.pad.icr.bridge.network.ICommandReceivedListener;
import com.nd.pad.icr.bridge.network.IDataReceivedListener;
import com.nd.pad.icr.bridge.network.IMessageSendCallback;
import com.nd.pad.icr.dispatcher.Message;
import com.nd.pad.icr.dispatcher.MessageFactory;
import com.nd.pad.icr.dispatcher.NetworkMessage;
import com.nd.pad.icr.dispatcher.annotation.MsgHandler;
import com.nd.pad.icr.model.activities.common.ActType;
import com.nd.pad.icr.model.activities.common.ActivityRefType;
import com.nd.pad.icr.model.activities.common.BaseClassAct;
import com.nd.pad.icr.model.activities.common.IStatefulActivity;
import com.nd.pad.icr.model.activities.common.TriggerParams;
import com.nd.pad.icr.model.activities.common.TriggerType;
import com.nd.pad.icr.model.activities.common.annotation.ClassAct;
import com.nd.pad.icr.model.exercise.FileData;
import com.nd.pad.icr.model.exercise.comment.CommentRequest;
import com.nd.pad.icr.model.exercise.comment.CommentRequestType;
import com.nd.pad.icr.model.exercise.comment.CommentSubmitRequest;
import com.nd.pad.icr.model.exercise.comment.ICommentRequestProcessor;
import com.nd.pad.icr.model.playerevent.PlayerEvent;
import com.nd.pad.icr.model.playerevent.PlayerEventData;
import com.nd.pad.icr.model.playerevent.PlayerEventFactory;
import com.nd.pad.icr.model.playerevent.exercise.Comment;
import com.nd.pad.icr.model.playerevent.exercise.CommentCallback;
import com.nd.pad.icr.model.playerevent.state.FileDataDescription;
import com.nd.pad.icr.model.state.ActivityStateInfo;
import com.nd.pad.icr.model.state.ClassState;
import com.nd.pad.icr.model.state.SyncStateResult;
import com.nd.pad.icr.utils.AsyncProcessor;
import com.nd.pad.icr.utils.FileUtils;
import com.nd.pad.icr.utils.IcrJsonUtils;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.MD5Util;
import com.nd.pad.icr.utils.StringUtils;
import com.nd.pad.icr.utils.SystemTimeUtil;
import com.nd.pad.icr.utils.log.LogTag;
import com.nd.pad.smartclass.R;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Declared as a dependent child of the EXERCISE activity; sendMsgToH5 casts getParent() to
 * ExerciseAct, so the parent must be that class.
 */
@ClassAct(actType = ActType.EXERCISE_COMMENT, parentActType = ActType.EXERCISE, parentRef = ActivityRefType.DEPENDENCY)
public class ExerciseCommentAct extends BaseClassAct implements IStatefulActivity{
	/**重新发送最大尝试次数**/
	private static final int RESEND_MAX_COUNT = 3;
	/**保留小数点位数**/
	private static final int DIGITS = 2;
	/**1K=1024**/
	private static final int KILO_NUMBER = 1024;
	/**日志标签**/
	private static final LogTag[] LOG_TAGS = {LogTag.CLASS_ACTIVITY, LogTag.COMMENT, LogTag.EXERCISE};

	/** 事件名称，练习互评数据 **/
	private static final String EVENTNAME_COMMENT = "Comment";
	/**学生提交答案最大等待时长 10秒**/
	private static final int MAX_SUBMIT_OUT_TIME = 10*1000;
	/** 用于接收的暂存数据传输结果文件 **/
	private ExerciseFilesHandle mExerciseFilesHandle =  new ExerciseFilesHandle(new ExerciseFilesHandle.HandleCallBack() {
		@Override
		public void onSuccess() {
			// Fires after a RESULT transfer's file part has been handled, so H5 is pushed only
			// once the received files are in place.
			activityManager.updateLocalState();
			sendMsgToH5();
		}

		@Override
		public void onError() {
			LogUtils.w(LOG_TAGS,"文件处理出现异常！");
		}
	});
	/**当前session 用于接收生生互评相关数据**/
	private long mSessionId = 0;
	/**生生互评的请求数据**/
	private CommentRequest mCommentRequest;
	/**发送提交答案的数据session id**/
	private long mSendDataSessionId = 0;
	/**提交答案超时处理**/
	private Runnable submitTimeOut;
	/**异步消息处理**/
	private Handler mHandler;
	/**提交答案的时间(毫秒)**/
	private long mSendDataStartTimestamp;
	/**当前重发次数**/
	private int resendAttemptCount;

	/**信令处理接口**/
	private ICommandReceivedListener cmdListener;

	/**接收文件回调**/
	private IDataReceivedListener dataListener;
	
	/**
	 * The timeout Runnable is built once and kept in a field, so removeCallbacks can cancel
	 * exactly the instance that postDelayed queued.
	 */
	public ExerciseCommentAct() {
		submitTimeOut = new Runnable() {
			@Override
			public void run() {
				submitTimeOutProcess();
			}
		};

		// Timeouts run on the handler of the shared AsyncProcessor, not on the network callback
		// thread.
		mHandler = AsyncProcessor.getInstance().getHandler();
	}

	@Override
	protected boolean onBeforeStart(TriggerParams triggerParams) {
		boolean result = false;
		// Entry is refused while the class is suspended. While restoring, only a state-sync create
		// trigger may start the activity.
		if(activityManager.getCurrentState()== ClassState.HANDLE){
			LogUtils.d(LOG_TAGS, "挂起状态下不允许进入");
		} else if(activityManager.getCurrentState()== ClassState.RESTORING && triggerParams.getType() != TriggerType.STATE_SYNC_CREATE){
			LogUtils.d(LOG_TAGS, "处于“状态恢复”状态时 不处理来自非状态恢复 创建活动的消息");
		} else{
			// The listeners exist only after a successful start; until then the two listener
			// getters return null.
			this.cmdListener = new CommentCmdListener();
			this.dataListener = new CommentDataListener();
			result = true;
		}
		return result;
	}

	/**恢复后触发向本地发送进入活动消息**/
	@Override
	public void informState() {
		LogUtils.d(LOG_TAGS, "informState");
		sendMsgToH5();
	}
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void sendMsgToH5(){
		LogUtils.d(LOG_TAGS, "sendMsgToH5");
		//立即向ui推送动作
		if(mCommentRequest != null){
			// The stored type string picks the processor. The processor builds the callback from
			// the request plus the files the file handle has received so far.
			CommentRequestType requestType = CommentRequestType.getByType(mCommentRequest.getType());
			if(requestType!=null){
				ICommentRequestProcessor processor =  requestType.getProcessor();
				if(processor!=null){
					CommentCallback callback =  processor.processRequest(mCommentRequest, mExerciseFilesHandle.getDataRecFiles());
					//发送数据
					PlayerEventData data = new PlayerEventData();
					LogUtils.d(LOG_TAGS, "CommentRequestType : "+requestType.getRequestType());
					data.setType(requestType.getPlayerEventType());
					data.setValue(callback);
					// The event carries the parent exercise's current question id, unlike submit
					// callbacks, which carry null.
					PlayerEvent event = PlayerEventFactory.createPlayerEvent("CommentCallback", data, ((ExerciseAct)getParent()).getLessonState().getQuestionId());
					Message message =  MessageFactory.createMessage("ActivityPlayerEvent",event);
					activityManager.sendMessageToActivity(message);
					LogUtils.d(LOG_TAGS, "向ui推送消息");
				}
			}else{
				LogUtils.d(LOG_TAGS, "未找到类型："+mCommentRequest.getType());
			}
		}else{
			LogUtils.d(LOG_TAGS, "mCommentRequest为空不需要推送");
		}
	}

	@Override
	public SyncStateResult onSyncState(ActivityStateInfo stateInfo,
			String syncId) {
		// Always reports success and ignores the incoming state; the local request is restored
		// through restoreLocalState instead.
		return SyncStateResult.SUCCESS;
	}


	@Override
	public void onLostState() {
		finish();
	}

	@Override
	public ICommandReceivedListener getCommandReceivedListener(long sessionId) {
		// The same listener serves every session. Data transfers are told apart by mSessionId, not
		// by which listener is returned.
		return cmdListener;
	}

	@Override
	public IDataReceivedListener getDataReceivedListener(long sessionId,
			NetworkMessage dataInfo) {
		return dataListener;
	}

	/**
     * 生生互评相关数据提交
     */
	@SuppressWarnings({ "unchecked", "rawtypes" })
    @MsgHandler(eventType = EVENTNAME_COMMENT, msgType = "PlayerEvent")
	public void doComment(Message msg){
		LogUtils.d(LOG_TAGS, "doComment ...");
		PlayerEvent event = MessageFactory.createFromProperties(msg,PlayerEvent.class);
		
		// Events whose name is not "Comment" are only logged. Nothing is sent back to H5 in that
		// case.
		if(event == null || ! TextUtils.equals(EVENTNAME_COMMENT, event.getEventName())){
			LogUtils.d(LOG_TAGS, "h5提交数据异常");
		}else if(getParent() == null){
			LogUtils.d(LOG_TAGS, "父活动不存在");
		}else{
			PlayerEventData<Comment> data = PlayerEventFactory.getEventDataObject(event, Comment.class);
			//回写数据
			CommentCallback commentCallback = new CommentCallback();
			// A null event data or a null Comment value is answered at once with a failed "submit"
			// callback.
			if (!checkCommentData(data, commentCallback)) {
				//进入异常流程
				Message message = createCommentCallbackResponseMessage(commentCallback);
				activityManager.sendMessageToActivity(message);
				LogUtils.d(LOG_TAGS, "提交数据不正确");
				return;
			}
			Comment submitValue = data.getValue();
			//生生互评提交的是最终的结果,需要发送数据
			if(CommentRequestType.SUBMIT.getPlayerEventType().equals(data.getType())){
				Comment comment = data.getValue();
				// A submit without a request id gets a failed callback and is never sent.
				if (StringUtils.isBlank(comment.getRequestId())) {
					LogUtils.d(LOG_TAGS, "RequestId为空");
					commentCallback.setResult(false);
					activityManager.sendMessageToActivity(createCommentCallbackResponseMessage(commentCallback));
					return;
				}
				//不是未提交命令
				if(!submitValue.isNotSubmit()){
					LogUtils.d(LOG_TAGS, "提交带有数据的答案");
					CommentSubmitRequest commentSubmitRequest = new CommentSubmitRequest();
					commentSubmitRequest.setType(CommentRequestType.SUBMIT.getRequestType());
					commentSubmitRequest.setSubmitTimestamp(submitValue.getCommentTimestamp());
					commentSubmitRequest.setRequestId(submitValue.getRequestId());
					byte[] sendData = getSendSubmitData(submitValue, commentSubmitRequest);

					//计算答案大小
					BigDecimal answerSize =  new BigDecimal(sendData.length);
					BigDecimal kilobyte = new BigDecimal(KILO_NUMBER);
					// Size in KB for the log, rounded up to two decimals. For example, 1500 bytes
					// / 1024 = 1.4648, which becomes 1.47; 1536 bytes gives exactly 1.50.
					float returnValue = answerSize.divide(kilobyte, DIGITS,BigDecimal.ROUND_UP).floatValue();
					//记录答案发送开始时间
					mSendDataStartTimestamp =  SystemTimeUtil.getUserTime();
					LogUtils.d(LOG_TAGS,"[测试提交答案耗时] ，准备从自组网发出 。答案大小："+returnValue+"KB");
					LogUtils.dTest("[测试提交答案耗时]"," 准备从自组网发出 。答案大小："+returnValue+"KB");
					NetworkMessage submitMessage = createRequestMessageWithoutProperties();
					submitMessage.setProperties(IcrJsonUtils.toJson(commentSubmitRequest));
					//开启超时处理
					startSubmitTimeOutHandler();
					mSendDataSessionId =activityManager.getNetworkBridge().sendData(submitMessage, sendData, mSendSbumitCallback);
				}else{
					LogUtils.d(LOG_TAGS, "发送notSubmit消息");
					CommentSubmitRequest commentSubmitRequest = new CommentSubmitRequest();
					commentSubmitRequest.setType(CommentRequestType.SUBMIT.getRequestType());
					commentSubmitRequest.setNotSubmit(submitValue.isNotSubmit());
					commentSubmitRequest.setRequestId(submitValue.getRequestId());
					sendSubmitMessage(commentSubmitRequest);
				}
			}
			else if (CommentRequestType.SUBMIT_PENDING.getPlayerEventType().equals(data.getType())) {
				LogUtils.d(LOG_TAGS, "发送SUBMIT_PENDING消息");
				CommentSubmitRequest commentSubmitRequest = new CommentSubmitRequest();
				commentSubmitRequest.setType(CommentRequestType.SUBMIT_PENDING.getRequestType());
				sendSubmitMessage(commentSubmitRequest);
			}else{
				LogUtils.d(LOG_TAGS, "H5提交未知的类型："+data.getType());
			}
		}
		
	}
	 /**
     * 发送数据 需要获取的数据字节首先根据文件读取，然后把数据进行顺序合并
     * @param submitValue H5 提交的值
     * @param commentSubmitRequest 生生互评结果数据
     * @return 合并后的数据
     */
	    private byte[] getSendSubmitData(Comment submitValue,CommentSubmitRequest commentSubmitRequest){
	    	// The payload is the comment text followed by each readable file in list order. For
	    	// example, a 200-byte comment and files of 1000 and 500 bytes give 1700 bytes, with
	    	// commentDataSize 200. The receiver splits it at that offset.
	    	int totoalLength = 0;
	    	byte[] submitRequestData = StringUtils.getBytes(submitValue.getCommentData());
	    	String submitDataMd5 = MD5Util.bytes2MD5(submitRequestData);
	    	LogUtils.d(LOG_TAGS, "submitDataMd5:"+submitDataMd5);
	    	totoalLength +=submitRequestData.length ;
	    	List<byte[]> fileBytes = new ArrayList<byte[]>();
	    	List<FileData> fileDatas = new ArrayList<FileData>();
	    	if(submitValue.getFiles()!=null){
	    		byte[] fileByteData = null;
	    		for(FileDataDescription fileDataDescription : submitValue.getFiles()){
	    			// A file that cannot be read is skipped from both the byte list and the file
	    			// metadata, so the sent metadata matches the bytes actually appended.
	    			try {
	    				 fileByteData = FileUtils.readFromFileByteArray(fileDataDescription.getUrl());
	    			     LogUtils.d(LOG_TAGS,"读取文件 url:"+fileDataDescription.getUrl()+" 成功 length:"+fileByteData.length);
	    			     FileData fileData = new FileData();
	    			     fileData.setType("resource");
	    			     fileData.setMd5(MD5Util.bytes2MD5(fileByteData));
	    			     fileData.setSize(fileByteData.length);
	    				 fileDatas.add(fileData);
	    			     fileBytes.add(fileByteData);
	    			     totoalLength +=fileByteData.length;
					} catch (IOException e) {
						LogUtils.e(LOG_TAGS,"读取文件 url:"+fileDataDescription.getUrl()+" 失败",e);
					}
	    		}
	    	}else{
	    			LogUtils.d(LOG_TAGS, "提交互评结果的数据中没有文件信息");
	    	}
	    	// Allocated to the exact summed length, so the buffer is full after the puts and
	    	// array() returns the whole payload.
	    	ByteBuffer bf =  ByteBuffer.allocate(totoalLength);
	    	bf.put(submitRequestData);
	    	for(byte[] bytes :fileBytes){
	    		bf.put(bytes);
	    	}
	    	// The MD5 and size cover only the comment text, so the receiver can check it apart
	    	// from the file bytes.
	    	commentSubmitRequest.setCommentDataMd5(submitDataMd5);
	    	commentSubmitRequest.setCommentDataSize(submitRequestData.length);
	    	commentSubmitRequest.setFiles(fileDatas);
	    	return bf.array();
	    }
	    
	    /**
	     * 提交答案数据发送回调
	     */
	    private IMessageSendCallback mSendSbumitCallback =	 new IMessageSendCallback() {
	    	// Either result clears the outbound session and cancels the timeout. Only a failure
	    	// pushes a failed callback carrying the network error code.
	    	@Override
	    	public void onSendComplete(boolean isSuccess, int errorCode) {
	    		// Zero marks "no outbound data send"; submitTimeOutProcess then skips cancelSend.
	    		mSendDataSessionId = 0;
	    		if(!isSuccess)
	    		{
	    			LogUtils.d(LOG_TAGS,  "学生端发送答题失败："+errorCode);
	    			pushSubmitCallback(false, AppApplication.getAppContext().getString(R.string.submit_fail), errorCode);
	    			cancelTimeoutProcessor();
	    		}else{
					LogUtils.d(LOG_TAGS,  "[测试提交答案耗时] 提交答案从自组网发送成功 ,耗时 "+(SystemTimeUtil.getUserTime()-mSendDataStartTimestamp)+" ms");
					LogUtils.dTest("[测试提交答案耗时]"," 提交答案从自组网发送成功 ,耗时 "+(SystemTimeUtil.getUserTime()-mSendDataStartTimestamp)+" ms");
					cancelTimeoutProcessor();
				}
	    	}
	    	
	    	@Override
	    	public void onTimeOut() {
	    	}
	    };
	    
	    private NetworkMessage createRequestMessageWithoutProperties(){
	    	NetworkMessage requestMessage = new NetworkMessage();
	    	// Addressed with this activity's type but the parent's target activity id.
	    	requestMessage.setActivityType(getActivityType().getCode());
	    	requestMessage.setActivityId(getParent().getTargetActivityId());
	    	return requestMessage;
	    }
		@SuppressWarnings("rawtypes")
		private void sendSubmitMessage(final CommentSubmitRequest commentSubmitRequest){
			NetworkMessage submitMessage = createRequestMessageWithoutProperties();
			submitMessage.setProperties(IcrJsonUtils.toJson(commentSubmitRequest));
			activityManager.getNetworkBridge().sendCommand(submitMessage, new IMessageSendCallback() {
				@Override
				public void onTimeOut() {
				}
				
				@Override
				public void onSendComplete(boolean isSuccess, int errorCode) {
					if (!isSuccess) {
						LogUtils.d(LOG_TAGS,"学生端发送nosubmit失败");
						// The counter is incremented after the resend is issued. Starting from 0,
						// a failure resends at counts 0, 1 and 2 and gives up when the count
						// reaches 3, so there are up to four tries in all. The counter is one
						// field shared by all pending commands.
						if (resendAttemptCount < RESEND_MAX_COUNT) {
							LogUtils.d(LOG_TAGS,"向老师端重发notSubmit消息:"+resendAttemptCount);
							sendSubmitMessage(commentSubmitRequest);
							resendAttemptCount++;
							
						}else {
							LogUtils.d(LOG_TAGS,"已向老师重发3次notSubmit失败，放弃");
							resendAttemptCount = 0;
						}
					}else {
						LogUtils.d(LOG_TAGS,"nosubmit从自组网发送成功,取消超时");
						resendAttemptCount = 0;
						// A successful command also removes any pending submit timeout, even
						// though sendSubmitMessage itself never starts one.
						mHandler.removeCallbacks(submitTimeOut);
					}
				}
			});
		}
	    
	    /**
	     * 开启学生点击提交的超时处理
	     */
	    private synchronized void startSubmitTimeOutHandler(){
	    	  	// 10,000 ms after the data send begins, submitTimeOutProcess reports failure
	    	  	// unless onSendComplete cancels it first.
	    	  	mHandler.postDelayed(submitTimeOut, MAX_SUBMIT_OUT_TIME);
	    	  	LogUtils.d(LOG_TAGS,"开启学生端提交超时处理");
	    }
	    /**
         * 取消学生学生提交超时处理
         */
	    private synchronized void cancelTimeoutProcessor(){
	    	if (submitTimeOut != null) {
	    		LogUtils.d(LOG_TAGS,"取消学生提交超时");
	    		mHandler.removeCallbacks(submitTimeOut);
			}
	    }
	    /**
         * 学生的提交超时记录
         */
		private synchronized void submitTimeOutProcess() {
			LogUtils.d(LOG_TAGS,"学生提交超时");
			cancelTimeoutProcessor();
			pushSubmitCallback(false, AppApplication.getAppContext().getString(R.string.submit_fail), 0);
			if (mSendDataSessionId > 0) {
				activityManager.getNetworkBridge().cancelSend(mSendDataSessionId);
			}else {
				LogUtils.d(LOG_TAGS,"无效的sessionID："+mSendDataSessionId);
			}
		}
		
		/** 提交回调
		 * 
		 * @param resultCode result=false错误码
		 */
		private void pushSubmitCallback(boolean isSuccess, String msg, int resultCode) {
			// Once the activity is no longer active, send results are dropped instead of being
			// forwarded to H5.
			if (!isActive()) {
				LogUtils.d(LOG_TAGS, " 活动不是激活状态，不做处理，不再向h5层发送信息");
				return;
			}
			CommentCallback response = new CommentCallback();
			response.setResult(isSuccess);
			response.setResultCode(resultCode);
			// 发送数据
			Message message = createCommentCallbackResponseMessage(response);
			activityManager.sendMessageToActivity(message);
			LogUtils.d(LOG_TAGS, "向课件播放活动发送数据" + msg);
		}
		
		/**
		 * Every submit response uses type "submit" and no question id, whatever request produced
		 * it.
		 */
		private Message createCommentCallbackResponseMessage(CommentCallback commentCallback) {
			PlayerEventData<CommentCallback> data = new PlayerEventData<CommentCallback>();
			data.setValue(commentCallback);
			data.setType("submit");
			PlayerEvent event = PlayerEventFactory.createPlayerEvent("CommentCallback", data, null);
			Message message = MessageFactory.createMessage("ActivityPlayerEvent", event);
			return message;
		}
		
		/**
		 * Returns true only when both the data and its Comment value are present. On failure it
		 * also marks the passed callback as failed, so the caller can send it back as is.
		 */
		private boolean checkCommentData(PlayerEventData<Comment> data, CommentCallback commentCallback) {
			boolean result = false; 
			if (data == null) {
				LogUtils.d(LOG_TAGS, "数据异常");
				commentCallback.setResult(false);
			} else if (data.getValue() == null) {
				LogUtils.d(LOG_TAGS, "Comment数据异常");
				commentCallback.setResult(false);
			} else {
				result = true;
			}
			return result;
		}
		
	@Override
	public String getStateData() {
		// The saved state is the JSON of the current request, or an empty string when there is
		// none; restoreLocalState reverses this.
		String stateData = mCommentRequest!=null?IcrJsonUtils.toJson(mCommentRequest):"";
		return stateData;
	}

	@Override
	public void restoreLocalState(ActivityStateInfo stateInfo) {
		LogUtils.d(LOG_TAGS, "restoreLocalState");
		// Blank saved data leaves mCommentRequest unchanged. A JSON parse that fails leaves it
		// null.
		if(StringUtils.isNotBlank(stateInfo.getData())){
			mCommentRequest = IcrJsonUtils.createFromJson(stateInfo.getData(), CommentRequest.class);
			if(mCommentRequest==null){
				LogUtils.e(LOG_TAGS, "本地数据恢复失败");
			}
		}else{
			LogUtils.d(LOG_TAGS, "不存在本地数据");
		}
	}

	@Override
	protected boolean onFinish(TriggerParams triggerParams) {
		LogUtils.d(LOG_TAGS, "生生互评结束 onFinish");
		// "CommentEnd" is sent to the player before the base class finishes the activity.
		Message commentEnd = MessageFactory.createMessage("CommentEnd");
		activityManager.sendMessageToActivity(commentEnd);
		return super.onFinish(triggerParams);
	}

    /**
     * 信令接收处理
     */
	private class CommentCmdListener implements ICommandReceivedListener{
		@SuppressWarnings("rawtypes")
		@Override
		public void onMessageReceived(long networkSessionId,
				NetworkMessage message) {
			// A command reaches this step only if validateSendCmd accepts the parsed request. It
			// then replaces the stored request, is saved and is pushed to H5 straight away; no
			// data transfer follows.
			LogUtils.w(LOG_TAGS, "onMessageReceived mSendDataSessionId:"+networkSessionId);
			 //解析消息
            CommentRequest request = message.getPropertiesObject(CommentRequest.class);
            //数据解析成功 进行信令校验
            if (request != null) {
            	//信令验证通过
                if (request.validateSendCmd()) {
                	LogUtils.d(LOG_TAGS, "数据验证通过");
                	mCommentRequest = request;
                	activityManager.updateLocalState();
                	sendMsgToH5();
                } else {
                    LogUtils.w(LOG_TAGS, "CommentRequest数据验证未通过，遗弃数据");
                }
            }else{
            	 LogUtils.w(LOG_TAGS, "CommentRequest 数据转换失败，遗弃数据");
            }
		}
	}
	/**
	 * 文件接收处理
	 */
	private class CommentDataListener implements IDataReceivedListener{
		@SuppressWarnings("rawtypes")
		@Override
		public int onBegin(long sessionId, NetworkMessage dataInfo,
				int totalSize) {
			// Returning ACCEPT takes the transfer; ERROR_INVALID_DATAINFO refuses it when the
			// header does not parse or fails validateSendData.
			LogUtils.w(LOG_TAGS, "data onBegin:"+sessionId+";totalSize:"+totalSize);
			int result = 0;
			//校验接受到的信息是否为生生互评信令
			 CommentRequest request = dataInfo.getPropertiesObject(CommentRequest.class);
			 //转换成功，返回接受
			 if(request!=null){
				 //验证数据
				 if(request.validateSendData()){
					 LogUtils.d(LOG_TAGS, "数据验证通过");
					 // Accepting stores the session and replaces mCommentRequest before any bytes
					 // arrive. A later transfer that is accepted overrides an earlier one still in
					 // progress.
					 mSessionId = sessionId;
					 mCommentRequest = request;
					 result =  DataReceiveCode.ACCEPT.getCode() ;
				 }
				 else{
					 LogUtils.w(LOG_TAGS, "CommentRequest数据验证未通过，遗弃数据");
					 result = DataReceiveCode.ERROR_INVALID_DATAINFO.getCode();
				 }
			 }else{
				 LogUtils.w(LOG_TAGS, "CommentRequest 数据转换失败，遗弃数据");
				 result = DataReceiveCode.ERROR_INVALID_DATAINFO.getCode();
			 }
			 return result;
		}

		@Override
		public void onProgress(long sessionId, int totoalSize,
				int currentSizeSize) {
		}
		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		public void onSuccess(long sessionId, byte[] data) {
			LogUtils.w(LOG_TAGS, "data onSuccess:"+sessionId);
			/**校验session*/
			if(mSessionId!=sessionId ){
				LogUtils.w(LOG_TAGS, "传输完成的session与保存的session不一致！遗弃此次传输的数据");
				return;
			}else{
				mSessionId = 0;
			}
			/**校验字节总长**/
			if(mCommentRequest.getCommentDataSize() < 0 || data.length<mCommentRequest.getCommentDataSize()){
				LogUtils.d(LOG_TAGS, "传输完成的数据长度出现异常，期望长度:"+mCommentRequest.getCommentDataSize()+";实际长度："+data.length);
				return;
			}
			if(mCommentRequest == null){
				LogUtils.e(LOG_TAGS, "在内存mCommentRequest为空值的情况下接受到数据传输完成");
				return;
			}
			//校验MD5 type为 START和RESULT时候可能收到数据
			String dataMd5 = null;
			String requestDataMd5 = null;
			byte[] bytes = null;
			// START transfers carry only the content to be reviewed, checked whole against
			// getDataMd5. RESULT transfers start with commentDataSize bytes of review text,
			// checked against getCommentDataMd5, with file bytes after them.
			if(CommentRequestType.START.getRequestType().equals(mCommentRequest.getType())){
				LogUtils.d(LOG_TAGS, "获取被点评的内容Md5");
				bytes = data;
				requestDataMd5 = mCommentRequest.getDataMd5();
			}else if(CommentRequestType.RESULT.getRequestType().equals(mCommentRequest.getType())){
				LogUtils.d(LOG_TAGS, "获取点评结果的内容Md5");
				bytes = new byte[mCommentRequest.getCommentDataSize()];
				System.arraycopy(data, 0, bytes, 0, mCommentRequest.getCommentDataSize());
				requestDataMd5 = mCommentRequest.getCommentDataMd5();
			}else{
				LogUtils.e(LOG_TAGS, "在异常类型下接收到data数据 type :"+mCommentRequest.getType());
				return ;
			}
			 dataMd5 = MD5Util.bytes2MD5(bytes);
			
			
			// On an MD5 mismatch the data is dropped, and the request stays stored without its
			// data.
			if(!dataMd5.equals(requestDataMd5)){
				LogUtils.e(LOG_TAGS, "接收到的md5["+dataMd5+"]与预期的不相同["+requestDataMd5+"]");
			}
			else{
				//根据接收状态 转化成string
				String dataStr = StringUtils.getString(bytes);
				if(StringUtils.isBlank(dataStr)){
					LogUtils.e(LOG_TAGS, "将byte[]转化为String出现异常");
				}else{
					mCommentRequest.setData(dataStr);
					//当点评者开始时，本地确认保存，并向h5推送
					if(CommentRequestType.START.getRequestType().equals(mCommentRequest.getType())){
						activityManager.updateLocalState();
						sendMsgToH5();
					}else if(CommentRequestType.RESULT.getRequestType().equals(mCommentRequest.getType())){
						//当点评完成后，提取文件，本地暂存，并向h5推送
						int fileDataLength = data.length-mCommentRequest.getCommentDataSize();
						if(fileDataLength >0){
							byte[] fileData = new byte[fileDataLength];
							System.arraycopy(data, mCommentRequest.getCommentDataSize(), fileData, 0, fileDataLength);
							LogUtils.d(LOG_TAGS, "解析互评数据文件部分 length:"+fileData.length);
							mExerciseFilesHandle.handle(mCommentRequest.getFiles(), null, fileData,null,null);
						}else{
							LogUtils.d(LOG_TAGS, "读取到的文件长度为："+fileDataLength+"忽略文件直接发送数据到h5");
							activityManager.updateLocalState();
							sendMsgToH5();
						}
					}
					
				}
			}
			
		}

		@Override
		public void onFail(long sessionId) {
			LogUtils.w(LOG_TAGS, "data onFail:"+sessionId);
			failHandle(sessionId);
		}

		@Override
		public void onCancel(long sessionId) {
			LogUtils.w(LOG_TAGS, "data onCancel:"+sessionId);
			failHandle(sessionId);
		}
		
		/**
		 * A failed or cancelled transfer clears both the session and the stored request, but only
		 * when it is the session that was accepted.
		 */
		private void  failHandle(long sessionId){
			/** 校验session **/
			if (mSessionId != sessionId) {
				LogUtils.w(LOG_TAGS, "传输结束的session与保存的session不一致！");
				return;
			} else {
				mSessionId = 0;
				mCommentRequest = null;
			}	
		}
	}

}
