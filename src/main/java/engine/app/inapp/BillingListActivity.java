/*
 * Lists the billing plans held by BillingResponseHandler in a vertical RecyclerView and reacts to
 * row taps. onCreate fetches the list once into mBillingList, and onViewClicked indexes that same
 * list by the tapped position. A tapped plan opens BillingDetailActivity with the plan attached,
 * unless the Slave flag checked for that plan type is set, in which case a short "already a
 * premium member" toast appears instead.
 */
package engine.app.inapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.pnd.adshandler.R;

import engine.app.adapter.BillingListAdapter;
import engine.app.listener.RecyclerViewClickListener;
import engine.app.server.v2.Billing;
import engine.app.server.v2.BillingResponseHandler;
import engine.app.server.v2.Slave;

import java.util.ArrayList;

public class BillingListActivity extends Activity implements RecyclerViewClickListener {

    /**
     * The same list the adapter is built from, so a click position maps straight to a plan; null
     * when the handler had no response.
     */
    private ArrayList<Billing> mBillingList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.billing_list_layout);
        mBillingList = BillingResponseHandler.getInstance().getBillingResponse();
        RecyclerView mRecyclerView = findViewById(R.id.mRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // When no billing response exists, no adapter is attached and the screen shows an empty
        // list.
        if (mBillingList != null)
            mRecyclerView.setAdapter(new BillingListAdapter(this, mBillingList, this));
    }

    @Override
    public void onViewClicked(View view, int position) {

        Billing billing = mBillingList.get(position);

        // The plan type is matched by exact, case-sensitive string, so "Weekly" would not match
        // "weekly" and would fall to the default branch.
        switch (billing.billing_type) {

            case "free":
                // Unlike the other cases, "free" is gated by Slave.hasPurchased(this) rather than
                // a single plan flag.
                if (!Slave.hasPurchased(this))
                    startActivity(new Intent(this, BillingDetailActivity.class).putExtra("billing", billing));
                else
                    Toast.makeText(this, "You are already a premium member", Toast.LENGTH_SHORT).show();
                break;

            case "weekly":
                // Each paid case checks only its own flag, so a user with IS_MONTHLY set can still
                // open the weekly plan. The Billing object travels as the "billing" extra, so it
                // must be Serializable or Parcelable.
                if (!Slave.IS_WEEKLY)
                    startActivity(new Intent(this, BillingDetailActivity.class).putExtra("billing", billing));
                else
                    Toast.makeText(this, "You are already a premium member", Toast.LENGTH_SHORT).show();
                break;

            case "monthly":
                if (!Slave.IS_MONTHLY)
                    startActivity(new Intent(this, BillingDetailActivity.class).putExtra("billing", billing));
                else
                    Toast.makeText(this, "You are already a premium member", Toast.LENGTH_SHORT).show();
                break;

            case "quarterly":
                if (!Slave.IS_QUARTERLY)
                    startActivity(new Intent(this, BillingDetailActivity.class).putExtra("billing", billing));
                else
                    Toast.makeText(this, "You are already a premium member", Toast.LENGTH_SHORT).show();
                break;

            case "halfYear":
                if (!Slave.IS_HALFYEARLY)
                    startActivity(new Intent(this, BillingDetailActivity.class).putExtra("billing", billing));
                else
                    Toast.makeText(this, "You are already a premium member", Toast.LENGTH_SHORT).show();
                break;

            case "yearly":
                if (!Slave.IS_YEARLY)
                    startActivity(new Intent(this, BillingDetailActivity.class).putExtra("billing", billing));
                else
                    Toast.makeText(this, "You are already a premium member", Toast.LENGTH_SHORT).show();
                break;

            case "pro":
                if (!Slave.IS_PRO)
                    startActivity(new Intent(this, BillingDetailActivity.class).putExtra("billing", billing));
                else
                    Toast.makeText(this, "You are already a premium member", Toast.LENGTH_SHORT).show();
                break;
            // Any unrecognised plan type is ignored, and the tap does nothing.
            default:
                break;
        }
    }
}
