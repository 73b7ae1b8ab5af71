/*
 * Shows an in-call screen for the caller stored in Utils and ends it by itself or on request.
 * onCreate fills the views, starts a once-per-second Timer for the elapsed-time views, and after
 * one second plays a stored recording at music volume 4. The end button and the end of playback
 * both run callEnded, which cancels the timer, releases the player, sets volume 9 and finishes the
 * activity three seconds later. timer() must have run before callEnded or onBackPressed, since
 * both cancel tickTimer. The elapsed counters are shared fields changed only inside the timer's
 * UI-thread tick.
 */
package talrono.call.fake.uskeeb.fcall;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class CallAnswerActivity extends Activity{

    public TextView timeTextView, nameTextView, phoneTextView, counterTextView, dotsTextView,
            zeroSecondTextView, minTextView, ourTextView;
    /**
     * Elapsed-call counters; the tick shows them and then advances seconds, wrapping into minutes.
     * hours is only read.
     */
    public int seconds = 0;
    public int minutes = 0;
    public int hours = 0;
    public Timer tickTimer;
    public ImageView callerImageView;
    public ImageButton speakerImageButton, keypadImageButton, endCallImageButton;
    public LinearLayout mainLinearLayout;
    public RelativeLayout RelativeLayoutImageView;
    /**
     * Null when no recording was opened or after stopListeningToRecord released it.
     */
    private MediaPlayer listeningToRecordMediaPlayer;
    /**
     * Starts false, matching the speakeroff icon that implement sets.
     */
    boolean speakerOn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer);
        // setUpView has to come first because implement uses the view fields it assigns.
        setUpView();implement();
        timer();

        // Playback and the starting music-stream volume of 4 begin one second after creation,
        // unless the screen is already closing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                listeningToRecord();
                maxVolume(4);
            }
        }, 1000);


    }



    /**
     * Every later method uses these fields without null checks, so the layout must contain each
     * id.
     */
    public void setUpView() {
        timeTextView = findViewById(R.id.timeTextView);
        nameTextView = findViewById(R.id.nameTextView);
        phoneTextView = findViewById(R.id.phoneTextView);
        counterTextView = findViewById(R.id.counterTextView);
        zeroSecondTextView = findViewById(R.id.zeroSecondTextView);
        minTextView = findViewById(R.id.minTextView);
        dotsTextView = findViewById(R.id.dotsTextView);
        ourTextView = findViewById(R.id.ourTextView);
        callerImageView = findViewById(R.id.callerImageView);
        RelativeLayoutImageView = findViewById(R.id.RelativeLayoutImageView);
        speakerImageButton = findViewById(R.id.speakerImageButton);
        keypadImageButton = findViewById(R.id.keypadImageButton);
        endCallImageButton = findViewById(R.id.endCallImageButton);
        mainLinearLayout = findViewById(R.id.linearLayout);
    }

    /**
     * Fills clock time, name and number, picks the caller picture and wires the three buttons. A
     * non-empty selected image is read as a URI and decoded to a bitmap; any failure only prints
     * the stack trace, so the view keeps its layout default. Otherwise the stored drawable
     * resource id is shown.
     */
    public void implement() {
        speakerImageButton.setBackgroundResource(R.drawable.speakeroff);
        timeTextView.setText(getCurrentTime());
        nameTextView.setText(Utils.getName(this));
        phoneTextView.setText(Utils.getNumber(this));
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

        keypadImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                softKeyboard();
            }
        });
        speakerImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // speakerOn tracks the speaker state. On sets the music stream to index 15, off
                // sets it back to 4.
                if (!speakerOn) {
                    maxVolume(15);
                    speakerImageButton.setBackgroundResource(R.drawable.speakeron);
                    speakerOn = true;
                } else {
                    maxVolume(4);
                    speakerOn = false;
                    speakerImageButton.setBackgroundResource(R.drawable.speakeroff);
                }
            }
        });
        endCallImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callEndedColor();

                callEnded();
            }
        });

    }

    /**
     * 0x80CB5224 is ARGB with alpha 0x80, so the background is about half transparent. Only the
     * speaker icon is reset here; speakerOn and the volume are left as they are.
     */
    public void callEndedColor() {
        mainLinearLayout.setBackgroundColor(0x80CB5224);
        speakerImageButton.setBackgroundResource(R.drawable.speakeroff);

    }

    private String getCurrentTime() {
        // "hh:mm aaa" gives 12-hour time with an AM/PM marker, for example 03:07 PM.
        return (String) DateFormat.format("hh:mm aaa", Calendar.getInstance().getTime());
    }

    /**
     * The first tick comes after 1000 ms, then one every 1000 ms. Timer runs its task on its own
     * thread, so each tick moves to the UI thread before touching views.
     */
    public void timer() {
        tickTimer = new Timer();
        tickTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                CallAnswerActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each tick shows the current counts, then increments. The leading-zero
                        // view shows only below 10 seconds. At 60 seconds wrap to 0 and minutes
                        // increase.
                        clearTextView();
                        // Example: with minutes 1 and seconds 7 the zero view is visible, so "0"
                        // and "7" form 07; then seconds becomes 8. At seconds 59 it shows 59,
                        // increments to 60, wraps to 0, and minutes becomes 2.
                        zeroSecondTextView.setVisibility(seconds < 10 ? View.VISIBLE : View.GONE);
                        minTextView.setText("" + minutes);
                        zeroSecondTextView.setText("0");
                        counterTextView.setText("" + seconds);
                        dotsTextView.setText(":");
                        ourTextView.setText("" + hours);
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

    /**
     * Blanks the counter views so each tick rewrites all of them from the current fields.
     */
    public void clearTextView() {
        minTextView.setText("");
        zeroSecondTextView.setText("");
        counterTextView.setText("");
        dotsTextView.setText("");
        ourTextView.setText("");
    }

    /**
     * State 1 opens the stored media URI, state 2 the file fakeCallRecord.mp3 at the external
     * storage root. Any other state leaves the player null, so nothing plays and the call only
     * ends by button or back press.
     */
    public void listeningToRecord() {

        if (Utils.getVoiceRecordingState(CallAnswerActivity.this) == 1) {
            listeningToRecordMediaPlayer = MediaPlayer.create(CallAnswerActivity.this,
                    Uri.parse(Utils.getSelectedVoiceRecordingMedia(CallAnswerActivity.this)));
        } else if (Utils.getVoiceRecordingState(CallAnswerActivity.this) == 2) {
            try {
                listeningToRecordMediaPlayer = MediaPlayer.create(CallAnswerActivity.this,
                        Uri.parse(
                                Environment.getExternalStorageDirectory().getPath() + "/fakeCallRecord.mp3"));
            } catch (Exception e) {
                // The message is read and dropped; the player stays null, and the null check below
                // returns.
                e.getMessage();
            }
        }

        // MediaPlayer.create returns null when the recording can't be opened
        if (listeningToRecordMediaPlayer == null) {
            return;
        }

        listeningToRecordMediaPlayer.start();

        // Playback running out ends the call the same way as the end button.
        listeningToRecordMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                callEnded();
            }
        });
    }

    public void stopListeningToRecord() {

        // The isPlaying check skips stop when the player is absent or has already finished. The
        // player is then released; a second call finds none.
        if (listeningToRecordMediaPlayer != null && listeningToRecordMediaPlayer.isPlaying())
            listeningToRecordMediaPlayer.stop();
        if (listeningToRecordMediaPlayer != null) {
            listeningToRecordMediaPlayer.release();
            listeningToRecordMediaPlayer = null;
        }

    }

    /**
     * Sets the music stream to the given index with flags 0, so no volume panel is shown. Callers
     * use 4 for normal, 15 for speaker and 9 after the call.
     */
    public void maxVolume(int num) {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, num, 0);
    }

    /**
     * The counter views are hidden and dotsTextView, which stays visible, carries the "Call ended"
     * text.
     */
    public void callEnded() {
        dotsTextView.setText("Call ended");
        minTextView.setVisibility(View.GONE);
        zeroSecondTextView.setVisibility(View.GONE);
        counterTextView.setVisibility(View.GONE);
        ourTextView.setVisibility(View.GONE);
        // Timer.cancel has no effect on a repeat call, so ending after a back press does no harm
        // to the timer.
        tickTimer.cancel();
        // Releasing the player here also removes its completion listener from play, so callEnded
        // is not run a second time by the recording.
        stopListeningToRecord();
        maxVolume(9);

        // The ended state stays on screen for 3000 ms before the activity closes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                CallAnswerActivity.this.finish();
            }
        }, 3000);

        callEndedColor();
    }

    /**
     * Forces the soft keyboard open or closed, using the main layout's window token.
     */
    public void softKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInputFromWindow(mainLinearLayout.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);

    }

    @Override
    public void onBackPressed() {

        // Stops playback and the timer first, so neither goes on after the screen closes.
        stopListeningToRecord();
        tickTimer.cancel();
        super.onBackPressed();
    }


}
