/*
 * Lets the user record a voice clip from the microphone into a fixed file on external storage and
 * play it back, or instead pick an audio file whose URI Utils stores before the screen closes. The
 * start button toggles through pressCounter. The first press begins recording, after a
 * confirmation snackbar if the file already exists, and the second press ends it. While recording,
 * a Timer updates an hours, minutes and seconds display once a second on the UI thread. Shared
 * flags decide which buttons are enabled. An interstitial ad is requested on resume and shown by a
 * 20 s countdown that onPause cancels.
 */
package talrono.call.fake.uskeeb.fcall;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.devspark.appmsg.AppMsg;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class RecordingActivity extends AppCompatActivity implements View.OnClickListener {

    public TextView counterTextView;
    public TextView zeroSecondTextView;
    public TextView minTextView;
    public TextView ourTextView;
    public TextView dotsTextView;
    public Button startRecording;
    public Button listeningToRecord;
    public Button stopListeningToRecord;
    public Button voiceRecordingSelectButton;
    private LinearLayout buttonsLinearLayout;
    public Timer tickTimer;
    /**
     * True from a recording's start until endRecording; onResume uses it to keep the playback
     * buttons off.
     */
    public boolean recordingButtonState;
    /**
     * The fixed recording file, set by recordingPathCheck; playback and the overwrite check both
     * read it.
     */
    public File file;
    private MediaPlayer listeningToRecordMediaPlayer;
    /**
     * True while the recording plays back or while recording, so listeningToRecord starts no
     * second playback.
     */
    public boolean recordingPlay;
    private CountDownTimer mCountDownTimer;
    private InterstitialAd mInterstitialAd;
    public int hours;
    public int minutes;
    public int seconds;
    private String outputFile = null;
    private MediaRecorder myAudioRecorder;
    /**
     * Counts presses of the start button: 1 begins recording and 2 ends it. endRecording resets it
     * to 0, and so does a second press when no recording is active.
     */
    public int pressCounter = 0;
    /**
     * True while myAudioRecorder holds a recorder that stopRecording has to stop and release.
     */
    public boolean recording;
    String path;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recording);
        // setUpViews must come before textInvisible and recordingPathCheck, which use the views it
        // looks up; the ad countdown only starts from onResume.
        setUpViews();
        textInvisible();
        recordingPathCheck();
        setUpInterstitial();
    }

    public void setUpInterstitial() {

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.itialAd));

        // 20000 ms in all with 50 ms ticks that do nothing; only onFinish matters, and it shows
        // the ad or requests another one.
        mCountDownTimer = new CountDownTimer(20000, 50) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                showInterstitial();
            }
        };
    }


    /**
     * If no ad is loaded when the countdown ends, a new one is requested and the 20 s countdown
     * restarts. A shown ad ends the cycle until onResume calls loadInterstitial.
     */
    private void showInterstitial() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            loadInterstitial();
        }
    }


    private void loadInterstitial() {

        // Each load also restarts the 20 s countdown, so showInterstitial is tried again when it
        // ends.
        AdRequest adRequest = new AdRequest.Builder().build();

        mInterstitialAd.loadAd(adRequest);
        mCountDownTimer.start();
    }


    public void setUpViews() {

        counterTextView = findViewById(R.id.counterTextView);
        buttonsLinearLayout = findViewById(R.id.buttonsLinearLayout);
        zeroSecondTextView = findViewById(R.id.zeroSecondTextView);
        minTextView = findViewById(R.id.minTextView);
        dotsTextView = findViewById(R.id.dotsTextView);
        ourTextView = findViewById(R.id.ourTextView);
        startRecording = findViewById(R.id.startRecording);
        listeningToRecord = findViewById(R.id.listeningToRecord);
        stopListeningToRecord = findViewById(R.id.stopListeningToRecord);
        voiceRecordingSelectButton = findViewById(R.id.voiceRecordingSelectButton);

        // All four buttons share onClick, which tells them apart by view id.
        startRecording.setOnClickListener(this);
        listeningToRecord.setOnClickListener(this);
        stopListeningToRecord.setOnClickListener(this);
        voiceRecordingSelectButton.setOnClickListener(this);

        stopListeningToRecord.setBackgroundResource(R.drawable.recording_start_stop_button_shape);
        listeningToRecord.setBackgroundResource(R.drawable.recording_start_stop_button_shape);


    }

    public void textInvisible() {

        dotsTextView.setVisibility(View.INVISIBLE);
        minTextView.setVisibility(View.INVISIBLE);
        zeroSecondTextView.setVisibility(View.INVISIBLE);
        counterTextView.setVisibility(View.INVISIBLE);
        ourTextView.setVisibility(View.INVISIBLE);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.startRecording:

                // Runtime permissions are requested only above LOLLIPOP. Below that, recording
                // starts directly. The result arrives in onRequestPermissionsResult under code
                // 1222, or 999 for file picking. Recording needs the microphone and, for its file,
                // the external storage.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1222
                    );
                } else {
                    startRecordingFunctionality();
                }

                break;
            case R.id.listeningToRecord:

                listeningToRecord();
                break;

            case R.id.stopListeningToRecord:
                stopListeningToRecord();
                break;

            case R.id.voiceRecordingSelectButton:
                // Picking a file needs only storage access, requested under code 999.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, 999
                    );
                } else {
                    getTonFile();
                }
                break;
        }

    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String permissions[],
            @NonNull int[] grantResults) {
        // ActivityCompat.requestPermissions in a callback will bring this method.

        if (requestCode == 1222) {

            // An empty grantResults or a denial of either leaves the screen unchanged.
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                // Any exception thrown while starting is printed rather than passed on.
                try {
                    startRecordingFunctionality();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {

            }

        } else if (requestCode == 999) {

            // For picking, only the first result is checked.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                try {
                    getTonFile();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Code 2 comes from getTonFile. The picked content URI is stored as a string with
        // voice-recording state 1, and the screen closes. A cancelled pick changes nothing.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {

            Utils.setSelectedVoiceRecordingMedia(String.valueOf(data.getData()), this);
            Utils.setVoiceRecordingState(1, this);
            finish();

        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    public void getTonFile() {
        Intent ringIntent = new Intent();
        // Asks for openable audio/mp3 content through a chooser; the answer comes back to
        // onActivityResult under code 2.
        ringIntent.setType("audio/mp3");
        ringIntent.setAction(Intent.ACTION_GET_CONTENT);
        ringIntent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(ringIntent, "Select Ringtone"), 2);
    }

    public void listeningToRecord() {
        try {

            // Playback starts only when nothing is playing or recording and the file exists. The
            // listen button stays disabled until playback completes or stopListeningToRecord stops
            // it.
            if (!recordingPlay && file.exists()) {

                // The previous play's player is released before a new one replaces it.
                if (listeningToRecordMediaPlayer != null) {
                    listeningToRecordMediaPlayer.release();
                }
                listeningToRecordMediaPlayer = MediaPlayer.create(this, Uri.parse(Environment.getExternalStorageDirectory().getPath() + "/fakeCallRecord.mp3"));
                listeningToRecordMediaPlayer.start();
                recordingPlay = true;
                listeningToRecord.setEnabled(false);
                listeningToRecord.setBackgroundResource(R.drawable.start_stop_button_shape_off);

                listeningToRecordMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        recordingPlay = false;
                        listeningToRecord.setEnabled(true);
                        listeningToRecord.setBackgroundResource(R.drawable.recording_start_stop_button_shape);
                    }
                });
            }


        } catch (Exception e) {
            e.getMessage();
        }
    }

    public void stopListeningToRecord() {

        // The player is stopped but not released; the next listeningToRecord releases it before
        // making another.
        if (listeningToRecordMediaPlayer != null && listeningToRecordMediaPlayer.isPlaying()) {

            listeningToRecordMediaPlayer.stop();
            recordingPlay = false;
            listeningToRecord.setEnabled(true);
            listeningToRecord.setBackgroundResource(R.drawable.recording_start_stop_button_shape);

        }
    }

    public void recordingPathCheck() {

        // Only the listen button's background reflects whether the file exists; its enabled state
        // is set elsewhere.
        file = new File(Environment.getExternalStorageDirectory().getPath() + "/fakeCallRecord.mp3");
        if (!file.exists()) {
            listeningToRecord.setBackgroundResource(R.drawable.start_stop_button_shape_off);
        } else {
            listeningToRecord.setBackgroundResource(R.drawable.recording_start_stop_button_shape);
        }
    }

    public void startRecordingFunctionality() {

        pressCounter++;

        // With an existing file, a first press only shows the snackbar, and recordingButtonState
        // stays false until OK is tapped. A second press before that brings the counter to 2 and,
        // finding no recording, resets it to 0, so a third press shows the snackbar again.
        switch (pressCounter) {
            case 1:

                if (file.exists()) {
                    // Recording, which overwrites the file, starts only from the snackbar's OK
                    // action.
                    SnackbarManager.show(
                            Snackbar.with(this)
                                    .text("Last Record Will Be Removed")
                                    .actionLabel("OK")
                                    .actionListener(new ActionClickListener() {
                                        @Override
                                        public void onActionClicked(Snackbar snackbar) {
                                            beginRecording();
                                            recordingButtonState = true;
                                        }
                                    }), this);

                } else if (!file.exists()) {
                    beginRecording();
                    recordingButtonState = true;
                }
                break;

            case 2:


                if (recordingButtonState) {
                    endRecording();
                } else {
                    pressCounter = 0;
                }

                break;
        }
    }

    public void beginRecording() {

        dotsTextView.setVisibility(View.VISIBLE);
        minTextView.setVisibility(View.VISIBLE);
        zeroSecondTextView.setVisibility(View.VISIBLE);
        counterTextView.setVisibility(View.VISIBLE);
        ourTextView.setVisibility(View.VISIBLE);
        startRecording.setText(getResources().getString(R.string.Press_To_Stop_Recording));
        // The tick timer must exist before startRecording runs, because a failed prepare calls
        // endRecording, which cancels tickTimer.
        timer();
        startRecording();


    }

    public void endRecording() {

        startRecording.setText(getResources().getString(R.string.Start_Recording));
        // The press counter, the state flag and the clock are reset, so the next press starts a
        // new recording counted from zero.
        pressCounter = 0;
        recordingButtonState = false;
        seconds = 0;
        minutes = 0;
        hours = 0;
        tickTimer.cancel();
        textInvisible();
        clearTextView();
        stopRecording();
        // Stores voice-recording state 2 through Utils once the recorder has been stopped.
        Utils.setVoiceRecordingState(2, this);

    }


    public void startRecording() {


        try {

            // The playback row is hidden and both playback buttons are disabled while the recorder
            // runs; stopRecording undoes this.
            buttonsLinearLayout.setVisibility(View.INVISIBLE);

            recordingPlay = true;
            recording = true;
            listeningToRecord.setEnabled(false);
            listeningToRecord.setBackgroundResource(R.drawable.start_stop_button_shape_off);
            stopListeningToRecord.setEnabled(false);
            stopListeningToRecord.setBackgroundResource(R.drawable.start_stop_button_shape_off);

            outputFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fakeCallRecord.mp3";

            // MediaRecorder needs this order: audio source, then output format, then output file
            // and encoder, all before prepare and start.
            myAudioRecorder = new MediaRecorder();
            myAudioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            myAudioRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            myAudioRecorder.setOutputFile(outputFile);
            myAudioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

            try {
                myAudioRecorder.prepare();
            } catch (IOException e) {
                // Nothing can be written to outputFile: nothing is started, and the screen leaves
                // the recording state as after a stop.
                Log.e("StartRecordingException", e.getMessage());
                myAudioRecorder.release();
                recording = false;
                endRecording();
                return;
            }

            // Both Utils values are set to 2 just before the recorder starts.
            Utils.setVoiceRecording(2, this);
            Utils.setVoiceRecordingState(2, this);
            myAudioRecorder.start();

            AppMsg.cancelAll();
            AppMsg.makeText(this, "Recording Started", AppMsg.STYLE_ALERT).show();

        } catch (Exception e) {
            Log.e("StartRecordingException", e.getMessage());
        }

    }

    public void stopRecording() {

        try {
            // The views are restored on each call, so this also does its work from onResume and
            // onBackPressed when nothing is being recorded.
            buttonsLinearLayout.setVisibility(View.VISIBLE);

            listeningToRecord.setEnabled(true);
            listeningToRecord.setBackgroundResource(R.drawable.recording_start_stop_button_shape);
            stopListeningToRecord.setEnabled(true);
            stopListeningToRecord.setBackgroundResource(R.drawable.recording_start_stop_button_shape);

            if (recording) {

                listeningToRecord.setEnabled(true);
                listeningToRecord.setBackgroundResource(R.drawable.recording_start_stop_button_shape);
                stopListeningToRecord.setEnabled(true);
                stopListeningToRecord.setBackgroundResource(R.drawable.recording_start_stop_button_shape);

                recordingPlay = false;
                try {
                    myAudioRecorder.stop();
                } catch (RuntimeException e) {
                    // stop throws when nothing was recorded; the recorder is released all the same.
                    Log.e("StopRecordingException", e.getMessage());
                }
                myAudioRecorder.release();
                // Cleared after release; each recording creates a new recorder.
                myAudioRecorder = null;

                recording = false;

                AppMsg.cancelAll();
                AppMsg.makeText(this, "Recording Stoped", AppMsg.STYLE_CONFIRM).show();

            }

        } catch (Exception e) {
            Log.e("StopRecordingException", e.getMessage());
        }

    }

    public void timer() {
        tickTimer = new Timer();
        // The first run comes after 1000 ms and then one every 1000 ms on the Timer's own thread,
        // so each update is posted to the UI thread.
        tickTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {


                        clearTextView();


                        zeroSecondTextView.setVisibility(seconds < 10 ? View.VISIBLE : View.GONE);
                        minTextView.setText("" + minutes);
                        zeroSecondTextView.setText("0");
                        counterTextView.setText("" + seconds);
                        dotsTextView.setText(":");
                        ourTextView.setText("" + hours);

                        // The counter is shown, with the "0" prefix only below 10, and then
                        // incremented. After 59 it becomes 60, wraps to 0 and advances the
                        // minute.
                        seconds++;

                        if (seconds >= 60) {
                            seconds = 0;
                            minutes++;
                        }

                    }
                });
            }
        }, 1000, 1000);
    }


    public void clearTextView() {
        // Empties all five clock views; each tick fills them again right after.
        minTextView.setText("");
        zeroSecondTextView.setText("");
        counterTextView.setText("");
        dotsTextView.setText("");
        ourTextView.setText("");
    }


    @Override
    protected void onResume() {

        // Requests an ad and starts the 20 s countdown each time the screen comes to the front.
        loadInterstitial();

        // Any recorder still running is stopped and released before the buttons are set.
        stopRecording();

        // While recordingButtonState is set (from a recording's start until endRecording stops
        // it), both playback buttons stay off. Otherwise they are re-enabled, and the listen
        // button's look follows whether the file exists.
        if (recordingButtonState) {
            listeningToRecord.setEnabled(false);
            stopListeningToRecord.setEnabled(false);
            stopListeningToRecord.setBackgroundResource(R.drawable.start_stop_button_shape_off);
            listeningToRecord.setBackgroundResource(R.drawable.start_stop_button_shape_off);
        } else {
            listeningToRecord.setEnabled(true);
            stopListeningToRecord.setEnabled(true);
            stopListeningToRecord.setBackgroundResource(R.drawable.recording_start_stop_button_shape);
            recordingPathCheck();
        }
        super.onResume();
    }


    @Override
    protected void onPause() {
        // Stops the countdown so no ad is shown while the screen is in the background; onResume
        // starts it again.
        mCountDownTimer.cancel();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Releases any running recorder and stops the tick timer before leaving.
        stopRecording();
        // tickTimer is null if no recording was ever started on this screen.
        if (tickTimer != null) {
            tickTimer.cancel();
        }
        super.onBackPressed();
    }
}
