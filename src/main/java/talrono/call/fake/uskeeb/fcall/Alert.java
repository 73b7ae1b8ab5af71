/*
 * Builds and shows a one-off picture dialog; nothing is kept, so each call makes a new ImageView
 * and a new dialog.
 */
package talrono.call.fake.uskeeb.fcall;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ImageView;

/**
 * Dialogs of the app.
 */
public class Alert {

    // Shows the tutorial picture with an OK that closes it.
    public static void tutorial(Activity activity, int drawableId) {
        ImageView imageView = new ImageView(activity);
        imageView.setImageResource(drawableId);
        // show() needs a live Activity window, and the null listener still lets OK dismiss the
        // dialog.
        new AlertDialog.Builder(activity)
                .setView(imageView)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
