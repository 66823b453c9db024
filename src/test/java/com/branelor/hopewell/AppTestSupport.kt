/*
 * Test base that launches the app's main activity under Robolectric and acts through its views. It
 * signs in, opens sections from the menu, reads text off lists and snackbars, and advances the
 * main looper between steps. Tests call start before anything that reads activity, and most
 * helpers need a current screen whose binding type the caller names.
 */
package com.branelor.hopewell

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import app.base.common.databinding.ClassSectionMenuBinding
import app.core.auth.login.databinding.LoginBinding
import app.core.base.BaseFragment
import app.core.rooms.messages.thread.databinding.MessageThreadFragmentBinding
import app.rooms.message_thread.provider.domain.models.MessageAttachment
import app.rooms.message_thread.provider.domain.models.ThreadMessage
import app.rooms.message_thread.provider.domain.models.ThreadParticipant
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Starts MainActivity as a user would and drives it: sign in, open a section through the menu. */
abstract class AppTestSupport {
    val app: App get() = ApplicationProvider.getApplicationContext()
    /**
     * server is the app's own server object, so tests fill and inspect it directly.
     */
    val server get() = app.server
    lateinit var activity: MainActivity

    /** The snackbar queue is a singleton that outlives a test: each test gets its own. */
    @Before
    fun newSnackbarQueue() {
        // The field is cleared by reflection, so renaming it in the Material library makes this
        // throw and fail every test.
        Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager").apply { isAccessible = true }.set(null, null)
    }

    /**
     * Advances the main looper's clock by ms and runs whatever falls due; with 0, only tasks that
     * are already due run.
     */
    fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** ListAdapter's differ and Glide work on background threads, then post to the main looper. */
    fun waitUntil(what: String, cond: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        // Each round gives the looper 10 ms of clock time and other threads 10 ms of real sleep,
        // for at most 10 seconds. cond is checked once more after the loop, so the assertion
        // reports its final state.
        while (!cond() && System.currentTimeMillis() < deadline) { idle(10); Thread.sleep(10) }
        assertTrue("timed out waiting for $what", cond())
    }

    /** With a WorkManager of this test's app that runs work at once. */
    fun start(): MainActivity {
        // WorkManager is set up before the activity is built, so the test instance is already in
        // place when the app first asks for it.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { activity = it; idle(500) }
    }

    fun currentFragment(): Fragment =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment!!

    /**
     * The cast is unchecked: a wrong B fails with a ClassCastException where the caller uses the
     * result, not here.
     */
    @Suppress("UNCHECKED_CAST")
    fun <B> binding(): B = (currentFragment() as BaseFragment<*>).binding as B

    fun signIn(email: String = "student@hopewell.test", password: String = "hopewell", remember: Boolean = false) {
        val login = binding<LoginBinding>()
        login.etEmail.setText(email)
        login.etPassword.setText(password)
        login.cbRememberMe.isChecked = remember
        login.bSignIn.performClick()
        idle(500)
    }

    /**
     * Walks the views depth-first. TextViews, which include buttons and edit fields, give their
     * text; other leaf views give nothing.
     */
    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun rowTexts(list: RecyclerView): List<String> {
        idle(100)
        // Reads only the rows currently laid out, not the whole adapter. Each row's texts are
        // joined with " | ", as in "Sport1 Oct 1 | Event 1".
        return (0 until list.childCount).map { texts(list.getChildAt(it)).joinToString(" | ") }
    }

    fun openMenu(): List<String> {
        activity.findViewById<View>(R.id.bSectionMenu).performClick()
        idle(300)
        val menu = binding<ClassSectionMenuBinding>().rvClassesSectionMenu
        waitUntil("the sections") { menu.childCount > 0 }
        return rowTexts(menu)
    }

    fun openSection(title: String) {
        openMenu()
        val menu = binding<ClassSectionMenuBinding>().rvClassesSectionMenu
        // Relies on the menu listing sections in the repository's order. An unknown title gives
        // -1, no holder is found, and the !! throws.
        val position = app.sectionsRepository.sections.indexOfFirst { it.title == title }
        menu.scrollToPosition(position)
        idle(100)
        menu.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle(500)
    }

    /** Started and signed in, with the Rooms group's [title] section open. */
    fun openRoomsSection(title: String) {
        start()
        signIn()
        activity.findViewById<View>(R.id.groupSwitch).performClick()
        idle(500)
        openSection(title)
    }

    /** Opens Ana's thread in Messages, whose messages carry the assignments [ids], and taps the first. */
    fun openAssignmentMessage(vararg ids: String) {
        ids.forEach { server.messages += ThreadMessage(it, "t1", "", ThreadParticipant("101"), listOf(MessageAttachment(it)), "#$it") }
        openRoomsSection("Messages")
        val m = binding<MessageThreadFragmentBinding>()
        m.etRecipient.run { requestFocus(); setText("Ana") }
        waitUntil("Ana") { m.rvRecipient.childCount > 0 }
        m.rvRecipient.getChildAt(0).performClick()
        m.etRecipient.clearFocus()
        waitUntil("rows") { m.rvMessages.childCount > ids.size }
        tapMessage(ids[0])
    }

    fun tapMessage(id: String) {
        val rv = binding<MessageThreadFragmentBinding>().rvMessages
        // The " |" after the id keeps id 1 from matching a row that starts "#10 | ".
        rv.getChildAt(rowTexts(rv).indexOfFirst { "#$id |" in it }).performClick()
        idle(300)
    }

    fun snackbarText(): String? =
        activity.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()
}
