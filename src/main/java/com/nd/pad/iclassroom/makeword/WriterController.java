/*
 * Routes one exam's answer traffic from the presenter layer to the batch collector, the answer
 * dispatcher and the MessageSender singleton. startExam must run first, because it builds the
 * ReceiveBatches and AnswerDispatcher that later calls dereference. stopExam then starts batch
 * collection for the listed students, and examExam halts it and releases the dispatcher. Saved
 * answers are queued on the dispatcher, while a refresh request takes one of three routes
 * depending on how far collection has got.
 */
package com.nd.pad.iclassroom.makeword;

import com.nd.pad.iclassroom.makeword.batches.ReceiveBatches;
import com.nd.pad.iclassroom.makeword.entity.StartExamEntity;
import com.nd.pad.iclassroom.makeword.entity.StudentAnswerStatusEvent;
import com.nd.pad.iclassroom.makeword.entity.ThumbEntity;
import com.nd.pad.iclassroom.makeword.entity.WriterAnswerEntity;
import com.nd.pad.iclassroom.makeword.processor.AnswerDispatcher;
import com.nd.pad.iclassroom.makeword.processor.WriterAnswerHandler;
import com.nd.pad.iclassroom.makeword.utils.LogUtils;

import java.util.List;

public class WriterController {
    /**
     * True only between stopExam and examExam; refreshAnswer also needs batches.isRunning() before
     * it uses the green channel.
     */
    boolean isReceiving = false;

    AnswerDispatcher dispatcher;
    ReceiveBatches batches;
    String examId = "";

    WriterController() {
    }

    public void startExam(StartExamEntity entity) {
        examId = entity.getLessonId();
        // A new ReceiveBatches per exam starts with empty queues, so states cached during an
        // earlier exam are dropped.
        batches = new ReceiveBatches(examId);
        isReceiving = false;
        dispatcher = new AnswerDispatcher();
    }

    public void stopExam(MakeWordPresenter presenter, List<String> userList) {
        LogUtils.d("stopExam..", true);
        batches.start(presenter, userList);
        isReceiving = true;
    }

    public void examExam() {
        if (batches != null) {
            batches.stop();
        }
        dispatcher.relase();
        isReceiving = false;
    }

    /**
     * An answer already in the success queue is shown at once. While batch collection runs, the
     * student is put on the green channel. Otherwise the student is asked directly to submit, with
     * the flag true.
     */
    public void refreshAnswer(MakeWordPresenter presenter, String studentId) {
        LogUtils.d("refreshAnswer..", true);
        boolean isSubmited = this.batches.isSubmitSuccess(studentId);
        if (isSubmited) {
            MessageSender.getSender().callTeacher2ShowAnswer(presenter, studentId);
        } else {
            if (this.isReceiving && this.batches.isRunning()) {
                this.batches.refreshAnswerGreenChannel(studentId);
            } else {
                MessageSender.getSender().callStudent2SubmitAnswer(studentId, presenter.getExamId(), true);
            }
        }
    }

    public void getThumb(MakeWordPresenter presenter, List<ThumbEntity> localDatas) {
        MessageSender.getSender().callbackThumb(presenter, localDatas);
    }

    public void saveAnswer(MakeWordPresenter presenter, WriterAnswerEntity entity) {
        // The logged time covers only creating and queuing the handler, not handling the answer.
        long startTime = System.currentTimeMillis();
        String studentId = entity.getUser_id();
        LogUtils.d("saveAnswer..studentId = " + studentId + ", needShow = " + entity.isNeedShow() + ", examId = " + entity.getExamId() + ", currentExamId = " + this.examId, true);
        WriterAnswerHandler call = new WriterAnswerHandler(presenter, entity, this.batches);
        dispatcher.add(call);
        long endTime = System.currentTimeMillis();
        LogUtils.d("saveAnswer use time = " + (endTime - startTime), true);
    }

    public void answerStateChange(StudentAnswerStatusEvent statusEvent) {
        String studentId = statusEvent.getUser_id();
        LogUtils.d("answerStateChange start，studentId = " + studentId + ", examId = " + statusEvent.getExamId() + ", currentExamId = " + this.examId, true);
        String examId = statusEvent.getExamId();
        // Events with a null or empty exam id are attributed to the exam set by startExam.
        if (examId == null || "".equals(examId)) {
            examId = this.examId;
        }
        MessageSender.getSender().callTeacher2SetAnswerStatus(studentId, examId, statusEvent.getCurrent_status());
        // The cached state decides, at the next batch start, whether this student is skipped as
        // already committed.
        this.batches.updateState(studentId, statusEvent.getCurrent_status());
    }

    public void showAnswerOnProjector(String studentId) {
        MessageSender.getSender().sendBitmapToPresenterNative(studentId);
    }
}
