/*
 * Mock incoming file transfer replayed by MockNetworkManager: the path, size, start delay in ms,
 * number of progress steps, their spacing and the final outcome.
 */
package com.nd.pad.icr.network.mock;

import com.nd.pad.icr.dispatcher.NetworkMessage;

public class MockReceivedFile {
	public long sessionId;
	public NetworkMessage fileInfo;
	public String filePath;
	public int fileSize;

	public long delay;
	/**
	 * False stops the replay right after onBegin, with no progress or result.
	 */
	public boolean needToReceive = true;
	/**
	 * As for data, progress needs at least two steps and a positive interval.
	 */
	public int progressCount = 2;
	public int progressInterval = 1000;
	public boolean success = true;



	@Override
	public String toString() {
		return "MockReceivedFile{" +
				"sessionId=" + sessionId +
				", fileInfo=" + fileInfo +
				", filePath='" + filePath + '\'' +
				", fileSize=" + fileSize +
				", delay=" + delay +
				", needToReceive=" + needToReceive +
				", progressCount=" + progressCount +
				", progressInterval=" + progressInterval +
				", success=" + success +
				'}';
	}
}
