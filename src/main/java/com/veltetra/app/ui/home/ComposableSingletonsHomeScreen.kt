/*
 * Holds prebuilt composable lambda instances in a singleton object, so each is created once and
 * reused across compositions instead of being allocated on every call.
 */
package com.veltetra.app.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Static, untracked composable lambdas used by the home screen, created once and shared
@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletons$HomeScreenKt` {

    /**
     * The key must stay fixed and unique within the object because the runtime uses it to identify
     * the lambda's group. The cast narrows the result to a function taking a Composer and a
     * change-flags Int.
     */
    internal val `lambda$1467533691`: (Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 1467533691,
            tracked = false,
            block = `ComposableSingletons$HomeScreenKt$lambda$1467533691$1`.INSTANCE
        ) as (Composer, Int) -> Unit

    /**
     * Negative keys appear in names with an underscore for the minus sign, so key -35311538 pairs
     * with lambda$_35311538.
     */
    internal val `lambda$_35311538`: (Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -35311538,
            tracked = false,
            block = `ComposableSingletons$HomeScreenKt$2`.INSTANCE
        ) as (Composer, Int) -> Unit

    internal val `lambda$1848940826`: (Composer, Int) -> Unit =
        composableLambdaInstance(
            key = 1848940826,
            tracked = false,
            block = `ComposableSingletons$HomeScreenKt$lambda$1848940826$1`.INSTANCE
        ) as (Composer, Int) -> Unit

    internal val `lambda$_582738626`: (Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -582738626,
            tracked = false,
            block = `ComposableSingletons$HomeScreenKt$3`.INSTANCE
        ) as (Composer, Int) -> Unit

    /**
     * This lambda takes a RowScope receiver first, so it fits a row content slot and is invoked as
     * (scope, composer, flags).
     */
    internal val `lambda$_1564305573`: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            key = -1564305573,
            tracked = false,
            block = `ComposableSingletons$HomeScreenKt$1`.INSTANCE
        ) as (RowScope, Composer, Int) -> Unit
}
