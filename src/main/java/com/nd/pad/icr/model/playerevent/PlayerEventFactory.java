/*
 * Converts between business data and PlayerEvent. createPlayerEvent serializes a PlayerEventData
 * to JSON and stores that string as the event data, and getEventDataObject parses the string back
 * into a typed PlayerEventData<T>.
 */
package com.nd.pad.icr.model.playerevent;

import com.fasterxml.jackson.databind.JavaType;
import com.nd.pad.icr.utils.IcrJsonUtils;
import com.nd.pad.icr.utils.ObjectUtils;

/**
 * PlayerEvent工厂类
 *
 */
public final class PlayerEventFactory {

    private PlayerEventFactory() {
    }

    /**
     * 从业务对象生成PlayerEvent。
     *
     * @param eventName 业务事件名称。
     * @param data      PlayerEvent的EventData。方便有业务事件相关属性，因此传入。
     * @param pageName  页面名称。
     * @return PlayerEvent对象。
     */
    public static PlayerEvent createPlayerEvent(String eventName, PlayerEventData data, String pageName) {
        // A null eventName or null data gives null rather than an event, so callers must check the
        // result; pageName may be null.
        if (eventName == null || data == null) {
            return null;
        }
        PlayerEvent playerEvent = new PlayerEvent();
        playerEvent.setEventName(eventName);
        playerEvent.setPageName(pageName);
        // event data需要利用data对象序列化。
        playerEvent.setEventData(IcrJsonUtils.toJson(data));
        return playerEvent;
    }

    public static <T> PlayerEventData<T> getEventDataObject(PlayerEvent playerEvent, Class<T> dataType) {
        if (playerEvent == null || ObjectUtils.isBlank(playerEvent.getEventData())) {
            return null;
        }

        String eventDataStr = playerEvent.getEventData();
        // Pairs PlayerEventData with dataType in one JavaType, because the erased class alone
        // cannot tell the parser what T is.
        JavaType type = IcrJsonUtils.getParametricType(PlayerEventData.class, dataType);
        return (PlayerEventData<T>) IcrJsonUtils.createFromJson(eventDataStr, type);
    }
}
