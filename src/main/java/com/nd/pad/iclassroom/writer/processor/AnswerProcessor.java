/*
 * A unit of work that the dispatcher's worker runs once per queued item.
 */
package com.nd.pad.iclassroom.writer.processor;

/**
 * 业务处理接口
 *
 */
public interface AnswerProcessor<T> {

	void doProcessing();
}
