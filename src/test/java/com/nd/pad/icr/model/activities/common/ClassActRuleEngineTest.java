/*
 * Feeds teacher commands into the activity manager through the mock network's receive path and
 * checks how activities and class states affect each other. A class-prepare received in the
 * sign-off state turns into class end, with an end-lesson message to the UI. A random roll call
 * ends a running responder activity and is kept in its place.
 */
package com.nd.pad.icr.model.activities.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nd.pad.icr.dispatcher.Message;
import com.nd.pad.icr.dispatcher.MessageDispatcher;
import com.nd.pad.icr.dispatcher.NetworkMessage;
import com.nd.pad.icr.model.state.ClassState;
import com.nd.pad.icr.network.mock.MockNetworkManager;
import com.nd.pad.icr.network.mock.MockReceivedCmd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClassActRuleEngineTest {
    private final List<Message> toUi = new ArrayList<>();
    private ClassActManager manager;

    @Before
    public void setUp() {
        MessageDispatcher.isForTest = true;
        MessageDispatcher.getInstance().bindUIMessageDispatcher(toUi::add);
        manager = ClassActManager.getInstance();
        manager.init();
        manager.bindNetworkBridge(MockNetworkManager.getInstance());
    }

    @Test
    public void classPrepareOutsideClassEndFlowsIntoClassEnd() {
        // changeState reports whether the move was accepted, and sign-off is the starting point
        // this case needs.
        assertTrue(manager.changeState(ClassState.SIGN_OFF));

        teacherSends(ActType.CLASS_PREPARE, "{}");

        assertEquals(ClassState.CLASS_END, manager.getCurrentState());
        assertEquals("ShowEndLesson", toUi.get(toUi.size() - 1).getType());
        // No class-prepare activity is kept, since the command led to class end instead.
        assertTrue(manager.getCurrentActivityByType(ActType.CLASS_PREPARE).isEmpty());
    }

    @Test
    public void randomRollCallStopsTheBuzzer() {
        teacherSends(ActType.RESPONDER, "{\"id\":\"r1\",\"type\":\"start\",\"timestamp\":0}");
        assertEquals(1, manager.getCurrentActivityByType(ActType.RESPONDER).size());

        teacherSends(ActType.RANDOM_ROLL_CALL, "{\"type\":\"notice\"}");

        assertTrue(manager.getCurrentActivityByType(ActType.RESPONDER).isEmpty());
        assertFalse(manager.getCurrentActivityByType(ActType.RANDOM_ROLL_CALL).isEmpty());
    }

    /**
     * Wraps the properties in a NetworkMessage as the teacher would send it, using the type's enum
     * name as the activity id, and delivers it the way a received command arrives.
     */
    private void teacherSends(ActType type, String properties) {
        MockReceivedCmd cmd = new MockReceivedCmd();
        cmd.message = new NetworkMessage();
        cmd.message.setActivityType(type.getCode());
        cmd.message.setActivityId(type.name());
        cmd.message.setProperties(properties);
        MockNetworkManager.getInstance().onMockEventReceive(cmd);
    }
}
