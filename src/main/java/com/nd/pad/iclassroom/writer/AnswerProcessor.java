/*
 * Generic contract for objects that carry out one processing step.
 */
package com.nd.pad.iclassroom.writer;

public interface AnswerProcessor<T> {
    void doProcessing();
}
