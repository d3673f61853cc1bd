package com.sytavio.shazamkit.internal.catalog.shazam.server.model

/**
 * A match response: the results, and the resources (keyed by type, then by id, as the request asks
 * with format[resources]=map) that the results refer to.
 */
data class ResponseBody(val results: Results?, val resources: Resources?)
