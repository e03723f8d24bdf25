/*
 * An article record: display strings plus ordered section pairs.
 */
package com.veltetra.app.data.content

data class CantonArticle(
    val id: String,
    val title: String,
    val subtitle: String,
    val icon: String,
    val sections: List<Pair<String, String>>
)
