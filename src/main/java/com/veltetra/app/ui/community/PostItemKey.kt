/*
 * Adapts a per-post key function to the index-based lookup that lazy lists use.
 */
package com.veltetra.app.ui.community

import com.veltetra.app.data.model.Post

internal class PostItemKey(
    private val key: (Post) -> Any,
    private val items: List<Post>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
