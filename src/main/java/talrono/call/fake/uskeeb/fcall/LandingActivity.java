/*
 * Screen where the user sets up a fake incoming call: a caller name and number, a picture, a
 * ringtone, a recording and a delay, all read from and written to Utils storage. Pressing start
 * runs a chain of checks. Once all of them pass, it saves the name and number, starts MyService
 * with extra Service=1 and closes the screen, and the service later opens the ringing screen after
 * the saved delay. Each open or resume stops a service still pending and refreshes the fields from
 * storage. One MediaPlayer previews the chosen ringtone, startStopBack swaps button backgrounds to
 * mark active controls, and an interstitial ad is retried on a 20 second timer.
 */
package talrono.call.fake.uskeeb.fcall;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.devspark.appmsg.AppMsg;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class LandingActivity extends AppCompatActivity implements View.OnClickListener {

    public EditText nameEditText, phoneNumberEditText;
    public Button StartButton, tonButton, playButton, stopButton, startRecording;
    public ImageView imageView;
    public Spinner timeSpinner;
    /**
     * Ringtone preview player; playButton replaces it on each press, and playCheck and stopButton
     * stop it.
     */
    private MediaPlayer mPlayer;
    /**
     * Delays in seconds shown by the spinner; a spinner position indexes this list, and the value
     * at that position is what Utils.setTime stores.
     */
    public ArrayList<Integer> timeArrayList;
    public SpinnerAdapter spinnerAdapter;
    /**
     * Set once the start checks pass, so a second press before finish() takes effect cannot start
     * the service twice; nothing in this class resets it.
     */
    public boolean startButtonState;

    private InterstitialAd mInterstitialAd;

    /**
     * Created in setUpInterstitial and restarted by loadInterstitial; only its onFinish does any
     * work.
     */
    private CountDownTimer mCountDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_phone_call);
        // setUpInterstitial() must come first, because loadInterstitial() in onResume uses the ad
        // and timer that it creates.
        setUpInterstitial();
        // setUpViews must run before getEditText, which writes into the views found here and
        // restores a spinner position that needs the adapter set here.
        setUpViews();
        getEditText();
        adMob();
        // A call still pending from an earlier start is cancelled as soon as this screen opens.
        stopService();
    }

    /**
     * Runs when a back-pressed broadcast with event_state true arrives: stops any preview and
     * records in storage that the service is not running.
     */
    public void OnBack() {
        playCheck();
        Utils.setServiceState(false, LandingActivity.this);
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Listens on the local broadcast manager for the intent sent by backPressed; a failure
            // to register is only logged.
            LocalBroadcastManager.getInstance(this).registerReceiver(OnBackPressedUpdateReceiver, new IntentFilter("BackPressedBrodCast"));
        } catch (Exception x) {
            x.printStackTrace();
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // Each resume sends a new ad request and restarts the 20 second timer. It also stops a
        // pending call, stops any preview and reloads stored values, so changes saved while this
        // screen was away are shown.
        loadInterstitial();
        stopService();
        playCheck();
        getEditText();
        // Start is drawn as active again, since validationEditButtons draws it as off before
        // finishing.
        startStopBack(true, 4);
        registerReceiver(OnBackPressedUpdateReceiver, new IntentFilter("BackPressedBrodCast"));

    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(OnBackPressedUpdateReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            unregisterReceiver(OnBackPressedUpdateReceiver);
            // Cancelling keeps the 20 second timer from firing and showing an ad while the screen
            // is paused; any exception here is only logged.
            mCountDownTimer.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //Implementing Broadcast Receiver..
    private BroadcastReceiver OnBackPressedUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only an intent whose extras hold event_state true triggers OnBack; missing extras or
            // a false value are ignored.
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                boolean eventState = bundle.getBoolean("event_state");
                if (eventState) {
                    OnBack();
                }
            }
        }
    };


    // Here we are loading all the views below..
    public void setUpViews() {
        nameEditText = findViewById(R.id.nameEditText);
        phoneNumberEditText = findViewById(R.id.phoneNumberEditText);
        StartButton = findViewById(R.id.StartButton);
        tonButton = findViewById(R.id.tonButton);
        playButton = findViewById(R.id.playButton);
        stopButton = findViewById(R.id.stopButton);
        imageView = findViewById(R.id.imageView);
        startRecording = findViewById(R.id.startRecording);
        timeSpinner = findViewById(R.id.timeSpinner);

        startRecording.setOnClickListener(this);
        imageView.setOnClickListener(this);
        StartButton.setOnClickListener(this);
        tonButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);

        // The spinner gets its adapter here, before getEditText restores the saved position; then
        // play, stop and start are all drawn as active.
        spinnerImplementation();
        startStopBack(true, 3);
        startStopBack(true, 4);

    }


    // Here we are getting and setting the Image on our image view and the text on edit texts..
    public void getEditText() {
        nameEditText.setText(Utils.getName(LandingActivity.this));
        phoneNumberEditText.setText(Utils.getNumber(LandingActivity.this));
        timeSpinner.setSelection(Utils.getPosition(LandingActivity.this));

        // Picture order: a stored image URI wins, then a stored drawable resource id of zero or
        // more, else the placeholder drawable.
        if (!TextUtils.isEmpty(Utils.getSelectedImage(LandingActivity.this))) {

            try {
                // A URI that cannot be decoded leaves the current picture in place and only logs
                // the error.
                imageView.setImageBitmap(Utils.getImageBitmapFromURI(Uri.parse(Utils.getSelectedImage(LandingActivity.this))
                        , LandingActivity.this));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (Utils.getImageRec(LandingActivity.this) >= 0) {
            imageView.setImageResource(Utils.getImageRec(LandingActivity.this));
        } else {
            imageView.setImageResource(R.drawable.imageselect);
        }
    }

    // Here we are using ad mob which is used to display the advertisement on the screen of our application in the form of banner
    public void adMob() {
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The banner in the layout gets a fresh request each time onCreate runs.
        mAdView.loadAd(adRequest);
    }

    // Stops the fake call service if it is running..
    public void stopService() {
        // Acts only when storage says the service is running, so a normal open shows no message;
        // the flag is cleared after stopping.
        if (Utils.getServiceState(LandingActivity.this)) {
            stopService(new Intent(LandingActivity.this, MyService.class));
            AppMsg.makeText(LandingActivity.this, "Fake Call Has Stoped", AppMsg.STYLE_ALERT).show();
            Utils.setServiceState(false, LandingActivity.this);
        }
    }

    // Saves the ringtone picked by the user..
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 matches the chooser started in getTonFile. The picked content URI is
        // stored as text, and a cancelled pick keeps the old ringtone.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                Utils.setSelectedMedia(String.valueOf(data.getData()), LandingActivity.this);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    // Here we are implementing the spinner and adding it on texts on it..
    public void spinnerImplementation() {
        // Delays in seconds, from 5 seconds up to 7200 seconds (two hours).
        int[] timeArray = {5, 10, 20, 30, 60, 300, 600, 900, 1800, 3600, 7200};
        timeArrayList = new ArrayList<>();
        for (int i = 0; i < timeArray.length; i++) {
            timeArrayList.add(timeArray[i]);
        }
        spinnerAdapter = new SpinnerAdapter(LandingActivity.this, timeArrayList);
        timeSpinner.setAdapter(spinnerAdapter);

        timeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Example: choosing position 3 stores 30 as the delay and 3 as the position, which
                // getEditText later restores.
                Utils.setTime(timeArrayList.get(position), LandingActivity.this);
                Utils.setPosition(position, LandingActivity.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }

    // In this method we are validating all the elements that are present in our application layout..
    public void validationEditButtons() {
        // Checks run in the order name, number, picture, ringtone, recording, and the first one
        // that fails shows its message and stops the start. A picture passes if there is either a
        // stored image URI or a resource id of zero or more.
        if (!TextUtils.isEmpty(nameEditText.getText().toString())) {
            if (!TextUtils.isEmpty(phoneNumberEditText.getText().toString())) {
                if (!TextUtils.isEmpty(Utils.getSelectedImage(LandingActivity.this)) || Utils.getImageRec(LandingActivity.this) >= 0) {
                    if (!TextUtils.isEmpty(Utils.getSelectedMedia(LandingActivity.this))) {

                        // A recording counts as missing only when there is neither a stored
                        // recording path nor a positive voice recording value; either one is
                        // enough.
                        if (TextUtils.isEmpty(Utils.getSelectedVoiceRecordingMedia(LandingActivity.this)) && Utils.getVoiceRecording(LandingActivity.this) <= 0) {
                            AppMsg.makeText(LandingActivity.this, getResources().getString(R.string.Recorded), AppMsg.STYLE_ALERT).show();
                        } else {
                            if (!startButtonState) {
                                // The delay is already in storage from the spinner listener, so
                                // only the start background, the flag, and the name and number
                                // need setting before the service starts.
                                startStopBack(false, 4);
                                startButtonState = true;
                                setSavedData();
                                Intent servicePhoneIntent = new Intent(LandingActivity.this, MyService.class);
                                // Value 1 makes MyService schedule the ringing screen; 2 would
                                // schedule a message instead.
                                servicePhoneIntent.putExtra("Service", 1);
                                startService(servicePhoneIntent);
                                playCheck();
                                // Recording the service as running lets the next open of this
                                // screen stop it.
                                Utils.setServiceState(true, LandingActivity.this);
                                finish();
                            }
                        }
                    } else
                        AppMsg.makeText(LandingActivity.this, getResources().getString(R.string.Ringing), AppMsg.STYLE_ALERT).show();
                } else
                    AppMsg.makeText(LandingActivity.this, getResources().getString(R.string.Select), AppMsg.STYLE_ALERT).show();
            } else
                AppMsg.makeText(LandingActivity.this, getResources().getString(R.string.Phone), AppMsg.STYLE_ALERT).show();
        } else
            AppMsg.makeText(LandingActivity.this, getResources().getString(R.string.Name), AppMsg.STYLE_ALERT).show();

    }


    // Here we are playing our music files that are being selected by our end user..
    public void playButton() {
        // While the preview plays, play is disabled and drawn as off; the completion listener
        // turns it back on when the track ends.
        if (!TextUtils.isEmpty(Utils.getSelectedMedia(LandingActivity.this))) {
            // The previous preview's player is released before the next one replaces it.
            if (mPlayer != null) mPlayer.release();
            mPlayer = MediaPlayer.create(LandingActivity.this, Uri.parse(Utils.getSelectedMedia(LandingActivity.this)));
            // create returns null when the saved ringtone can't be opened; then nothing plays.
            if (mPlayer == null) return;
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    playButton.setEnabled(true);
                    startStopBack(true, 1);
                }
            });
            mPlayer.start();
            playButton.setEnabled(false);
            startStopBack(false, 1);
        } else
            AppMsg.makeText(LandingActivity.this, "Please Select A Music", AppMsg.STYLE_ALERT).show();

    }


    // Here we are checking that player is playing or not..
    public void playCheck() {
        // Stops only a player that is currently playing. A stopped player is not reused, because
        // playButton creates a new one on each press.
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.stop();
            playButton.setEnabled(true);
            startStopBack(true, 1);
        }

    }


    // This method simply stop the sound that is being played from our selected file..
    public void stopButton() {
        // Same as playCheck, but only when a ringtone has been chosen.
        if (!TextUtils.isEmpty(Utils.getSelectedMedia(LandingActivity.this)))
            if (mPlayer != null && mPlayer.isPlaying()) {
                mPlayer.stop();
                playButton.setEnabled(true);
                startStopBack(true, 1);
            }
    }

    // Opens a chooser to pick an audio file as the ringtone..
    public void getTonFile() {
        Intent ringIntent = new Intent();
        // The chooser is limited to the audio/mp3 type and openable content; its result comes back
        // to onActivityResult with request code 2.
        ringIntent.setType("audio/mp3");
        ringIntent.setAction(Intent.ACTION_GET_CONTENT);
        ringIntent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(ringIntent, "Select Ringtone"), 2);
    }


    // Saves the entered name and number..
    public void setSavedData() {

        // Only name and number are saved here; the other settings were read from storage by the
        // checks, so they are already stored.
        Utils.setName(nameEditText.getText().toString(), LandingActivity.this);
        Utils.setNumber(phoneNumberEditText.getText().toString(), LandingActivity.this);
    }


    // Switches the background of the play, stop and start buttons between on and off..
    public void startStopBack(boolean type, int value) {
        // value picks the target: 1 play, 2 stop, 3 both play and stop, 4 start. type true draws
        // the active shape and false the off shape; other values change nothing.
        switch (value) {
            case 1:
                if (type) {
                    playButton.setBackgroundResource(R.drawable.start_stop_button_shape);
                } else if (!type) {
                    playButton.setBackgroundResource(R.drawable.start_stop_off);
                }
                break;
            case 2:
                if (type) {
                    stopButton.setBackgroundResource(R.drawable.start_stop_button_shape);
                } else if (!type) {
                    stopButton.setBackgroundResource(R.drawable.start_stop_off);
                }
                break;

            case 3:
                if (type) {
                    playButton.setBackgroundResource(R.drawable.start_stop_button_shape);
                    stopButton.setBackgroundResource(R.drawable.start_stop_button_shape);

                } else if (!type) {
                    stopButton.setBackgroundResource(R.drawable.start_stop_off);
                    playButton.setBackgroundResource(R.drawable.start_stop_off);

                }
                break;

            case 4:
                if (type) {
                    StartButton.setBackgroundResource(R.drawable.start_stop_button_shape);
                } else if (!type) {
                    StartButton.setBackgroundResource(R.drawable.start_stop_off);
                }
                break;
        }

    }

    //This is just the implementation of View.Onclick listener..
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageView:
                startActivity(new Intent(LandingActivity.this, ImageLandingActivity.class));
                break;

            case R.id.startRecording:
                startActivity(new Intent(LandingActivity.this, RecordingActivity.class));
                break;

            case R.id.StartButton:
                validationEditButtons();
                break;

            case R.id.tonButton:
                // Above Lollipop the storage permission is asked for first, and the chooser opens
                // from onRequestPermissionsResult; on older versions it opens at once and any
                // preview stops.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    ActivityCompat.requestPermissions(LandingActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1111);
                } else {
                    getTonFile();
                    playCheck();
                }
                break;

            case R.id.playButton:
                playButton(); // Playing The Bip Music...
                break;

            case R.id.stopButton:
                stopButton(); // Stopping The Music Being Played by the above statement...
        }
    }

    // Here we are getting the permissions related to the ton file..
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 1111 matches the request made in onClick. An empty result array does nothing, and a
        // denial opens no chooser.
        if (requestCode == 1111 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    getTonFile();
                    playCheck();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
            }
        }
    }


    // Sets up the interstitial ad and a 20 second timer that tries to show it..
    public void setUpInterstitial() {

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.itialAd));

        // 20000 ms total with 50 ms ticks. The ticks do nothing, so the only effect is onFinish
        // about 20 seconds after start.
        mCountDownTimer = new CountDownTimer(20000, 50) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                showInterstitial();
            }
        };
    }

    // Shows the ad if it is loaded, otherwise loads it again and restarts the timer..
    private void showInterstitial() {

        // An ad not yet loaded when the timer ends triggers a new load and a new 20 second
        // countdown, repeating until an ad shows or onPause cancels the timer.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            loadInterstitial();
        }
    }


    /**
     * Each call sends a new ad request and starts the countdown from 20 seconds again.
     */
    private void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        mCountDownTimer.start();
    }


    @Override
    public void onBackPressed() {  // Sends the back pressed broadcast before closing..
        backPressed();
        super.onBackPressed();
    }


    // Sends a local broadcast telling that back was pressed..
    public void backPressed() {
        // The action must match the IntentFilter used in onStart and onResume, and event_state
        // true is what the receiver checks before calling OnBack.
        Intent onBackPressedIntent = new Intent("BackPressedBrodCast");
        onBackPressedIntent.putExtra("event_state", true);
        LocalBroadcastManager.getInstance(LandingActivity.this).sendBroadcast(onBackPressedIntent);
    }


}
