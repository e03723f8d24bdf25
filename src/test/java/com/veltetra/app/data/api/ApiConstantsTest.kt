/*
 * Checks ApiConstants.mediaUrl: relative paths, trimmed and with or without a leading slash, are
 * joined to the app server's base, absolute URLs pass through, and blank or null input gives null.
 */
package com.veltetra.app.data.api

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ApiConstantsTest {
    @Test
    fun mediaUrlCompletesRelativePathsAndKeepsAbsoluteOnes() {
        assertEquals("https://app-server.example/a/b.jpg", ApiConstants.mediaUrl("a/b.jpg"))
        assertEquals("https://app-server.example/a/b.jpg", ApiConstants.mediaUrl(" /a/b.jpg "))
        assertEquals("http://cdn.example/x.png", ApiConstants.mediaUrl("http://cdn.example/x.png"))
        assertNull(ApiConstants.mediaUrl("  "))
        assertNull(ApiConstants.mediaUrl(null))
    }
}
