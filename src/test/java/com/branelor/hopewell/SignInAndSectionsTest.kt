/*
 * Covers sign-in and moving between sections against the shared server object. This includes
 * password sign-in and its errors, newest-first notifications, pull to refresh, reselecting a
 * section, the empty state, the remember-me email, the forgot-password panel, cookie-based social
 * sign-in, and the switch between school and class groups. Tests change server records before
 * start, or before a refresh or reopen, so the app's next request sees them.
 */
package com.branelor.hopewell

import android.net.Uri
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.core.auth.login.databinding.LoginBinding
import app.core.media.notifications.data.NotificationRecord
import app.core.media.notifications.presentation.databinding.NotificationsFragmentBinding
import app.core.rooms.classes.info.databinding.ClassInfoFragmentBinding
import com.branelor.auth.login.ui.LoginFragment
import com.branelor.core_ui.customviews.BranelorSwitch
import com.branelor.media.notifications.ui.NotificationsFragment
import com.branelor.rooms.class_info.ui.ClassInfoFragment
import com.branelor.sections.data.model.FormSection
import com.branelor.sections.data.model.SectionGroup
import com.branelor.sections.data.model.SectionType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h720dp")
class SignInAndSectionsTest : AppTestSupport() {

    /**
     * Texts of the notification rows currently bound, top first.
     */
    private fun notificationRows() = rowTexts(binding<NotificationsFragmentBinding>().rvNotifications)

    /**
     * SwipeRefreshLayout has no public way to fire its listener, so its private mListener field is
     * read through reflection and called directly, as a user pull would. This depends on that
     * field keeping its name.
     */
    private fun pullToRefresh() {
        val swipe = binding<NotificationsFragmentBinding>().swipeRefresh
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        idle(300)
    }

    @Test
    fun signsInWithPasswordAndShowsNotificationsNewestFirst() {
        server.notifications.clear()
        // The older record is added first, so newest-first order can only come from the app
        // sorting by creation time, not from server order.
        server.notifications += NotificationRecord(7, "Older", "a", "2026-10-01T10:00:00")
        server.notifications += NotificationRecord(8, "Newer", "b", "2026-11-01T10:00:00")
        start()
        assertTrue(currentFragment() is LoginFragment)
        // The top bar stays hidden on the login screen and is shown after sign-in.
        assertFalse(activity.findViewById<View>(R.id.topBar).isShown)

        // A wrong password keeps the login screen and shows the message the server refused with.
        signIn(password = "wrong")
        assertTrue(currentFragment() is LoginFragment)
        assertEquals("Wrong email or password", snackbarText())

        // An empty email is answered with the app's own empty_fields_error string rather than a
        // server message.
        signIn(email = "")
        assertEquals(app.getString(R.string.empty_fields_error), snackbarText())

        signIn()
        assertTrue(currentFragment() is NotificationsFragment)
        assertTrue(activity.findViewById<View>(R.id.topBar).isShown)
        waitUntil("the notifications") { notificationRows().size == 2 }
        assertTrue(notificationRows()[0].startsWith("Newer"))
        assertTrue(notificationRows()[1].startsWith("Older"))
    }

    @Test
    fun refreshAndPickingTheSectionAgainShowNewNotifications() {
        start()
        signIn()
        // The seeded notifications must number two for this wait to end.
        waitUntil("the seed notifications") { notificationRows().size == 2 }

        // This record is added after the first load, so only a refresh can show it. Being the
        // newest, it must head the list.
        server.notifications += NotificationRecord(9, "Pulled", "c", "2026-12-01T10:00:00")
        pullToRefresh()
        waitUntil("the pulled notification") { notificationRows().firstOrNull()?.startsWith("Pulled") == true }
        // The spinner must have stopped once the refreshed rows are shown.
        assertFalse(binding<NotificationsFragmentBinding>().swipeRefresh.isRefreshing)

        server.notifications += NotificationRecord(10, "Picked", "d", "2026-12-02T10:00:00")
        // The menu's titles must equal, in order, the titles the server gives for the SCHOOL_APP
        // group.
        assertEquals(server.sections(SectionGroup.SCHOOL_APP).map { it.title }, openMenu())
        activity.onBackPressedDispatcher.onBackPressed()
        idle(300)
        // Picking the current section again has to reload it, or the record added after the
        // refresh would not appear.
        openSection("Notifications")
        assertTrue(currentFragment() is NotificationsFragment)
        waitUntil("the picked notification") { notificationRows().firstOrNull()?.startsWith("Picked") == true }
    }

    @Test
    fun noNotificationsShowsTheEmptyTextUntilOneIsPulled() {
        server.notifications.clear()
        start()
        signIn()
        val binding = binding<NotificationsFragmentBinding>()
        // With no notifications, the empty text is shown and the list is hidden; one pulled record
        // must swap them.
        assertTrue(binding.tvEmptyResults.isShown)
        assertFalse(binding.rvNotifications.isShown)

        server.notifications += NotificationRecord(9, "First", "c", "2026-12-01T10:00:00")
        pullToRefresh()
        waitUntil("the pulled notification") { binding.rvNotifications.isShown && notificationRows().size == 1 }
        assertFalse(binding.tvEmptyResults.isShown)
    }

    @Test
    fun rememberMeKeepsTheEmailForTheNextStartAndUncheckedForgetsIt() {
        start()
        signIn(remember = true)
        // app.onCreate runs again before the next start, so the email must come from what the app
        // stored. Checked, it survives; unchecked, the field is empty.
        app.onCreate()
        start()
        assertEquals("student@hopewell.test", binding<LoginBinding>().etEmail.text.toString())

        signIn(remember = false)
        app.onCreate()
        start()
        assertEquals("", binding<LoginBinding>().etEmail.text.toString())
    }

    @Test
    fun forgotPasswordSendsTheResetRequestAndBackClosesThePanel() {
        start()
        val login = binding<LoginBinding>()
        // The forgot-password card starts shifted right by the login root's full width. Opening it
        // slides it to translation 0 and shows the back icon.
        assertEquals(login.root.width.toFloat(), login.cvForgotPassword.translationX)
        login.tvForgotPassword.performClick()
        idle(400)
        assertEquals(0f, login.cvForgotPassword.translationX)
        assertTrue(login.icBackButton.isShown)

        login.etForgotEmail.setText("parent@hopewell.test")
        login.bSendReset.performClick()
        idle(400)
        // The server records each reset email once. After sending, the back icon hides, which
        // shows the panel has closed.
        assertEquals(listOf("parent@hopewell.test"), server.passwordResets)
        assertEquals(app.getString(R.string.reset_password_sent), snackbarText())
        assertFalse(login.icBackButton.isShown)

        login.tvForgotPassword.performClick()
        idle(400)
        // With the panel open, a system back closes it and stays on the login screen.
        activity.onBackPressedDispatcher.onBackPressed()
        idle(400)
        assertFalse(login.icBackButton.isShown)
        assertTrue(currentFragment() is LoginFragment)
    }

    @Test
    fun socialSignInCookieSignsIn() {
        start()
        val login = binding<LoginBinding>()
        login.bSocialLogin.performClick()
        idle()
        assertTrue(login.wvSocialLogin.isShown)

        // The token is one the server knows, so the session can be checked against it. The cookie
        // value is the url-encoded "Bearer " prefix followed by the token.
        val token = server.issueToken(1)
        val url = "https://id.portal.example/done"
        CookieManager.getInstance().setCookie(url, "auth._token.branelor=Bearer%20$token")
        val client = shadowOf(login.wvSocialLogin).webViewClient
        // a missing image of the page does not end the login
        client.onReceivedHttpError(login.wvSocialLogin, object : WebResourceRequest {
            // A sub-resource request, not the main frame, answered with 404.
            override fun getUrl() = Uri.parse("https://id.portal.example/logo.png")
            override fun isForMainFrame() = false
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }, WebResourceResponse("image/png", null, 404, "Not Found", null, null))
        idle()
        assertTrue(login.wvSocialLogin.isShown)
        // When the page finishes at that url, the session token must equal the bare token. The app
        // therefore reads the cookie, decodes it and drops the prefix, then moves to
        // notifications.
        client.onPageFinished(login.wvSocialLogin, url)
        idle(500)
        assertEquals(token, app.session.token.value)
        assertTrue(currentFragment() is NotificationsFragment)
    }

    @Test
    fun switchOpensClassInfoAndTheMenuListsTheGroupsSections() {
        // An extra NEWS section in the SCHOOL_APP group must appear in the menu, since the menu
        // follows the server's list.
        server.sections += FormSection(50, "Bulletin", SectionType.NEWS, SectionGroup.SCHOOL_APP)
        start()
        signIn()
        assertEquals(server.sections(SectionGroup.SCHOOL_APP).map { it.title }, openMenu())
        activity.onBackPressedDispatcher.onBackPressed()
        idle(300)

        activity.findViewById<BranelorSwitch>(R.id.groupSwitch).performClick()
        idle(500)
        // Switching moves the switch's vBg background right and opens the class info screen,
        // showing the class name and teachers in order.
        assertTrue(activity.findViewById<View>(R.id.vBg).left > 0)
        assertTrue(currentFragment() is ClassInfoFragment)
        val classInfo = binding<ClassInfoFragmentBinding>()
        assertEquals("Year 5 Oak", classInfo.tvClassName.text.toString())
        waitUntil("the teachers") { rowTexts(classInfo.rvTeachers) == listOf("Ms Rivera", "Mr Okafor") }
        // The class group's menu has its own three entries in place of the school sections.
        assertEquals(listOf("Class info", "Documents", "Messages"), openMenu())
        activity.onBackPressedDispatcher.onBackPressed()
        idle(300)

        // A second click switches back to the school group and lands on notifications.
        activity.findViewById<BranelorSwitch>(R.id.groupSwitch).performClick()
        idle(500)
        assertTrue(currentFragment() is NotificationsFragment)
    }
}
