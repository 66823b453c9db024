package com.branelor.rooms.message_thread.ui.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.branelor.hopewell.App

/** Delivers the stored message of input "message_id"; fails when the server refuses it. */
class MessageThreadWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        val repository = (applicationContext as App).messagesThreadRepository
        return if (repository.deliver(inputData.getString("message_id").orEmpty())) Result.success() else Result.failure()
    }
}
