/*
 * Shows a simulated incoming-call screen: it fills in the caller's name, number, picture and clock
 * from Utils, wakes and unlocks the screen, raises the volume, starts a looping ringtone and a
 * vibration that a background thread repeats, and stops MyService. Dragging the left image answers
 * and opens CallAnswerActivity. Dragging the right one ends the call, hides the controls and
 * closes the screen after 2 s. The vibration thread, the player, the wake lock and the keyguard
 * lock are fields shared by these paths. Each exit path interrupts the thread and stops the
 * ringtone, and onDestroy releases the rest.
 */
package talrono.call.fake.uskeeb.fcall;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;

import org.zalrenia.bpb.BounceProgressBar;

public class PhoneRingingActivity extends Activity implements View.OnTouchListener {

    public TextView timeTextView;
    public TextView nameTextView;
    public TextView phoneTextView;
    public ImageView callerImageView;
    public ImageView leftImageView;
    public ImageView rightImageView;
    public ImageView messageImageView;
    public TextView InComingCallTextView;
    private MediaPlayer mPlayer;
    /**
     * Resting right edge of a slider image, in pixels; both slide listeners read and write it.
     */
    int leftPosition;
    int rightPosition;
    int width;
    /**
     * Set on the first ACTION_DOWN on either slider; after that neither listener reads the resting
     * edge again.
     */
    boolean getSize = false;
    public BounceProgressBar bounceProgressBar;
    /**
     * Vibration loop started by timer and interrupted by each way out of the screen.
     */
    public Thread time;
    /**
     * Acquired in wakeDevice and released in onDestroy.
     */
    private PowerManager.WakeLock wl;
    private KeyguardManager.KeyguardLock kl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone);
        // setUpView must run first, because implement and both slide setups use the views it looks
        // up.
        setUpView();
        implement();
        wakeDevice();
        maxVolume();
        vibration(1);
        // Repeats a 1 s vibration every 3 s until callAnswer, callEnded, back or onDestroy
        // interrupts the thread.
        timer(3);
        playButton();
        // MyService is stopped only after the ringtone and vibration have started.
        stopService(new Intent(this, MyService.class));
        slideLeftImplement();
        slideRightImplement();
    }


    public void slideLeftImplement() {
        // Before the first layout pass getRight returns 0, which is why ACTION_DOWN reads the edge
        // again.
        this.leftPosition = this.leftImageView.getRight();
        this.width = getWindowManager().getDefaultDisplay().getWidth();
        this.leftImageView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View listener, MotionEvent event) {
                switch (event.getAction()) {
                    // The resting edge is captured only once, because getSize stays true
                    // afterwards.
                    case MotionEvent.ACTION_DOWN:
                        if (!getSize) {
                            leftPosition = leftImageView.getRight();
                            getSize = true;
                        }
                        break;
                    // Any release answers the call, whether or not the image was dragged, and the
                    // width then snaps back to the resting edge.
                    case MotionEvent.ACTION_UP:
                        callAnswer();
                        RelativeLayout.LayoutParams mParam = (RelativeLayout.LayoutParams) leftImageView.getLayoutParams();
                        mParam.width = leftPosition;
                        leftImageView.setLayoutParams(mParam);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) leftImageView.getLayoutParams();
                        // The width follows the finger's raw screen X but only grows past the
                        // resting edge. With the edge at 200, a finger at 350 gives width 350,
                        // while a finger at 150 leaves the width as it was.
                        int x = (int) event.getRawX();
                        if (x > leftPosition) {
                            mParams.width = x;
                        }
                        leftImageView.setLayoutParams(mParams);
                        break;
                }
                return true;
            }
        });
    }

    public void slideRightImplement() {
        leftPosition = rightImageView.getLeft();
        width = getWindowManager().getDefaultDisplay().getWidth();
        rightImageView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View listener, final MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (!getSize) {
                            leftPosition = rightImageView.getRight();
                            getSize = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // callEnded runs 100 ms later on the main thread, after the width below
                        // has been restored.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                callEnded();
                            }
                        }, 100);
                        RelativeLayout.LayoutParams mParam = (RelativeLayout.LayoutParams) rightImageView.getLayoutParams();
                        mParam.width = leftPosition;
                        rightImageView.setLayoutParams(mParam);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) rightImageView.getLayoutParams();
                        int x = (int) event.getRawX();
                        if (x > leftPosition) {
                            mParams.width = x;
                        }
                        rightImageView.setLayoutParams(mParams);
                        break;
                }
                return true;
            }
        });
    }

    public void setUpView() {
        timeTextView = findViewById(R.id.timeTextView);
        nameTextView = findViewById(R.id.nameTextView);
        phoneTextView = findViewById(R.id.phoneTextView);
        InComingCallTextView = findViewById(R.id.InComingCallTextView);
        callerImageView = findViewById(R.id.callerImageView);
        messageImageView = findViewById(R.id.messageImageView);
        leftImageView = findViewById(R.id.left);
        rightImageView = findViewById(R.id.right);
        bounceProgressBar = findViewById(R.id.bounceProgressBar);

    }

    public void implement() {

        // The Utils service flag is cleared before the caller details are shown.
        Utils.setServiceState(false, this);

        timeTextView.setText(getCurrentTime());
        nameTextView.setText(Utils.getName(this));
        phoneTextView.setText(Utils.getNumber(this));
        InComingCallTextView.setText("Incoming call");

        // A stored image URI string takes priority. If decoding it throws, the stack trace is
        // printed and the view keeps its layout image. Without one, a drawable resource id from
        // Utils is used.
        if (!TextUtils.isEmpty(Utils.getSelectedImage(this))) {

            try {
                callerImageView.setImageBitmap(Utils.getImageBitmapFromURI(Uri.parse(Utils.getSelectedImage(this)), this));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else {
            callerImageView.setImageResource(Utils.getImageRec(this));
        }
        callerImageView.setScaleType(ImageView.ScaleType.FIT_XY);

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private String getCurrentTime() {
        // The hh:mm aaa pattern gives 12-hour time with an AM/PM marker, such as 02:05 PM.
        return (String) DateFormat.format("hh:mm aaa", Calendar.getInstance().getTime());
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @SuppressWarnings("deprecation")
    public void wakeDevice() {
        PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on. Disabling the keyguard
        // lets this screen show over the lock screen. onDestroy releases both.
        wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
        wl.acquire();
        KeyguardManager km = (KeyguardManager) getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
        kl = km.newKeyguardLock("TAG");
        kl.disableKeyguard();

    }

    public void maxVolume() {
        AudioManager mgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Sets the music stream to level 15 with no flags, so no volume panel appears.
        mgr.setStreamVolume(AudioManager.STREAM_MUSIC, 15, 0);
    }

    public void vibration(int timeVibrate) {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Seconds become milliseconds: 1 gives a 1000 ms vibration.
        vibrator.vibrate(timeVibrate * 1000);
    }

    public void timer(final int seconds) {
        time = new Thread() {
            public void run() {
                try {
                    // With seconds 3, each pass waits 3000 ms and then posts one vibration to the
                    // UI thread.
                    while (!isInterrupted()) {
                        Thread.sleep(seconds * 1000);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                vibration(1);
                            }
                        });
                    }
                } catch (InterruptedException e) {

                }

            }
        };
        time.start();
    }

    public void playButton() {
        // The ringtone is the URI string stored in Utils; without one, the screen rings silently.
        if (!TextUtils.isEmpty(Utils.getSelectedMedia(this))) {

            mPlayer = MediaPlayer.create(this, Uri.parse(Utils.getSelectedMedia(this)));
            // create returns null when the ringtone can't be opened; the screen then rings without it.
            if (mPlayer == null) {
                return;
            }
            mPlayer.start();
            mPlayer.setLooping(true);

        }
    }

    public void stopButton() {
        // The player is only stopped here; onDestroy releases it.
        if (!TextUtils.isEmpty(Utils.getSelectedMedia(this))) {
            if (mPlayer != null && mPlayer.isPlaying()) {
                mPlayer.stop();
            }
        }
    }

    public void callAnswer() {
        if (time != null) {
            time.interrupt();
        }
        stopButton();
        // finish leads to onDestroy, which releases the player and the wake and keyguard locks.
        startActivity(new Intent(this, CallAnswerActivity.class));
        finish();
    }

    public void callEnded() {
        if (time != null) {
            time.interrupt();
        }
        // Hides the progress bar, the label and all three controls, so only the caller details
        // remain for the 2 s before finish.
        bounceProgressBar.setVisibility(View.INVISIBLE);
        InComingCallTextView.setVisibility(View.INVISIBLE);
        messageImageView.setVisibility(View.INVISIBLE);
        rightImageView.setVisibility(View.INVISIBLE);
        leftImageView.setVisibility(View.INVISIBLE);
        stopButton();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                finish();
            }
        }, 2000);
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity, and the thread and ringtone are stopped right after.
        super.onBackPressed();
        if (time != null) {
            time.interrupt();
        }
        stopButton();
    }

    @Override
    protected void onDestroy() {
        // However the screen is left, the vibration thread, the ringtone, the wake lock and the
        // disabled keyguard end with it.
        if (time != null) {
            time.interrupt();
        }
        if (mPlayer != null) {
            mPlayer.release();
        }
        wl.release();
        kl.reenableKeyguard();
        super.onDestroy();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
