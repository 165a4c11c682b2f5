/*
 * Binds the application to SequencerService when the view model is created and publishes the bound
 * service through a LiveData. Subclasses can observe it, and it turns null when the connection
 * drops. The binding is released in onCleared.
 */
package app.ui.load

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import net.raltenix.euclideansequencer.EuclideanSequencerApplication
import net.raltenix.euclideansequencer.service.SequencerService

abstract class SequencerServiceViewModel(application: Application)
: AndroidViewModel(application)
{
    private val serviceData: MutableLiveData<SequencerService?> = MutableLiveData()
    val service: LiveData<SequencerService?> =
        serviceData

    private val connection: ServiceConnection

    init
    {
        connection = object : ServiceConnection
        {
            override fun onServiceConnected(name: ComponentName?, binder: IBinder?)
            {
                // The cast throws unless the binder is a SequencerService.LocalBinder.
                val localBinder = binder as SequencerService.LocalBinder
                serviceData.value = localBinder.service
            }

            override fun onServiceDisconnected(name: ComponentName?)
            {
                // Observers see null after an unexpected disconnect, so they stop using the
                // dropped service.
                serviceData.value = null
            }
        }
        val app = getApplication<Application>() as EuclideanSequencerApplication
        // BIND_AUTO_CREATE creates the service if it is not running. Binding on the application
        // context keeps the binding independent of any activity.
        app.bindService(
            Intent(app, SequencerService::class.java),
            connection, Context.BIND_AUTO_CREATE
        )
    }

    override fun onCleared()
    {
        val app = getApplication<Application>() as EuclideanSequencerApplication
        // Unbinds with the same connection object used for binding, so the binding does not
        // outlive the view model.
        app.unbindService(connection)
    }
}
