/*
 * Adapts a per-post content-type function to the index-based form that lazy lists take.
 */
package com.veltetra.app.ui.community

import com.veltetra.app.data.model.Post

internal class PostItemContentType(
    private val contentType: (Post) -> Any?,
    private val items: List<Post>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
