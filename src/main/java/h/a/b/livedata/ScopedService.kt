/*
 * Base service that runs coroutines on the main thread and cancels every one of them when the
 * service is destroyed.
 */
package h.a.b.livedata

import android.app.Service
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

abstract class ScopedService : Service(), CoroutineScope {

    private val scope = MainScope()

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    override fun onDestroy() {
        super.onDestroy()
        cancel()
    }
}
