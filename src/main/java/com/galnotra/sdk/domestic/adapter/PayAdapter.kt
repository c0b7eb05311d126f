/*
 * Lists the pay types that the factory reports as available, one radio-style row each. It keeps
 * the chosen type in the adapter and reports each choice to the caller. The list is read once at
 * construction. Rows show either the first two types or, after loadAll, all of them.
 */
package com.galnotra.sdk.domestic.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galnotra.sdk.common.constant.PayType
import com.galnotra.sdk.lilith_payment_domestic.R
import com.galnotra.sdk.payment.tpp.TppServiceFactory

/**
 * One row per available pay type, the first two until loadAll. The first type starts chosen; the
 * listener is told it at once and each type chosen after it.
 */
class PayAdapter(
    private val context: Context,
    private val onPayTypeSelected: (PayType) -> Unit,
) : RecyclerView.Adapter<PayAdapter.ViewHolder>() {
    /**
     * Read once, so types that become available later are not shown.
     */
    private val payTypes: List<PayType> = TppServiceFactory.getInstance().getAvailablePayTypes()
    /**
     * With fewer than two types, all of them are shown at once.
     */
    private var shown = minOf(payTypes.size, FIRST_SHOWN)
    /**
     * Null when no type is available, and then the listener is not called at construction.
     */
    private var selected: PayType? = payTypes.firstOrNull()

    /**
     * This runs during construction, after the fields above are set, so the callback fires before
     * the caller holds the adapter.
     */
    init {
        selected?.let(onPayTypeSelected)
    }

    fun loadAll() {
        shown = payTypes.size
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = shown

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.lilith_sdk_domestic_item_pay, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val payType = payTypes[position]
        // Both WeChat types get the WeChat icon; every other type gets the Alipay icon.
        val wechat = payType == PayType.TYPE_WECHAT || payType == PayType.TYPE_WECHAT_SCAN
        holder.icon.setImageResource(
            if (wechat) R.drawable.lilith_sdk_domestic_payactivity_wechat
            else R.drawable.lilith_sdk_domestic_payactivity_alipay
        )
        // Any type not named here falls back to the Alipay label.
        holder.name.setText(
            when (payType) {
                PayType.TYPE_WECHAT -> R.string.lilith_sdk_domestic_pay_wxchat
                PayType.TYPE_ALI_SCAN -> R.string.lilith_sdk_domestic_pay_ali_scan
                PayType.TYPE_WECHAT_SCAN -> R.string.lilith_sdk_domestic_pay_wechat_scan
                else -> R.string.lilith_sdk_domestic_pay_ali
            }
        )
        holder.check.isChecked = payType == selected
        holder.itemView.setOnClickListener {
            selected = payType
            // Every row is rebound so that the row checked before clears its radio button.
            notifyDataSetChanged()
            // The listener is called on every click, even when the same type is clicked again.
            onPayTypeSelected(payType)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon = itemView.findViewById<ImageView>(R.id.iv_pay_icon)!!
        val name = itemView.findViewById<TextView>(R.id.tv_pay_name)!!
        val check = itemView.findViewById<RadioButton>(R.id.rb_pay_check)!!
    }

    private companion object {
        const val FIRST_SHOWN = 2
    }
}
