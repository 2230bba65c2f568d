/*
 * Keeps one shared MessageManager that sends IM command messages through the "network" service and
 * forwards local events to an IProcessor. Registering network listeners hands the names and
 * receiver to EventCenterT and also records the names in a list. Local event names are only
 * recorded in a second list. The network service is looked up once, in the constructor, and
 * sendEvent needs initIProcessor to have been called first.
 */
package com.nd.pad.iclassroom.message;

import com.nd.pad.module.event.EventCenterT;
import com.nd.pad.module.event.EventReceiver;
import com.nd.pad.module.presenter.IProcessor;
import com.nd.pad.module.service.ServiceManager;
import com.nd.pad.module.service.network.MessageCallback;
import com.nd.pad.module.service.network.NetworkService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 消息管理器
 * 
 */
public class MessageManager {
    private IProcessor mProcessor;
    private NetworkService messageService;
    private List<String> networkMessage;
    private List<String> localEvent;
    
    /**
     * Created eagerly, so the service lookup in the constructor runs when the class is first
     * loaded.
     */
    private static final MessageManager sInstance = new MessageManager();
    public static MessageManager getInstance(){
        return sInstance;
    }
    
    public MessageManager(){
        messageService = (NetworkService) ServiceManager
                .getInstance().getService("network");
        networkMessage = new ArrayList<String>();
        localEvent = new ArrayList<String>();
    }
    
    public void initIProcessor(IProcessor mProcessor){
        this.mProcessor = mProcessor;
    }
    
    
    /**
     * 注册IM消息接受者，当有新的状态更新时，会调用此接口
     * 
     * @param messageNames
     * @param eventReceier
     */
    public void registerListener(List<String> messageNames,EventReceiver eventReceier) {
        EventCenterT.getInstance().registerListener(messageNames, eventReceier);
        networkMessage.addAll(messageNames);
    }
    
    public void unRegisterListener(List<String> messageNames,EventReceiver eventReceier){
        EventCenterT.getInstance().unRegisterListener(messageNames, eventReceier);
        // removeAll drops every copy of each name. A name registered by two receivers is therefore
        // gone from the list after either one unregisters.
        networkMessage.removeAll(messageNames);
    }
    
    public void registerLocalListener(List<String> eventNames){
        localEvent.addAll(eventNames);
    }
    
    public void unRegisterLocalListener(List<String> eventNames){
        localEvent.removeAll(eventNames);
    }
    
    public void sendMessage(List<String> userIds, String msgName,
            String msgData, MessageCallback callback) {
        // 发送IM消息,当发送成功后，IM模块回调MessageCallback
        
        Set<String> mSet = new HashSet<String>();
        
        // Copying into a set removes duplicate user ids, so a user listed twice gets one message.
        // msgData is encoded with the platform default charset.
        mSet.addAll(userIds);
        messageService.sendCmdMessage(mSet, msgName, msgData.getBytes(),
                callback);
    }
    
    public void sendMessage(String userId, String msgName,String msgData, MessageCallback callback){
        
        List<String> us = new ArrayList<String>();
        us.add(userId);
        // Wraps the single id in a list and reuses the list version.
        sendMessage(us, msgName, msgData, callback);
    }
    
    private void doSendMessage(){
        
        
    }
    
    public void sendEvent(String eventName,String jsonString){
        // mProcessor is null until initIProcessor runs.
        mProcessor.sendMessage(eventName, jsonString);
    }
    
}
