package com.sytavio.shazamkit.internal.catalog.shazam.client.storefront

/**
 * A two-letter country code, such as "CN", that names a storefront.
 */
data class CountryCode(val code: String) {
    companion object {
        fun isValidCountryCode(code: String?): Boolean =
            code != null && code.length == 2 && code.all { it in 'A'..'Z' || it in 'a'..'z' }
    }
}
