/*
 * Robolectric tests of the setup screen: restoring saved settings, the delay spinner, ringtone
 * picking and preview, the start checks and scheduling the call service. Each test seeds Utils
 * before open() or acts on the built activity. It then checks saved values, started or stopped
 * services, and the window text read through Launch.screen. Playback relies on ShadowMediaPlayer,
 * which needs a source registered by media() before it plays it.
 */
package talrono.call.fake.uskeeb.fcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.TextView;

import com.devspark.appmsg.AppMsg;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LandingActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private LandingActivity open() {
        LandingActivity activity = Robolectric.buildActivity(LandingActivity.class).setup().get();
        // Runs posted work, such as messages shown at start, before the assertions.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static Uri media(String uri) {
        Uri parsed = Uri.parse(uri);
        // Registers a 1000 ms clip with no preparation delay; it is static and package-visible so
        // CallAnswerActivityTest can reuse it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), parsed),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        return parsed;
    }

    @Test
    public void startRestoresSavedCallerLoadsBannerAndCancelsPendingCall() {
        Utils.setName("Ann", app);
        Utils.setNumber("555-01", app);
        Utils.setImageRec(R.drawable.rock, app);
        Utils.setPosition(4, app);
        // A pending flag plus a saved caller lets one start check both restoring and cancelling.
        Utils.setServiceState(true, app);

        LandingActivity activity = open();

        assertEquals("Ann", activity.nameEditText.getText().toString());
        assertEquals("555-01", activity.phoneNumberEditText.getText().toString());
        assertEquals(4, activity.timeSpinner.getSelectedItemPosition());
        assertEquals(R.drawable.rock, shadowOf(activity.imageView.getDrawable()).getCreatedFromResId());
        // A non-null request shows that an ad load was started.
        assertNotNull(((AdView) activity.findViewById(R.id.adView)).getRequest());
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(Utils.getServiceState(app));
        // The cancel message is read from the window, spelling included, because the test matches
        // it exactly.
        assertTrue(Launch.screen(activity).contains("Fake Call Has Stoped"));
    }

    @Test
    public void withNothingSavedShowsPlaceholderAndStopsNoService() {
        LandingActivity activity = open();

        // With no image_rec and no picked URI, the placeholder drawable is expected.
        assertEquals(R.drawable.imageselect, shadowOf(activity.imageView.getDrawable()).getCreatedFromResId());
        assertNull(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void delaySpinnerSavesSecondsAndPosition() {
        LandingActivity activity = open();

        // Position 5 holds 300 s, which SpinnerAdapter labels "5 minutes" because 300 is a whole
        // number of minutes but not of hours.
        activity.timeSpinner.setSelection(5);
        ShadowLooper.idleMainLooper();

        assertEquals(300, Utils.getTime(app));
        assertEquals(5, Utils.getPosition(app));
        assertEquals("5 minutes", ((TextView) activity.timeSpinner.getSelectedView()).getText().toString());
        assertEquals(11, activity.timeSpinner.getCount());
        // The last of the 11 entries, position 10, is expected to read "2 hours", that is 7200 s.
        assertEquals("2 hours", ((TextView) activity.spinnerAdapter.getView(10, null, activity.timeSpinner)).getText().toString());
    }

    @Test
    public void ringtoneIsPickedAfterPermissionThenPreviewed() {
        LandingActivity activity = open();
        ShadowActivity shadow = shadowOf(activity);

        // The ringtone button first requests storage permission with code 1111; the chooser opens
        // only once that result arrives.
        activity.tonButton.performClick();
        assertEquals(1111, shadow.getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadow.getLastRequestedPermission().requestedPermissions[0]);

        // Granting is simulated by calling the result callback directly.
        activity.onRequestPermissionsResult(1111, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        assertEquals(2, chooser.requestCode);
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        Uri tone = media("content://media/external/audio/media/7");
        // The picked URI is saved as a string for the later preview and the call.
        shadow.receiveResult(chooser.intent, android.app.Activity.RESULT_OK, new Intent().setData(tone));
        assertEquals(tone.toString(), Utils.getSelectedMedia(app));

        activity.playButton.performClick();
        // While the preview plays, the button is disabled and shows the off icon.
        assertFalse(activity.playButton.isEnabled());
        assertEquals(R.drawable.start_stop_off, shadowOf(activity.playButton.getBackground()).getCreatedFromResId());

        // 1100 ms is just past the 1000 ms clip, so playback completion re-enables the button.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertTrue(activity.playButton.isEnabled());
        assertEquals(R.drawable.start_stop_button_shape, shadowOf(activity.playButton.getBackground()).getCreatedFromResId());
    }

    @Test
    public void stopEndsThePreviewAndPlayWithoutRingtoneAsksForOne() {
        LandingActivity activity = open();

        activity.playButton.performClick();
        // With no ringtone saved, play shows a prompt instead of playing.
        ShadowLooper.idleMainLooper();
        assertTrue(Launch.screen(activity).contains("Please Select A Music"));

        // A saved ringtone that can no longer be opened plays nothing.
        Utils.setSelectedMedia("content://media/external/audio/media/404", app);
        activity.playButton.performClick();
        assertTrue(activity.playButton.isEnabled());

        Utils.setSelectedMedia(media("content://media/external/audio/media/8").toString(), app);
        // Stop is clicked right after play, before the clip ends, so stopping alone must restore
        // the button.
        activity.playButton.performClick();
        activity.stopButton.performClick();

        assertTrue(activity.playButton.isEnabled());
        assertEquals(R.drawable.start_stop_button_shape, shadowOf(activity.playButton.getBackground()).getCreatedFromResId());
    }

    @Test
    public void startButtonNamesTheFirstMissingPieceInOrder() {
        LandingActivity activity = open();
        String[] messages = {"Please Enter The Caller Name", "Please Enter The Phone Number",
                "Please Select A Caller Picture", "Please Select A Ringtone", "Please Record Or Select A Voice"};
        // Fill i supplies the piece named by message i; the voice has no fill, so the last message
        // is still the one shown at the end.
        Runnable[] fills = {
                () -> activity.nameEditText.setText("Ann"),
                () -> activity.phoneNumberEditText.setText("555-01"),
                () -> Utils.setSelectedImage("content://media/external/images/media/3", app),
                () -> Utils.setSelectedMedia("content://media/external/audio/media/7", app),
        };
        for (int i = 0; i < messages.length; i++) {
            activity.StartButton.performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(messages[i], Launch.screen(activity).contains(messages[i]));
            // Clears the shown message so the next check can't match a stale one.
            AppMsg.cancelAll();
            if (i < fills.length) {
                fills[i].run();
            }
        }
        // With the voice still missing, no service may start and the screen stays open.
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void startButtonSchedulesTheCallAndCloses() {
        Utils.setImageRec(R.drawable.depp, app);
        Utils.setSelectedMedia("content://media/external/audio/media/7", app);
        // A saved voice recording value of 2, together with a preset picture and a ringtone,
        // completes what the checks need.
        Utils.setVoiceRecording(2, app);
        LandingActivity activity = open();
        activity.nameEditText.setText("Ann");
        activity.phoneNumberEditText.setText("555-01");

        activity.StartButton.performClick();

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MyService.class.getName(), service.getComponent().getClassName());
        assertEquals(1, service.getIntExtra("Service", -1));
        assertEquals("Ann", Utils.getName(app));
        assertEquals("555-01", Utils.getNumber(app));
        assertTrue(Utils.getServiceState(app));
        assertTrue(activity.isFinishing());

        // Once the activity is finishing, a second click is expected to start nothing more.
        activity.StartButton.performClick();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void backStopsThePreviewAndClearsThePendingCall() {
        Utils.setSelectedMedia(media("content://media/external/audio/media/9").toString(), app);
        LandingActivity activity = open();
        activity.playButton.performClick();
        // Set after open, because opening clears the flag.
        Utils.setServiceState(true, app);

        activity.onBackPressed();
        ShadowLooper.idleMainLooper();

        assertTrue(activity.playButton.isEnabled());
        assertFalse(Utils.getServiceState(app));
    }
}
