package com.nd.pad.icr.dispatcher;

import com.nd.pad.icr.utils.IcrJsonUtils;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.UuidHelper;

/**
 * Every message created here gets a fresh id from UuidHelper.
 */
public final class MessageFactory {
    private MessageFactory() {
        /** Empty constructor to avoid instantiation. */
    }

    /**
     * Create a {@link Message}, set {@link Message#setId(String)} and {@link Message#setType(String)}.
     *
     * @param type message type.
     * @return internal message.
     * @see Message
     */
    public static Message createMessage(String type) {
        Message msg = new Message();
        msg.setId(UuidHelper.createNoDividerUUID());
        msg.setType(type);
        return msg;
    }

    /**
     * Create a {@link Message}, set {@link Message#setId(String)}, {@link Message#setType(String)} and {@link Message#setProperties(String)}.
     * If properties is a String, it is set directly to {@link Message#setProperties(String)},
     * otherwise it is converted to json first.
     *
     * @param type message type.
     * @param properties any object to cast to message.
     * @return internal message.
     * @see Message
     * @see IcrJsonUtils
     */
    public static Message createMessage(String type, Object properties) {
        Message msg = new Message();
        msg.setId(UuidHelper.createNoDividerUUID());
        msg.setType(type);

        // A null properties value leaves the properties unset. A String is stored as is, not
        // JSON-encoded. Any other object goes through IcrJsonUtils.toJson.
        if (properties != null) {
            if (properties instanceof String) {
                msg.setProperties((String) properties);
            } else {
                msg.setProperties(IcrJsonUtils.toJson(properties));
            }
        }
        return msg;
    }

    /**
     * Create a {@link Message}, set {@link Message#setId(String)}, {@link Message#setType(String)} and {@link Message#setBuffer(byte[][])}.
     *
     * @param type message type.
     * @param buffer byte buffer to set to message.
     * @return internal message.
     * @see Message
     */
    public static Message createMessage(String type, byte[][] buffer) {
        Message msg = new Message();
        msg.setId(UuidHelper.createNoDividerUUID());
        msg.setType(type);
        msg.setBuffer(buffer);
        return msg;
    }

    /**
     * Create an Object of the specified Java type from {@link Message#getProperties()}.
     *
     * @param msg incoming message.
     * @param clazz Java type to try convert to.
     * @return created object, or null if the params are not valid.
     * @see IcrJsonUtils
     */
    @SuppressWarnings("unchecked")
    public static <T> T createFromProperties(Message msg, Class<T> clazz) {
        T t = null;
        // Logs and returns null when msg, its properties or clazz is null. Otherwise the result
        // comes from IcrJsonUtils and is cast to T unchecked.
        if (msg == null || msg.getProperties() == null || clazz == null) {
            LogUtils.w("Params not valid, message = " + msg + ", class = " + clazz);
        } else {
            t = (T) IcrJsonUtils.createFromJson(msg.getProperties(), clazz);

        }
        return t;
    }
}
