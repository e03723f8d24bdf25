/*
 * Records one term together with its category and its meaning.
 */
package com.veltetra.app.data.content

data class CantonTerm(val term: String, val category: String, val meaning: String)
