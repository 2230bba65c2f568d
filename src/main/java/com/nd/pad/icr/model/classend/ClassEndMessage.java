package com.nd.pad.icr.model.classend;

import com.nd.pad.icr.model.message.BaseMessage;

/**
 * 下课消息
 */
public class ClassEndMessage extends BaseMessage {
}
