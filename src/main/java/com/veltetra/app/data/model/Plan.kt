/*
 * Describes a priced plan with its period, benefit lines and a popular flag.
 */
package com.veltetra.app.data.model

data class Plan(
    val key: String = "",
    val name: String = "",
    val price: Float = 0f,
    val period: String = "",
    val description: String = "",
    val benefits: List<String> = emptyList(),
    val popular: Boolean = false
)
