// Stand-in for the API client's product model: a product with its type as the API gives it.
package tv.vhx.api.models.product

enum class ProductType {
    TVOD,
    SVOD
}

class Product(val productType: String)

val Product.type: ProductType?
    get() = ProductType.entries.find { it.name == productType }
