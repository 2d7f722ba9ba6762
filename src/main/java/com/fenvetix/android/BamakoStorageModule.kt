/*
 * Provides React Native with native storage: four numbered JSON snapshot slots in the app's
 * private files directory, a random hex generator and a launcher for external video players. File
 * access and random generation run on one background thread, so reads and writes are serialized in
 * call order. AtomicFile makes each write either replace the whole snapshot or leave the previous
 * one intact. Failures reject with fixed codes and messages rather than the underlying exception.
 */
package com.fenvetix.android

import android.content.Intent
import android.net.Uri
import android.util.AtomicFile
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.UiThreadUtil
import java.io.File
import java.security.SecureRandom
import java.util.concurrent.Executors

class BamakoStorageModule(private val context: ReactApplicationContext) : NativeBamakoStorageSpec(context) {
    override fun getName() = "BamakoStorage"
    private val executor = Executors.newSingleThreadExecutor()
    private val directory = File(context.filesDir, "bamako")

    /**
     * The slot must be an integer from 0 to 3: 2.0 maps to snapshot-2.json, while 1.5 or 4.0
     * throws IllegalArgumentException, which each caller turns into a rejection. The directory is
     * created lazily on first use.
     */
    private fun file(slot: Double) = run {
        require(slot in 0.0..3.0 && slot == slot.toInt().toDouble())
        if (!directory.exists() && !directory.mkdirs()) throw IllegalStateException("Storage unavailable")
        AtomicFile(File(directory, "snapshot-${slot.toInt()}.json"))
    }

    override fun readSnapshot(slot: Double, promise: Promise) {
        executor.execute {
            try {
                val storage = file(slot)
                // openRead restores a leftover backup from an interrupted write, so the size check
                // inside sees the restored file. A missing snapshot throws here and becomes
                // STORAGE_READ.
                val bytes = storage.openRead().use { input ->
                    if (storage.baseFile.length() > MAX_SNAPSHOT_BYTES) throw IllegalStateException("Snapshot too large")
                    input.readBytes()
                }
                promise.resolve(String(bytes, Charsets.UTF_8))
            } catch (_: Exception) {
                promise.reject("STORAGE_READ", "Snapshot absent ou illisible.")
            }
        }
    }

    override fun writeSnapshot(slot: Double, text: String, promise: Promise) {
        executor.execute {
            try {
                // Each UTF‑16 unit encodes to at least one UTF‑8 byte, so a text that is too long
                // by length is surely too large, and encoding it is skipped.
                if (text.length > MAX_SNAPSHOT_BYTES) {
                    promise.reject("SNAPSHOT_TOO_LARGE", "Bibliothèque trop volumineuse.")
                    return@execute
                }
                val bytes = text.toByteArray(Charsets.UTF_8)
                // This catches multibyte text, such as 40 million two-byte characters encoding to
                // 80 million bytes.
                if (bytes.size > MAX_SNAPSHOT_BYTES) {
                    promise.reject("SNAPSHOT_TOO_LARGE", "Bibliothèque trop volumineuse.")
                    return@execute
                }
                val storage = file(slot)
                // finishWrite commits the new contents, while failWrite discards the partial data
                // and keeps the old snapshot. The rethrow reaches the outer catch and rejects with
                // STORAGE_WRITE.
                val stream = storage.startWrite()
                try {
                    stream.write(bytes)
                    storage.finishWrite(stream)
                    promise.resolve(true)
                } catch (exception: Exception) {
                    storage.failWrite(stream)
                    throw exception
                }
            } catch (_: Exception) {
                promise.reject("STORAGE_WRITE", "Impossible d’enregistrer la bibliothèque.")
            }
        }
    }

    override fun secureHex(length: Double, promise: Promise) {
        executor.execute {
            try {
                // length counts bytes, so the result has twice as many hex characters: 16 gives
                // 32. Masking with 0xff keeps negative bytes to two digits.
                require(length in 1.0..1024.0 && length == length.toInt().toDouble())
                val value = ByteArray(length.toInt()); SecureRandom().nextBytes(value)
                promise.resolve(value.joinToString("") { "%02x".format(it.toInt() and 0xff) })
            } catch (_: Exception) { promise.reject("RANDOM", "Création de l’identité impossible.") }
        }
    }

    override fun openExternalVideo(url: String, preference: String, promise: Promise) {
        val uri = try { Uri.parse(url) } catch (_: Exception) { null }
        // Only plain http(s) URLs with a host and no control or space characters are handed to a player
        if (url.length > 16_384 || url.any { it.code < 0x21 || it.code == 0x7f } || uri == null || !uri.isHierarchical || uri.host.isNullOrBlank() || uri.scheme?.lowercase() !in listOf("http", "https") || preference !in listOf("system", "vlc", "mx")) { promise.resolve(false); return }
        UiThreadUtil.runOnUiThread {
            try {
                var intent = Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/*").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // Pinning a package makes startActivity throw when that app is absent, and the
                // catch then resolves false.
                if (preference == "vlc") intent.setPackage("org.videolan.vlc") else if (preference == "mx") intent.setPackage("com.mxtech.videoplayer.ad")
                // The chooser needs its own NEW_TASK flag because it is started from the
                // application context.
                if (preference == "system") intent = Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
                promise.resolve(true)
            } catch (_: Exception) { promise.resolve(false) }
        }
    }

    /**
     * Unlike shutdownNow, shutdown lets queued reads and writes finish.
     */
    override fun invalidate() { executor.shutdown(); super.invalidate() }
    private companion object { const val MAX_SNAPSHOT_BYTES = 64 * 1024 * 1024 }
}
