/*
 * Picks membership change events out of the store's events and schedules one MembershipChangeTask
 * for them. execute keeps events that have a conversation id and whose type is MEMBER_ADDED or
 * MEMBER_REMOVED, then clears the list it read. It adds a task only if something matched. With no
 * task it halts as DONE; otherwise it proxies READY tasks, and onTaskStatus proxies the rest
 * later.
 */
package com.calroto.sdk.internal.sync.task;

import com.calroto.sdk.internal.sync.task.SyncModel.SyncStore;
import com.calroto.sdk.internal.sync.task.job.MembershipChangeTask;
import com.calroto.tasks.TaskMaster;
import com.calroto.tasks.core.Task;
import com.calroto.tasks.queue.TaskQueue;
import com.calroto.transport.response.EventRecord;
import com.calroto.transport.response.TransportClient;

import java.util.ArrayList;
import java.util.List;

public class MembershipChangeMaster extends TaskMaster {
    private final SyncStore store;
    private final TransportClient client;

    public MembershipChangeMaster(TaskQueue taskQueue, SyncStore store, TransportClient client) {
        super(taskQueue);
        this.store = store;
        this.client = client;
    }

    @Override
    protected void onTaskStatus(Task task, int oldStatus, int newStatus) {
        switch (newStatus) {
            case Task.READY:
                proxy(task);
                break;
        }
    }

    @Override
    public boolean execute() {
        // Segregate membership changes from other events
        List<EventRecord> events = store.getEvents();
        List<EventRecord> mcEvents = new ArrayList<EventRecord>();
        for (EventRecord event : events) {
            // Events with no conversation id are skipped whatever their type.
            if (event.getConversationId() == null) continue;
            switch (event.getType()) {
                case MEMBER_ADDED:
                case MEMBER_REMOVED:
                    mcEvents.add(event);
                    break;
            }
        }
        // Matching events were already added to the separate mcEvents list, so clearing the list
        // from getEvents doesn't empty the list given to the task.
        events.clear();

        if (!mcEvents.isEmpty()) {
            // All matching events go into one task; with none there is no task and the halt below
            // follows.
            addTasks(new MembershipChangeTask(client, store, mcEvents).prepare());
        }

        // Halt if no tasks were added, then proxy tasks already at status 1
        if (getTasks().isEmpty()) {
            halt(Task.DONE);
            return false;
        }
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
