/*
 * Robolectric tests that drive the in-call screen through saved Utils settings, simulated media
 * playback and the paused main looper. open() stores a caller before building the activity, so
 * every test starts from a filled-in screen. Time is advanced with ShadowLooper, except in the
 * elapsed-time test, which waits on the real timer thread. Robolectric resets shared preferences
 * and shadow media state between tests.
 */
package talrono.call.fake.uskeeb.fcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CallAnswerActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

    // The elapsed time as the screen reads it: the visible views' texts, left to right.
    static String display(TextView... views) {
        // Views that aren't VISIBLE add nothing, so the string changes as the activity hides or
        // shows pieces such as zeroSecondTextView.
        StringBuilder text = new StringBuilder();
        for (TextView view : views) {
            if (view.getVisibility() == View.VISIBLE) {
                text.append(view.getText());
            }
        }
        return text.toString();
    }

    private static String display(CallAnswerActivity activity) {
        return display(activity.ourTextView, activity.minTextView, activity.dotsTextView,
                activity.zeroSecondTextView, activity.counterTextView);
    }

    private CallAnswerActivity open() {
        // Saved before the activity is built, because the test expects onCreate to read them.
        Utils.setName("Ann", app);
        Utils.setNumber("555-01", app);
        Utils.setImageRec(R.drawable.morgans, app);
        return Robolectric.buildActivity(CallAnswerActivity.class).setup().get();
    }

    private static void assertEnded(CallAnswerActivity activity) {
        assertEquals("Call ended", activity.dotsTextView.getText().toString());
        assertEquals(View.GONE, activity.counterTextView.getVisibility());
        assertEquals(0x80CB5224, ((ColorDrawable) activity.mainLinearLayout.getBackground()).getColor());
        // The screen stays up after the call ends and closes only once 3 s of main-looper time has
        // passed.
        assertFalse(activity.isFinishing());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void answeredCallPlaysTheRecordedVoiceAndEndsWithIt() {
        Utils.setVoiceRecordingState(2, app);
        // State 2 plays the recorded file at this fixed path; media() registers it as a 1000 ms
        // clip so the shadow player can play it.
        LandingActivityTest.media(Environment.getExternalStorageDirectory().getPath() + "/fakeCallRecord.mp3");
        CallAnswerActivity activity = open();

        assertEquals("Ann", activity.nameTextView.getText().toString());
        assertEquals("555-01", activity.phoneTextView.getText().toString());
        assertEquals(R.drawable.morgans, shadowOf(activity.callerImageView.getDrawable()).getCreatedFromResId());

        // After 1 s the voice is playing and the test expects stream volume 4; one more second
        // passes the end of the 1000 ms clip, which ends the call.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEnded(activity);
    }

    @Test
    public void aPickedVoiceFileIsPlayedInStateOne() {
        Utils.setVoiceRecordingState(1, app);
        // State 1 reads the URI saved through setSelectedVoiceRecordingMedia instead of the fixed
        // path.
        Utils.setSelectedVoiceRecordingMedia(LandingActivityTest.media("content://media/external/audio/media/11").toString(), app);
        CallAnswerActivity activity = open();

        // 2 s covers preparing plus the 1000 ms clip.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        assertEquals("Call ended", activity.dotsTextView.getText().toString());
    }

    @Test
    public void speakerAndKeypadToggle() {
        CallAnswerActivity activity = open();
        InputMethodManager keyboard = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Each click flips the speaker: the test expects volume 15 and the on icon, then 4 and the
        // off icon again.
        activity.speakerImageButton.performClick();
        assertEquals(15, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.speakeron, shadowOf(activity.speakerImageButton.getBackground()).getCreatedFromResId());
        activity.speakerImageButton.performClick();
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.speakeroff, shadowOf(activity.speakerImageButton.getBackground()).getCreatedFromResId());

        // The window has the focus, as on a device, so the keyboard serves it.
        activity.getWindow().getDecorView().getViewRootImpl().windowFocusChanged(true);
        // Lets the focus change settle before the keypad click asks for the keyboard.
        ShadowLooper.idleMainLooper();
        activity.keypadImageButton.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        activity.keypadImageButton.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void endButtonEndsTheCall() {
        CallAnswerActivity activity = open();

        activity.endCallImageButton.performClick();

        // Ending by button is expected to set volume 9 before showing the ended state.
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEnded(activity);
    }

    @Test
    public void backStopsTheTimer() {
        CallAnswerActivity activity = open();

        activity.onBackPressed();

        assertTrue(activity.isFinishing());
        // Back must cancel tickTimer as well as finish the activity; assertCancelled checks the
        // timer.
        assertCancelled(activity.tickTimer);
    }

    // A cancelled Timer refuses new tasks.
    static void assertCancelled(java.util.Timer timer) {
        // Timer.schedule throws IllegalStateException once cancel() has run; on a live timer this
        // 1 ms no-op would simply run.
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            public void run() {
            }
        }, 1));
    }

    @Test
    public void elapsedTimeReadsNineTenThenTurnsTheMinuteAfterFiftyNine() throws Exception {
        CallAnswerActivity activity = open();
        // Seeding seconds avoids real waiting; 9 and 59 are the edges where the shown text gains a
        // digit or rolls over to the next minute.
        activity.seconds = 9;
        assertEquals("00:09", nextTick(activity));
        assertEquals("00:10", nextTick(activity));
        activity.seconds = 59;
        assertEquals("00:59", nextTick(activity));
        assertEquals("01:00", nextTick(activity));
        // Stops the real timer thread so it doesn't keep ticking into later tests.
        activity.tickTimer.cancel();
    }

    // Waits for the timer's next one-second tick and returns what it shows.
    private static String nextTick(CallAnswerActivity activity) throws InterruptedException {
        int seconds = activity.seconds;
        // The counter moves on the timer's own thread, so the loop sleeps in real time and then
        // idles the main looper, which applies the posted UI update before the text is read.
        while (activity.seconds == seconds) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return display(activity);
    }
}
