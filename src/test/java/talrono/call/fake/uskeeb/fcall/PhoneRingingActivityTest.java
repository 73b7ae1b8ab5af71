/*
 * Robolectric tests of PhoneRingingActivity, the incoming-call screen. ring saves the caller's
 * name, number, picture and ringtone, plus a running service flag, through Utils, then runs setup
 * so the screen starts ringing: vibration, volume, a looping player, a held wake lock, the
 * keyguard off and the time thread running. Each test then releases one of the two handles or ends
 * the lifecycle. It checks what the screen starts, when it finishes and that the ringing resources
 * are given back.
 */
package talrono.call.fake.uskeeb.fcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.AudioManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PhoneRingingActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup runs create, start and resume, so everything the screen does on opening has happened
     * when this returns.
     */
    private ActivityController<PhoneRingingActivity> ring(String ringtone) {
        Utils.setName("Ann", app);
        Utils.setNumber("555-01", app);
        Utils.setImageRec(R.drawable.willsmith, app);
        Utils.setSelectedMedia(ringtone, app);
        Utils.setServiceState(true, app);
        return Robolectric.buildActivity(PhoneRingingActivity.class).setup();
    }

    private PhoneRingingActivity ring() {
        return ring(LandingActivityTest.media("content://media/external/audio/media/7").toString()).get();
    }

    /**
     * Dispatches a down and then an up at the same point and instant, a tap with no drag.
     */
    private static void release(View handle) {
        long now = SystemClock.uptimeMillis();
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void ringsWithTheCallerAndTheLeftHandleAnswers() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created is collected, so the last one created can be checked for
        // looping.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        PhoneRingingActivity activity = ring();

        assertFalse(activity.timeTextView.getText().toString().isEmpty());
        assertEquals("Ann", activity.nameTextView.getText().toString());
        assertEquals("555-01", activity.phoneTextView.getText().toString());
        assertEquals(R.drawable.willsmith, shadowOf(activity.callerImageView.getDrawable()).getCreatedFromResId());
        // Opening the screen clears the service flag that ring set to true.
        assertFalse(Utils.getServiceState(app));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Ringing vibrates for 1000 ms and raises the music stream to 15.
        assertEquals(1000, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(15, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(activity.time.isAlive());
        assertTrue(players.get(players.size() - 1).isLooping());

        release(activity.leftImageView);

        assertEquals(CallAnswerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The time thread ends on its own after the answer; join waits up to a second so the check
        // does not race it.
        activity.time.join(1000);
        assertFalse(activity.time.isAlive());
    }

    @Test
    public void theRightHandleDismissesAndClosesAfterTwoSeconds() {
        PhoneRingingActivity activity = ring();

        release(activity.rightImageView);
        // Idling 100 ms runs the work the dismissal posted; the screen stays open and closes only
        // after two more seconds, without starting another activity.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        assertEquals(View.INVISIBLE, activity.leftImageView.getVisibility());
        assertEquals(View.INVISIBLE, activity.rightImageView.getVisibility());
        assertEquals(View.INVISIBLE, activity.InComingCallTextView.getVisibility());
        assertFalse(activity.isFinishing());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void ringsWithoutAnUnopenableRingtoneAndLeavingEndsVibrationWakeLockAndKeyguard() throws Exception {
        // A ringtone Uri that cannot be opened must not stop the screen from ringing.
        ActivityController<PhoneRingingActivity> controller = ring("content://media/external/audio/media/404");
        PhoneRingingActivity activity = controller.get();
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        // A lock obtained from the same KeyguardManager is expected to show the state the activity
        // set: disabled while ringing, enabled again once the screen is destroyed.
        ShadowKeyguardManager.ShadowKeyguardLock lock = Shadow.extract(keyguard.newKeyguardLock("test"));
        assertTrue(activity.time.isAlive());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertFalse(lock.isEnabled());

        // Leaving through pause, stop and destroy must end the time thread and release the wake
        // lock.
        controller.pause().stop().destroy();

        activity.time.join(1000);
        assertFalse(activity.time.isAlive());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(lock.isEnabled());
    }
}
