/*
 * Binds the submit-assignment screen to its view model: the screen title, the assignment's title
 * and details, its attachments and the response text. Setting the view model wires the response
 * field and the submit and message buttons, then invalidates so bindViews reads the three observed
 * slots. The response text flows both ways: typing writes to responseText, and a value from the
 * view model is written back only when it differs from the field.
 */
package app.core.assignments.submit.databinding

import android.view.View
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.RecyclerView
import app.attachments.dialog.AttachmentViews
import app.core.base.databinding.BaseBinding
import app.submit_assignment.viewmodel.SubmitAssignmentViewModel
import com.branelor.attachments.expandable_attachment_list.ExpandableAttachmentList
import com.branelor.hopewell.R

/** Binding of submit_assignment_fragment.xml. */
class SubmitAssignmentFragmentBinding(root: View) : BaseBinding(root, 3) {
    val tvTitle: TextView = root.findViewById(R.id.tvTitle)
    val tvAssignmentTitle: TextView = root.findViewById(R.id.tvAssignmentTitle)
    val tvDetails: TextView = root.findViewById(R.id.tvDetails)
    val layoutAttachmentsHeader: CheckedTextView = root.findViewById(R.id.layoutAttachmentsHeader)
    val ivArrow: ImageView = root.findViewById(R.id.ivArrow)
    val attachmentList: ExpandableAttachmentList = root.findViewById(R.id.attachmentList)
    val etResponse: EditText = root.findViewById(R.id.etResponse)
    val rvAttachments: RecyclerView = root.findViewById(R.id.rvAttachments)
    val bAddAttachment: TextView = root.findViewById(R.id.bAddAttachment)
    val bCreate: TextView = root.findViewById(R.id.bCreate)
    val etMessage: EditText = root.findViewById(R.id.etMessage)
    val bMessageTeacher: TextView = root.findViewById(R.id.bMessageTeacher)

    var viewModel: SubmitAssignmentViewModel? = null
        set(value) {
            field = value
            // The listeners capture this value, so with null they do nothing.
            etResponse.doAfterTextChanged { value?.responseText?.value = it.toString() }
            bCreate.setOnClickListener { value?.submit() }
            bMessageTeacher.setOnClickListener { value?.messageTeacher(etMessage.text.toString()) }
            invalidateAll()
        }

    override fun bindViews() {
        tvTitle.text = observe(0, viewModel?.submitTitleLiveData)
        // Writing only on a difference stops the loop where setText fires the watcher, which sets
        // the same value again. It also keeps the cursor from jumping on each keystroke.
        observe(2, viewModel?.responseText)?.let { if (it != etResponse.text.toString()) etResponse.setText(it) }
        // Until an assignment is loaded, the remaining views keep what they last showed.
        val a = observe(1, viewModel?.assignmentLiveData) ?: return
        tvAssignmentTitle.text = a.title
        // teacher, due date and time, points, description
        tvDetails.text = listOf(a.teacher.fullName, a.dueAtFormat.format(a.dueDate, a.dueTime),
            root.context.getString(R.string.points, a.points), a.description).joinToString("\n")
        layoutAttachmentsHeader.isVisible = a.attachments.isNotEmpty()
        // The list is rebuilt only when the attachments changed. setAttachments is called inside
        // AttachmentViews' scope.
        if (a.attachments != attachmentList.attachments) with(AttachmentViews) { attachmentList.setAttachments(a.attachments) }
    }
}
