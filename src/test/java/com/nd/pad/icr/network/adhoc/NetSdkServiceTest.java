/*
 * Checks that a second onBind on NetSdkService returns quickly while the app's callback is still
 * busy with an earlier command. It also checks that a command arriving meanwhile is delivered
 * after the first, in order. Two latches keep the first onCmdArrive callback inside the proxy
 * until the rebind and the second command have both happened.
 */
package com.nd.pad.icr.network.adhoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NetSdkServiceTest {

    @Test
    public void bindingAgainDoesNotWaitForACallbackStillRunningAndLosesNoCommand() throws Exception {
        NetSdkService service = Robolectric.setupService(NetSdkService.class);
        INetSdkService binder = INetSdkService.Stub.asInterface(service.onBind(new Intent()));
        CountDownLatch running = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        List<Long> arrived = new CopyOnWriteArrayList<>();
        // The app's side: its first command takes a while to be handled.
        binder.setCallback((INetSdkCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { INetSdkCallback.class }, (proxy, method, args) -> {
                    if (method.getName().equals("onCmdArrive")) {
                        running.countDown();
                        // The thread running the callback stays blocked here until the test
                        // releases it. The 8 s cap keeps a stuck test from hanging.
                        release.await(8, TimeUnit.SECONDS);
                        arrived.add((Long) args[0]);
                    }
                    return null;
                }));
        NetSdkService.onCmdArrive(1, new byte[] { 1 });
        // Waiting until the first callback has begun guarantees the rebind below overlaps it.
        assertTrue(running.await(5, TimeUnit.SECONDS));

        long begin = System.currentTimeMillis();
        service.onBind(new Intent());
        long took = System.currentTimeMillis() - begin;
        // Sent before release, while command 1 is still blocked; the final assertion needs it to
        // arrive after command 1.
        NetSdkService.onCmdArrive(2, new byte[] { 2 });
        release.countDown();

        // onBind is timed before release. A rebind that waited for the blocked callback could only
        // return when the 8 s await gave up, and so would fail the 2 s limit.
        assertTrue("onBind took " + took + " ms", took < 2000);
        long end = System.currentTimeMillis() + 10000;
        // Delivery happens on other threads, so the test polls for up to 10 s. The copy-on-write
        // list lets this thread read while the callback appends.
        while (arrived.size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(Arrays.asList(1L, 2L), arrived);
    }
}
