/*
 * Holds the users suggested for following; an omitted list defaults to empty.
 */
package com.veltetra.app.data.model

data class FollowSuggestionsResponse(
    val suggestions: List<FollowUser> = emptyList()
)
