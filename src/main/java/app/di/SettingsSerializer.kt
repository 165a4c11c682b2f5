/*
 * Converts Settings to and from the protobuf bytes DataStore keeps on disk, and uses the default
 * instance when no file exists yet.
 */
package app.di

import androidx.datastore.core.CorruptionException
import com.google.protobuf.InvalidProtocolBufferException
import androidx.datastore.core.Serializer
import java.io.InputStream
import java.io.OutputStream
import net.raltenix.euclideansequencer.Settings

object SettingsSerializer : Serializer<Settings> {

    override val defaultValue: Settings = Settings.getDefaultInstance()


    override suspend fun writeTo(t: Settings, output: OutputStream) {
        t.writeTo(output)
    }

    override suspend fun readFrom(input: InputStream): Settings {
        try {
            return Settings.parseFrom(input)
        } catch (e: InvalidProtocolBufferException) {
            // Rethrown as CorruptionException, which DataStore passes to a corruption handler.
            // None is set for this store, so the read fails.
            throw CorruptionException("Cannot read proto.", e)
        }
    }
}
