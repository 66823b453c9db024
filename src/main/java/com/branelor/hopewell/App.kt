package com.branelor.hopewell

import android.app.Application
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.work.Configuration
import app.auth.repository.AuthRepository
import app.core.auth.login.viewmodel.LoginViewModel
import app.core.auth.session.Session
import app.core.auth.session.Storage
import app.core.media.notifications.data.NotificationsRepository
import app.core.media.notifications.presentation.NotificationsViewModel
import app.core.rooms.classes.info.ClassInfoViewModel
import app.rooms.classes.repository.ClassesRepository
import app.submit_assignment.factory.ViewModelFactory
import app.utils.ClassSectionMenuViewModel
import com.branelor.sections.data.SectionsRepository
import com.branelor.stubs.StubServer
import javax.inject.Provider
import shared.app.media.athletics.data.AthleticsRepository
import shared.app.media.athletics.presentation.AthleticsViewModel

/** Creates the app's objects once: the server stand-in, the repositories, the session and the view model factory. */
class App : Application(), Configuration.Provider {

    lateinit var server: StubServer
    lateinit var session: Session
    lateinit var authRepository: AuthRepository
    lateinit var sectionsRepository: SectionsRepository
    lateinit var classesRepository: ClassesRepository
    lateinit var viewModelFactory: ViewModelFactory

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        server = StubServer.fromSeed()
        session = Session(Storage(getSharedPreferences("hopewell", Context.MODE_PRIVATE)))
        authRepository = AuthRepository(server, session)
        sectionsRepository = SectionsRepository(server)
        classesRepository = ClassesRepository(server, session)
        val notificationsRepository = NotificationsRepository(server, session)
        val athleticsRepository = AthleticsRepository(server, session)

        val providers = mapOf<Class<out ViewModel>, () -> ViewModel>(
            LoginViewModel::class.java to { LoginViewModel(this, authRepository, session) },
            ClassSectionMenuViewModel::class.java to { ClassSectionMenuViewModel(sectionsRepository) },
            NotificationsViewModel::class.java to { NotificationsViewModel(notificationsRepository, sectionsRepository) },
            ClassInfoViewModel::class.java to { ClassInfoViewModel(classesRepository) },
            AthleticsViewModel::class.java to { AthleticsViewModel(athleticsRepository) },
        )
        viewModelFactory = ViewModelFactory(providers.mapValues { (_, create) -> Provider { create() } })
    }
}
