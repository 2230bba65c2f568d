/*
 * Saves one student's submitted answer page by page and reports the per-page results back to that
 * student. It then tells the batch tracker the answer arrived, choosing the priority path when the
 * entity asks for it to be shown. After each successful save it clears that page's rendered-image
 * flags, so MessageSender decodes the new strokes next time.
 */
package com.nd.pad.iclassroom.writer;

import android.content.Context;

import com.nd.pad.iclassroom.utils.SharedPreferencesUtil;
import com.nd.pad.iclassroom.writer.batches.ReceiveBatches;
import com.nd.pad.iclassroom.writer.entity.WriterAnswerCallback;
import com.nd.pad.iclassroom.writer.entity.WriterAnswerEntity;

import java.util.ArrayList;
import java.util.List;

public class WriterAnswerHandler implements AnswerProcessor<WriterAnswerEntity> {

	WriterAnswerEntity entity;
	ReceiveBatches batches;
	WriterPresenter presenter ;
	
	public WriterAnswerHandler(WriterPresenter presenter, WriterAnswerEntity entity, ReceiveBatches batches){
		this.entity = entity;
		this.batches = batches;
		this.presenter = presenter;
	}
	
	@Override
	public void doProcessing() {
		// Starts as true, so an answer with no content still counts as a success and still
		// notifies the batch tracker.
		boolean saveSuccess = true;
		WriterAnswerCallback callback = new WriterAnswerCallback();
		List<WriterAnswerCallback.Result> resultList = new ArrayList<WriterAnswerCallback.Result>();
		List<WriterAnswerEntity.Content> contents = entity.getContent();
		String studentId = entity.getUser_id();
		// A null or empty content list sends an empty result list.
		if(contents != null && contents.size() > 0){
			int pageIndex = 0;
			for(WriterAnswerEntity.Content cnt : contents){
				// Each entry is saved under its own page number, counting from 1 in content order.
				int pageNumber = ++pageIndex;
				DataStorge.WriterDataConfig config = new DataStorge.WriterDataConfig();
				config.pageNumber = pageNumber;
				config.studentId = studentId;
				byte[] data = cnt.getStroke_data();
				WriterAnswerCallback.Result res = new WriterAnswerCallback.Result();
				res.setPage_number(pageNumber);
				// An empty or missing stroke array marks the page failed without trying to save
				// it.
				if(data != null && data.length > 0){
					config.stroke_data = cnt.getStroke_data();
					try {
						DataStorge.getStorge().save(config);
						res.setResult(true);
						Context context = presenter.getContext();
						// Clearing both flags makes the next teacher or thumbnail request
						// re-render from the new strokes instead of showing the old image.
						SharedPreferencesUtil.setBoolean(context, studentId+"_context_decode_bitmap_"+config.pageNumber, false);
						SharedPreferencesUtil.setBoolean(context, studentId+"_context_decode_bitmap_thumb_"+config.pageNumber, false);
					} catch (WriterException e) {
						res.setResult(false);
						saveSuccess = false;
					}
				} else{
					res.setResult(false);
					saveSuccess = false;
				}
				resultList.add(res);
			}
		}
		callback.setResults(resultList);

		List<String> list = new ArrayList<String>();
		list.add(studentId);
		// The reply is sent whether or not saving succeeded, and before the batch tracker is told.
		MessageSender.getSender().callback4SaveAnswer(studentId, callback);
		
		// If any single page fails, the tracker is not notified for this student at all.
		if(saveSuccess){
			// needShow selects the green-channel callback instead of the normal one.
			if(entity.isNeedShow()){
				batches.writerAnswerCallback4GreenChannel(studentId);
			} else{
				batches.writerAnswerCallback(studentId);
			}
		}
		
	}

}
