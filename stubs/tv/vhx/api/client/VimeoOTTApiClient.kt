// Stand-in for the API client and its server, which can't be had: downloads are the files in
// offline/, purchases the lines of purchases.txt (a product type each), 10 a page, when online.
package tv.vhx.api.client

import io.reactivex.Single
import java.io.File
import tv.vhx.api.models.product.Product
import tv.vhx.util.ConnectivityHelper

object VimeoOTTApiClient {
    val offlineContentApi = OfflineContentApi()
    val purchasesApi = PurchasesApi()
}

class OfflineContentApi {
    fun countOfflineVideos(): Single<Int> =
        Single.fromCallable { File("offline").listFiles()?.count { it.isFile } ?: 0 }
}

class Page(val items: List<Product>?)

class PurchasesApi {
    fun items(page: Int): Single<Page>? = Single.fromCallable {
        check(ConnectivityHelper.hasNetworkAccess) { "No network access" }
        val lines = File("purchases.txt").takeIf { it.exists() }?.readLines().orEmpty()
        Page(lines.drop((page - 1) * 10).take(10).map { Product(it.trim()) })
    }
}
