/*
 * Base for bus messages: post() publishes the object itself on the default EventBus.
 */
package com.nd.pad.nett.simpleassistant.event;

import de.greenrobot.event.EventBus;

public class Event {
    public void post() {
        EventBus.getDefault().post(this);
    }
}
