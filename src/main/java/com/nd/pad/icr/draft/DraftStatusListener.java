package com.nd.pad.icr.draft;

/**
 * Draft状态变化
 * 
 * 
 */
public interface DraftStatusListener {
	/**
	 * 显示
	 */
	void onDraftShow();

	/**
	 * 关闭
	 */
	void onDraftClose();
}
