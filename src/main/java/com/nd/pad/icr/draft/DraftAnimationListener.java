package com.nd.pad.icr.draft;

/**
 * DraftView动画状态监听
 * 
 * 
 */
public interface DraftAnimationListener {
	/**
	 * 动画开始
	 */
	void animationStart();

	/**
	 * 动画结束
	 */
	void animationEnd();
}
