/*
 * Declares suspend writers and flow readers for the launch count and the review-requested flag.
 */
package app.di

import kotlinx.coroutines.flow.Flow

interface PreferenceStorage {

    suspend fun incrementLaunchCounter()

    suspend fun setReviewRequested()

    fun getLaunchCounter(): Flow<Int>

    fun getReviewRequested(): Flow<Boolean>
}
