// Stand-in for sign-in and billing: a signed-in user who is not a subscriber.
package tv.vhx.controllers

import tv.vhx.api.client.PurchasesApi
import tv.vhx.api.client.VimeoOTTApiClient

object UserController {
    val purchasesManager: PurchasesApi? = VimeoOTTApiClient.purchasesApi

    fun isSubscriber() = false
}
