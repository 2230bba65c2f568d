/*
 * Converts a NetworkMessage to its wire form and back, and checks that type, id, properties, both
 * data blocks and the extra value all come through unchanged.
 */
package com.nd.pad.icr.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.nd.pad.icr.dispatcher.NetworkMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkMessageConvertorTest {

    @Test
    public void messageWithPropertiesAndBlocksSurvivesTheWireForm() {
        NetworkMessage sent = new NetworkMessage();
        sent.setActivityType(216);
        sent.setActivityId("vote-1");
        // The properties include non-ASCII text, so the round trip also checks how it is encoded.
        sent.setProperties("{\"id\":\"v1\",\"type\":\"start\",\"text\":\"投票\"}");
        // Two blocks, one of text bytes and one of raw bytes, so both the block count and each
        // block's content are checked.
        sent.setData(new byte[][] {"first".getBytes(StandardCharsets.UTF_8), {1, 2, 3}});
        sent.setExtra(7);

        NetworkMessage received = NetworkMessageConvertor.convertToNetworkMessage(
                NetworkMessageConvertor.convertToEciMessage(sent));

        assertEquals(216, received.getActivityType());
        assertEquals("vote-1", received.getActivityId());
        assertEquals(sent.getProperties(), received.getProperties());
        assertEquals(2, received.getBlockCount());
        assertArrayEquals(sent.getData()[0], received.getData()[0]);
        assertArrayEquals(sent.getData()[1], received.getData()[1]);
        assertEquals(7, received.getExtra());
    }
}
