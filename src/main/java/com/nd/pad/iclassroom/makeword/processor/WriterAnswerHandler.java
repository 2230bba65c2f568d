/*
 * Saves each page of one student's handwritten answer, reports per-page results to the sender, and
 * advances the batch only when every page saved. Each content entry with non-empty stroke bytes is
 * stored through DataStorge under the student id and its page number. For that page, the bitmap
 * and thumbnail flags are then reset to false. Empty bytes or a WriterException mark the page
 * failed. The result list is always sent, even when it is empty.
 */
package com.nd.pad.iclassroom.makeword.processor;

import android.content.Context;

import com.nd.pad.iclassroom.makeword.DataStorge;
import com.nd.pad.iclassroom.makeword.MakeWordPresenter;
import com.nd.pad.iclassroom.makeword.MessageSender;
import com.nd.pad.iclassroom.makeword.WriterException;
import com.nd.pad.iclassroom.makeword.batches.ReceiveBatches;
import com.nd.pad.iclassroom.makeword.entity.WriterAnswerCallback;
import com.nd.pad.iclassroom.makeword.entity.WriterAnswerEntity;
import com.nd.pad.iclassroom.makeword.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存学生的书写答案并回调结果
 */
public class WriterAnswerHandler implements AnswerProcessor< WriterAnswerEntity > {

    WriterAnswerEntity entity;
    ReceiveBatches batches;
    MakeWordPresenter presenter;

    public WriterAnswerHandler(MakeWordPresenter presenter, WriterAnswerEntity entity, ReceiveBatches batches) {
        this.entity = entity;
        this.batches = batches;
        this.presenter = presenter;
    }

    @Override
    public void doProcessing() {
        WriterAnswerCallback callback = new WriterAnswerCallback();
        boolean saveSuccess = true;
        List< WriterAnswerCallback.Result > results = new ArrayList< WriterAnswerCallback.Result >();
        List< WriterAnswerEntity.Content > list = entity.getContent();
        String studentId = entity.getUser_id();
        // With null or empty content, no page is saved and an empty result list is sent.
        // saveSuccess stays true, so the batch callback still runs.
        if (list != null && list.size() > 0) {
            int pageNum = 0;
            for (WriterAnswerEntity.Content iterable_element : list) {
                // Each entry is saved and reported as its own page, numbered from 1 in content
                // order.
                pageNum++;
                DataStorge.WriterDataConfig data = new DataStorge.WriterDataConfig();
                data.pageNumber = pageNum;
                data.studentId = studentId;
                byte[] d = iterable_element.getStroke_data();
                WriterAnswerCallback.Result result = new WriterAnswerCallback.Result();
                result.setPage_number(pageNum);
                // Example: three entries whose second has no stroke bytes give results for pages
                // 1, 2 and 3 as true, false, true. saveSuccess ends false, so no batch callback
                // runs.
                if (d != null && d.length > 0) {
                    data.stroke_data = iterable_element.getStroke_data();
                    try {
                        DataStorge.getStorge().save(data);
                        result.setResult(true);
                        Context context = presenter.getContext();
                        // Keys join the student id, a fixed name and the page number; for example,
                        // student s1 on page 2 gives s1_context_decode_bitmap_2. They are set only
                        // after a successful save.
                        SharedPreferencesUtil.setBoolean(context,
                                studentId + "_" + "context_decode_bitmap_" + data.pageNumber, false);
                        SharedPreferencesUtil.setBoolean(context,
                                studentId + "_" + "context_decode_bitmap_thumb_" + data.pageNumber, false);
                    } catch (WriterException e) {
                        result.setResult(false);
                        saveSuccess = false;
                    }
                } else {
                    result.setResult(false);
                    saveSuccess = false;
                }
                results.add(result);
            }
        }
        callback.setResults(results);
        List< String > students = new ArrayList< String >();
        students.add(studentId);
        MessageSender.getSender().callback4SaveAnswer(studentId, callback);

        if (saveSuccess) {
            // 需要展示这位同学的解法
            if (entity.isNeedShow()) {
                // A shown answer takes the green-channel batch path after asking the teacher side
                // to display it; otherwise the plain batch callback runs.
                MessageSender.getSender().callTeacher2ShowAnswer(presenter, studentId);
                batches.writerAnswerCallback4GreenChannel(studentId);
            } else {
                batches.writerAnswerCallback(studentId);
            }
        }
    }
}
