/*
 * Tests the BamakoStorage module's snapshot slots, its random hex and its external video launch,
 * with each call awaited as JS would await it. Snapshots are checked through the module and as
 * files under filesDir/bamako. The last test checks that writes queued before host teardown still
 * complete.
 */
package com.fenvetix.android

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BamakoStorageTest {
  private val storage
    get() = app.reactHost.getModule("BamakoStorage") as BamakoStorageModule

  @Test
  fun snapshotsReadBackPerSlotAndASecondWriteReplaces() {
    // An accented letter, a dash and CJK characters check that the text round-trips unchanged
    // through the file.
    val text = "{\"titre\":\"Bibliothèque – 東京\"}"
    assertEquals(true, call { storage.writeSnapshot(0.0, "{\"a\":1}", it) }.value)
    assertEquals(true, call { storage.writeSnapshot(2.0, text, it) }.value)
    assertEquals(true, call { storage.writeSnapshot(0.0, "{\"a\":2}", it) }.value)
    assertEquals("{\"a\":2}", call { storage.readSnapshot(0.0, it) }.value)
    assertEquals(text, call { storage.readSnapshot(2.0, it) }.value)
    assertEquals(text, File(app.filesDir, "bamako/snapshot-2.json").readText())
  }

  @Test
  fun snapshotsRejectMissingSlotsBadSlotsAndTooLargeTexts() {
    // Slot 1 was never written, so reading it fails. Slot 1.5 is fractional and slot 4 lies past
    // slot 3, the highest slot accepted, so both reads and writes fail there.
    assertEquals("STORAGE_READ", call { storage.readSnapshot(1.0, it) }.code)
    for (slot in listOf(1.5, 4.0)) {
      assertEquals("STORAGE_READ", call { storage.readSnapshot(slot, it) }.code)
      assertEquals("STORAGE_WRITE", call { storage.writeSnapshot(slot, "{}", it) }.code)
    }
    call { storage.writeSnapshot(3.0, "{}", it) }
    val limit = 64 * 1024 * 1024
    // With a limit of 64 MiB, "x" repeated limit+1 times is one byte over. "é" takes two UTF-8
    // bytes, so limit/2+1 characters come to limit+2 bytes. That string is refused even though it
    // is shorter than the limit in characters, which shows the limit counts encoded bytes.
    for (large in listOf("x".repeat(limit + 1), "é".repeat(limit / 2 + 1))) {
      assertEquals("SNAPSHOT_TOO_LARGE", call { storage.writeSnapshot(3.0, large, it) }.code)
    }
    // The refused writes leave slot 3's earlier "{}" in place.
    assertEquals("{}", call { storage.readSnapshot(3.0, it) }.value)
  }

  @Test
  fun secureHexGivesFreshLowercaseHex() {
    // Asking for 16 yields 32 hex digits, so the length counts bytes at two lowercase digits each.
    val first = call { storage.secureHex(16.0, it) }.value as String
    assertTrue(first, Regex("[0-9a-f]{32}").matches(first))
    assertNotEquals(first, call { storage.secureHex(16.0, it) }.value)
    // Zero, above 1024 and fractional lengths are each refused with RANDOM.
    for (length in listOf(0.0, 1025.0, 1.5)) {
      assertEquals("RANDOM", call { storage.secureHex(length, it) }.code)
    }
  }

  @Test
  fun openExternalVideoStartsAChooserForTheSystemPlayer() {
    val url = "https://videos.example/film.mp4"
    assertEquals(true, call { storage.openExternalVideo(url, "system", it) }.value)
    val chooser = shadowOf(app).nextStartedActivity
    assertEquals(Intent.ACTION_CHOOSER, chooser.action)
    // The chooser carries the VIEW intent, with its URL and video MIME type, in EXTRA_INTENT.
    val view = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
    assertEquals(Intent.ACTION_VIEW, view.action)
    assertEquals(url, view.dataString)
    assertEquals("video/*", view.type)
  }

  @Test
  fun openExternalVideoPinsThePlayerAndRefusesWhatItCannotOpen() {
    val url = "https://videos.example/film.mp4"
    val vlc = ComponentName("org.videolan.vlc", "org.videolan.vlc.Player")
    shadowOf(app.packageManager).addActivityIfNotPresent(vlc)
    shadowOf(app.packageManager).addIntentFilterForActivity(vlc, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https"); addDataType("video/*") })
    // With activity checking on, a start that resolves to no activity fails. The pinned player
    // works only because its https video filter was registered above.
    shadowOf(app).checkActivities(true)
    assertEquals(true, call { storage.openExternalVideo(url, "vlc", it) }.value)
    assertEquals("org.videolan.vlc", shadowOf(app).nextStartedActivity.`package`)
    // A player with no installed activity answers false instead of failing the promise.
    assertEquals(false, call { storage.openExternalVideo(url, "mx", it) }.value)
    // Each of these is refused: a non-https scheme, an unencoded space and a missing host.
    for (bad in listOf("ftp://videos.example/film.mp4", "https://videos.example/a film.mp4", "https:///film.mp4")) {
      assertEquals(bad, false, call { storage.openExternalVideo(bad, "system", it) }.value)
    }
    assertEquals(false, call { storage.openExternalVideo(url, "browser", it) }.value)
    // nextStartedActivity was already consumed above, so null shows that none of the refused calls
    // started an activity.
    assertNull(shadowOf(app).nextStartedActivity)
  }

  @Test
  fun teardownLetsQueuedWritesFinish() {
    val module = storage
    // All four writes are started without waiting, so they are still queued when destroy runs.
    val answers = (0..3).map { slot -> Answer().also { module.writeSnapshot(slot.toDouble(), "slot $slot", it) } }
    app.reactHost.destroy()
    answers.forEach { assertEquals(true, it.await().value) }
    assertEquals("slot 3", File(app.filesDir, "bamako/snapshot-3.json").readText())
  }
}
