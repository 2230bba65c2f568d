/*
 * Routes an incoming event to WriterController: the event name selects the handler. For most
 * events, the JSON payload is first parsed into the entity that handler expects. SHOW_ANSWER and
 * SHOW_ANSWER_ON_PROJECTOR pass the raw string on, EXIT_EXAM ignores it, and unrecognised names
 * are dropped.
 */
package com.nd.pad.iclassroom.writer;

import com.nd.pad.iclassroom.utils.JsonUtils;
import com.nd.pad.iclassroom.utils.LogUtils;
import com.nd.pad.iclassroom.writer.entity.StartExamEntity;
import com.nd.pad.iclassroom.writer.entity.StudentAnswerStatusEvent;
import com.nd.pad.iclassroom.writer.entity.ThumbEntity;
import com.nd.pad.iclassroom.writer.entity.WriterAnswerEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息分发类
 *
 * 针对对象类通用的分发。
 *
 */
public class MessageDispatcher {
    /**
     * Each dispatcher owns one controller, so any state it keeps is shared by all events sent
     * through this instance.
     */
    WriterController controller = new WriterController();

    public void dispatcher(WriterPresenter presenter,String eventName, String eventData){
        // Logged to logcat only, not to the SD-card file.
        LogUtils.d("MessageDispatcher eventData = "+eventData);
        // A switch on a String calls hashCode on it, so a null event name throws
        // NullPointerException.
        switch (eventName) {

            case EventName.ANSWER_STATUS_CHANGED:
                StudentAnswerStatusEvent answerStatus = JsonUtils.createFromJson(eventData,
                        StudentAnswerStatusEvent.class);
                controller.answerStateChange(answerStatus);
                break;

            case EventName.EXAM_START:
                StartExamEntity startExamEntity = JsonUtils.createFromJson(eventData,StartExamEntity.class);
                controller.startExam(startExamEntity);
                break;

            case EventName.SEND_WRITE_CONTENT:
                WriterAnswerEntity writerAnswerEntity = JsonUtils.createFromJson(eventData,WriterAnswerEntity.class);
                controller.saveAnswer(presenter,writerAnswerEntity);
                break;

            case EventName.SHOW_ANSWER:
                controller.refreshAnswer(presenter,eventData);
                break;

            case EventName.GET_THUMB:
                List<ThumbEntity> list = JsonUtils.createListFromJson(eventData,ThumbEntity.class);
                controller.getThumb(presenter,list);
                break;

            case EventName.SHOW_ANSWER_ON_PROJECTOR:
                controller.showAnswerOnProjector(eventData);
                break;

            case EventName.EXIT_EXAM:
                controller.examExam();
                break;

            case EventName.STOP_EXAM_NEW:
                // Parsed against the raw ArrayList class, so the List<String> element type is not
                // checked at runtime.
                List<String> userList = JsonUtils.createFromJson(eventData,ArrayList.class);
                controller.stopExam(presenter,userList);
                break;

            default:

                break;
        }

    }
}
