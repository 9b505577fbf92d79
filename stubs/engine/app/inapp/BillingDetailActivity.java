// Stand-in for the maker's engine's BillingDetailActivity: shows the plan given in extra "billing", with no way to pay.
package engine.app.inapp;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import engine.app.server.v2.Billing;

public class BillingDetailActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Billing billing = (Billing) getIntent().getSerializableExtra("billing");
        TextView text = new TextView(this);
        text.setText(billing.product_offer_text + "\n" + billing.product_offer_sub_text + "\n" + Html.fromHtml(billing.product_price));
        setContentView(text);
    }
}
