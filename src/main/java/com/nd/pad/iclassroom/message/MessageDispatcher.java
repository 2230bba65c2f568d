/*
 * Routes an incoming event or message by name to a handler found through AnnotationLoader and
 * calls that handler's method with the raw JSON string. dispatcherEvent and dispatcherMessage take
 * the same path, so events and messages share one set of names.
 */
package com.nd.pad.iclassroom.message;

import com.nd.pad.iclassroom.annotation.ActionInvoke;
import com.nd.pad.iclassroom.annotation.AnnotationLoader;
import com.nd.pad.iclassroom.core.LogUtils;

import java.lang.reflect.InvocationTargetException;

/**
 * 消息分发
 * 
 */
public class MessageDispatcher {

   
    public void dispatcherEvent(String eventName , String jsonString){
        dispatcher(eventName, jsonString);
    }
    
    /**
     * 分发消息
     * 
     * @param messageName
     * @param jsonString
     */
    public void dispatcherMessage(String messageName, String jsonString) {
        dispatcher(messageName, jsonString);
    }
    
    
    private void dispatcher(String name , String jsonString){
        ActionInvoke ai = AnnotationLoader.getActionInvoke(name);
        LogUtils.d("dispatcher, eventName = " + name + ", eventData = " + jsonString,true);
        // An unknown name is logged as an error and dropped.
        if (ai == null) {
            LogUtils.e("dispatcher can not find ActionInvoke, eventName = " + name);
            return;
        }
        try {
            // A new handler object is built for every dispatch through its no-argument
            // constructor, so handlers keep no state between calls. Failures in construction or
            // inside the handler are printed and swallowed, never reaching the caller.
            Object dispatcherObject = ai.clazz.newInstance();
            ai.method.invoke(dispatcherObject, jsonString);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }
    
    
}
