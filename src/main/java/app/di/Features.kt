/*
 * Holds a fixed list of feature names with "premium" as its one entry.
 */
package app.di

object Features {

    val PREMIUM_FEATURES = listOf("premium")
}
