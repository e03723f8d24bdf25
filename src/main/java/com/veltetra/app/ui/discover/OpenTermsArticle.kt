/*
 * Callable with no arguments that navigates the held NavController to the article route for the
 * "terms" id.
 */
package com.veltetra.app.ui.discover

import androidx.navigation.NavController

import com.veltetra.app.ui.nav.Routes

internal class OpenTermsArticle(
    private val navController: NavController,
) : Function0<Unit> {
    override operator fun invoke() {
        navController.navigate(Routes.article("terms"))
    }
}
