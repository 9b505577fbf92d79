// Stand-in for the OMID SDK's ad session: joins the registry when created and holds its active state.
package com.iab.omid.library.startapp.adsession;

public class b {
    private final a state = new a();

    public b() {
        com.iab.omid.library.startapp.b.a.a().a(this);
    }

    public a e() {
        return state;
    }

    public static class a {
        public boolean active;

        public void a(boolean active) {
            this.active = active;
        }
    }
}
