// Stand-in for the OMID SDK's ad session registry: holds the sessions created so far.
package com.iab.omid.library.startapp.b;

import java.util.ArrayList;
import java.util.Collection;

public final class a {
    private static final a a = new a();
    private final ArrayList<com.iab.omid.library.startapp.adsession.b> sessions = new ArrayList<>();

    public static a a() {
        return a;
    }

    public void a(com.iab.omid.library.startapp.adsession.b session) {
        sessions.add(session);
    }

    public Collection<com.iab.omid.library.startapp.adsession.b> b() {
        return sessions;
    }
}
