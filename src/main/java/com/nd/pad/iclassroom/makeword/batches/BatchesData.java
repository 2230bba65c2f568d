/*
 * Holds the per-student queues of one batch run and a map of the last reported answer states. init
 * sorts students into the received or waiting queue using that map. ReceiveBatches then moves
 * entries between the returned lists itself, so the getters hand out the live lists and all
 * locking is left to the caller.
 */
package com.nd.pad.iclassroom.makeword.batches;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BatchesData {
    private List<ReceiveEntity> waitingDatas;      //未接收队列
    private List<ReceiveEntity> successDatas;      //接收成功队列
    private List<ReceiveEntity> receivingDatas;     //正在接收队列
    private List<ReceiveEntity> greenChannelDatas; //走绿色通道的队列
    private List<ReceiveEntity> timeOutDatas;      //接收超时队列

    /**
     * Last status per user id, filled by ReceiveBatches.updateState and read only by init.
     */
    private Map<String, ReceiveState> states;

    public BatchesData() {
        waitingDatas = new ArrayList<ReceiveEntity>();
        successDatas = new ArrayList<ReceiveEntity>();
        receivingDatas = new ArrayList<ReceiveEntity>();
        greenChannelDatas = new ArrayList<ReceiveEntity>();
        timeOutDatas = new ArrayList<ReceiveEntity>();

        states = new HashMap<String, ReceiveState>();
    }

    /**
     * Appends without clearing earlier entries, and a duplicated id yields two entities. Example:
     * with states {s1: COMMITTED, s2: WRITING} and users [s1, s2, s3], success becomes [s1] and
     * waiting [s2, s3]. Any state other than COMMITTED, or none, counts as INCOMPLETE.
     */
    public void init(List<String> users) {
        for (String userId : users) {
            ReceiveState cachState = states.get(userId);
            ReceiveEntity entity = new ReceiveEntity(userId);
            if (cachState == null)
                cachState = ReceiveState.INCOMPLETE;
            if (cachState == ReceiveState.COMMITTED) {
                entity.setState(ReceiveState.COMMITTED);
                successDatas.add(entity);
            } else {
                entity.setState(ReceiveState.INCOMPLETE);
                waitingDatas.add(entity);
            }
        }
    }

    public List<ReceiveEntity> getWaitingDatas() {
        return waitingDatas;
    }

    public List<ReceiveEntity> getReceivingDatas() {
        return receivingDatas;
    }

    public List<ReceiveEntity> getSuccessDatas() {
        return successDatas;
    }

    public List<ReceiveEntity> getTimeOutDatas() {
        return timeOutDatas;
    }

    public List<ReceiveEntity> getGreenChannelDatas() {
        return greenChannelDatas;
    }

    public int getTimeOutDataSize() {
        return timeOutDatas.size();
    }

    public int getWaitingDataSize() {
        return waitingDatas.size();
    }

    public int getReceivingDataSize() {
        return receivingDatas.size();
    }


    public Map<String, ReceiveState> getStates() {
        return states;
    }

}
