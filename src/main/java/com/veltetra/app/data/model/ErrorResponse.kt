/*
 * Wraps one nullable error message, which is null unless a value is supplied.
 */
package com.veltetra.app.data.model

data class ErrorResponse(
    val error: String? = null,
)
