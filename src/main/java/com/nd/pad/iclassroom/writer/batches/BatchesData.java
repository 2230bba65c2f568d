/*
 * Sorts user ids into per-status lists of ReceiveEntity, using the states map to decide. An id
 * marked COMMITTED starts in the success list; any other id, including one with no state, starts
 * in the waiting list as INCOMPLETE. Getters return the live lists and map, so callers change them
 * directly. Nothing in this class adds to the receiving, green-channel or timeout lists.
 */
package com.nd.pad.iclassroom.writer.batches;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BatchesData {
	
	private List<ReceiveEntity> waitingDatas=new ArrayList<ReceiveEntity>();
	private List<ReceiveEntity> successDatas=new ArrayList<ReceiveEntity>();
	private List<ReceiveEntity> receivingDatas=new ArrayList<ReceiveEntity>();
	private List<ReceiveEntity> greenChannelDatas=new ArrayList<ReceiveEntity>();
	private List<ReceiveEntity> timeOutDatas=new ArrayList<ReceiveEntity>();
	
	private Map<String,ReceiveState> states=new HashMap<String,ReceiveState>();
	
	/**
	 * States must be put in the map before this call to take effect. The lists are appended to
	 * without clearing, so each call adds every uid again.
	 */
	public void init(List<String> uids){
		for(String uid:uids){
			ReceiveState state=states.get(uid);
			ReceiveEntity entity=new ReceiveEntity(uid);
			if(state==null){
				state=ReceiveState.INCOMPLETE;
			}
			if(state==ReceiveState.COMMITTED){
				entity.setState(ReceiveState.COMMITTED);
				successDatas.add(entity);
			}else{
				entity.setState(ReceiveState.INCOMPLETE);
				waitingDatas.add(entity);
			}
		}
	}

	/**
	 * 获取未开始的数据
	 * @return
	 */
	public List<ReceiveEntity> getWaitingDatas() {		
		return waitingDatas;
	}

	/**
	 * 获取接收中的数据
	 * @return
	 */
	public List<ReceiveEntity> getReceivingDatas() {		
		return receivingDatas;
	}
	
	/**
	 * 获取成功提交的数据
	 * @return
	 */
	public List<ReceiveEntity> getSuccessDatas(){		
		return successDatas;
	}
	
	/**
	 * 获取超时的数据
	 * @return
	 */
	public List<ReceiveEntity> getTimeOutDatas(){
		return timeOutDatas;
	}
	
	/**
	 * 获取绿色通道数据
	 * @return
	 */
	public List<ReceiveEntity> getGreenChannelDatas(){
		return greenChannelDatas;
	}
	
	/**
	 * 获取超时数据总数
	 * @return
	 */
	public int getTimeOutDataSize(){
		return timeOutDatas.size();
	}
	
	/**
	 * 获取未开始数据总数
	 * @return
	 */
	public int getWaitingDataSize(){
		return waitingDatas.size();
	}
	
	/**
	 * 获取接收中数据总数
	 * @return
	 */
	public int getReceivingDataSize(){
		return receivingDatas.size();
	}

	/**
	 * 获取用户状态map
	 * @return
	 */
	public Map<String, ReceiveState> getStates() {
		// The live map is returned; entries put here decide which list init places each uid in.
		return states;
	}

	
}
