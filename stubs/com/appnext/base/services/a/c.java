// Stand-in for the Appnext SDK's abstract job scheduler that a.java implements.
package com.appnext.base.services.a;

import android.os.Bundle;

import java.util.List;

/**
 * Any concrete subclass must implement all six abstract methods.
 */
public abstract class c {
    public abstract void b(com.appnext.base.a.b.c job);

    public abstract void g(List<com.appnext.base.a.b.c> jobs);

    protected abstract boolean c(int uniqueId);

    protected abstract void a(com.appnext.base.a.b.c job, long delay, long interval);

    protected abstract void b(com.appnext.base.a.b.c job, long delay, long interval);

    protected abstract void a(com.appnext.base.a.b.c job, long delay, Bundle data);
}
