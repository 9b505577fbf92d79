// Stand-in for the maker's engine's billing plan model, with the fields the plan list reads.
package engine.app.server.v2;

import java.io.Serializable;

public class Billing implements Serializable {
    public String billing_type;
    public String feature_src;
    public String product_price;
    public String product_offer_text;
    public String product_offer_sub_text;
    public boolean product_offer_status;
    public String product_offer_src;
}
