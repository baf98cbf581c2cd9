package com.yahoo.actorkit;

/**
 * A serial queue whose tasks run one at a time on its target's threads, so its state is only
 * touched by one task at a time. While one of its tasks runs, currentActor() returns it.
 */
public class Actor extends Queue {
    private static final ThreadLocal<Actor> sCurrentActor = new ThreadLocal<Actor>();

    public Actor(String label, QueueBase target) {
        super(label, target);
    }

    /**
     * The actor whose task is running on this thread, or null.
     */
    public static Actor currentActor() {
        return sCurrentActor.get();
    }

    @Override
    protected boolean wrapRunnable(Runnable runnable) {
        Actor previous = sCurrentActor.get();
        sCurrentActor.set(this);
        try {
            wrapNextRunnable(runnable);
        } finally {
            sCurrentActor.set(previous);
        }
        return true;
    }

    /**
     * From inside one of its own tasks the actor already holds its turn, so the runnable runs at
     * once instead of waiting behind the task that is waiting for it.
     */
    @Override
    public void runSync(Runnable runnable) {
        if (currentActor() == this) {
            runnable.run();
        } else {
            super.runSync(runnable);
        }
    }

    /**
     * A queue of work for this actor that is held back until resume() is called.
     */
    protected DeferredQueue createDeferredQueue(String name) {
        return new DeferredQueue(name, this);
    }

    /**
     * Collects tasks while paused (it starts paused) and passes them on to its actor, in order,
     * once resumed. Its tasks run as the actor's own.
     */
    public static class DeferredQueue extends Queue {
        private boolean mPaused = true;

        DeferredQueue(String name, Actor actor) {
            super(name, actor);
        }

        public void resume() {
            synchronized (this) {
                mPaused = false;
            }
            // Nothing is active while paused, so this only sets the held tasks going.
            cleanupTask(null);
        }

        @Override
        protected synchronized boolean onActive(Task task) {
            if (mPaused) {
                return false;
            }
            return super.onActive(task);
        }

        /**
         * The actor ran the task in its own turn, so the actor's turn ends with it too.
         */
        @Override
        protected void cleanupTask(Runnable runnable) {
            super.cleanupTask(runnable);
            target.cleanupTask(runnable);
        }
    }
}
