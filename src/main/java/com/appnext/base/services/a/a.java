/*
 * Schedules and cancels alarms that start OperationService for a job, with the job's key in the
 * "config_data_obj" extra. Every schedule, lookup and cancel uses the hash code of the job's ap()
 * string as the PendingIntent request code, so they all resolve to the same PendingIntent. The
 * three scheduling overrides differ only in interval: the caller's value, a fixed day, or zero for
 * a one-shot alarm that carries a Bundle. All three go through the private a(...). Throwables go
 * to f.c instead of propagating, except in c(int).
 */
package com.appnext.base.services.a;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;

import com.appnext.base.services.OperationService;
import com.appnext.core.f;

import java.util.List;

public final class a extends c {

    /**
     * Holds the application context, so the stored Context can outlive the one passed to the
     * constructor.
     */
    private Context                    mContext;
    private AlarmManager alarmManager;

    public a(Context context) {
        try {
            mContext     = context.getApplicationContext();
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        } catch (Throwable t) {
            f.c(t);
        }
    }

	
	/*
	 * ********************************
	 * *** Public Overriding Methods ***
	 * ********************************
	 */

    // Cancels the job's alarm and stops the operation service
    @Override
	public void b(com.appnext.base.a.b.c job) {
        try {
            // Intent
            Intent intent = new Intent(mContext, OperationService.class);

            // Cancel Alarm Manager
            PendingIntent pendingIntent = PendingIntent.getService(mContext, job.ap().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // The request code and the target component match the ones the private a(...) used for
            // this job, so this cancels that job's alarm; intent extras play no part in the match.
            alarmManager.cancel(pendingIntent);

            // Stop Service
            Intent servIntent = new Intent(mContext, OperationService.class);
            // This stops OperationService as a whole, not only the work for this one job.
            mContext.stopService(servIntent);
        } catch (Throwable t) {
            f.c(t);
        }
	}
	
	@Override
	public void g(List<com.appnext.base.a.b.c> jobs) {
        // A null list does nothing.
        if (jobs == null) {
            return;
        }

        try {
            // b(job) catches its own throwables, so a failing job does not stop the rest from
            // being cancelled.
            for (com.appnext.base.a.b.c job : jobs) {
                b(job);
            }
        } catch (Throwable t) {
            f.c(t);
        }
	}

    @Override
	protected boolean c(int uniqueId) {
        // Create Intent
        Intent intent = new Intent(mContext, OperationService.class);

        // Retrieve the pending intent
        PendingIntent pendingIntent = PendingIntent.getService(mContext, uniqueId, intent, PendingIntent.FLAG_NO_CREATE);
        // FLAG_NO_CREATE makes getService return null instead of creating a PendingIntent;
        // uniqueId must be the taskId.hashCode() the scheduler used, or this reports false.
        return pendingIntent != null;
	}
	
	@Override
	protected void a(com.appnext.base.a.b.c job, long delay, long interval) {
        // A zero or negative interval sets a one-shot alarm rather than a repeating one.
        a(job.ap(), job.getKey(), delay, interval, null);
	}

	// Repeats once a day, whatever interval is passed
	@Override
	protected void b(com.appnext.base.a.b.c job, long delay, long interval) {
        a(job.ap(), job.getKey(), delay, DateUtils.DAY_IN_MILLIS, null);
	}

    @Override
	protected void a(com.appnext.base.a.b.c job, long delay, Bundle data) {
        // Interval 0 selects the one-shot branch, and the Bundle goes in as "more_data".
        a(job.ap(), job.getKey(), delay, 0, data);
	}

	/*
	 * *********************************
	 * *** Protected/Private Methods ***
	 * *********************************
	 */

	private void a(String taskId, String jobKey, long delay, long interval, Bundle data) {
        try {
            // Create Intent
            Intent intent = new Intent(mContext, OperationService.class);
            intent.putExtra("config_data_obj", jobKey);
            if (data != null) {
                intent.putExtra("more_data", data);
            }

            // Create Pending Intent
            int uniqueId = taskId.hashCode();
            // FLAG_UPDATE_CURRENT makes rescheduling the same task replace the extras on the
            // existing PendingIntent instead of creating a second one.
            PendingIntent pendingIntent = PendingIntent.getService(mContext, uniqueId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (interval > 0) {
                // delay is used as the RTC trigger time in wall-clock milliseconds, and RTC alarms
                // do not wake the device; for example, an interval of DateUtils.DAY_IN_MILLIS
                // fires roughly once a day.
                alarmManager.setInexactRepeating(AlarmManager.RTC, delay, interval, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC, delay, pendingIntent);
            }
        } catch (Throwable t) {
            f.c(t);
        }
	}

}
