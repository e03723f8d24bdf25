/*
 * Reports an action's outcome, with already as a separate flag beside success.
 */
package com.veltetra.app.data.model

data class EventActionResponse(
    val success: Boolean = false,
    val already: Boolean = false,
    val message: String? = null,
    val error: String? = null,
)
