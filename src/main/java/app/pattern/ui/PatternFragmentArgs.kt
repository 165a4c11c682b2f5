/*
 * Holds the pattern screen's two navigation arguments and rebuilds them from a Bundle. fromBundle
 * requires both "sequence_id" and "track_id" to be present and to hold non-null strings, and
 * throws IllegalArgumentException otherwise. The resulting ids are what PatternViewModel uses to
 * find the sequence and track.
 */
package app.pattern.ui

import android.os.Bundle
import androidx.navigation.NavArgs

data class PatternFragmentArgs(
        val sequenceId: String,
        val trackId: String

) : NavArgs {
    companion object {

        @JvmStatic
        fun fromBundle(bundle: Bundle): PatternFragmentArgs {
            // Setting the class loader before reading lets the bundle unparcel its contents with
            // this class's loader.
            bundle.classLoader = PatternFragmentArgs::class.java.classLoader
            val __sequenceId : String?
            if (bundle.containsKey("sequence_id")) {
                __sequenceId = bundle.getString("sequence_id")
                // A key that is present but mapped to null is rejected separately from a missing
                // key, with its own message.
                if (__sequenceId == null) {
                    throw IllegalArgumentException("Argument \"sequence_id\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"sequence_id\" is missing and does not have an android:defaultValue")
            }
            val __trackId : String?
            if (bundle.containsKey("track_id")) {
                __trackId = bundle.getString("track_id")
                if (__trackId == null) {
                    throw IllegalArgumentException("Argument \"track_id\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"track_id\" is missing and does not have an android:defaultValue")
            }
            // As a data class, two argument objects with equal ids compare equal.
            return PatternFragmentArgs(__sequenceId, __trackId)
        }

    }

}
