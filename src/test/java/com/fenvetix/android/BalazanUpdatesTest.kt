/*
 * Tests the BalazanUpdates module's Wi-Fi check and its APK install flow against a local HTTPS
 * UpdateServer that serves seeded random bytes. Each test starts a fresh server and makes the
 * installed app report version 41, signed by certificate "a1b2". archive() sets what the package
 * manager reads from the downloaded file. install() calls the module with the served file's URL,
 * hash, size and build 42. Each test changes one of these inputs to drive the module to a given
 * answer: "opened", "permission", INVALID_UPDATE, BUSY or UPDATE_FAILED.
 */
package com.fenvetix.android

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.provider.Settings
import com.facebook.react.bridge.ReadableMap
import java.io.File
import java.security.MessageDigest
import kotlin.random.Random
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowSigningInfo

@RunWith(RobolectricTestRunner::class)
class BalazanUpdatesTest {
  /**
   * Seed 7 gives the same 300,000-byte payload on every run. The expected hash and size below are
   * derived from it, so they always match what the server sends.
   */
  private val apk = Random(7).nextBytes(300_000)
  /**
   * SHA-256 as 64 lowercase hex digits; the bad-metadata test expects the uppercase form of the
   * same digest to be refused.
   */
  private val sha256 = MessageDigest.getInstance("SHA-256").digest(apk).joinToString("") { "%02x".format(it) }
  /**
   * install takes the byte count as a Double, so the size is kept in that form.
   */
  private val size = apk.size.toDouble()
  private val url = "https://updates.example/downloads/fenvetix.apk"
  private lateinit var server: UpdateServer

  private val updates
    get() = app.reactHost.getModule("BalazanUpdates") as BalazanUpdatesModule

  /**
   * The download lands here. Tests compare its bytes after a good install and check that every
   * failure deletes it; archive() registers package info for this path.
   */
  private val cached
    get() = File(app.cacheDir, "updates/balazan-update.apk")

  @Before
  fun start() {
    server = UpdateServer(apk)
    shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
    // The installed app is version 41 with signature "a1b2". archive() defaults to version 42 with
    // the same signature, and that is the only pairing the tests expect to reach the installer.
    shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).apply {
      longVersionCode = 41
      signingInfo = signedBy("a1b2")
    }
  }

  @After fun stop() = server.close()

  private fun signedBy(certificate: String) =
      SigningInfo().also { Shadow.extract<ShadowSigningInfo>(it).setSignatures(arrayOf(Signature(certificate))) }

  /** What the device reads from the downloaded APK. */
  private fun archive(packageName: String = app.packageName, version: Long = 42, certificate: String = "a1b2") =
      shadowOf(app.packageManager).setPackageArchiveInfo(cached.absolutePath, PackageInfo().apply {
        this.packageName = packageName
        longVersionCode = version
        signingInfo = signedBy(certificate)
      })

  /** Calls install as JS does, with the served update's metadata unless told otherwise. */
  private fun install(address: String = url, hash: String = sha256, bytes: Double = size, build: Double = 42.0) =
      call { updates.install(address, hash, bytes, build, it) }

  /**
   * Gives the active network capabilities with just the given transport, or clears them when
   * transport is null, then returns the module's resolved answer.
   */
  private fun wifiConnected(transport: Int?): Any? {
    val connectivity = app.getSystemService(ConnectivityManager::class.java)
    val capabilities = transport?.let { ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(transport) } }
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    return call { updates.wifiConnected(it) }.value
  }

  @Test
  fun wifiConnectedFollowsTheActiveNetwork() {
    assertEquals(true, wifiConnected(NetworkCapabilities.TRANSPORT_WIFI))
    assertEquals(false, wifiConnected(NetworkCapabilities.TRANSPORT_CELLULAR))
    assertEquals(false, wifiConnected(null))
    // Removing the active network info covers a device with no active network at all, which must
    // also answer false.
    shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
    assertEquals(false, call { updates.wifiConnected(it) }.value)
  }

  @Test
  fun installDownloadsVerifiesAndOpensTheInstaller() {
    archive()
    val percents = mutableListOf<Double>()
    // Records every onProgress percent, so the test can check that the values never decrease and
    // that the last one is 100.
    app.reactHost.addEventListener { event, value -> if (event == "onProgress") percents += (value as ReadableMap).getDouble("percent") }
    assertEquals("opened", install().value)
    assertEquals(percents.sorted(), percents)
    assertEquals(100.0, percents.last(), 0.0)
    val installer = shadowOf(app).nextStartedActivity
    assertEquals(Intent.ACTION_VIEW, installer.action)
    assertEquals("application/vnd.android.package-archive", installer.type)
    // The installer gets a content URI that maps to the file's path inside the cache, not a file
    // URI.
    assertEquals("content://com.fenvetix.android.updates/updates/balazan-update.apk", installer.dataString)
    assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK, installer.flags)
    assertTrue(apk.contentEquals(cached.readBytes()))
  }

  @Test
  fun installWithoutPermissionOpensTheUnknownSourcesSetting() {
    shadowOf(app.packageManager).setCanRequestPackageInstalls(false)
    // Both calls answer "permission", so the refusal does not change after a first attempt; the
    // activity started is the unknown-sources screen for this package.
    repeat(2) { assertEquals("permission", install().value) }
    val settings = shadowOf(app).nextStartedActivity
    assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.action)
    assertEquals("package:com.fenvetix.android", settings.dataString)
  }

  @Test
  fun installRefusesBadMetadataWithoutTakingTheBusyFlagAndASecondCallInFlight() {
    // Each case breaks one field: another host, an uppercase hash, zero bytes, one byte above 160
    // MiB, a fractional size (300,000.5) and a fractional build (42.5). Each must be refused as
    // INVALID_UPDATE before the busy flag is taken, so the next call can still start.
    for (answer in listOf(
        install(address = "https://updates.example.org/downloads/fenvetix.apk"),
        install(hash = sha256.uppercase()),
        install(bytes = 0.0),
        install(bytes = 160.0 * 1024 * 1024 + 1),
        install(bytes = size + 0.5),
        install(build = 42.5))) {
      assertEquals("INVALID_UPDATE", answer.code)
    }
    // No archive is registered, so the first call ends short of the installer, whose FileProvider
    // keeps the paths of the first test that reaches it.
    val first = Answer().also { updates.install(url, sha256, size, 42.0, it) }
    assertEquals("BUSY", install().code)
    assertEquals("UPDATE_FAILED", first.await().code)
  }

  @Test
  fun installFailuresRejectAndDeleteTheDownload() {
    // A failed install must both reject with UPDATE_FAILED and leave no cached file behind.
    fun fails(answer: Answer) {
      assertEquals("UPDATE_FAILED", answer.code)
      assertFalse(cached.exists())
    }
    archive()
    // A wrong hash, a size one byte short and a redirected path all fail after download, even
    // though the redirect leads to the same bytes.
    fails(install(hash = "0".repeat(64)))
    fails(install(bytes = size - 1))
    fails(install(address = "https://updates.example/downloads/moved.apk"))
    archive(packageName = "com.fenvetix.other")
    fails(install())
    archive(version = 41)
    // The archive's version 41 equals the installed version, so a matching declared build still
    // fails. The later cases cover a version that differs from the declared build, a different
    // signing certificate and an archive the package manager cannot read.
    fails(install(build = 41.0))
    archive(version = 43)
    fails(install())
    archive(certificate = "c3d4")
    fails(install())
    shadowOf(app.packageManager).setPackageArchiveInfo(cached.absolutePath, null)
    fails(install())
  }
}
