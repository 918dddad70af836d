/*
 * Body of ProfileService.purchase. It holds a single receipt whose fields go out under the
 * snake_case keys named in their SerializedName annotations, such as order_id and purchase_token.
 */
package com.torritra.commons.network.beans.requests

import com.google.gson.annotations.SerializedName

/**
 * A store purchase sent to the back end, which records the receipt.
 */
class RequestPurchase {
    var receipt: Receipt? = null

    /**
     * The store's purchase data, field for field; purchaseTime is a Long and purchaseState an Int.
     */
    class Receipt {
        @SerializedName("order_id")
        var orderId: String? = null
        @SerializedName("auto_renewing")
        var autoRenewing = false
        @SerializedName("package_name")
        var packageName: String? = null
        @SerializedName("product_id")
        var productId: String? = null
        @SerializedName("purchase_time")
        var purchaseTime = 0L
        @SerializedName("purchase_token")
        var purchaseToken: String? = null
        @SerializedName("purchase_state")
        var purchaseState = 0
    }
}
