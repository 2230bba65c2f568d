/*
 * Drives one exam session for the writing module. startExam creates the batch tracker and the
 * answer dispatcher. stopExam starts collecting answers. examExam stops the tracker and releases
 * the dispatcher. refreshAnswer, saveAnswer and answerStateChange use the tracker and dispatcher,
 * so startExam must run first. Outgoing notifications go through the shared MessageSender.
 */
package com.nd.pad.iclassroom.writer;

import com.nd.pad.iclassroom.utils.LogUtils;
import com.nd.pad.iclassroom.writer.batches.ReceiveBatches;
import com.nd.pad.iclassroom.writer.entity.StartExamEntity;
import com.nd.pad.iclassroom.writer.entity.StudentAnswerStatusEvent;
import com.nd.pad.iclassroom.writer.entity.ThumbEntity;
import com.nd.pad.iclassroom.writer.entity.WriterAnswerEntity;
import com.nd.pad.iclassroom.writer.processor.AnswerDispatcher;

import java.util.List;

/**
 * <p>
 * 实现写作业模块的逻辑处理。
 * </p>
 */
public class WriterController {

	/**
	 * Null until startExam; replaced with a new instance for each exam.
	 */
	ReceiveBatches batches;
	/**
	 * True only between stopExam and examExam; refreshAnswer checks it before using the green
	 * channel.
	 */
	boolean isReceiving = false;
	AnswerDispatcher dispatcher;
	String examId = "";
	
	/**
	 * Package-private, so only code in this package can create a controller.
	 */
	WriterController(){
		
	}
	
	/**
	 * 开始考试。
	 */
	public void startExam(StartExamEntity entity){
		// The lesson id doubles as the exam id for the whole session.
		examId = entity.getLessonId();
		batches = new ReceiveBatches(examId);
		isReceiving = false;
		dispatcher = new AnswerDispatcher();  
	}
	
	
	/**
	 * 锁屏 、提交考试
	 */
	public void stopExam(WriterPresenter presenter, List<String> userList){
		LogUtils.d("stopExam..", true);
		// Answer collection starts here, not in startExam.
		batches.start(presenter, userList);//开启接收
		isReceiving = true;
	}
	
	/**
	 * 退出考试。
	 */
	public void examExam(){
		// Only batches is null-checked; dispatcher is released unconditionally, so calling this
		// before startExam throws.
		if(batches != null){
			batches.stop();
		}
		dispatcher.relase();
		isReceiving = false;
	}
	
	/**
	 * 刷新学生答案
	 * @param studentId
	 */
	public void refreshAnswer(WriterPresenter presenter, final String studentId){
		LogUtils.d("refreshAnswer..", true);
		// If the answer was already submitted, it is shown at once. Otherwise, while collection is
		// running, it goes through the tracker's green channel; failing that, the student is asked
		// directly to submit with needShow = true.
		if (batches.isSubmitSuccess(studentId)) {
			MessageSender.getSender().callTeacher2ShowAnswer(presenter, studentId);
		} else {
			if (isReceiving && batches.isRunning()) {
				batches.refreshAnswerGreenChannel(studentId);
			} else {
				MessageSender.getSender().callStudent2SubmitAnswer(studentId, presenter.getExamId(), true);
			}
		}
	}
	
	/**
	 * 获取缩略图。
	 * @param data
	 */
	public void getThumb(WriterPresenter presenter, List<ThumbEntity> data){
		MessageSender.getSender().callbackThumb(presenter, data);
	}
	
	/**
	 * 保存学生答案
	 * @param entity
	 */
	public void saveAnswer(WriterPresenter presenter, final WriterAnswerEntity entity){
		long start = System.currentTimeMillis();
		String studentId = entity.getUser_id();
		LogUtils.d("saveAnswer.."+"studentId = "+studentId + ", needShow = "+entity.isNeedShow()+", examId = "+ entity.getExamId()+", currentExamId = "+examId, true);
		// Uses the WriterAnswerHandler from the processor package, not the one in this package.
		com.nd.pad.iclassroom.writer.processor.WriterAnswerHandler processor = new com.nd.pad.iclassroom.writer.processor.WriterAnswerHandler(presenter, entity, batches);
		
		// Saving happens when the dispatcher runs the handler, so the time logged below covers
		// only creating and queuing it.
		dispatcher.add(processor);

		long end = System.currentTimeMillis();

		LogUtils.d("saveAnswer use time = "+(end - start), true);
		
	}
	
	/**
	 * 更改学生状态，通知教师端更改学生状态。
	 */
	public void answerStateChange(StudentAnswerStatusEvent obj){
		String studentId = obj.getUser_id();
		LogUtils.d("answerStateChange start，studentId = "+studentId+", examId = " + obj.getExamId()+", currentExamId = " + examId, true);
		
		String examId_ = obj.getExamId();
		// A null or empty exam id in the event falls back to the current session's id.
		if(examId_ == null || "".equals(examId_)){
			examId_ = examId;
		}
		MessageSender.getSender().callTeacher2SetAnswerStatus(studentId, examId_, obj.getCurrent_status());
		// The teacher is notified first, then the local tracker records the same status.
		batches.updateState(studentId, obj.getCurrent_status());
	}
	
	/**
	 * 通知投屏页面展示答案。
	 * @param studentId
	 */
	public void showAnswerOnProjector(String studentId){
		// Sends the raw stroke data to the projector instead of the image path that
		// callProjector2ShowAnswer would send.
		MessageSender.getSender().sendBitmapToPresenterNative(studentId);
	}
	
	
}
