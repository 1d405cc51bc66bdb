package com.brinera.cp.server;

/**
 * A unit of work run on behalf of a client session. While {@link #run()} executes, the task is
 * the current task of its thread.
 */
public abstract class QueueableTask implements Runnable
{
    /**
     * One slot per thread, shared by all tasks; run() restores it on exit, so tasks nested on one
     * thread each see themselves while they run.
     */
    private static final ThreadLocal<QueueableTask> currentTask = new ThreadLocal<QueueableTask>();

    private final ClientSession session;

    protected QueueableTask(ClientSession session)
    {
        this.session = session;
    }

    /**
     * @return the task running on this thread, or null outside a task
     */
    public static QueueableTask current()
    {
        return currentTask.get();
    }

    public ClientSession getSession()
    {
        return session;
    }

    /**
     * Makes this task current for the calling thread while {@link #execute()} runs, then restores
     * the task that was current before.
     */
    public final void run()
    {
        // Kept so that a task run from inside another task hands the slot back to the outer task
        // when it ends.
        QueueableTask outer = currentTask.get();
        currentTask.set(this);
        try {
            execute();
        } finally {
            // When no task was current before, the entry is removed rather than set to null, so
            // the thread keeps no entry after the outermost task.
            if (outer == null) {
                currentTask.remove();
            } else {
                currentTask.set(outer);
            }
        }
    }

    /** The task's work. */
    protected abstract void execute();
}
