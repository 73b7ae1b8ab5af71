/*
 * Robolectric tests of MyService, which after a delay read from shared preferences either starts
 * the ringing screen or writes a text message to the SMS inbox, then stops itself. Each test
 * stores a delay, starts the service with a mode in the "Service" extra, and moves the main
 * looper's clock in two steps: one second short of the delay, to show that nothing has happened
 * yet, then the last second. Mode 1 leads to the call and mode 2 to the message. A null intent or
 * a destroyed service must leave nothing scheduled.
 */
package talrono.call.fake.uskeeb.fcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds the service with an intent that carries the mode, then runs onCreate and
     * onStartCommand with flags 0 and start id 1, so the delayed work is scheduled before any test
     * moves the clock.
     */
    private static ServiceController<MyService> start(int mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyService.class).putExtra("Service", mode);
        return Robolectric.buildService(MyService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void theCallRingsAfterTheSavedDelay() {
        Utils.setTime(30, app);
        MyService service = start(1).get();

        ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
        assertNull(shadowOf(app).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        Intent ringing = shadowOf(app).getNextStartedActivity();
        assertEquals(PhoneRingingActivity.class.getName(), ringing.getComponent().getClassName());
        // An activity started from a service context needs a new task, so the flag must be set.
        assertTrue((ringing.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aStickyRestartWithoutIntentSchedulesNothing() {
        Utils.setTime(5, app);
        // Calling onStartCommand directly with a null intent mimics the system restarting a sticky
        // service, which delivers no extras; no call may follow.
        Robolectric.buildService(MyService.class).create().get().onStartCommand(null, 0, 2);

        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);

        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void stoppingTheServiceBeforeTheDelayCancelsTheCall() {
        Utils.setTime(5, app);
        start(1).destroy();

        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);

        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theMessageIsWrittenToTheInboxAfterItsDelay() {
        // Writes the preferences file directly, under the keys the service reads for the message
        // delay, sender and text.
        app.getSharedPreferences("fake_call", Context.MODE_PRIVATE).edit()
                .putInt("message_time", 20)
                .putString("message_number", "555-02")
                .putString("message_content", "Call me back").apply();
        MyService service = start(2).get();
        ShadowContentResolver resolver = shadowOf(app.getContentResolver());

        ShadowLooper.idleMainLooper(19, TimeUnit.SECONDS);
        assertTrue(resolver.getInsertStatements().isEmpty());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        List<ShadowContentResolver.InsertStatement> inserts = resolver.getInsertStatements();
        assertEquals(1, inserts.size());
        assertEquals("content://sms/inbox", inserts.get(0).getUri().toString());
        assertEquals("555-02", inserts.get(0).getContentValues().getAsString("address"));
        assertEquals("Call me back", inserts.get(0).getContentValues().getAsString("body"));
        // The message mode must not start the ringing screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
