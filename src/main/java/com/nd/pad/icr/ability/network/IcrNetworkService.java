/*
 * Sends module payloads to the teacher only, and matches later delivery results or timeouts back
 * to the caller's callback by message id. Both send methods check and clean the receiver set and
 * accept only the exact set {"TEACHER"}. They wrap the contents in a "ModuleData" or "ModuleCmd"
 * message tagged with a generated id and the timeout, then hand it to UIManager. Each non-null
 * callback is stored in mCallbackMap under a random UUID. handleCallback or onTimeOut removes it,
 * so it fires at most once. Every access to the map is synchronized on the map itself.
 */
package com.nd.pad.icr.ability.network;

import com.nd.pad.icr.dispatcher.Message;
import com.nd.pad.icr.dispatcher.MessageFactory;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.log.LogTag;
import com.nd.pad.icr.view.common.UIManager;
import com.nd.pad.module.service.network.MessageCallback;
import com.nd.pad.module.service.network.NetworkService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class IcrNetworkService extends NetworkService {

	private static final LogTag[] TAG = new LogTag[] { LogTag.NETWORK_SERVICE };

	/**
	 * messageId => callback
	 */
	private final Map<String, MessageCallback> mCallbackMap;

	public IcrNetworkService() {
		mCallbackMap = new HashMap<String, MessageCallback>();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.nd.pad.module.service.network.NetworkService#sendMessage(java.util.Set, byte[], int, com.nd.pad.module.service.network.MessageCallback)
	 */
	@Override
	protected boolean sendMessage(final Set<String> userIds, final byte[] contents, int timeOut, final MessageCallback callback) {
		// sanity check
		boolean hasSent = false;
		// A null or empty receiver set returns false at once; no message is built and no callback
		// is stored.
		if (null == userIds || userIds.isEmpty()) {
			LogUtils.e(TAG, "Receiver is empty");
			return hasSent;
		}

		// The null is removed from the caller's own set. For example, {null, "TEACHER"} becomes
		// {"TEACHER"} and is sent, while {null} alone becomes empty and is rejected.
		if (userIds.contains(null)) {
			userIds.remove(null);
			LogUtils.w(TAG, "Contains null user, remove it");
			if (userIds.isEmpty()) {
				// receiver is empty, do not send
				LogUtils.e(TAG, "Receiver is empty");
				return hasSent;
			}
		}

		// support message to teacher only, so if there is any other user within receiver set, ignore this message.
		if (userIds.size() == 1 && userIds.contains("TEACHER")) {
			// generate id and bind callback
			String mid = genMidAndBindCallback(callback);
			
			// MessageFactory takes a two-dimensional array, so the payload becomes its single
			// element.
			final byte[][] arrayBuffer = new byte[][] { contents };
            final Message msg = MessageFactory.createMessage("ModuleData", arrayBuffer);
            // When the callback is null, mid is null too, so the message carries no generated id
            // and nothing waits for a result.
            msg.setId(mid);
            // The timeout travels as a decimal string in the message properties; for example, 5000
            // becomes "5000".
            msg.setProperties(Integer.toString(timeOut));
            UIManager.getInstance().sendMessage(msg);
            hasSent = true;
		} else {
			// Any other set is refused and false is returned; for example, {"TEACHER", "s1"} is
			// refused even though it includes the teacher.
			LogUtils.e(TAG, "Not allow to send to non-teacher from student or projector");
		}
		return hasSent;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.nd.pad.module.service.network.NetworkService#sendCmdMessage(java.util.Set, byte[], int, com.nd.pad.module.service.network.MessageCallback)
	 */
	@Override
	protected boolean sendCmdMessage(Set<String> userIds, byte[] contents, int timeOut, MessageCallback callback) {
		// sanity check
		boolean hasSent = false;
		// sendCmdMessage repeats the checks of sendMessage step by step; the only difference is
		// that the message is created with type "ModuleCmd".
		if (null == userIds || userIds.isEmpty()) {
			LogUtils.e(TAG, "Receiver is empty");
			return hasSent;
		}

		if (userIds.contains(null)) {
			userIds.remove(null);
			LogUtils.w(TAG, "Contains null user, remove it");
			if (userIds.isEmpty()) {
				// receiver is empty, do not send
				LogUtils.e(TAG, "Receiver is empty");
				return hasSent;
			}
		}

		// support message to teacher only, so if there is any other user within receiver set, ignore this message.
		if (userIds.size() == 1 && userIds.contains("TEACHER")) {
			// generate id and bind callback
			String mid = genMidAndBindCallback(callback);
			
			final byte[][] arrayBuffer = new byte[][] { contents };
            final Message msg = MessageFactory.createMessage("ModuleCmd", arrayBuffer);
            msg.setId(mid);
            msg.setProperties(Integer.toString(timeOut));
            UIManager.getInstance().sendMessage(msg);
            hasSent = true;
		} else {
			LogUtils.e(TAG, "Not allow to send to non-teacher from student or projector");
		}
		return hasSent;
	}

	private static String generateMessageId(MessageCallback mc) {
		// A UUID is made only when there is a callback to bind; null tells genMidAndBindCallback
		// to store nothing.
		return null == mc ? null : UUID.randomUUID().toString();
	}

	/**
	 * 为要发送的消息产生messageId并绑定对应回调
	 * 
	 * @param callback
	 * @return 需要发送的消息messageId
	 */
	private String genMidAndBindCallback(final MessageCallback callback) {
		String mid = generateMessageId(callback);
		if (mid != null) {
			synchronized (mCallbackMap) {
				mCallbackMap.put(mid, callback);
			}
		}
		return mid;
	}

	private MessageCallback getCallback(String messageId) {
		synchronized (mCallbackMap) {
			// remove rather than get makes each lookup one-shot, so a second result or a timeout
			// for the same id finds nothing and only logs a warning.
			return mCallbackMap.remove(messageId);
		}
	}

	/**
	 * 处理收到消息发送情况回调
	 * 
	 * @param messageId 对应的消息messageId
	 * @param receivedUsers	收到消息的用户
	 * @param failedUsers 消息发送失败的用户
	 */
	public void handleCallback(String messageId, Set<String> receivedUsers, Set<String> failedUsers) {
		if (messageId == null) {
			LogUtils.e(TAG, "Empty messageId");
		} else {
			MessageCallback mc = getCallback(messageId);
			if (mc == null) {
				LogUtils.w(TAG, "No callback found for message " + messageId + ", maybe cancel before");
			} else {
				// The result is reduced to the teacher alone. A non-empty receivedUsers becomes
				// {"TEACHER"} and wins even if failedUsers is also non-empty; in that case
				// failedUsers is passed on unchanged. Otherwise a non-empty failedUsers becomes
				// {"TEACHER"}. The caller's sets are changed in place.
				if (null != receivedUsers && !receivedUsers.isEmpty()) {
					receivedUsers.clear();
					receivedUsers.add("TEACHER");
				} else if (null != failedUsers && !failedUsers.isEmpty()) {
					failedUsers.clear();
					failedUsers.add("TEACHER");
				} else {
					LogUtils.e(TAG, "Receive invalid callback, both received users and failed users are empty, process as failed");
					// When both sets are missing or empty, the result counts as a failure; a new
					// failed set is created if needed, while receivedUsers may still reach the
					// callback as null.
					if (null == failedUsers) {
						failedUsers = new HashSet<String>();
					}
					failedUsers.add("TEACHER");
				}

				mc.onCallback(receivedUsers, failedUsers);
			}
		}
	}

	public void onTimeOut(String messageId) {
		if (messageId == null) {
			LogUtils.e(TAG, "Empty messageId");
		} else {
			// A timeout uses up the callback, so a delivery result that arrives later for the same
			// id is ignored.
			MessageCallback mc = getCallback(messageId);
			if (mc == null) {
				LogUtils.w(TAG, "No callback found for message " + messageId + ", maybe cancel before");
			} else {
				mc.onTimeOut();
			}
		}
	}

	/**
	 * Pending callbacks are dropped without being called; later results or timeouts for their ids
	 * only log "No callback found".
	 */
	public void clearCallBackMap() {
		synchronized (mCallbackMap) {
			mCallbackMap.clear();
		}
	}

}
