package app.di

import c.a.i2.c_2

interface PreferenceStorage {

    suspend fun incrementLaunchCounter()

    suspend fun setReviewRequested()

    /**
     * Emits the current launch count each time the stored settings change.
     */
    fun getLaunchCounter(): c_2<Int>

    fun getReviewRequested(): c_2<Boolean>
}
