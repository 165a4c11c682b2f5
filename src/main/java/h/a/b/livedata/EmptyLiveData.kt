package h.a.b.livedata

import androidx.lifecycle.LiveData

/**
 * LiveData that only ever holds a null value.
 */
class EmptyLiveData<T> private constructor() : LiveData<T>() {

    /**
     * Sets a null value at once, so observers receive null right away.
     */
    init {
        value = null
    }

    companion object {
        fun <T> create(): LiveData<T> = EmptyLiveData<T>()
    }
}
