/*
 * Runs a FluidSynth-based software synthesizer inside an Android bound service and exposes its
 * native engine to Kotlin through JNI calls keyed by a native handle. onCreate passes the device's
 * output sample rate and buffer size to native code, then starts playback on a private
 * single-thread dispatcher. onDestroy stops it on the same dispatcher. A nonzero sample rate marks
 * the engine as started, and almost every public method checks it first, so calls made before
 * start or after stop return fallback values or do nothing. Recording runs on its own thread,
 * which polls native audio into a WAV file and fills in the header sizes once it stops.
 */
package net.raltenix.fluidsynth

import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.os.Process
import android.util.Log
import androidx.annotation.Keep
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import java.io.BufferedOutputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

@Suppress("KotlinJniMissingFunction", "unused")
@Keep
class FluidSynthService : Service() {
    /**
     * Opaque handle returned by initPlayback and passed to every native call that needs the
     * engine; it stays 0 until the first start.
     */
    private var nativeHandle: Long = 0
    /**
     * Sample rate reported by the native engine; isInited treats any nonzero value as "engine
     * started", and internalStopSynth resets it to 0.
     */
    private var mSampleRate: Int = 0
    /**
     * Current recording thread, or null when not recording; startRecording sets it and
     * stopRecording clears it after joining.
     */
    private var mRecorder: RecordingThread? = null

    private val mBinder: IBinder = LocalBinder()

    /**
     * Backed by one thread, so start, stop and the sound font load and unload calls that run here
     * execute one at a time, in the order they are submitted.
     */
    private val fluidSynthContext = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    /**
     * Lets clients bound in the same process reach the service object directly through the service
     * property.
     */
    inner class LocalBinder : Binder() {
        val service: FluidSynthService get() = this@FluidSynthService
    }

    override fun onBind(intent: Intent): IBinder = mBinder

    /**
     * Native stream defaults must be set before internalStartSynth creates the playback handle,
     * which is why this block runs first.
     */
    override fun onCreate() {
        super.onCreate()
        Log.d("FluidSynthService", "onCreate()")
        try {
            val audioManager = (getSystemService(Context.AUDIO_SERVICE) as AudioManager)
            val sampleRate = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE).toInt()
            val framesPerBurst = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER).toInt()
            setDefaultStreamValues(sampleRate, framesPerBurst)
        } catch (e: Exception) { }
        // Blocks the caller until the engine is started on the dispatcher thread, so a bound
        // client never sees the service before isInited can return true.
        runBlocking(fluidSynthContext) {
            internalStartSynth()
        }
    }

    override fun onDestroy() {
        Log.d("FluidSynthService", "onDestroy()")
        // Stopping has to finish before the dispatcher is closed, because runBlocking cannot
        // dispatch work to an executor that has already been shut down.
        runBlocking(fluidSynthContext) {
            internalStopSynth()
        }
        fluidSynthContext.close()
        super.onDestroy()
    }

    /**
     * Returns -1 when the engine is not started; otherwise returns whatever nativeAddSoundFont
     * reports.
     */
    suspend fun addSoundFont(path: String) = withContext(fluidSynthContext) {
        if (!isInited()) -1 else nativeAddSoundFont(nativeHandle, path)
    }

    /**
     * Returns false when not started; the list is converted to an array for the JNI call.
     */
    suspend fun addSoundFonts(paths: List<String>) = withContext(fluidSynthContext) {
        if (!isInited()) false else nativeAddSoundFonts(nativeHandle, paths.toTypedArray())
    }

    fun getBanksCount(soundFontIds: List<Int>?, mergeDrumKits: Boolean): Int = getBanksList(soundFontIds, mergeDrumKits).size
    /**
     * Builds one Bank per distinct key in preset order, keeping the first preset seen for each
     * key. A null or empty soundFontIds accepts every font. Example: presets (font 1, bank 0) and
     * (font 2, bank 0) give one Bank(0, 1) when mergeDrumKits is true (key "0"), or two banks when
     * false (keys "1_0" and "2_0").
     */
    fun getBanksList(soundFontIds: List<Int>?, mergeDrumKits: Boolean): List<Bank> {
        val list = mutableListOf<Bank>()
        val set = mutableSetOf<String>()
        getPresets()!!.forEach {
            if (!(soundFontIds.isNullOrEmpty() || soundFontIds.contains(it.soundfontId)))
                return@forEach
            val id = if (mergeDrumKits) it.banknum.toString() else "${it.soundfontId}_${it.banknum}"
            if (!set.contains(id)) {
                list.add(Bank(it.banknum, it.soundfontId))
                set.add(id)
            }
        }
        return list
    }

    /**
     * When the engine is not started, the getters from here on return fallback values: -1 or -1.0
     * for numbers, 0f for gain, 0 for the sound font count and null for object results.
     */
    fun getCC(channel: Int, controller: Int) = if (isInited()) nativeGetCc(nativeHandle, channel, controller) else -1
    fun getChannelPreset(channel: Int) = if (isInited()) nativeGetChannelPreset(nativeHandle, channel) else null
    fun getChorusDepth() = if (isInited()) nativeGetChorusDepth(nativeHandle) else -1.0
    fun getChorusLevel() = if (isInited()) nativeGetChorusLevel(nativeHandle) else -1.0
    fun getChorusNr() = if (isInited()) nativeGetChorusNr(nativeHandle) else -1
    fun getChorusSpeed() = if (isInited()) nativeGetChorusSpeed(nativeHandle) else -1.0
    fun getChorusType() = if (isInited()) nativeGetChorusType(nativeHandle) else -1
    fun getGain() = if (isInited()) nativeGetGain(nativeHandle) else 0f
    fun getPortamentoMode(channel: Int) = if (isInited()) nativeGetPortamentoMode(nativeHandle, channel) else -1
    fun getPresets() = if (isInited()) nativeGetPresets(nativeHandle) else null
    fun getReverbDamping() = if (isInited()) nativeGetReverbDamping(nativeHandle) else -1.0
    fun getReverbLevel() = if (isInited()) nativeGetReverbLevel(nativeHandle) else -1.0
    fun getReverbRoomSize() = if (isInited()) nativeGetReverbRoomSize(nativeHandle) else -1.0
    fun getReverbWidth() = if (isInited()) nativeGetReverbWidth(nativeHandle) else -1.0
    fun getSoundFont(index: Int) = if (isInited()) nativeGetSoundFont(nativeHandle, index) else null
    fun getSoundFontById(id: Int) = if (isInited()) nativeGetSoundFontById(nativeHandle, id) else null
    fun getSoundFontCount() = if (isInited()) nativeGetSoundFontCount(nativeHandle) else 0
    /**
     * True only while the recording thread is still alive, so it turns false once run has
     * returned, including after an early exit on an I/O error.
     */
    fun isRecording() = mRecorder?.isAlive ?: false
    suspend fun loadSoundFont(path: String) = withContext(fluidSynthContext) {
        if (!isInited()) -1 else nativeLoadSoundFont(nativeHandle, path)
    }

    /**
     * The setters from here on silently do nothing when the engine is not started.
     */
    fun programSelect(channel: Int, sfontId: Int, bank: Int, program: Int) {
        if (isInited())
            nativeProgramSelect(nativeHandle, channel, sfontId, bank, program)
    }
    fun render(midiFilePath: String, pcmTmpFilePath: String, wavFilePath: String) {
        if (isInited())
            nativeRender(nativeHandle, midiFilePath, pcmTmpFilePath, wavFilePath)
    }
    /**
     * Accepts only 2- or 3-byte messages and splits the status byte into its high nibble (message
     * type) and low nibble (channel). Example: 0x93 gives type 0x90 and channel 3. The supported
     * 2-byte types pass 0 as the second data byte.
     */
    fun send(data: ByteArray, offset: Int, count: Int) {
        require(count <= 3 && count >= 2) { "count must be 2 or 3!" }
        if (!isInited())
            return
        // Both sides of the type check are converted to Byte, so 0x90 matches as the signed byte
        // -112 on each side.
        val msgType = data[offset].toInt() and 0xf0
        val msgChannel = data[offset].toInt() and 0x0f
        // Note off, note on, control change, program change, channel aftertouch, pitch bend
        if (msgType.toByte() in listOf(
                0x80.toByte(),
                0x90.toByte(),
                0xB0.toByte(),
                0xC0.toByte(),
                0xD0.toByte(),
                0xE0.toByte()
            )
        ) {
            // The type and channel bytes go to native code exactly as they were split above.
            sendChannelEvent(
                nativeHandle, msgType.toByte(), msgChannel.toByte(),
                data[offset + 1], if (count == 3) data[offset + 2] else 0
            )
        } else {
            // Any other status, such as polyphonic aftertouch or system messages, is only logged
            // and never reaches the synth.
            logMidiMessage(data, offset, count)
        }
    }
    fun setCC(channel: Int, controller: Int, value: Int) {
        if (isInited())
            nativeSetCc(nativeHandle, channel, controller, value)
    }
    fun setChannelPreset(channel: Int, banknum: Int, prognum: Int) {
        if (isInited())
            nativeAssignPreset(nativeHandle, channel, banknum, prognum)
    }
    fun setChorus(nr: Int, level: Double, speed: Double, depth: Double, type: Int) {
        if (isInited())
            nativeSetChorus(nativeHandle, nr, level, speed, depth, type)
    }
    fun setChorusOn(on: Int) {
        if (isInited())
            nativeSetChorusOn(nativeHandle, on)
    }
    fun setGain(gain: Float) {
        if (isInited())
            nativeSetGain(nativeHandle, gain)
    }
    fun setPortamentoMode(channel: Int, mode: Int) {
        if (isInited())
            nativeSetPortamentoMode(nativeHandle, channel, mode)
    }
    fun setReverb(roomSize: Double, damping: Double, width: Double, level: Double) {
        if (isInited())
            nativeSetReverb(nativeHandle, roomSize, damping, width, level)
    }
    fun setReverbDamping(damping: Double) {
        if (isInited())
            nativeSetReverbDamping(nativeHandle, damping)
    }
    fun setReverbLevel(level: Double) {
        if (isInited())
            nativeSetReverbLevel(nativeHandle, level)
    }
    fun setReverbOn(on: Int) {
        if (isInited())
            nativeSetReverbOn(nativeHandle, on)
    }
    fun setReverbRoomSize(roomSize: Double) {
        if (isInited())
            nativeSetReverbRoomSize(nativeHandle, roomSize)
    }
    fun setReverbWidth(width: Double) {
        if (isInited())
            nativeSetReverbWidth(nativeHandle, width)
    }

    fun settingsGetInt(name: String) = if (isInited()) nativeSettingsGetInt(nativeHandle, name) else -1
    fun settingsGetNum(name: String) = if (isInited()) nativeSettingsGetNum(nativeHandle, name) else -1.0
    fun settingsGetStr(name: String) = if (isInited()) nativeSettingsGetStr(nativeHandle, name) else null
    fun settingsSetInt(name: String, v: Int) {
        if (isInited())
            nativeSettingsSetInt(nativeHandle, name, v)
    }
    fun settingsSetNum(name: String, v: Double) {
        if (isInited())
            nativeSettingsSetNum(nativeHandle, name, v)
    }

    /**
     * Does nothing if the engine is not started, a recording is already running, or no file is
     * given. The writer thread starts and opens the file before native recording is switched on.
     */
    fun startRecording(audioFile: File?) {
        if (isInited() && !isRecording() && audioFile != null) {
            val recorder = RecordingThread(audioFile)
            recorder.start()
            mRecorder = recorder
            nativeStartRecording(nativeHandle)
        }
    }

    /**
     * Turns off native recording first, then clears the running flag and waits for the thread, so
     * the WAV header sizes are filled in before this returns.
     */
    fun stopRecording() {
        if (isInited() && isRecording()) {
            nativeStopRecording(nativeHandle)
            mRecorder?.let {
                it.running.set(false)
                try {
                    it.join()
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
            // Cleared even when the join was interrupted, so a new recording can be started
            // afterwards.
            mRecorder = null
        }
    }

    suspend fun unloadAllSoundFonts() {
        withContext(fluidSynthContext) {
            if (isInited())
                nativeUnloadAllSoundFonts(nativeHandle)
        }
    }
    suspend fun unloadSoundFont(id: Int) {
        withContext(fluidSynthContext) {
            if (isInited())
                nativeUnloadSoundFont(nativeHandle, id)
        }
    }

    /**
     * Formats each byte as two uppercase hex digits followed by a comma; for example, bytes F8 and
     * 00 produce "Received: 0xF8, 0x00, ".
     */
    private fun logMidiMessage(data: ByteArray, offset: Int, count: Int) {
        val msg = StringBuilder("Received: ")
        for (i in 0 until count) {
            msg.append(String.format("0x%02X, ", data[offset + i]))
        }
        Log.i("SynthEngine", "$msg")
    }

    /**
     * Tears down any engine that is already running before creating a new one, so calling this
     * twice does not leave two native playback instances.
     */
    private fun internalStartSynth() {
        internalStopSynth()
        nativeHandle = initPlayback(getExclusiveCores())
        // Setting this last means isInited turns true only after the handle exists; if native code
        // reports 0, the service acts as not started.
        mSampleRate = nativeGetSampleRate(nativeHandle)
    }

    /**
     * Stops recording before destroying playback so that the writer thread stops reading from the
     * handle before it goes away.
     */
    private fun internalStopSynth() {
        if (isInited()) {
            stopRecording()
            destroyPlayback(nativeHandle)
            mSampleRate = 0
        }
    }

    /**
     * Returns the CPU cores reserved for this process on API 24 and later. Any exception there,
     * and every older API level, yields an empty array, which is passed to initPlayback unchanged.
     */
    private fun getExclusiveCores(): IntArray {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) try {
            Process.getExclusiveCores()
        } catch (e: Exception) {
            IntArray(0)
        }
        else {
            Log.w("SynthEngine", "getExclusiveCores() not supported. Only available on API 24+")
            IntArray(0)
        }
    }

    private fun isInited() = mSampleRate != 0

    /**
     * Writes a 16-bit stereo PCM WAV file. The header goes out first with placeholder sizes,
     * native audio is appended until running is cleared, and then the real sizes are patched in.
     */
    inner class RecordingThread(mRecordingFile: File) : Thread() {
        val recordFile: File = mRecordingFile
        val running = AtomicBoolean(true)

        val riffHeader = byteArrayOf(82, 73, 70, 70)
        val dataChunkHeader = byteArrayOf(100, 97, 116, 97)
        val waveHeader = byteArrayOf(87, 65, 86, 69, 102, 109, 116, 32)

        /**
         * Direct buffer so native code can write into it; its capacity is 192,000 bytes.
         */
        val buffer: ByteBuffer = ByteBuffer.allocateDirect(48000 * 4)

        init {
            buffer.order(ByteOrder.LITTLE_ENDIAN)
        }

        override fun run() {
            var outputStream: DataOutputStream? = null
            var bytesRead = 0
            try {
                outputStream =
                    DataOutputStream(BufferedOutputStream(FileOutputStream(recordFile)))
                // Bytes per second: with a sample rate of 48000, 16 / 8 * 48000 * 2 gives 192,000.
                val byteRate: Int = BITS_PER_SAMPLE / 8 * mSampleRate * 2
                outputStream.write(riffHeader)

                // File size not known yet, write 0.
                outputStream.writeInt(0)
                outputStream.write(waveHeader)
                val subChunk1Size = 16 // 16 for PCM.
                val audioFormat: Short = 1 // Linear quantization
                val numChannels: Short = 2
                // Bytes per frame: 16 / 8 * 2 = 4.
                val blockAlign =
                    (BITS_PER_SAMPLE / 8 * numChannels).toShort()
                // DataOutputStream writes big-endian, so each multi-byte field is byte-reversed to
                // get the little-endian order WAV headers use.
                outputStream.writeInt(Integer.reverseBytes(subChunk1Size))
                outputStream.writeShort(java.lang.Short.reverseBytes(audioFormat).toInt())
                outputStream.writeShort(java.lang.Short.reverseBytes(numChannels).toInt())
                outputStream.writeInt(Integer.reverseBytes(mSampleRate))
                outputStream.writeInt(Integer.reverseBytes(byteRate))
                outputStream.writeShort(java.lang.Short.reverseBytes(blockAlign).toInt())
                outputStream.writeShort(java.lang.Short.reverseBytes(BITS_PER_SAMPLE).toInt())
                // The header written so far totals 44 bytes, which puts this data-size placeholder
                // at offset 40.
                outputStream.write(dataChunkHeader)
                outputStream.writeInt(0) // Data chunk size not known yet, write 0
                while (this.running.get()) {
                    buffer.rewind()
                    // The return value is the number of bytes native code placed at the start of
                    // the buffer; only that many are copied out and written.
                    val len: Int = fillRecordingBuffer(nativeHandle, buffer)
                    bytesRead += len
                    val bytes = ByteArray(len)
                    buffer.rewind()
                    buffer.get(bytes, 0, len)
                    outputStream.write(bytes, 0, len)
                    try {
                        // Polls about every 50 ms. A pass already in progress when running is
                        // cleared still finishes, so the last audio chunk is written.
                        sleep(50)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                }
                try {
                    outputStream.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            } catch (e: IOException) {
                e.printStackTrace()
                try {
                    outputStream?.close()
                } catch (e2: IOException) {
                    e2.printStackTrace()
                }
                // On an I/O error the file is left with zero sizes in its header, because this
                // return skips the patching step below.
                return
            } catch (th: Throwable) {
                try {
                    outputStream?.close()
                } catch (e3: IOException) {
                    e3.printStackTrace()
                }
                // Any other failure closes the stream and is rethrown, ending the thread without
                // patching the header.
                throw th
            }
            try {
                val file = RandomAccessFile(recordFile, "rw")
                file.seek(4) // Write size to RIFF  header
                // The RIFF size counts everything after its own 8 bytes: 44 header bytes minus 8
                // gives 36, plus the audio bytes.
                file.writeInt(Integer.reverseBytes(36 + bytesRead))
                file.seek(40) // Write size to Subchunk2Size field
                file.writeInt(Integer.reverseBytes(bytesRead))
                file.close()
            } catch (e4: IOException) {
                e4.printStackTrace()
            }
        }
    }
    /**
     * The libraries are loaded in this order when the class is first initialized, before any
     * external function can be called.
     */
    companion object {
        private const val BITS_PER_SAMPLE: Short = 16
        init {
            System.loadLibrary("fluidsynth")
            System.loadLibrary("midisynth")
        }
    }

    /**
     * Every native function after initPlayback and setDefaultStreamValues takes the handle that
     * initPlayback returns.
     */
    private external fun initPlayback(exclusiveCores: IntArray) : Long
    private external fun destroyPlayback(handle: Long)
    private external fun setDefaultStreamValues(sampleRate: Int, framesPerBurst: Int)
    /**
     * Fills buffer from its start and returns the number of bytes written, which RecordingThread
     * uses as the chunk length.
     */
    private external fun fillRecordingBuffer(handle: Long, buffer: ByteBuffer) : Int
    private external fun nativeGetSampleRate(handle: Long) : Int
    private external fun nativeAddSoundFont(handle: Long, path: String) : Int
    private external fun nativeAddSoundFonts(handle: Long, paths: Array<String>) : Boolean
    private external fun nativeAssignPreset(handle: Long, index : Int, banknum: Int, prognum: Int)
    private external fun nativeGetCc(handle: Long, channel : Int, controller : Int) : Int
    private external fun nativeGetChannelPreset(handle: Long, index : Int) : Preset
    private external fun nativeGetChorusDepth(handle: Long) : Double
    private external fun nativeGetChorusLevel(handle: Long) : Double
    private external fun nativeGetChorusNr(handle: Long) : Int
    private external fun nativeGetChorusSpeed(handle: Long) : Double
    private external fun nativeGetChorusType(handle: Long) : Int
    private external fun nativeGetGain(handle: Long) : Float
    private external fun nativeGetPortamentoMode(handle: Long, channel : Int) : Int
    /**
     * May return null; getBanksList dereferences the result without a null check.
     */
    private external fun nativeGetPresets(handle: Long) : Array<Preset>?
    private external fun nativeGetReverbDamping(handle: Long) : Double
    private external fun nativeGetReverbLevel(handle: Long) : Double
    private external fun nativeGetReverbRoomSize(handle: Long) : Double
    private external fun nativeGetReverbWidth(handle: Long) : Double
    private external fun nativeGetSoundFont(handle: Long, index : Int) : SoundFont?
    private external fun nativeGetSoundFontById(handle: Long, id : Int) : SoundFont?
    private external fun nativeGetSoundFontCount(handle: Long) : Int
    private external fun nativeLoadSoundFont(handle: Long, path: String) : Int
    private external fun nativeProgramSelect(handle: Long, channel : Int, soundfont : Int, banknum: Int, prognum: Int)
    /**
     * Used by render with the MIDI input path, a temporary PCM path and the WAV output path,
     * passed in that order.
     */
    private external fun nativeRender(handle: Long, infile : String, pcm_tmp_file : String, wavfile : String)
    private external fun nativeSetCc(handle: Long, channel : Int, controller : Int, value : Int)
    private external fun nativeSetChorus(handle: Long, nr: Int, level: Double, speed: Double, depth: Double, type: Int)
    private external fun nativeSetChorusOn(handle: Long, on: Int)
    private external fun nativeSetGain(handle: Long, gain: Float)
    private external fun nativeSetPortamentoMode(handle: Long, channel : Int, mode : Int)
    private external fun nativeSetReverb(handle: Long, roomsize: Double, damping: Double, width: Double, level: Double)
    private external fun nativeSetReverbDamping(handle: Long, damping: Double)
    private external fun nativeSetReverbLevel(handle: Long, level: Double)
    private external fun nativeSetReverbOn(handle: Long, on: Int)
    private external fun nativeSetReverbRoomSize(handle: Long, roomsize: Double)
    private external fun nativeSetReverbWidth(handle: Long, width: Double)
    private external fun nativeSettingsGetInt(handle: Long, name : String) : Int
    private external fun nativeSettingsGetNum(handle: Long, name : String) : Double
    private external fun nativeSettingsGetStr(handle: Long, name : String) : String
    private external fun nativeSettingsSetInt(handle: Long, name: String, value: Int)
    private external fun nativeSettingsSetNum(handle: Long, name: String, value: Double)
    private external fun nativeStartRecording(handle: Long)
    private external fun nativeStopRecording(handle: Long)
    private external fun nativeUnloadAllSoundFonts(handle: Long)
    private external fun nativeUnloadSoundFont(handle: Long, id: Int)
    /**
     * Receives the message type and channel already split by send, plus two data bytes.
     */
    private external fun sendChannelEvent(handle: Long, evt: Byte, channel: Byte, data1: Byte, data2: Byte)
}
