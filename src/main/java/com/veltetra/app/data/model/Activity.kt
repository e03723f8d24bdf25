/*
 * Records one user activity with its type, detail text, points and creation time.
 */
package com.veltetra.app.data.model

data class Activity(
    val id: Int = 0,
    val user_id: Int = 0,
    val activity_type: String = "",
    val detail: String = "",
    val points: Int = 0,
    val created_at: String = ""
)
