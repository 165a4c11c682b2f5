package app.di

import androidx.datastore.CorruptionException
import com.google.protobuf.InvalidProtocolBufferException
import d.k.i_2
import java.io.InputStream
import java.io.OutputStream
import net.raltenix.euclideansequencer.Settings

object SettingsSerializer : i_2<Settings> {

    /**
     * Writes the settings in protobuf binary form.
     */
    override fun a(t: Settings, output: OutputStream) {
        t.writeTo(output)
    }

    override fun b(input: InputStream): Settings {
        try {
            return Settings.parseFrom(input)
        } catch (e: InvalidProtocolBufferException) {
            // Wraps the parse failure in CorruptionException so that DataStore treats the file as
            // corrupt rather than failing with a raw protobuf error.
            throw CorruptionException("Cannot read proto.", e)
        }
    }
}
