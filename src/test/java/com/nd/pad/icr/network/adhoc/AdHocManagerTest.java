/*
 * Checks that AdHocManager.init binds the ad-hoc service and then starts it with the address and
 * port it was given. A dynamic proxy acts as the service. It sits behind a local Binder that
 * Robolectric returns for the bind to NetSdkService, and it records the arguments of every start
 * call.
 */
package com.nd.pad.icr.network.adhoc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Binder;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdHocManagerTest {

    @Test
    public void theServiceBoundByInitStartsWithTheTeacherAddressInitWasGiven() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> started = new ArrayList<>();
        // The ad-hoc service as bound: not running yet, it notes what it is started with.
        INetSdkService service = (INetSdkService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { INetSdkService.class }, (proxy, method, args) -> {
                    if (method.getName().equals("start")) {
                        started.add(Arrays.toString(args));
                    }
                    Class<?> type = method.getReturnType();
                    // Unboxing a null for a primitive return type would throw, so boolean methods
                    // get false and long methods get 0; other return types get null.
                    return type == boolean.class ? Boolean.FALSE : type == long.class ? Long.valueOf(0) : null;
                });
        Binder binder = new Binder();
        // With the interface attached, an AIDL asInterface call on this binder returns the proxy
        // itself instead of a remote stub.
        binder.attachInterface(service, INetSdkService.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NetSdkService.class), binder);

        AdHocManager.getInstance().init(app, "127.0.0.1", 5777);
        // The service connection is delivered on the main looper, so start has not run until the
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        // Arrays.toString gives the bracketed form, so this expects exactly one start call with
        // these two values.
        assertEquals(Arrays.asList("[127.0.0.1, 5777]"), started);
    }
}
