/*
 * Robolectric tests of RecordingActivity, which records a voice to a fixed file on external
 * storage, plays it back, or lets the user pick an audio file instead. Each press of the record
 * button asks for the audio and storage permissions under request code 1222. The tests answer
 * through onRequestPermissionsResult themselves, then idle the looper so posted work runs. They
 * check the outcome on the button text and views, on text shown on screen, and on the voice
 * recording values kept in Utils.
 */
package talrono.call.fake.uskeeb.fcall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;

import com.nispok.snackbar.SnackbarManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RecordingActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The file the activity records to; some tests create it empty so that an earlier recording is
     * present.
     */
    private final String recordPath = Environment.getExternalStorageDirectory().getPath() + "/fakeCallRecord.mp3";

    /**
     * Order matters: the grant results passed back are matched to these by index, so the second
     * result is the storage one.
     */
    private static final String[] RECORD_PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private ActivityController<RecordingActivity> controller;

    /**
     * Keeps the controller so a test can later drive pause and resume; idling runs the work posted
     * during setup.
     */
    private RecordingActivity open() {
        controller = Robolectric.buildActivity(RecordingActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    private static void pressRecord(RecordingActivity activity, int storageResult) {
        activity.startRecording.performClick();
        // The press must ask for exactly these permissions under code 1222; the test then grants
        // audio and passes storageResult for storage.
        assertEquals(1222, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(RECORD_PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        activity.onRequestPermissionsResult(1222, RECORD_PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, storageResult});
        ShadowLooper.idleMainLooper();
    }

    private static void pressRecord(RecordingActivity activity) {
        pressRecord(activity, PackageManager.PERMISSION_GRANTED);
    }

    @Test
    public void withoutTheStoragePermissionNothingIsRecorded() {
        RecordingActivity activity = open();

        // With storage denied the press does nothing: the label stays and recording stays false.
        pressRecord(activity, PackageManager.PERMISSION_DENIED);

        assertEquals("Start Recording", activity.startRecording.getText().toString());
        assertFalse(activity.recording);
    }

    @Test
    public void firstPressRecordsAndSecondStops() throws Exception {
        RecordingActivity activity = open();

        pressRecord(activity);
        assertEquals("Press To Stop Recording", activity.startRecording.getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.buttonsLinearLayout).getVisibility());
        assertFalse(activity.listeningToRecord.isEnabled());
        // While recording both Utils values read 2, whereas picking a file sets the state to 1.
        assertEquals(2, Utils.getVoiceRecording(app));
        assertEquals(2, Utils.getVoiceRecordingState(app));
        assertTrue(Launch.screen(activity).contains("Recording Started"));
        // The counter is filled from a timer off the main thread, so the test sleeps and idles
        // until text appears; this loops forever if it never does.
        while (activity.counterTextView.getText().length() == 0) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // The five counter views joined together must read 00:00 right after the start.
        assertEquals("00:00", CallAnswerActivityTest.display(activity.ourTextView, activity.minTextView,
                activity.dotsTextView, activity.zeroSecondTextView, activity.counterTextView));

        pressRecord(activity);
        assertEquals("Start Recording", activity.startRecording.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonsLinearLayout).getVisibility());
        assertTrue(activity.listeningToRecord.isEnabled());
        assertEquals(View.INVISIBLE, activity.counterTextView.getVisibility());
        assertTrue(Launch.screen(activity).contains("Recording Stoped"));

        // A pause and resume after stopping must leave both playback buttons enabled.
        controller.pause().resume();
        assertTrue(activity.listeningToRecord.isEnabled());
        assertTrue(activity.stopListeningToRecord.isEnabled());
    }

    @Test
    public void anExistingRecordingIsOverwrittenOnlyAfterOk() throws Exception {
        // createNewFile must succeed, so the file is new and empty when the screen opens.
        assertTrue(new File(recordPath).createNewFile());
        RecordingActivity activity = open();

        // With a recording present, the first press only asks for confirmation: the label and the
        // stored value stay as they were.
        pressRecord(activity);
        assertEquals("Start Recording", activity.startRecording.getText().toString());
        assertEquals(0, Utils.getVoiceRecording(app));

        // Clicking the Snackbar's action confirms the overwrite and starts recording.
        SnackbarManager.getCurrentSnackbar().findViewById(com.nispok.snackbar.R.id.sb__action).performClick();
        assertEquals("Press To Stop Recording", activity.startRecording.getText().toString());
        assertEquals(2, Utils.getVoiceRecording(app));

        // Going back while recording stops it and cancels the tick timer.
        activity.onBackPressed();
        assertFalse(activity.recording);
        CallAnswerActivityTest.assertCancelled(activity.tickTimer);
    }

    @Test
    public void listeningPlaysTheRecordingUntilStopped() throws Exception {
        assertTrue(new File(recordPath).createNewFile());
        LandingActivityTest.media(recordPath);
        RecordingActivity activity = open();

        // Playing disables the play button and switches its background to the off shape; stopping
        // restores both.
        activity.listeningToRecord.performClick();
        assertFalse(activity.listeningToRecord.isEnabled());
        assertEquals(R.drawable.start_stop_button_shape_off, shadowOf(activity.listeningToRecord.getBackground()).getCreatedFromResId());

        activity.stopListeningToRecord.performClick();
        assertTrue(activity.listeningToRecord.isEnabled());
        assertEquals(R.drawable.recording_start_stop_button_shape, shadowOf(activity.listeningToRecord.getBackground()).getCreatedFromResId());
    }

    @Test
    public void aChosenAudioFileBecomesTheVoiceAndClosesTheScreen() {
        RecordingActivity activity = open();
        ShadowActivity shadow = shadowOf(activity);

        activity.voiceRecordingSelectButton.performClick();
        // Picking a file first asks for storage under code 999; granting it opens the chooser with
        // request code 2.
        assertEquals(999, shadow.getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(999, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        assertEquals(2, chooser.requestCode);

        // Delivering the chosen Uri as the result stores it as the selected voice, sets the state
        // to 1 and closes the screen.
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.parse("content://media/external/audio/media/11")));
        assertEquals("content://media/external/audio/media/11", Utils.getSelectedVoiceRecordingMedia(app));
        assertEquals(1, Utils.getVoiceRecordingState(app));
        assertTrue(activity.isFinishing());
    }
}
