/*
 * Gets the key of the item at index by calling the lambda on it.
 */
package com.veltetra.app.ui.profile

private fun <T> itemKeyAt(key: (T) -> Any, items: List<T>, index: Int): Any = key(items[index])
