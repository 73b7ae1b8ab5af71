/*
 * Starts whatever activity the manifest marks as launcher and dumps its view tree as text; other
 * tests reuse screen() to find messages shown on the window. The dump walks the decor view
 * depth-first and prints only views that carry an app id or some text.
 */
package talrono.call.fake.uskeeb.fcall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start under Robolectric, its host here: {@code mvn test -Dtest=Launch} opens the
 * launcher activity named by the manifest's MAIN/LAUNCHER intent and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // Takes the first match; an app with no launcher activity makes get(0) throw.
        ResolveInfo launcher = context.getPackageManager().queryIntentActivities(main, 0).get(0);
        // The cast is unchecked, which the annotation silences.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        // Passing the MAIN intent gives the activity the same intent a launcher would deliver.
        Activity activity = Robolectric.buildActivity(type, main).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("== " + activity.getTitle() + " (" + type.getSimpleName() + ")");
        System.out.print(screen(activity));
    }

    // What the activity's window shows: each visible view with an id or a text, a line each.
    static String screen(Activity activity) {
        StringBuilder out = new StringBuilder();
        print(activity.getWindow().getDecorView(), "", out);
        return out.toString();
    }

    private static void print(View view, String indent, StringBuilder out) {
        // A view that isn't VISIBLE hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only app resource ids, whose package byte is 0x7f, are named, so NO_ID (-1) and
        // framework ids such as android:id/content are skipped.
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
                ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = "";
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // Text wins over the hint; an empty TextView with no hint prints nothing.
            text = textView.getText().length() > 0 ? " \"" + textView.getText() + "\""
                    : textView.getHint() != null ? " hint \"" + textView.getHint() + "\"" : "";
        }
        if (!id.isEmpty() || !text.isEmpty()) {
            out.append(indent).append(view.getClass().getSimpleName()).append(id).append(text).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Indentation grows only under views that printed an id, so unnamed layouts add no
                // level.
                print(group.getChildAt(i), indent + (id.isEmpty() ? "" : "  "), out);
            }
        }
    }
}
