/*
 * Hosts the nav graph under a top bar and turns section selection into navigation. The group
 * switch, or a token arriving while on the login screen, calls openGroup, which loads a group's
 * sections and selects the first one in SectionsRepository. The repository's section LiveData then
 * calls show, which replaces the current screen with that section's screen. A selection made while
 * the section menu is open waits in pendingSection until navigation leaves the menu.
 */
package com.branelor.hopewell

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.navOptions
import app.core.resource.Resource
import com.branelor.core_ui.customviews.BranelorSwitch
import com.branelor.sections.data.model.FormSection
import com.branelor.sections.data.model.SectionGroup
import com.branelor.sections.data.model.SectionType
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * The top bar (section menu button and group switch) above the screens of the nav graph. System
 * back goes to a BackPressable screen first (BaseFragment), then navigates up.
 */
class MainActivity : AppCompatActivity() {

    private lateinit var navHost: NavHostFragment
    /**
     * Read from navHost each time, so it is usable only after onCreate has set navHost.
     */
    private val navController: NavController get() = navHost.navController
    private val app get() = application as App

    /** A section picked in the menu, shown once the menu has closed. */
    private var pendingSection: FormSection? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_activity)
        // The cast throws if nav_host holds no NavHostFragment.
        navHost = supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment
        val topBar = findViewById<View>(R.id.topBar)

        findViewById<View>(R.id.bSectionMenu).setOnClickListener {
            navController.navigate(R.id.classSectionMenuFragment)
        }
        findViewById<BranelorSwitch>(R.id.groupSwitch).setSwitchChangedListener { checked ->
            openGroup(if (checked) SectionGroup.ROOMS else SectionGroup.SCHOOL_APP)
        }
        // Hides the top bar only on the login screen.
        navController.addOnDestinationChangedListener { _, destination, _ ->
            topBar.isVisible = destination.id != R.id.loginFragment
            if (destination.id != R.id.classSectionMenuFragment) {
                // Cleared before show, so the navigation that show triggers does not show the same
                // section again.
                pendingSection?.let { pendingSection = null; show(it) }
            }
        }
        app.session.token.observe(this) { token ->
            if (token != null && navController.currentDestination?.id == R.id.loginFragment) {
                // Acts only while still on login, so the value LiveData delivers on observing does
                // not reopen the group on other screens.
                openGroup(SectionGroup.SCHOOL_APP)
            }
        }
        app.sectionsRepository.section.observe(this) { section ->
            if (navController.currentDestination?.id == R.id.classSectionMenuFragment) {
                pendingSection = section
            } else {
                show(section)
            }
        }
    }

    /** Loads the group's sections and opens the first. */
    private fun openGroup(group: SectionGroup) {
        // Collected in lifecycleScope, so it stops when the activity is destroyed; each call
        // starts a further collection.
        app.sectionsRepository.loadGroup(group).onEach {
            // Only a Success with at least one section makes a selection. Loading, failure or an
            // empty list leaves the selection unchanged.
            if (it is Resource.Success) it.data.firstOrNull()?.let(app.sectionsRepository::select)
        }.launchIn(lifecycleScope)
    }

    /** Shows the section's screen in place of the current one. */
    private fun show(section: FormSection) {
        // Section types without a screen here return without navigating.
        val destination = when (section.type) {
            SectionType.NOTIFICATIONS -> R.id.notificationsFragment
            SectionType.CLASS_INFO -> R.id.classInfoFragment
            SectionType.PAGES -> R.id.pagesFragment
            SectionType.DOCUMENTS -> R.id.documentsFragment
            SectionType.FORMS -> R.id.formsFragment
            SectionType.MESSAGES -> R.id.messageThreadFragment
            SectionType.FORMS_V2 -> R.id.formsV2ListFragment
            SectionType.ATHLETICS -> R.id.athleticsFragment
            SectionType.NEWS -> R.id.newsFragment
            else -> return
        }
        // With no current destination, nothing happens.
        val current = navController.currentDestination?.id ?: return
        // popUpTo the current destination, inclusive, removes it, so back from the new screen
        // skips the one it replaced.
        navController.navigate(destination, null, navOptions { popUpTo(current) { inclusive = true } })
    }
}
