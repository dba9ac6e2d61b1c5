/*
 * Fetches a conversation's participants only when forced. execute adds one ParticipantFetchTask if
 * force is true. When no task was added it halts as DONE and returns false; otherwise it proxies a
 * READY task, and onTaskStatus proxies a task that becomes READY later.
 */
package com.calroto.sdk.internal.sync.task;

import com.calroto.sdk.internal.sync.task.job.ParticipantFetchTask;
import com.calroto.tasks.TaskMaster;
import com.calroto.tasks.core.Task;
import com.calroto.tasks.queue.TaskQueue;
import com.calroto.transport.response.TransportClient;

public class ParticipantFetchMaster extends TaskMaster {
    private final TransportClient client;
    private final String conversationId;
    /**
     * When false, execute schedules nothing and finishes at once.
     */
    private final boolean force;

    public ParticipantFetchMaster(TaskQueue taskQueue, TransportClient client, String conversationId, boolean force) {
        super(taskQueue);
        this.client = client;
        this.conversationId = conversationId;
        this.force = force;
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
        if (force) {
            addTasks(new ParticipantFetchTask(client, conversationId).prepare());
        }

        // Halt if no tasks were added, then proxy tasks already at status 1
        if (getTasks().isEmpty()) {
            // With force false this is the only path, so the master reports DONE without having
            // added any task.
            halt(Task.DONE);
            return false;
        }
        for (Task task : getTasks()) {
            switch (task.getStatus()) {
                case Task.READY:
                    proxy(task);
                    break;
            }
        }
        return true;
    }
}
