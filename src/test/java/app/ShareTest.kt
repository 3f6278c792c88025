/*
 * Runs ShareTask against a Robolectric activity. A string field leads to a chooser over an
 * ACTION_SEND intent carrying it. A non-string field makes the share fail: its state is finished,
 * pending is cleared, a failure is logged and nothing starts.
 */
package app

import android.app.Activity
import android.content.Intent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import log.Logger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import share.ShareHelper
import share.ShareState
import share.ShareTask

@RunWith(RobolectricTestRunner::class)
class ShareTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * The share coroutine is launched as a child of runBlocking, which returns only after it
     * completes, so results can be checked right after.
     */
    private fun share(fields: Map<String, Any?>) = runBlocking {
        ShareTask(this, ShareHelper(activity, Dispatchers.Default), Logger("share")).apply { share(fields) }
    }

    @Test
    fun shareStartsTheChooserOverTheText() {
        share(mapOf(Intent.EXTRA_TEXT to "hello"))
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("hello", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun failedShareFinishesTheStateAndLogs() {
        // Building the intent casts each value to String, so the Int 1 throws and the share fails.
        val state = share(mapOf(Intent.EXTRA_TEXT to 1)).stateHolder.l as ShareState
        assertTrue(state.finished.get())
        assertNull(state.pending)
        assertTrue(ShadowLog.getLogsForTag("share").any { it.msg.startsWith("Share failed") })
        // The failure came before startActivity, so no activity was started.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
