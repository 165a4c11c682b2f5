package net.raltenix.euclideansequencer

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import net.raltenix.euclideansequencer.service.SequencerService
import net.raltenix.euclideansequencer.ui.main.MainActivity
import net.raltenix.fluidsynth.FluidSynthService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * Does the part of Android's work that Robolectric leaves out: it creates the two services and
 * registers them for the intents the app binds them with, then starts MainActivity.
 */
class AppHost {
    val app = RuntimeEnvironment.getApplication()
    lateinit var synth: FluidSynthService
    lateinit var sequencer: SequencerService
    lateinit var controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()
    val navHost get() = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment

    fun startServices(): AppHost {
        // The billing client is a process-wide singleton: each test starts with a fresh, unpaid one.
        net.raltenix.euclideansequencer.billing.BillingClientLifecycle.instance = null
        val synthIntent = Intent(app, FluidSynthService::class.java)
        synth = Robolectric.buildService(FluidSynthService::class.java, synthIntent).create().get()
        // Binding with this intent now returns this instance's binder, so the activity talks to
        // the same service objects the tests hold.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            synthIntent, ComponentName(app, FluidSynthService::class.java), synth.onBind(synthIntent))
        val sequencerIntent = Intent(app, SequencerService::class.java)
        sequencer = Robolectric.buildService(SequencerService::class.java, sequencerIntent).create().get()
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            sequencerIntent, ComponentName(app, SequencerService::class.java), sequencer.onBind(sequencerIntent))
        // The service gets its project asynchronously; callers read it as soon as this returns.
        waitFor { sequencer.project != null }
        return this
    }

    fun start(): AppHost {
        startServices()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Ready once text is on screen and the service has published project state.
        waitFor { texts().isNotEmpty() && sequencer.projectState.value != null }
        idle(200)
        return this
    }

    fun stop() {
        // The controller is unset when only startServices ran, and a test may already have
        // destroyed the activity.
        if (::controller.isInitialized && !activity.isDestroyed) controller.pause().stop().destroy()
        sequencer.onDestroy()
        synth.onDestroy()
        idle(50)
    }

    /**
     * Advances the paused main looper's clock by millis, running every task that falls due.
     */
    fun idle(millis: Long = 10) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Lets the background flows catch up: idles the main looper in real time for a while. */
    fun settle() = repeat(5) {
        // The real sleep gives background threads time, then the main looper runs what they
        // posted.
        Thread.sleep(40)
        idle(40)
    }

    /** Idles the main looper until [done] holds, for at most [seconds]. */
    fun waitFor(seconds: Int = 10, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!done()) {
            // check throws IllegalStateException("timed out") once the wall-clock deadline passes.
            check(System.currentTimeMillis() < end) { "timed out" }
            idle()
            Thread.sleep(5)
        }
    }

    /** The list [id] of the current screen, laid out on a 320 x 470 screen. */
    fun list(id: Int): androidx.recyclerview.widget.RecyclerView =
        navHost.childFragmentManager.primaryNavigationFragment!!.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(id).also {
            // Measured and laid out at a fixed size here so its children exist and are positioned
            // regardless of the window.
            it.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY))
            it.layout(0, 0, 320, 470)
        }

    /** The visible texts of the activity's window. */
    fun texts(root: View = activity.window.decorView): List<String> = when {
        // Skips a whole subtree unless it is VISIBLE.
        root.visibility != View.VISIBLE -> emptyList()
        root is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        root is TextView && root.text.isNotEmpty() -> listOf(root.text.toString())
        else -> emptyList()
    }
}

/** Records the MIDI messages the sequencer sends, in place of its synth sink. */
class MidiRecorder : app.sequencer.model.MidiOutput {
    /**
     * The sequencer sends from its own thread while the test reads.
     */
    val messages: MutableList<ByteArray> = java.util.Collections.synchronizedList(mutableListOf())

    override fun send(bytes: ByteArray) {
        // Keeps a copy, so a later change to the array by the sender can't alter what was
        // recorded.
        messages.add(bytes.copyOf())
    }

    /**
     * Counts by the high nibble of the status byte (0x90 note-on, 0x80 note-off) on any channel.
     * Iterating a synchronized list needs its lock held.
     */
    fun count(status: Int) = synchronized(messages) { messages.count { (it[0].toInt() and 0xf0) == status } }

    companion object {
        /** Puts a recorder in place of [service]'s current sink. */
        fun attach(service: SequencerService): MidiRecorder {
            // Reached by reflection on a private field, so renaming synthProvider breaks this.
            val field = SequencerService::class.java.getDeclaredField("synthProvider")
            field.isAccessible = true
            return MidiRecorder().also { (field.get(service) as app.sequencer.state.SinkProvider).sink = it }
        }
    }
}
