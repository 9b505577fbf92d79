/*
 * Tracks whether the screen is on through a single shared instance that listens for screen-on and
 * screen-off broadcasts. It pushes an active flag, the inverse of e, to each session returned by
 * a.a().b(). a(Context) must run before b(), which registers the receiver and pushes the current
 * state; c() unregisters the receiver and clears the state and the listener. Changes arrive
 * through setPaused, which updates the sessions and calls the listener only when the value changes
 * while registered.
 */
package com.iab.omid.library.startapp.b;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public final class b
{
    @SuppressLint({"StaticFieldLeak"})
    private static final b instance = new b();
    // paused state; d() reports its inverse
    boolean e;
    // whether the screen receiver is registered
    boolean d;
    a f;
    private Context context;
    private BroadcastReceiver screenReceiver;

    private b()
    {
    }

    
    public static b a()
    { return instance; }


    // Registers for screen state broadcasts and pushes the current state to all sessions
    public final void b()
    {
        screenReceiver = new BroadcastReceiver()
        {

            public final void onReceive(Context context, Intent intent)
            {
                // USER_PRESENT is in the filter but matches neither branch below, so it changes
                // nothing.
                String action = intent.getAction();
                if ("android.intent.action.SCREEN_ON".equals(action))
                {
                    setPaused(b.this, false);
                    return;
                }

                if ("android.intent.action.SCREEN_OFF".equals(action))
                {
                    setPaused(b.this, true);
                    return;
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.SCREEN_OFF");
        intentFilter.addAction("android.intent.action.SCREEN_ON");
        intentFilter.addAction("android.intent.action.USER_PRESENT");
        // Uses the context stored by a(Context), so that call must come first.
        context.registerReceiver(screenReceiver, intentFilter);
        d = true;
        // Pushes the current state at once, so sessions do not wait for the next screen change.
        e();
    }

    
    public final void c()
    {
        // The guard lets c() run before b() or run twice; the flags and listener are reset either
        // way.
        if (context != null && screenReceiver != null)
        {
            context.unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
        d = false;
        e = false;
        f = null;
    }

    // Stores a changed paused state; while registered, updates sessions and notifies the listener
    static void setPaused(b monitor, boolean newValue)
    {
        // Repeated broadcasts with the same value, such as two SCREEN_OFF in a row, do nothing.
        if (monitor.e != newValue)
        {
            monitor.e = newValue;
            // While unregistered, the new value is only stored and is not pushed.
            if (monitor.d)
            {
                monitor.e();
                a listener = monitor.f;
                if (listener != null)
                {
                    listener.a(monitor.d());
                }
            }
        }
    }


    final void e()
    {
        // For example, e == true after SCREEN_OFF sends false to every session.
        boolean active = !e;

        for (com.iab.omid.library.startapp.adsession.b session : com.iab.omid.library.startapp.b.a.a().b())
        {
            session.e().a(active);
        }
    }
    
    /**
     * Keeps the application context rather than the one passed in.
     */
    public final void a(Context context)
    { this.context = context.getApplicationContext(); }
    
    public final void a(a listener)
    { f = listener; }

    
    public final boolean d()
    { return !e; }

    public interface a
    {
        public abstract void a(boolean state);
    }


}
