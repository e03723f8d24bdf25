/*
 * Holds following and followers lists of FollowUser, each defaulting to empty, not null.
 */
package com.veltetra.app.data.model

data class FollowListResponse(
    val following: List<FollowUser> = emptyList(),
    val followers: List<FollowUser> = emptyList(),
)
