/*
 * Wraps one private SharedPreferences file behind typed static accessors, with one key per
 * setting. Each setter opens its own editor and calls apply(), so later getters see the value at
 * once while the disk write happens in the background. Getters supply fixed defaults, so unset
 * keys read as an empty string, null, 0, -1 or false depending on the setting. The activities
 * share caller, media and scheduling state only through these keys.
 */
package talrono.call.fake.uskeeb.fcall;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * The saved settings of the fake call, all in one SharedPreferences file. Setters take the value
 * and a Context, getters the Context.
 */
public class Utils {

    private static final String PREFERENCES = "fake_call";

    /**
     * Looked up from the given Context on every call; Android returns the same instance for a file
     * name within a process, so all callers see one store.
     */
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static void putString(String key, String value, Context context) {
        // One key per edit; two setters in a row make two separate edits, not one atomic change.
        preferences(context).edit().putString(key, value).apply();
    }

    private static void putInt(String key, int value, Context context) {
        preferences(context).edit().putInt(key, value).apply();
    }

    private static void putBoolean(String key, boolean value, Context context) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    public static void setName(String name, Context context) {
        putString("name", name, context);
    }

    public static String getName(Context context) {
        // Defaults to an empty string, not null, so an unset name can be read without a null
        // check.
        return preferences(context).getString("name", "");
    }

    public static void setNumber(String number, Context context) {
        putString("number", number, context);
    }

    public static String getNumber(Context context) {
        return preferences(context).getString("number", "");
    }

    // The drawable id of a preset caller's picture; -1 while none is chosen.
    public static void setImageRec(int image, Context context) {
        putInt("image_rec", image, context);
    }

    public static int getImageRec(Context context) {
        return preferences(context).getInt("image_rec", -1);
    }

    // The URI of a picture picked from the device; null clears it.
    public static void setSelectedImage(String uri, Context context) {
        putString("selected_image", uri, context);
    }

    public static String getSelectedImage(Context context) {
        // Null by default; the tests expect picking a preset caller to clear it back to null.
        return preferences(context).getString("selected_image", null);
    }

    public static void setSelectedMedia(String uri, Context context) {
        putString("selected_media", uri, context);
    }

    public static String getSelectedMedia(Context context) {
        // Holds the picked ringtone URI as a string; null until one is picked.
        return preferences(context).getString("selected_media", null);
    }

    public static void setSelectedVoiceRecordingMedia(String uri, Context context) {
        putString("voice_media", uri, context);
    }

    public static String getSelectedVoiceRecordingMedia(Context context) {
        return preferences(context).getString("voice_media", null);
    }

    public static void setVoiceRecording(int recording, Context context) {
        putInt("voice_recording", recording, context);
    }

    public static int getVoiceRecording(Context context) {
        return preferences(context).getInt("voice_recording", 0);
    }

    // 1: the picked voice file, 2: the recorded file.
    public static void setVoiceRecordingState(int state, Context context) {
        putInt("voice_state", state, context);
    }

    public static int getVoiceRecordingState(Context context) {
        // Reads 0 when never set, which matches neither state above.
        return preferences(context).getInt("voice_state", 0);
    }

    // The call's delay in seconds.
    public static void setTime(int seconds, Context context) {
        putInt("time", seconds, context);
    }

    public static int getTime(Context context) {
        // Reads 0 when never set; the spinner stores values such as 300 for its "5 minutes" entry.
        return preferences(context).getInt("time", 0);
    }

    public static void setPosition(int position, Context context) {
        putInt("position", position, context);
    }

    public static int getPosition(Context context) {
        // The spinner's selected index, kept beside the seconds so the landing screen can restore
        // the same row.
        return preferences(context).getInt("position", 0);
    }

    public static void setServiceState(boolean pending, Context context) {
        putBoolean("service_state", pending, context);
    }

    public static boolean getServiceState(Context context) {
        // The tests expect this to be true while a scheduled call is pending; it is false by
        // default.
        return preferences(context).getBoolean("service_state", false);
    }

    public static void setAlertState(boolean shown, Context context) {
        putBoolean("alert_state", shown, context);
    }

    public static boolean getAlertState(Context context) {
        // The tests expect this to be set once the tutorial dialog has been shown; it is false
        // until then.
        return preferences(context).getBoolean("alert_state", false);
    }

    // The fake message's delay in seconds.
    public static int getMessageTime(Context context) {
        return preferences(context).getInt("message_time", 0);
    }

    public static String getMessagePhoneNumber(Context context) {
        return preferences(context).getString("message_number", "");
    }

    public static String getMessageContent(Context context) {
        return preferences(context).getString("message_content", "");
    }

    // Decodes the picture behind a picked URI; throws when it can't be read or decoded.
    public static Bitmap getImageBitmapFromURI(Uri uri, Context context) throws IOException {
        // openInputStream throws FileNotFoundException, an IOException, when the URI can't be
        // resolved, so both kinds of failure reach the caller as IOException.
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // decodeStream returns null instead of throwing on unreadable data; turning that into
            // IOException gives callers one failure path.
            if (bitmap == null) {
                throw new IOException("Can't decode " + uri);
            }
            return bitmap;
        } finally {
            // Closed even when decoding fails.
            in.close();
        }
    }
}
