/*
 * Adapts a list of second counts for a Spinner, turning each count into a unit label when its view
 * is built. The list is held by reference, so the caller owns it, and later edits show once the
 * adapter is refreshed.
 */
package talrono.call.fake.uskeeb.fcall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The landing screen's delay spinner: each delay is given in seconds and shown in readable units,
 * for example "30 seconds", "5 minutes" or "2 hours".
 */
public class SpinnerAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<Integer> timeArrayList;

    public SpinnerAdapter(Context context, ArrayList<Integer> timeArrayList) {
        this.context = context;
        this.timeArrayList = timeArrayList;
    }

    @Override
    public int getCount() {
        return timeArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return timeArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return textView(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return textView(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View textView(int position, View convertView, ViewGroup parent, int layout) {
        // A recycled view is reused as is; both framework spinner layouts have a TextView root,
        // which the cast relies on.
        TextView textView = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(layout, parent, false));
        textView.setText(label(timeArrayList.get(position)));
        return textView;
    }

    // 5 -> "5 seconds", 60 -> "1 minute", 7200 -> "2 hours".
    private static String label(int seconds) {
        // Hours are tried first, so 3600 reads "1 hour", not "60 minutes"; an uneven count such as
        // 90 falls through to "90 seconds", and 0 gives "0 seconds".
        if (seconds >= 3600 && seconds % 3600 == 0) {
            return plural(seconds / 3600, "hour");
        } else if (seconds >= 60 && seconds % 60 == 0) {
            return plural(seconds / 60, "minute");
        }
        return plural(seconds, "second");
    }

    private static String plural(int count, String unit) {
        // Only a count of exactly 1 is singular, so 1 gives "1 minute" and 2 gives "2 minutes".
        return count + " " + unit + (count == 1 ? "" : "s");
    }
}
