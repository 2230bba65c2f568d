/*
 * Models a subject-tool sync control message parsed from JSON by fromJson, with a source, a type
 * and a nested ValueEntity payload. isValid checks it in two stages: first source must be APP and
 * type must be start or stop. Then the payload must carry message, syncId and pageName, and a
 * start message also needs a non-negative startTimestamp. Each failing check logs its reason under
 * the SUBJECTTOOL_SYNC tag and makes the result false.
 */
package com.nd.pad.icr.model.subjecttool;

import com.nd.pad.icr.utils.IcrJsonUtils;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.StringUtils;
import com.nd.pad.icr.utils.log.LogTag;

/**
 * 学科工具同步控制实体对象
 * 
 */
public class SubjectToolSyncMessage {
	
	/**
	 * MSG_TYPE - start
	 */
	public static final String MSG_TYPE_START = "start";
	/**
	 * MSG_TYPE - stop
	 */
	public static final String MSG_TYPE_STOP  = "stop";

	/**
	 * 资源来源 - APP 
	 */
	private static final String SOURCE_TYPE_APP = "APP";
	
    private static final LogTag[] TAG = new LogTag[] {LogTag.SUBJECTTOOL_SYNC} ;
    
	private String source;
	private String type;
	private ValueEntity value;

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setValue(ValueEntity value) {
		this.value = value;
	}

	public ValueEntity getValue() {
		return value;
	}
	
	/**
	 * No validation happens here; isValid is a separate call on the parsed object.
	 */
	public static SubjectToolSyncMessage fromJson(String jsonStr) {
		return IcrJsonUtils.createFromJson(jsonStr, SubjectToolSyncMessage.class);
	}

    /**
     * 验证消息是否合法
     * @return 合法返回true
     */
    public boolean isValid() {
        // The payload is checked only after source and type pass, so a message with a bad source
        // logs just that one error.
        boolean result = this.isSourceAndTypeValid();
        if (result) {
            result = this.isOtherValid();
        }
        return result;
    }

    /**
     * 判断 source,type 字段是否合法
     * @return source,type 字段合法返回true，其他返回false
     */
    private boolean isSourceAndTypeValid() {
        // result starts true and each failed branch sets it false, so only a non-blank APP source
        // with a non-blank start or stop type returns true.
        boolean result = true;
        if (StringUtils.isNotBlank(source)) {
            // Comparison uses equals, so it is exact and case-sensitive: source app or type START
            // fails.
            if (SOURCE_TYPE_APP.equals(source)) {
                if (StringUtils.isNotBlank(type)) {
                    if (MSG_TYPE_START.equals(type)
                            || MSG_TYPE_STOP.equals(type)) {
                        LogUtils.d(TAG, "source和type 字段正常");
                    } else {
                        LogUtils.e(TAG, "type字段异常:" + type);
                        result = false;
                    }
                } else {
                    LogUtils.e(TAG, "type 字段为空");
                    result = false;
                }
            } else {
                LogUtils.e(TAG, "source字段异常:" + source);
                result = false;
            }

        } else {
            LogUtils.e(TAG, "source 字段为空");
            result = false;
        }
		return result;
	}

    /**
     * 其它字段校验
     * @return 消息合法为true
     */
    private boolean isOtherValid() {
        boolean result = true;
        // Each nested check sets result false with its own log message, so the first missing field
        // decides which error is logged.
        if (null != value) {
            if (StringUtils.isNotBlank(value.getMessage())) {
                if (StringUtils.isNotBlank(value.getSyncId())) {
                    if (StringUtils.isNotBlank(value.getPageName())) {
                        if (MSG_TYPE_START.equals(type)) {
                            // startTimestamp is a primitive long, so a ValueEntity whose timestamp
                            // was never set holds 0 and passes; only a negative value such as -1
                            // fails.
                            if (Long.valueOf(0) <= value.getStartTimestamp()) {
                                result = true;
                                LogUtils.d(TAG, "value对象正常");
                            } else {
                                LogUtils.e(TAG, "startTimestamp字段异常:" + value.getStartTimestamp());
                                result = false;
                            }
                        } else if (MSG_TYPE_STOP.equals(type)) {
                            LogUtils.d(TAG, "value对象正常");
                        } else {
                            LogUtils.e(TAG, "type字段异常:" + type);
                            result = false;

                        }
                    } else {
                        LogUtils.e(TAG, "value-pageName字段为空");
                        result = false;
                    }

                } else {
                    LogUtils.e(TAG, "value-syncId字段为空");
                    result = false;
                }

            } else {
                LogUtils.e(TAG, "value-message字段为空");
                result = false;
            }

        } else {
            LogUtils.e(TAG, "数据异常:value为空");
            result = false;
        }
		return result;
	}

	/**
	 * Payload of the message; validation reads only message, syncId, pageName and startTimestamp,
	 * so result, eventName and eventData may hold anything.
	 */
	public static class ValueEntity {
		private boolean result;
		private String message;
		private String syncId;
		private String pageName;
		private long startTimestamp;
		private String eventName;
		private String eventData;


		public void setResult(boolean result) {
			this.result = result;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public void setSyncId(String syncId) {
			this.syncId = syncId;
		}

		public void setPageName(String pageName) {
			this.pageName = pageName;
		}

		public void setStartTimestamp(long startTimestamp) {
			this.startTimestamp = startTimestamp;
		}

		public void setEventName(String eventName) {
			this.eventName = eventName;
		}

		public void setEventData(String eventData) {
			this.eventData = eventData;
		}

		public boolean isResult() {
			return result;
		}

		public String getMessage() {
			return message;
		}

		public String getSyncId() {
			return syncId;
		}

		public String getPageName() {
			return pageName;
		}

		public long getStartTimestamp() {
			return startTimestamp;
		}

		public String getEventName() {
			return eventName;
		}

		public String getEventData() {
			return eventData;
		}
	}
}
