/*
 * An empty class with an empty companion object and no state or behavior of its own.
 */
package app.di

class StorageHost {

    companion object
}
