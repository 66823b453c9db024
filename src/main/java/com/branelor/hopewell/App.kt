/*
 * Builds the app's long-lived objects once in onCreate and keeps them on the Application instance.
 * Every repository shares one server, and all but SectionsRepository share one session kept in
 * private SharedPreferences, so they all read the same token. View models come from a
 * ViewModelFactory that maps each view model class to a lambda building it from these
 * repositories. MainActivity reaches session and sectionsRepository through this class. It also
 * gives WorkManager a default configuration through Configuration.Provider.
 */
package com.branelor.hopewell

import android.app.Application
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.work.Configuration
import app.assignments.repository.AssignmentsRepository
import app.attachments.dialog.AttachmentsDialogState
import app.attachments.dialog.AttachmentsViewModel
import app.attachments.dialog.data.mapper.AttachmentMapper
import app.attachments.repository.AttachmentRepository
import app.auth.repository.AuthRepository
import app.core.auth.login.viewmodel.LoginViewModel
import app.core.auth.session.Session
import app.core.auth.session.Storage
import app.core.features.chat.ui.ChatViewModel
import app.core.features.documents.data.repository.DocumentsRepository
import app.core.features.documents.ui.DocumentsViewModel
import app.core.media.forms.data.FormsV2Repository
import app.core.media.forms.list.FormsV2ViewModel
import app.core.media.notifications.data.NotificationsRepository
import app.core.media.notifications.presentation.NotificationsViewModel
import app.core.media.pages.data.repository.PagesRepository
import app.core.media.pages.presentation.PagesViewModel
import app.core.rooms.classes.info.ClassInfoViewModel
import app.forms.details.adapter.FormViewModel
import app.rooms.classes.repository.ClassesRepository
import app.rooms.info.repository.RoomsInfoRepository
import app.rooms.message_thread.provider.MessagesThreadRepository
import app.rooms.message_thread.ui.MessageThreadViewModel
import app.rooms.message_thread.ui.ThreadMembersMapper
import app.rooms.message_thread.ui.ThreadMembersViewModel
import app.submission.repository.SubmitAssignmentRepository
import app.submit_assignment.factory.ViewModelFactory
import app.submit_assignment.viewmodel.SubmitAssignmentMapper
import app.submit_assignment.viewmodel.SubmitAssignmentViewModel
import app.utils.ClassSectionMenuViewModel
import com.branelor.media.forms.data.FormsRepository
import com.branelor.media.forms.ui.FormsViewModel
import com.branelor.media.news.provider.NewsRepository
import com.branelor.media.news.ui.NewsViewModel
import com.branelor.sections.data.SectionsRepository
import com.branelor.stubs.StubServer
import javax.inject.Provider
import shared.app.media.athletics.data.AthleticsRepository
import shared.app.media.athletics.presentation.AthleticsViewModel

/** Creates the app's objects once: the server stand-in, the repositories, the session and the view model factory. */
class App : Application(), Configuration.Provider {

    /**
     * All are set in onCreate; reading one before Application.onCreate has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var server: StubServer
    lateinit var session: Session
    lateinit var authRepository: AuthRepository
    lateinit var sectionsRepository: SectionsRepository
    lateinit var classesRepository: ClassesRepository
    lateinit var messagesThreadRepository: MessagesThreadRepository
    lateinit var viewModelFactory: ViewModelFactory

    /**
     * A getter, so each read builds a new default configuration.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        // Created first because every repository below takes it.
        server = StubServer.fromSeed()
        // Kept in the app's private SharedPreferences. Every repository below except
        // SectionsRepository takes this session.
        session = Session(Storage(getSharedPreferences("hopewell", Context.MODE_PRIVATE)))
        authRepository = AuthRepository(server, session)
        sectionsRepository = SectionsRepository(server)
        classesRepository = ClassesRepository(server, session)
        // Repositories kept only in locals stay alive because the provider lambdas capture them.
        val notificationsRepository = NotificationsRepository(server, session)
        val pagesRepository = PagesRepository(server, session)
        val documentsRepository = DocumentsRepository(server, session)
        // The server is passed where FormsRepository expects a FormsApi, so StubServer must
        // implement that interface. The other repositories receive it the same way.
        val formsRepository = FormsRepository(server, session)
        val roomsInfoRepository = RoomsInfoRepository(server, session)
        messagesThreadRepository = MessagesThreadRepository(server, session)
        val formsV2Repository = FormsV2Repository(server, session)
        val athleticsRepository = AthleticsRepository(server, session)
        val newsRepository = NewsRepository(server, session)
        val attachmentRepository = AttachmentRepository(server, session)

        // Each entry is a lambda, so a view model is built only when requested, and every build
        // reuses the same repository instances.
        val providers = mapOf<Class<out ViewModel>, () -> ViewModel>(
            LoginViewModel::class.java to { LoginViewModel(this, authRepository, session) },
            ClassSectionMenuViewModel::class.java to { ClassSectionMenuViewModel(sectionsRepository) },
            NotificationsViewModel::class.java to { NotificationsViewModel(notificationsRepository, sectionsRepository) },
            ClassInfoViewModel::class.java to { ClassInfoViewModel(classesRepository) },
            PagesViewModel::class.java to { PagesViewModel(pagesRepository, sectionsRepository) },
            DocumentsViewModel::class.java to { DocumentsViewModel(documentsRepository, sectionsRepository) },
            ChatViewModel::class.java to { ChatViewModel() },
            FormsViewModel::class.java to { FormsViewModel(formsRepository, sectionsRepository) },
            MessageThreadViewModel::class.java to { MessageThreadViewModel(messagesThreadRepository, roomsInfoRepository, classesRepository) },
            ThreadMembersViewModel::class.java to { ThreadMembersViewModel(roomsInfoRepository, messagesThreadRepository, ThreadMembersMapper()) },
            FormsV2ViewModel::class.java to { FormsV2ViewModel(formsV2Repository) },
            FormViewModel::class.java to { FormViewModel(formsV2Repository) },
            AthleticsViewModel::class.java to { AthleticsViewModel(athleticsRepository) },
            NewsViewModel::class.java to { NewsViewModel(newsRepository) },
            SubmitAssignmentViewModel::class.java to {
                // SubmitAssignmentRepository and AssignmentsRepository are created anew for each
                // SubmitAssignmentViewModel; the remaining repositories are the shared ones.
                SubmitAssignmentViewModel(this, authRepository, SubmitAssignmentRepository(server, session), classesRepository, messagesThreadRepository,
                    roomsInfoRepository, SubmitAssignmentMapper(), attachmentRepository, AssignmentsRepository(server, session))
            },
            AttachmentsViewModel::class.java to { AttachmentsViewModel(attachmentRepository, AttachmentMapper()) },
            AttachmentsDialogState::class.java to { AttachmentsDialogState() },
        )
        // Each lambda is wrapped in a javax.inject.Provider whose get() calls it, so each get()
        // builds a new view model.
        viewModelFactory = ViewModelFactory(providers.mapValues { (_, create) -> Provider { create() } })
    }
}
