/*
 * Tests the file-backed store through SettingsStore over a temporary folder. It covers a write
 * read back and kept in the file, and a data flow seeing another store's writes by watching the
 * file. It also checks the release of that directory watch, read errors from an unreadable file,
 * and refused updates after the store's scope ends.
 */
package app

import e0.a1_2
import e0.f0
import i0.b_2
import i0.e
import java.io.File
import java.io.FileNotFoundException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import settings.SettingsStore

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule
    val folder = TemporaryFolder()
    /**
     * Shared by the stores of most tests and cancelled in endScope, so their watch coroutines end
     * with the test.
     */
    private val scope = CoroutineScope(Dispatchers.IO + Job())
    private val key = e("opens")

    private fun store(file: File = File(folder.root, "settings"), scope: CoroutineScope = this.scope) = f0(file, scope)

    @After
    fun endScope() = scope.cancel()

    @Test
    fun writtenSettingIsReadBackAndSurvivesInTheFile() = runBlocking {
        val settings = SettingsStore(store())
        // The file does not exist yet, so the read gives empty preferences and the default comes
        // back.
        assertEquals(0L, settings.get(key, 0L))
        settings.putLong(key, 5)
        assertEquals(5L, settings.get(key, 0L))
        // A new store starts with an empty cache and must read the file, so this proves 5 was
        // written to disk.
        assertEquals(5L, SettingsStore(store()).get(key, 0L))
    }

    @Test
    fun dataFlowGetsWritesOfAnotherStoreOnTheFileAndStopsWatchingAtItsEnd() = runBlocking {
        val values = Channel<Any?>(Channel.UNLIMITED)
        val collecting = launch { store().b().collect { values.send((it as b_2).c(key)) } }
        // The flow first emits the current, still empty preferences, where the key gives null.
        assertNull(values.receive())
        // The two stores share no cache, so the collector sees 7 only by re-reading the file after
        // the write renames the temp file onto it.
        SettingsStore(store()).putLong(key, 7)
        assertEquals(7L, withTimeout(10_000) { values.receive() })
        collecting.cancelAndJoin()
        val watched = folder.root.canonicalPath
        // Removing the last listener stops the observer and drops its directory from the map; this
        // polls under the map's lock until that happens.
        withTimeout(10_000) { while (synchronized(a1_2.b) { watched in a1_2.c }) delay(10) }
    }

    @Test
    fun unreadableFileFailsTheDataFlowAndUpdatesWithTheReadError() = runBlocking {
        // A directory exists but cannot be read as a file, so read stores a b1_2 holding
        // FileNotFoundException. The data flow throws that error, and apply rethrows it.
        val store = store(folder.newFolder())
        assertTrue(runCatching { store.b().first() }.exceptionOrNull() is FileNotFoundException)
        assertTrue(runCatching { SettingsStore(store).putLong(key, 1) }.exceptionOrNull() is FileNotFoundException)
    }

    @Test
    fun endOfTheStoreScopeEndsTheDataFlowAndRefusesUpdates() = runBlocking {
        val storeScope = CoroutineScope(Dispatchers.IO + Job())
        val store = store(scope = storeScope)
        val started = CompletableDeferred<Unit>()
        // started completes on the first value, so the scope is cancelled only once collection is
        // under way.
        val values = async { store.b().onEach { started.complete(Unit) }.toList() }
        started.await()
        storeScope.cancel()
        // Cancelling the scope sets the state to final, so the flow ends without error after the
        // single empty preferences.
        assertEquals(listOf(b_2()), values.await())
        // The update channel was closed with the cancellation cause, so a later update fails with
        // CancellationException.
        assertTrue(runCatching { SettingsStore(store).putLong(key, 1) }.exceptionOrNull() is CancellationException)
    }
}
