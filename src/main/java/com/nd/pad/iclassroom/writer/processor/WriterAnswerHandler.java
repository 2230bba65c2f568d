/*
 * Turns one student's answer into stored handwriting pages and reports the outcome. Each content
 * item's stroke data is saved as a page for the student, and after a successful save two per-page
 * preference flags are reset to false. A result for each page is sent back through MessageSender.
 * Only when every page saved does it notify the batches, using the green-channel path and the
 * teacher display when the entity asks to be shown.
 */
package com.nd.pad.iclassroom.writer.processor;

import android.content.Context;

import com.nd.pad.iclassroom.utils.SharedPreferencesUtil;
import com.nd.pad.iclassroom.writer.DataStorge;
import com.nd.pad.iclassroom.writer.MessageSender;
import com.nd.pad.iclassroom.writer.WriterException;
import com.nd.pad.iclassroom.writer.WriterPresenter;
import com.nd.pad.iclassroom.writer.batches.ReceiveBatches;
import com.nd.pad.iclassroom.writer.entity.WriterAnswerCallback;
import com.nd.pad.iclassroom.writer.entity.WriterAnswerEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 答题器答案转笔迹管理
 * 
 */
public class WriterAnswerHandler implements AnswerProcessor<WriterAnswerEntity> {

	WriterAnswerEntity entity;
	WriterPresenter presenter;
	ReceiveBatches batches;
	
	public WriterAnswerHandler(WriterPresenter presenter, WriterAnswerEntity entity, ReceiveBatches batches){
		this.entity = entity;
		this.batches = batches;
		this.presenter = presenter;
	}
	
	@Override
	public void doProcessing() {
		
		// Stays true when there are no content items, so an empty answer still reaches the batch
		// callbacks with an empty result list.
		boolean isSuccess = true;
		WriterAnswerCallback writerAnswerCallback = new WriterAnswerCallback();
		List<WriterAnswerCallback.Result> results = new ArrayList<WriterAnswerCallback.Result>();
		
		List<WriterAnswerEntity.Content> contents = entity.getContent();
		String userId = entity.getUser_id();
		if(contents != null && contents.size() > 0){
			int pageNum = 0;
			for(WriterAnswerEntity.Content temp : contents){
				
				// Each item is saved to its own page, numbered from 1 in content order.
				pageNum++;
				
				DataStorge.WriterDataConfig config = new DataStorge.WriterDataConfig();
		    	config.pageNumber = pageNum;
		    	config.studentId = userId;
		    	
				byte[] buf = temp.getStroke_data();
				
				WriterAnswerCallback.Result result = new WriterAnswerCallback.Result();
				result.setPage_number(pageNum);
				// Missing or empty stroke data fails that page. Example: three items with the
				// second one empty give results true, false, true, and the batch callbacks are
				// skipped.
				if(buf != null && buf.length > 0){
					config.stroke_data = temp.getStroke_data();
					
					try {
						DataStorge.getStorge().save(config);
						result.setResult(true);
						
						Context context = presenter.getContext();
				    	// The flags are keyed by student id and page number, so saving a page
				    	// resets only that page's two flags.
				    	SharedPreferencesUtil.setBoolean(context, userId + "_context_decode_bitmap_"+ config.pageNumber, false);
				    	SharedPreferencesUtil.setBoolean(context, userId + "_context_decode_bitmap_thumb_"+ config.pageNumber, false);
					} catch (WriterException e) {
						
						result.setResult(false);
						
						isSuccess = false;
					}
				}else {
					result.setResult(false);
					isSuccess = false;
				}
				
				results.add(result);
			}
		}
		
		writerAnswerCallback.setResults(results);
		List<String> students = new ArrayList<String>();
		students.add(userId);
		MessageSender.getSender().callback4SaveAnswer(userId, writerAnswerCallback);
		
		// A single failed page blocks both batch callbacks, although the per-page results have
		// already been sent.
		if(isSuccess){
			
			if(entity.isNeedShow()){
				
				MessageSender.getSender().callTeacher2ShowAnswer(presenter, userId);
				batches.writerAnswerCallback4GreenChannel(userId);
			} else {
				batches.writerAnswerCallback(userId);
			}
		}
	}

}
