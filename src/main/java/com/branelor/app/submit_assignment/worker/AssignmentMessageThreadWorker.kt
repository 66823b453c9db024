package com.branelor.app.submit_assignment.worker

/** Delivers the message like any thread message. */
typealias AssignmentMessageThreadWorker = com.branelor.rooms.message_thread.ui.worker.MessageThreadWorker
