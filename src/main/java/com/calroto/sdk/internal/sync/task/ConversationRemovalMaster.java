/*
 * Turns the store's deleted conversation ids into one ConversationRemovalTask. execute reads the
 * ids and, when there are none, halts as DONE and returns false. Otherwise it adds the prepared
 * task and proxies it if it is already READY. onTaskStatus proxies any task that becomes READY
 * later.
 */
package com.calroto.sdk.internal.sync.task;

import com.calroto.sdk.internal.sync.task.SyncModel.SyncStore;
import com.calroto.sdk.internal.sync.task.job.ConversationRemovalTask;
import com.calroto.tasks.TaskMaster;
import com.calroto.tasks.core.Task;
import com.calroto.tasks.queue.TaskQueue;
import com.calroto.transport.response.TransportClient;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class ConversationRemovalMaster extends TaskMaster {
    private final SyncStore store;
    private final TransportClient client;

    public ConversationRemovalMaster(TaskQueue taskQueue, SyncStore store, TransportClient client) {
        super(taskQueue);
        this.store = store;
        this.client = client;
    }

    @Override
    protected void onTaskStatus(Task task, int oldStatus, int newStatus) {
        // Only a change to READY is acted on; other status changes of child tasks are ignored
        // here.
        switch (newStatus) {
            case Task.READY:
                proxy(task);
                break;
        }
    }

    @Override
    public boolean execute() {
        // The ids are copied into a new HashSet, so the task holds its own set, apart from the
        // collection the store returned.
        Set<UUID> deletedConversations = new HashSet<UUID>(store.getDeletedConversationIds());
        if (deletedConversations.isEmpty()) {
            halt(Task.DONE);
            return false;
        }
        // All deleted ids go to a single task, not one task per conversation.
        addTasks(new ConversationRemovalTask(client, store, deletedConversations).prepare());
        // Proxy tasks already at status 1
        for (Task syncTask : getTasks()) {
            switch (syncTask.getStatus()) {
                case Task.READY:
                    proxy(syncTask);
                    break;
            }
        }
        return true;
    }
}
