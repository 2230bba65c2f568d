/*
 * Builds the activity manager under Robolectric with its outgoing network messages and UI messages
 * captured in lists, then feeds player events straight into it. An event named Vote with empty
 * data must not create a reward. A Stuff event giving two flowers to user s2 must create one
 * reward activity, send one reward request from the current user s1, and report success to the UI
 * as a StuffCallback.
 */
package com.nd.pad.icr.model.activities.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nd.pad.icr.dispatcher.Message;
import com.nd.pad.icr.dispatcher.MessageDispatcher;
import com.nd.pad.icr.dispatcher.MessageFactory;
import com.nd.pad.icr.dispatcher.NetworkMessage;
import com.nd.pad.icr.model.ClassroomManager;
import com.nd.pad.icr.model.playerevent.PlayerEvent;
import com.nd.pad.icr.model.reward.RewardRequest;
import com.nd.pad.icr.model.user.UserInfo;
import com.nd.pad.icr.network.mock.MockNetworkManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClassActMsgDispatcherTest {
    /**
     * Every message handed to the mock network handler, in send order.
     */
    private final List<NetworkMessage> sent = new ArrayList<>();
    /**
     * Every message the dispatcher routes to the UI side; the last one is read as the reply to the
     * page.
     */
    private final List<Message> toUi = new ArrayList<>();
    private ClassActManager manager;

    @Before
    public void setUp() {
        // Set before the dispatcher is fetched and bound, so the whole setup runs with the test
        // flag on.
        MessageDispatcher.isForTest = true;
        MessageDispatcher.getInstance().bindUIMessageDispatcher(toUi::add);
        MockNetworkManager.getInstance().setNetHandler((seq, message) -> sent.add(message));
        manager = ClassActManager.getInstance();
        manager.init();
        manager.bindNetworkBridge(MockNetworkManager.getInstance());
        UserInfo me = new UserInfo();
        me.setUserId("s1");
        me.setNickName("Amy");
        // The user set here is the one the reward request below must name as its source.
        ClassroomManager.getInstance().getSessionContext().setUserInfo(me);
    }

    @Test
    public void playerEventReachesTheHandlerOfItsEventName() {
        manager.processMessageRightNow(MessageFactory.createMessage("PlayerEvent", event("Vote", "{}")));
        assertTrue(manager.getCurrentActivityByType(ActType.REWARD).isEmpty());

        manager.processMessageRightNow(MessageFactory.createMessage("PlayerEvent", event("Stuff",
                "{\"item\":\"FLOWER\",\"value\":{\"num\":2,\"userIds\":[\"s2\"],\"isAnonymous\":false}}")));

        assertEquals(1, manager.getCurrentActivityByType(ActType.REWARD).size());
        assertEquals(1, sent.size());
        assertEquals(ActType.REWARD.getCode(), sent.get(0).getActivityType());
        RewardRequest request = sent.get(0).getPropertiesObject(RewardRequest.class);
        assertEquals("FLOWER", request.getItem());
        assertEquals(2, request.getNum());
        assertEquals("s2", request.getTargetUserIds()[0]);
        assertEquals("s1", request.getSourceUserId());
        // The callback is the last UI message, decoded back into a PlayerEvent.
        PlayerEvent callback = MessageFactory.createFromProperties(toUi.get(toUi.size() - 1), PlayerEvent.class);
        assertEquals("StuffCallback", callback.getEventName());
        assertTrue(callback.getEventData().contains("\"result\":true"));
    }

    private static PlayerEvent event(String name, String data) {
        PlayerEvent event = new PlayerEvent();
        event.setEventName(name);
        event.setEventData(data);
        return event;
    }
}
