package com.veltetra.app.ui.song

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.veltetra.app.ui.theme.BrandRed

@Composable
fun FavoriteIconContent(favorited: MutableState<Boolean>) {
    // Reading favorited.value here recomposes the icon whenever the state flips; both icons share
    // the BrandRed tint.
    Icon(
        if (favorited.value) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
        contentDescription = null,
        tint = BrandRed
    )
}
