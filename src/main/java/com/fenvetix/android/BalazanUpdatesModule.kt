/*
 * Downloads an update APK for the running app, verifies it, and opens it in the Android package
 * installer; it also exposes a Wi‑Fi check to React Native. install validates the metadata on the
 * calling thread and claims the busy flag, so only one update runs at a time. It then either sends
 * the user to the unknown-sources setting or queues the download on a single background thread.
 * The download streams to a fixed cache file while hashing and emitting percent progress. Size,
 * hash, package name, version code and signer set are then compared before the installer is opened
 * on the UI thread, and every exit path clears busy.
 */
package com.fenvetix.android

import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.content.FileProvider
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.UiThreadUtil
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

class BalazanUpdatesModule(private val context: ReactApplicationContext) : NativeBalazanUpdatesSpec(context) {
    override fun getName() = "BalazanUpdates"
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * Set by compareAndSet in install and cleared on every terminal path (permission redirect,
     * installer launch, any failure), so a second call made while one is in flight is rejected
     * with BUSY.
     */
    private val busy = AtomicBoolean(false)

    /**
     * Resolves true only when the active network reports a Wi‑Fi transport. With no active network
     * the capabilities are null and the result is false, and any exception also resolves false
     * rather than rejecting.
     */
    override fun wifiConnected(promise: Promise) {
        try {
            val cm = context.getSystemService(ConnectivityManager::class.java)
            val net = cm.activeNetwork
            val caps = cm.getNetworkCapabilities(net)
            promise.resolve(caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
        } catch (_: Exception) {
            promise.resolve(false)
        }
    }

    override fun install(url: String, sha256: String, bytes: Double, build: Double, promise: Promise) {
        // Only the official download host, a lowercase SHA-256, a bounded integral size and an integral build are accepted
        val regex = Regex("""https://updates\.example/downloads/[A-Za-z0-9._-]+\.apk""")
        if (!regex.matches(url) || !Regex("""[a-f0-9]{64}""").matches(sha256) || bytes < 1 || bytes > 160 * 1024 * 1024 || bytes != bytes.toLong().toDouble() || build < 1 || build != build.toLong().toDouble()) { promise.reject("INVALID_UPDATE", "Invalid update metadata"); return }
        // Runs after validation, so malformed calls never take the flag.
        if (!busy.compareAndSet(false, true)) { promise.reject("BUSY", "Update already in progress"); return }
        // Without install permission nothing is downloaded. The promise resolves "permission" once
        // the settings screen opens, so the caller has to call install again after the user grants
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !context.packageManager.canRequestPackageInstalls()) {
            UiThreadUtil.runOnUiThread {
                try {
                    context.startActivity(Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${context.packageName}")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    promise.resolve("permission")
                } catch (_: Exception) { promise.reject("INSTALL_PERMISSION", "Installation permission unavailable") } finally { busy.set(false) }
            }
            return
        }
        executor.execute {
            // The fixed file name means each run overwrites the previous download, and every
            // failure path deletes it.
            val dir = File(context.cacheDir, "updates"); dir.mkdirs(); val apk = File(dir, "balazan-update.apk")
            var connection: HttpURLConnection? = null
            try {
                val digest = MessageDigest.getInstance("SHA-256")
                connection = (URL(url).openConnection() as HttpURLConnection).apply {
                    // With redirects disabled, a 3xx answer fails the 200 check, so the bytes can
                    // only come from the validated URL itself.
                    instanceFollowRedirects = false
                    connectTimeout = 15_000; readTimeout = 30_000; setRequestProperty("Accept", "application/vnd.android.package-archive"); connect()
                }
                if (connection.responseCode != HttpURLConnection.HTTP_OK) throw IllegalStateException("Download unavailable")
                val declared = connection.contentLengthLong
                // contentLengthLong is -1 when the server sends no length, so only a declared
                // length is checked here. The loop below enforces the real count either way.
                if (declared >= 0 && declared != bytes.toLong()) throw IllegalStateException("Invalid download length")
                var downloaded = 0L; var lastPercent = -1; val startedNs = System.nanoTime()
                connection.inputStream.use { input -> FileOutputStream(apk).use { output ->
                    val buffer = ByteArray(65536)
                    while (true) {
                        // The whole download must finish within ten minutes
                        if (System.nanoTime() - startedNs > 10 * 60 * 1_000_000_000L) throw IllegalStateException("Download timed out")
                        val read = input.read(buffer); if (read < 0) break
                        downloaded += read; if (downloaded > bytes.toLong()) throw IllegalStateException("Download too large")
                        output.write(buffer, 0, read); digest.update(buffer, 0, read)
                        // With bytes = 1,000,000, the first 65,536-byte read gives 6,553,600 /
                        // 1,000,000 = 6. Events fire only when the integer percent changes, so
                        // there are at most 101.
                        val percent = ((downloaded * 100) / bytes.toLong()).toInt()
                        if (percent != lastPercent) { lastPercent = percent; emitOnProgress(Arguments.createMap().apply { putDouble("percent", percent.toDouble()) }) }
                    }
                } }
                val actualSha256 = digest.digest().joinToString("") { "%02x".format(it) }
                // The count check catches a stream that ended early when no length was declared.
                // The hash is lowercase hex, matching the format the input regex requires.
                if (downloaded != bytes.toLong() || actualSha256 != sha256) throw IllegalStateException("Download verification failed")
                val packageFlags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) PackageManager.GET_SIGNING_CERTIFICATES else @Suppress("DEPRECATION") PackageManager.GET_SIGNATURES
                val current = context.packageManager.getPackageInfo(context.packageName, packageFlags)
                // Parses the downloaded file with the same flags as the installed package and
                // yields null when it is not a readable APK.
                val archive = context.packageManager.getPackageArchiveInfo(apk.absolutePath, packageFlags) ?: throw IllegalStateException("Invalid APK")
                if (archive.packageName != context.packageName) throw IllegalStateException("Different application")
                val currentCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) current.longVersionCode else @Suppress("DEPRECATION") current.versionCode.toLong()
                val newCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) archive.longVersionCode else @Suppress("DEPRECATION") archive.versionCode.toLong()
                // The version must be strictly newer and equal to the declared build. With
                // installed 41 and build 42, an archive of 42 passes, while 43 or 41 fails.
                if (newCode <= currentCode || newCode != build.toLong()) throw IllegalStateException("Unexpected application version")
                // The downloaded APK must be signed by exactly the same certificates as the installed app
                val currentSigners = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) current.signingInfo?.apkContentsSigners else @Suppress("DEPRECATION") current.signatures
                val newSigners = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) archive.signingInfo?.apkContentsSigners else @Suppress("DEPRECATION") archive.signatures
                // Signers are compared as sets of encoded certificates, so order is ignored, but
                // any extra or missing signer fails, as does a null or empty list on either side.
                if (currentSigners.isNullOrEmpty() || newSigners.isNullOrEmpty() || currentSigners.map(Signature::toCharsString).toSet() != newSigners.map(Signature::toCharsString).toSet()) throw IllegalStateException("Different signing certificate")
                UiThreadUtil.runOnUiThread { try {
                    // getUriForFile throws when no provider under this authority maps the file.
                    // That exception lands in the catch below, which deletes the APK.
                    val uri = FileProvider.getUriForFile(context, "${context.packageName}.updates", apk)
                    // The read grant lets the installer open the content URI, and NEW_TASK is
                    // needed because the activity is started from a non-activity context.
                    context.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK))
                    promise.resolve("opened")
                } catch (_: Exception) { apk.delete(); promise.reject("INSTALL_UNAVAILABLE", "Android installer unavailable") } finally { busy.set(false) } }
            } catch (_: Exception) { apk.delete(); busy.set(false); promise.reject("UPDATE_FAILED", "Update could not be verified") } finally { connection?.disconnect() }
        }
    }

    /**
     * shutdownNow discards queued tasks and interrupts the running download thread.
     */
    override fun invalidate() { executor.shutdownNow(); super.invalidate() }
}
