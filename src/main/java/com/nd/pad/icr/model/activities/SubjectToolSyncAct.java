/*
 * Keeps the latest subject-tool sync message and forwards it to the H5 player as a "SyncCallback"
 * event. Data arrives three ways: live network commands through the inner listener, server state
 * sync through onSyncState, and local restore through restoreLocalState. getStateData serializes
 * the same field back for storage. Starting and syncing are gated by the class state machine. A
 * message of type "stop" finishes the activity after it is forwarded. When a server sync carries
 * no payload, the activity asks the server to resend, retrying a capped number of times on failure
 * or timeout.
 */
package com.nd.pad.icr.model.activities;

import com.nd.pad.icr.bridge.network.ICommandReceivedListener;
import com.nd.pad.icr.bridge.network.IMessageSendCallback;
import com.nd.pad.icr.dispatcher.Message;
import com.nd.pad.icr.dispatcher.MessageFactory;
import com.nd.pad.icr.dispatcher.NetworkMessage;
import com.nd.pad.icr.dispatcher.annotation.MsgHandler;
import com.nd.pad.icr.exception.ExceptionSubmitConstant;
import com.nd.pad.icr.exception.ExceptionSubmitter;
import com.nd.pad.icr.model.ClassroomManager;
import com.nd.pad.icr.model.activities.common.ActType;
import com.nd.pad.icr.model.activities.common.BaseClassAct;
import com.nd.pad.icr.model.activities.common.IStatefulActivity;
import com.nd.pad.icr.model.activities.common.TriggerParams;
import com.nd.pad.icr.model.activities.common.TriggerType;
import com.nd.pad.icr.model.activities.common.annotation.ClassAct;
import com.nd.pad.icr.model.playerevent.PlayerEvent;
import com.nd.pad.icr.model.screen.LockScreenHelper;
import com.nd.pad.icr.model.state.ActivityStateInfo;
import com.nd.pad.icr.model.state.ClassState;
import com.nd.pad.icr.model.state.SyncStateResult;
import com.nd.pad.icr.model.subjecttool.SubjectToolSyncMessage;
import com.nd.pad.icr.utils.IcrJsonUtils;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.StringUtils;
import com.nd.pad.icr.utils.log.LogTag;

/**
 * 学科工具同步活动
 *
 */
@ClassAct(actType = ActType.SUBJECTTOOL_SYNC)
public class SubjectToolSyncAct extends BaseClassAct implements IStatefulActivity{
	
	/**
	 * Timeout handed to sendCommand for each resend request in requestSubjectToolSyncMsg.
	 */
	private static final int TIME_OUT = 10;
    private static final LogTag[] TAG = {LogTag.CLASS_ACTIVITY, LogTag.SUBJECTTOOL_SYNC};
	
    /**
     * Built in onInit and returned for every session id by getCommandReceivedListener; it stays
     * null until onInit has run.
     */
    private ICommandReceivedListener listener;
    
    /**
     * 最大请求重发次数
     */
	public static final int REQUEST_SUBJECTTOOL_SYNC_MAX_COUNT = 3;
    
	/**
	 * Latest accepted sync message, shared by the listener, onSyncState, restoreLocalState,
	 * getStateData, informState and coursewarePageReady, and cleared in onFinish; null means there
	 * is nothing to forward.
	 */
	private SubjectToolSyncMessage mSubjectToolSyncMessage;
	
	/**
	 * 请求重发的次数
	 */
	private int mRequestForSubjectToolSyncCount = 0;

	@Override
	public void onInit() {
		logDebug("onInit");
		listener = new SubjectToolSyncListener();
	}
	
	@Override
	protected boolean onBeforeStart(TriggerParams triggerParams) {
		// Starts created from a business message skip every state check and keep this true.
		boolean result = true;
		logDebug("onBeforeStart");
		
		//当创建标识为“MESSAGE_CREATED”时，表示由业务消息创建，不处理状态机
        if(TriggerType.MESSAGE_CREATE.equals(triggerParams.getType())) {
            logDebug("从业务消息创建 学科工具同步活动 活动，不处理状态机");
        } else {
        	//获取当前课堂状态
            result = activityManager.getCurrentState().canStartSubjectToolSync();
            
            //判断前置条件，如果前置条件不符合，则不允许启动该活动，并上报异常
            if (!result) {
            	LogUtils.e(TAG, "状态机前置条件不符，不允许进入学科工具同步中状态。当前课堂状态：" + activityManager.getCurrentState());
            	ExceptionSubmitter.getInstance().submitException(ExceptionSubmitConstant.Reason.SUBJECTTOOL_SYNC_CURRENT_STATE_INVALID, null, null);
            } else {
            	// HANDLE and RESTORING admit only STATE_SYNC_CREATE. LOCAL_STATE_RESTORE_CREATE
            	// and STATE_SYNC_CREATE starts pass without switching state here; onSyncState does
            	// the switch on the sync path.
            	ClassState currentState = activityManager.getCurrentState();
            	//当前处于挂起状态时，只允许通过服务器状态
            	if (currentState == ClassState.HANDLE 
            			&& triggerParams.getType() != TriggerType.STATE_SYNC_CREATE) {
            		LogUtils.d(TAG, "挂起状态下只有服务端状态恢复允许进入，否则禁止");
            		result = false;
            	} else if (currentState == ClassState.RESTORING 
            			&& triggerParams.getType() != TriggerType.STATE_SYNC_CREATE) {	//在状态恢复中，不承接任何活动来启动消息
            		LogUtils.d(TAG, "处于“状态恢复”状态时 不处理来自非状态恢复 创建活动的消息");
            		result = false;
            	} else  if (triggerParams.getType() != TriggerType.LOCAL_STATE_RESTORE_CREATE 
            		&& triggerParams.getType() != TriggerType.STATE_SYNC_CREATE) {
            		//处理状态机
	        		//状态机切换
		        	logDebug("状态机切换：学科工具同步中");
					activityManager.getCurrentState().startSubjectToolSync();
					
					// A cancel is broadcast to activities so that any running class state sync
					// gives way to this fresh start.
					logDebug("取消状态恢复（如果有的话）");
					Message cancelSyncMessage = MessageFactory.createMessage("ClassStateSyncCancel");
					activityManager.sendMessageToActivity(cancelSyncMessage);
            	}
            }
        }
        // Example: a STATE_SYNC_CREATE trigger while in HANDLE with canStartSubjectToolSync true
        // returns true without switching state.
        return result;
    }

	@Override
	protected boolean onFinish(TriggerParams triggerParams) {
		logDebug("onFinish");
		// After this, getStateData serializes null, and informState and coursewarePageReady find
		// nothing to send.
		mSubjectToolSyncMessage = null;
		return true;
	}

	@Override
	public ICommandReceivedListener getCommandReceivedListener(long sessionId) {
		return listener;
	}
	
	@Override
	public void onLostState() {
		LogUtils.d(TAG, "onLostState 结束活动");
		LockScreenHelper.screenlockOp(true);
		finish();
	}

	@Override
	public void informState() {
		logDebug("informState");
		
		ClassState classState = activityManager.getCurrentState();
		
		// Only RESTORING or SUBJECTTOOL_SYNC may replay the stored message to H5; any other state
		// is reported as an exception.
		if(classState.equals(ClassState.RESTORING) 
				|| classState.equals(ClassState.SUBJECTTOOL_SYNC)) {
			if(mSubjectToolSyncMessage != null) {
				sendSyncCallbackToH5();
			} else {
				logDebug("内存不存在数据，不做处理");
			}
		} else {
			ExceptionSubmitter.getInstance().submitException(ExceptionSubmitConstant.Reason.SUBJECTTOOL_UI_SYNC_STATE_INVALID, null, null);
			LogUtils.e(TAG, "状态无效，当前课堂状态是" + classState);
		}
	}

	@Override
	public SyncStateResult onSyncState(ActivityStateInfo stateInfo, String syncId) {
		logDebug("syncState");
		SyncStateResult result = null;
		  
		//获取当前课堂状态
        boolean stateResult = activityManager.getCurrentState().canStartSubjectToolSync();
        ClassState classState = activityManager.getCurrentState();
        
        // Proceeds when the state machine allows a start, or when it is already in
        // SUBJECTTOOL_SYNC, so a repeated sync during syncing still succeeds.
        if(!stateResult && !classState.equals(ClassState.SUBJECTTOOL_SYNC)) {
        	//判断前置条件，如果前置条件不符合，则不允许启动该活动，并上报异常
        	LogUtils.e(TAG, "状态机前置条件不符，不允许进入学科工具同步中状态。当前课堂状态：" + activityManager.getCurrentState());
        	ExceptionSubmitter.getInstance().submitException(ExceptionSubmitConstant.Reason.SUBJECTTOOL_SYNC_CURRENT_STATE_INVALID, null, null);
			result = SyncStateResult.FAIL;
        } else {
	        //状态机切换
        	LogUtils.d(TAG, "状态机切换：学科工具同步中");
			activityManager.getCurrentState().startSubjectToolSync();
			
	        NetworkMessage networkMessage = stateInfo.transToNetworkMessage();
            // Blank properties mean the server sent no payload, so a resend is requested instead
            // of parsing.
            if (StringUtils.isNotBlank(networkMessage.getProperties())) {
    			SubjectToolSyncMessage subjectToolSyncMessage = IcrJsonUtils.createFromJson(networkMessage.getProperties(), SubjectToolSyncMessage.class);
    			if(subjectToolSyncMessage != null) {
    				mSubjectToolSyncMessage = subjectToolSyncMessage;
	                //只在处理过状态机的状态下才存储数据
	                activityManager.updateLocalState();
    				sendSyncCallbackToH5();
    			} else {
					logError("学科工具同步消息的状态恢复数据解析失败！");
					ExceptionSubmitter.getInstance().submitException(ExceptionSubmitConstant.Reason.SUBJECTTOOL_SYNC_SYNCSTATE_DATA_INVALID, null, null);
    			}
            } else {
            	logError("学科工具同步消息的状态恢复数据为空！");
            	requestSubjectToolSyncMsg();
            }
			// SUCCESS is returned even when parsing failed or a resend was requested; only the
			// state-gate check above yields FAIL.
			result = SyncStateResult.SUCCESS;
        }
		
		return result;
		
	}

	@Override
	public void restoreLocalState(ActivityStateInfo stateInfo) {
		logDebug("restoreLocalState");
        if (StringUtils.isNotBlank(stateInfo.getData())) {
        	logDebug("本地存在数据：" + stateInfo.getData());
            //存放UI层及LocalState需要的数据
        	mSubjectToolSyncMessage = SubjectToolSyncMessage.fromJson(stateInfo.getData());
        } else {
        	logDebug("本地不存在数据");
        }
	}

	@Override
	public String getStateData() {
		logDebug("getStateData");
		// This JSON is the form that restoreLocalState later parses back with fromJson.
		return IcrJsonUtils.toJson(mSubjectToolSyncMessage);
	}
	
	/**
	 * 请求服务端发送学科工具推送消息，失败或超时时重发
	 */
	private void requestSubjectToolSyncMsg() {
        logDebug("向服务端请求发送学科工具推送消息");
        // While offline no request is sent and the counter is left as it is, so a retry chain also
        // stops here if the network drops between attempts.
        if(ClassroomManager.getInstance().getSessionContext().isNetConnected()) {
        	NetworkMessage networkMessage = new NetworkMessage();
	        networkMessage.setActivityType(ActType.SUBJECTTOOL_SYNC.getCode());
	        networkMessage.setProperties("");
	        activityManager.getNetworkBridge().sendCommand(networkMessage, TIME_OUT, new IMessageSendCallback() {
	            @Override
	            public void onSendComplete(boolean result, int errorCode) {
	            	ClassState classState = activityManager.getCurrentState();
					// Callbacks that arrive after the state has left SUBJECTTOOL_SYNC are ignored
					// and trigger no retry.
					if(classState.equals(ClassState.SUBJECTTOOL_SYNC)) {
		                if (result) {
		                	LogUtils.d(TAG, "请求发送学科工具推送发送成功");
		                	mRequestForSubjectToolSyncCount = 0;
		                } else {
		                	LogUtils.e(TAG, "请求发送学科工具推送发送失败");
		                	mRequestForSubjectToolSyncCount++;
		                	// Example: starting from 0, the first failure makes 1 and resends, the
		                	// second makes 2 and resends, and the third makes 3, stops and resets;
		                	// at most three sends in all.
		                	if(mRequestForSubjectToolSyncCount < REQUEST_SUBJECTTOOL_SYNC_MAX_COUNT) {
		                		requestSubjectToolSyncMsg();
		                	} else {
		                		LogUtils.d(TAG, "重发请求发送学科工具推送失败达到最大次数");
		                		mRequestForSubjectToolSyncCount = 0;
		                	}
		                }
					} else {
						LogUtils.e(TAG, "状态无效，当前课堂状态是" + classState);
					}
	            }
	
	            @Override
	            public void onTimeOut() {
	            	logDebug("消息发送超时");
	            	// Unlike onSendComplete, a timeout retries without checking the class state.
	            	mRequestForSubjectToolSyncCount++;
	            	if(mRequestForSubjectToolSyncCount < REQUEST_SUBJECTTOOL_SYNC_MAX_COUNT) {
	            		requestSubjectToolSyncMsg();
	            	} else {
	            		LogUtils.d(TAG, "重发请求发送学科工具推送失败达到最大次数");
	            		mRequestForSubjectToolSyncCount = 0;
	            	}
	            }
	        });
        } else {
        	logDebug("网络已经断开不做其他处理");
        }
	}
    
    private class SubjectToolSyncListener implements ICommandReceivedListener {

		@Override
		public void onMessageReceived(long sessionId, NetworkMessage msg) {
			logDebug("接收到学科工具推送数据:" + sessionId + "; " + msg);
			// Live pushes are dropped in HANDLE and RESTORING; in those states data comes in
			// through the state sync path instead.
			if(activityManager.getCurrentState() == ClassState.HANDLE) {
				//挂起就不要处理了
				logDebug("挂起状态不做处理");
			} else	if (activityManager.getCurrentState() == ClassState.RESTORING) {
				//状态恢复中不处理普通消息
				logDebug("状态恢复中不做处理");
			} else {
				if(StringUtils.isNotBlank(msg.getProperties())) {
					SubjectToolSyncMessage subjectToolSyncMessage = SubjectToolSyncMessage.fromJson(msg.getProperties());
					if(subjectToolSyncMessage != null) {
						// A message that parses but is not valid is dropped without an exception
						// report, unlike a parse failure.
						if(subjectToolSyncMessage.isValid()) {
							mSubjectToolSyncMessage = subjectToolSyncMessage;
			                //只在正常状态下才存储数据
			                activityManager.updateLocalState();
							sendSyncCallbackToH5();
						} else {
							logError("数据解析异常，不做处理！");
						}
					} else {
						logError("数据解析失败！");
						ExceptionSubmitter.getInstance().submitException(ExceptionSubmitConstant.Reason.SUBJECTTOOL_SYNC_MESSAGE_DATA_INVALID, null, null);
					}
				} else {
					logError("数据为空！");
				}
			}
		}
    }
    
    /**
     * 发送数据到H5
     */
    private void sendSyncCallbackToH5() {
    	logDebug("sendSyncCallbackToH5");
    	if(mSubjectToolSyncMessage != null) {
			PlayerEvent playerEvent = new PlayerEvent();
			playerEvent.setEventName("SyncCallback");
			// The player receives the whole message as JSON, and the page name is set only when a
			// value is present.
			playerEvent.setEventData(IcrJsonUtils.toJson(mSubjectToolSyncMessage));
			if(mSubjectToolSyncMessage.getValue() != null) {
				playerEvent.setPageName(mSubjectToolSyncMessage.getValue().getPageName());
			} else {
				logDebug("学科工具推送 Value为空，无法读取到pageName数据");
			}
			Message event = MessageFactory.createMessage("ActivityPlayerEvent", playerEvent);
			activityManager.sendMessageToActivity(event);

			// A "stop" message is still forwarded before finishing, so the player also receives
			// the stop.
			if(mSubjectToolSyncMessage.getType().equals("stop")) {
				logDebug("结束学科工具推送");
				finish();
			}
		} else {
			logError("mSubjectToolSyncMessage数据为空！");
		}
    }
    
    /**
     * 课件包加载完成，判断是否需要通知H5进行学科工具同步
     */
    @MsgHandler(autoCreateActivity = false, msgType = "CoursewarePageReady")
    public void coursewarePageReady(Message message) {
    	// Replays the stored message only when its page name equals the loaded page name carried
    	// in the message properties; informState then applies its own state check before sending.
    	logDebug("课件包加载完成 通知学科工具推送");
		if(mSubjectToolSyncMessage != null) {
			if(mSubjectToolSyncMessage.getValue() != null) {
				if(StringUtils.isNotBlank(message.getProperties())) {
		    		if(mSubjectToolSyncMessage.getValue().getPageName().equals(message.getProperties())) {
		    			logDebug("page name一致，通知好h5");
		    			informState();
		    		} else {
		    			logDebug("学科工具推送数据与完成的课件包pagename不一致"
		    					+ ";SubjectTool page name:" + mSubjectToolSyncMessage.getValue().getPageName()
		    					+ "; 课件包 page name:" + message.getProperties());
		    		}
				} else {
					logError("习题包pageName为空");
				}
    		} else {
    			logError("学科工具推送数据不完整");
    		}
		} else {
			logDebug("学科工具推送数据不存在，不处于学科工具推送状态");
		}
    }
	
	private void logDebug(String msg) {
		LogUtils.d(TAG, msg);
	}
	
	private void logError(String msg) {
		LogUtils.e(TAG, msg);
	}
}
