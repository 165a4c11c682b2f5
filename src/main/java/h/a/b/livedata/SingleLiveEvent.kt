/*
 * LiveData that hands each value set on it to an observer at most once, so an observer subscribing
 * after delivery does not receive an already consumed value.
 */
package h.a.b.livedata

import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

class SingleLiveEvent<T> : MutableLiveData<T>() {

    private val pending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        if (hasActiveObservers()) {
            Log.w(
                "SingleLiveEvent",
                "Multiple observers registered but only one will be notified of changes."
            )
        }

        // Observe the internal MutableLiveData
        super.observe(owner, Observer<T> {
            // Only the first wrapper to see a new value clears the flag and receives it; other
            // wrappers skip it.
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(it)
            }
        })
    }

    override fun setValue(t: T) {
        // Raised before dispatch so the wrappers find it set.
        pending.set(true)
        super.setValue(t)
    }
}
