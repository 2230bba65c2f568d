package com.nd.pad.presenter.abacus;

import static com.nd.pad.module.presenter.LessonPage.create;
import static com.nd.pad.module.presenter.LessonPage.send;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.nd.pad.module.presenter.LessonPage;
import com.nd.pad.smartclass.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.Arrays;

@RunWith(HostRunner.class)
public class AbacusPresenterTest {

    @Test
    public void flippingTheTabletOverIsReportedEachWay() throws Exception {
        // The tablet has an orientation sensor.
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(orientation);
        LessonPage page = new LessonPage();
        page.start("500 " + create("abacus", "TOOLS", "{}"), "300 " + send("enablePitchSensor", null));
        page.host.runUntil(() -> !sensors.getListeners().isEmpty(), 40000);

        for (float pitch : new float[] {0, 90, 0, -90}) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, new float[] {0, pitch, 0}).build());
        }
        assertEquals(Arrays.asList("{\"rotation_type\":\"NEGATIVE\"}", "{\"rotation_type\":\"POSITIVE\"}"),
                page.await("AbacusPitchChangeEvent", 2));
    }
}
