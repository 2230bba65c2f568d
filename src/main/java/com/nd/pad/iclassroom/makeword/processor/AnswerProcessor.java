package com.nd.pad.iclassroom.makeword.processor;

/**
 * the data model which will be processed by {@link AnswerDispatcher}
 */
public interface AnswerProcessor<T> {

    /**
     * {@link AnswerDispatcher} will call this {@code doProcessing()} method when fetching
     * a process from the queue, you can use this method to perform some I/O
     * operations or somethings else.
     */
    void doProcessing();
    
}
