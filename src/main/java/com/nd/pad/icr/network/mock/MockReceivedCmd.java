/*
 * Mock incoming command: the message to deliver and how many milliseconds to wait before
 * delivering it.
 */
package com.nd.pad.icr.network.mock;

import com.nd.pad.icr.dispatcher.NetworkMessage;

public class MockReceivedCmd {
	public long sessionId;
	public NetworkMessage message;
	public long delay;
	
	@Override
	public String toString() {
		return "MockReceivedCmd{" +
				"sessionId=" + sessionId +
				", message=" + message +
				", delay=" + delay +
				'}';
	}
}
