/*
 * Started service that waits a stored delay, then either opens the ringing screen or inserts a
 * message into the SMS inbox, and stops itself. The int extra Service chooses between them: 1 for
 * the call, 2 for the message. The chosen value is kept in a field so that onDestroy removes the
 * matching pending runnable when the service is stopped early.
 */
package talrono.call.fake.uskeeb.fcall;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;

public class MyService extends Service {
    Handler handler, messageHandler;
    Runnable myRunnable, messageMyRunnable;
    int serviceIntent;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is not bindable and works only through start commands.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A missing extra, or the null intent of a sticky restart, gives -1, which schedules nothing.
        serviceIntent = intent != null ? intent.getIntExtra("Service", -1) : -1;

        if (serviceIntent == 1) {
            startCallService();
        } else if (serviceIntent == 2) {
            startMessageService();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    public void startMessageService() {
        messageHandler = new Handler();
        messageMyRunnable = new Runnable() {
            @Override
            public void run() {
                write();
                stopSelf();
            }
        };
        // The stored message delay is in seconds; for example, 30 waits 30000 ms before the
        // message is written.
        messageHandler.postDelayed(messageMyRunnable, Utils.getMessageTime(MyService.this) * 1000);
    }

    public void startCallService() {
        handler = new Handler();

        myRunnable = new Runnable() {
            @Override
            public void run() {
                Intent dialogIntent = new Intent(MyService.this, PhoneRingingActivity.class);
                // NEW_TASK is needed because the activity is started from a service, not from an
                // activity.
                dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(dialogIntent);
                stopSelf();
            }
        };

        // Example: a stored time of 60 opens the ringing screen 60000 ms later.
        handler.postDelayed(myRunnable, Utils.getTime(this) * 1000);

    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the handler for the chosen kind was created, so removal is guarded by the same
        // value. A stop before the delay ends means the call or message never happens.
        if (serviceIntent == 1) {

            handler.removeCallbacks(myRunnable);
        } else if (serviceIntent == 2) {
            messageHandler.removeCallbacks(messageMyRunnable);
        }
    }

    public void write() {
        ContentValues values = new ContentValues();
        values.put("address", Utils.getMessagePhoneNumber(this));
        values.put("body", Utils.getMessageContent(this));
        // Inserts one row with the stored address and body into the platform SMS inbox provider.
        getContentResolver().insert(Uri.parse("content://sms/inbox"), values);

    }


}
