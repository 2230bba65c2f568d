/*
 * Maps each ICR download and file error to a string resource id for its message. All the constants
 * use the same R class, whether it is written imported or fully qualified, and callers read the id
 * through getResId() to show the message.
 */
package com.nd.pad.icr.exception;

import com.nd.pad.smartclass.R;

/**
 * Icr出现的错误
 */
public enum ErrorCode {
	/* 下载错误 Start 如果有新的下载错误码，请在此添加*/
	CAN_NOT_CREATE_DOWNLOAD_FILE(com.nd.pad.smartclass.R.string.can_not_create_download_file),
	INVALID_URL(R.string.invalid_url),
	OPEN_CONNECTION_FAIL(R.string.open_connection_fail),
	RESPONSE_CODE_INVALID(R.string.response_code_invalid),
	GET_RESPONSE_CODE_FAIL(R.string.get_response_code_fail),
	CAN_NOT_OPEN_INPUT_STREAM(R.string.can_not_open_input_stream),
	CAN_NOT_WRITE_INTO_FILE(R.string.can_not_write_into_file),
	FILE_IO_FAIL(com.nd.pad.smartclass.R.string.file_io_fail),
	CAN_NOT_EXTRACT_FILE(com.nd.pad.smartclass.R.string.can_not_extract_file),
	CAN_NOT_CREATE_DIRECTORY(com.nd.pad.smartclass.R.string.can_not_create_directory),
	CAN_NOT_CREATE_FILE(com.nd.pad.smartclass.R.string.can_not_create_file),
	CAN_NOT_WRITE_FILE(com.nd.pad.smartclass.R.string.can_not_write_file),

	CAN_NOT_RENAME_FOLDER(com.nd.pad.smartclass.R.string.can_not_rename_folder),
	CAN_NOT_RENAME_FILE(com.nd.pad.smartclass.R.string.can_not_rename_file),
	INVALID_PARAMETER(com.nd.pad.smartclass.R.string.invalid_parameter),

	/**
	 * CAN_NOT_DELETE and DOWNLOAD_DELETE_ERROR point at the same resource, so a resource id does
	 * not map back to a single constant.
	 */
	CAN_NOT_DELETE(com.nd.pad.smartclass.R.string.download_delete_error),

	DOWNLOAD_FAIL(R.string.download_fail),
	DOWNLOAD_TEMPFILE_NOT_EXIST(R.string.download_tempfile_not_exist),
	DOWNLOAD_REMOVE_FILE_ERROR(R.string.download_remove_file_error),
	DOWNLOAD_DELETE_ERROR(R.string.download_delete_error),
	DOWNLOAD_MD5_CONFIRM_ERROR(R.string.download_md5_error),
	DOWNLOAD_GET_REAL_URL_EMPTY(R.string.download_get_real_url_empty);

	/* 下载错误 end */



	private int resId;

	/**
	 * The id is fixed when each constant is created and is never changed afterwards.
	 */
	private ErrorCode(int resId) {
		this.resId = resId;
	}

	/**
	 * Returns the message resource id, to be resolved against a Context; it is not an ordinal and
	 * not a code from the server.
	 */
	public int getResId() {
		return resId;
	}
}
