/*
 * Binds a list of Billing plans into RecyclerView rows. onCreateViewHolder inflates a
 * purchase-item layout. CustomViewHolder looks up its views once and fills them from a Billing.
 * onBindViewHolder forwards row clicks to the RecyclerViewClickListener and picks a background by
 * comparing billing_type with the purchase flags read from Slave. The list is held by reference,
 * and the item count is its current size.
 */
package engine.app.adapter

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.pnd.adshandler.R
import com.squareup.picasso.Picasso
import engine.app.listener.RecyclerViewClickListener
import engine.app.server.v2.Billing
import engine.app.server.v2.Slave
import java.util.ArrayList

class BillingListAdapter(
    private val context: Context, private val billingList: ArrayList<Billing>,
    private val recyclerViewClickListener: RecyclerViewClickListener
)  : RecyclerView.Adapter<BillingListAdapter.CustomViewHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        val adapterView: View =
            LayoutInflater.from(parent.context).inflate(R.layout.adapter_purchase_item, null)
        return CustomViewHolder(adapterView)
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        holder.updateData(billingList[position])
        // The position captured at bind time is passed to the listener; it is not read again when
        // the row is clicked.
        holder.rl.setOnClickListener { v ->
            recyclerViewClickListener.onViewClicked(
                v,
                position
            )
        }
        // A recognized type gets corner_color only when its Slave flag is set, for example
        // "monthly" with IS_MONTHLY true. When that flag is false, the background is left as it
        // was. "free" is highlighted when Slave reports no purchase, and any other string gets
        // color_disable.
        when (billingList[position].billing_type) {
            "weekly" -> {
                if (Slave.IS_WEEKLY) {
                    holder.rl.setBackgroundResource(R.drawable.corner_color)
                }
            }
            "monthly" -> if (Slave.IS_MONTHLY) {
                holder.rl.setBackgroundResource(R.drawable.corner_color)
            }
            "quarterly" -> if (Slave.IS_QUARTERLY) {
                holder.rl.setBackgroundResource(R.drawable.corner_color)
            }
            "halfYear" -> if (Slave.IS_HALFYEARLY) {
                holder.rl.setBackgroundResource(R.drawable.corner_color)
            }
            "yearly" -> if (Slave.IS_YEARLY) {
                holder.rl.setBackgroundResource(R.drawable.corner_color)
            }
            "pro" -> if (Slave.IS_PRO) {
                holder.rl.setBackgroundResource(R.drawable.corner_color)
            }
            "free" -> if (!Slave.hasPurchased(context)) {
                holder.rl.setBackgroundResource(R.drawable.corner_color)
            }
            else -> holder.rl.setBackgroundColor(context.resources.getColor(R.color.color_disable))
        }
    }

    override fun getItemCount(): Int {
        return billingList.size
    }

    class CustomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val image: ImageView
        private val price: TextView
        private val title: TextView
        private val subTitle: TextView
        private val ivOffer: ImageView
        private val btn: Button
        val rl: RelativeLayout

        /**
         * Both images load through Picasso after this method returns.
         */
        fun updateData(billingModel: Billing) {
            Picasso.get().load(billingModel.feature_src).into(image)
            price.setText(addHtml(billingModel.product_price))
            title.setText(billingModel.product_offer_text)
            subTitle.setText(billingModel.product_offer_sub_text)
            // The offer image is shown only when product_offer_status is true, and it is loaded
            // only for a non-empty source. When the status is false, its visibility is not touched
            // here.
            if (billingModel.product_offer_status) {
                ivOffer.setVisibility(View.VISIBLE)
                if (billingModel.product_offer_src != null && billingModel.product_offer_src != "") {
                    Picasso.get().load(billingModel.product_offer_src).into(ivOffer)
                }
            }
            // Free plans hide the action button; every other type shows it.
            if ("free" == billingModel.billing_type)
                btn.setVisibility(View.GONE)
            else
                btn.setVisibility(View.VISIBLE)
        }

        /**
         * Parses the price as HTML and keeps only the text, so "<b>$1</b>" becomes "$1" and
         * entities are decoded.
         */
        private fun addHtml(text: String): String {
            return Html.fromHtml(text).toString()
        }

        /**
         * Runs after the property declarations and assigns each view once from the inflated item.
         */
        init {
            image = itemView.findViewById(R.id.iv_pro)
            price = itemView.findViewById(R.id.tv_price_pro)
            title = itemView.findViewById(R.id.tv_pro_title)
            subTitle = itemView.findViewById(R.id.tv_pro_subtitle)
            ivOffer = itemView.findViewById(R.id.iv_offer_pro)
            btn = itemView.findViewById(R.id.btn_pro)
            rl = itemView.findViewById(R.id.rl_parentPro)
        }
    }

}
