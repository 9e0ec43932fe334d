/*
 * Reacts to the boot-completed broadcast by scheduling a one-shot alarm that starts AlarmService
 * about 15 seconds later; every other action is only logged.
 */
package com.ralrebex.tv.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.ralrebex.tv.debug.Console;
import com.ralrebex.tv.service.AlarmService;

public class RalreBexReceiver extends BroadcastReceiver {
    private static final String TAG = "RalreBexReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Console.d(TAG, "action ----------- " + action);
        // getAction can return null, so the null check comes before any comparison with an action
        // name.
        if (action != null) {
            if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
                Toast.makeText(context, "", Toast.LENGTH_LONG);
                Console.d(TAG, "15秒后开启酷云站外消息");
                // 15秒后启动站外消息服务
                Intent i = new Intent(context, AlarmService.class);
                PendingIntent mAlarmSender = PendingIntent.getService(context, 0, i, 0);
                AlarmManager am;
                am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // RTC_WAKEUP uses wall-clock time and wakes the device if it is asleep; 15 * 1000
                // ms gives the 15-second delay, and set replaces any earlier alarm with an equal
                // PendingIntent.
                am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 15 * 1000, mAlarmSender);

            }
        }
    }
}
