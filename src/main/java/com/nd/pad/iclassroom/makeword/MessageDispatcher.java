/*
 * Maps event names to calls on a single WriterController, first parsing each JSON payload into the
 * type that handler takes. The presenter calls it both from new threads and from the event
 * center's thread, so calls can overlap on the shared controller. Names with no case are ignored.
 */
package com.nd.pad.iclassroom.makeword;

import com.alibaba.fastjson.JSON;
import com.nd.pad.iclassroom.makeword.entity.StartExamEntity;
import com.nd.pad.iclassroom.makeword.entity.StudentAnswerStatusEvent;
import com.nd.pad.iclassroom.makeword.entity.ThumbEntity;
import com.nd.pad.iclassroom.makeword.entity.WriterAnswerEntity;
import com.nd.pad.iclassroom.makeword.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageDispatcher {
    /**
     * One controller per dispatcher, so any state it keeps carries over between events.
     */
    WriterController controller = new WriterController();
    public void dispatcher(MakeWordPresenter presenter, String eventName, String eventData) {
        LogUtils.d("MessageDispatcher eventData = " + eventData);

        switch (eventName) {
            case "stopExamNew":
                // Parsed as a raw ArrayList; element types are whatever fastjson produces from the
                // JSON array.
                List<String> students = JSON.parseObject(eventData,ArrayList.class);
                controller.stopExam(presenter, students);
                break;
            case "getThumb":
                List<ThumbEntity> entityList = JSON.parseArray(eventData,ThumbEntity.class);
                controller.getThumb(presenter, entityList);
                break;
            case "exitExam":
                // The payload of exitExam is not read.
                controller.examExam();
                break;
            case "startExam":
                StartExamEntity mStartExamEntity = JSON.parseObject(eventData,StartExamEntity.class);
                controller.startExam(mStartExamEntity);
                break;
            case "AnswerStatusChangedNew":
                final StudentAnswerStatusEvent studentAnswerStatusEvent = JSON.parseObject(eventData, StudentAnswerStatusEvent.class);
                controller.answerStateChange(studentAnswerStatusEvent);
                break;
            case "SendWriteContentNew":
                WriterAnswerEntity writerAnswerEntity = JSON.parseObject(eventData, WriterAnswerEntity.class);
                controller.saveAnswer(presenter, writerAnswerEntity);
                break;
            case "showAnswerOnProjector":
                // The raw payload string is passed on without parsing.
                controller.showAnswerOnProjector(eventData);
                break;
            case "showAnswer":
                controller.refreshAnswer(presenter,eventData);
                break;
            default:
                break;
        }
    }

}
