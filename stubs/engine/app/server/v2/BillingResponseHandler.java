// Stand-in for the maker's engine's BillingResponseHandler: holds the plans the server would send (none until set).
package engine.app.server.v2;

import java.util.ArrayList;

public class BillingResponseHandler {
    private static final BillingResponseHandler instance = new BillingResponseHandler();
    private ArrayList<Billing> billingResponse;

    public static BillingResponseHandler getInstance() {
        return instance;
    }

    public ArrayList<Billing> getBillingResponse() {
        return billingResponse;
    }

    public void setBillingResponse(ArrayList<Billing> billingResponse) {
        this.billingResponse = billingResponse;
    }
}
