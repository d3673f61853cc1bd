/*
 * Gson maps the JSON key id onto this single string field.
 */
package com.sytavio.shazamkit.internal.catalog.custom.model

import com.google.gson.annotations.SerializedName

internal data class Id(@SerializedName("id") val id: String)
