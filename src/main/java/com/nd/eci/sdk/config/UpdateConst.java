package com.nd.eci.sdk.config;

/**
 * Update state codes. Zero and positive values are progress and stages, and negatives are
 * failures. STATE_PROGRESS is 1000, well apart from the stage values. STATE_NOT_SUPORT is -10 and
 * STATE_UNDEFINED is -11.
 */
public class UpdateConst {
	// update state
	/**
	 * file arrive progress
	 */
	public static final int STATE_PROGRESS = 1000;
	/**
	 * update start
	 */
	public static final int STATE_UPDATE_START = 0;
	/**
	 * update finished
	 */
	public static final int STATE_UPDATE_FINISHED = 2;

	public static final int STATE_FINISH_SEND_FILE = 3;
	/**
	 * start install
	 */
	public static final int STATE_START_INSTALL = 4;

	/**
	 * state install failed
	 */
	public static final int STATE_INSTALL_FAILED = -1;
	
	public static final int STATE_RECEIVE_FILE_EXCEPTION = -2;

	public static final int STATE_FILE_INVALID_EXCEPTION = -3;
	/** 签名校验异常 **/
	public static final int STATE_VERIFY_FAILED = -4;
	/** 连接ROM SSDK 失败 **/
	public static final int STATE_CONNECT_ROM_SSDK_FAILED = -5;
	/** 存储空间不足 **/
	public static final int STATE_STORAGE_INSUFFICIENT = -6;
	/** 参数不对 **/
	public static final int STATE_PARAMETER =-7;
	/** 应用黑名单 **/
	public static final int STATE_BLACKLIST_APP = -8;
	public static final int STATE_GET_PACKAGE_INFO = -9;
	/** 未知状态 **/
	public static final int STATE_UNDEFINED = -11;
	/** 不支持自动更新 **/
	public static final int STATE_NOT_SUPORT= -10;

}
