/*
 * Mock incoming data transfer replayed by MockNetworkManager: the payload, start delay in ms,
 * number of progress steps, their spacing and the final outcome.
 */
package com.nd.pad.icr.network.mock;

import com.nd.pad.icr.dispatcher.NetworkMessage;

public class MockReceivedData {
	public long sessionId;
	public NetworkMessage dataInfo;
	public byte[] data;

	public long dataDelay;
	/**
	 * A count below 2 or an interval of 0 or less turns off progress reports.
	 */
	public int progressCount = 2;
	public int progressInterval = 1000;
	public boolean success = true;
	
	@Override
	public String toString() {
		return "MockReceivedData{" +
				"sessionId=" + sessionId +
				", dataInfo=" + dataInfo +
				", data=" + (data != null ? data.length : null) +
				", dataDelay=" + dataDelay +
				", progressCount=" + progressCount +
				", progressInterval=" + progressInterval +
				'}';
	}
}
