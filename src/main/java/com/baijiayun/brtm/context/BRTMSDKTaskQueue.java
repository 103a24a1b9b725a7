/*
 * Runs tasks one after another as a doubly linked chain behind a dummy head item, with
 * pointTaskItem as the cursor. start() moves the cursor forward and calls run(). A task reports
 * its end through setResult, setError or setCancel. Each of these calls setItemFinish, which tells
 * the item's listener, asks the queue listener whether to pause, and then runs the next item or
 * marks the queue Paused. When the cursor moves past the last item the state becomes Completed and
 * onTaskQueueFinished fires. Items can only be added while the state is Initial or Paused.
 */
package com.baijiayun.brtm.context;

import com.baijiayun.brtm.BRTMLogger;

public class BRTMSDKTaskQueue {

    public interface LPTaskItemListener {
        /**
         * Fires just before run(). onTaskCompleted fires only when the item finishes while it is
         * the cursor.
         */
        void onTaskShouldRun(TaskItem item);

        void onTaskCompleted(TaskItem item);

    }

    public interface LPTaskQueueListener {
        void onTaskQueueShouldStart(BRTMSDKTaskQueue queue);

        void onTaskQueueFinished(BRTMSDKTaskQueue queue);


        /**
         * Returning true leaves the cursor on this item and sets Paused, so resume() later runs
         * the item after it.
         */
        boolean areYouNeedPauseTheTaskQueue(BRTMSDKTaskQueue queue, TaskItem item);

    }

    public enum TaskQueueState {
        Initial,
        Started,
        Paused,
        Completed
    }

    /**
     * next, previous and parent are set only by the queue, and an item is refused by any queue
     * other than its parent.
     */
    public abstract static class TaskItem<T> {
        private BRTMError error;
        private BRTMSDKTaskQueue parent;
        private T result;
        private TaskItem next;
        private TaskItem previous;
        private LPTaskItemListener listener;

        public TaskItem(LPTaskItemListener listener) {
            this.listener = listener;
        }

        public BRTMError getError() {
            return error;
        }

        public TaskItem getNextTaskItem() {
            return next;
        }

        public TaskItem getPreviousTaskItem() {
            return previous;
        }

        public BRTMSDKTaskQueue getQueue() {
            return parent;
        }

        public T getResult() {
            return result;
        }

        public abstract void run();

        public abstract String getTaskName();

        /**
         * Setting an error counts as finishing; the queue still advances unless it was paused or
         * its listener asks to pause.
         */
        public final void setError(BRTMError error) {
            this.error = error;
            if (parent != null) {
                parent.setItemFinish(this);
            }
        }

        /**
         * onCancel runs even without a parent. With a parent, a cancel advances the queue just
         * like a result.
         */
        public final void setCancel() {
            onCancel();
            if (parent != null) {
                parent.setItemCancelled(this);
            }
        }

        public void onCancel() {

        }

        public final void setResult(T result) {
            this.result = result;
            // Clears an earlier error, so a retried item that succeeds reports no error.
            error = null;
            // Without a parent, for example after stop(), the result is stored but nothing
            // advances.
            if (parent != null)
                parent.setItemFinish(this);
        }
    }

    private LPTaskQueueListener listener;
    private int mTaskCount = 0;
    /**
     * Never runs real work; its next is the first real item. getIndexOfTask counts it, so the
     * first real item has index 1.
     */
    private TaskItem<Object> headItem;
    private TaskQueueState state = TaskQueueState.Initial;
    private TaskItem pointTaskItem;

    public int getTaskCount() {
        return mTaskCount;
    }

    public BRTMSDKTaskQueue(LPTaskQueueListener listener) {
        this.listener = listener;
        headItem = new TaskItem<Object>(null) {
            @Override
            public void run() {
            }

            @Override
            public String getTaskName() {
                return "Header of taskQueue";
            }
        };
        pointTaskItem = headItem;
    }

    private void runTaskItem(TaskItem item) {
        // A null item means the cursor has moved past the tail.
        if (item == null) {
            this.state = TaskQueueState.Completed;
            if (listener != null)
                listener.onTaskQueueFinished(this);
            return;
        }
        if (item.listener != null)
            item.listener.onTaskShouldRun(item);
        // An exception from run is logged and swallowed. The item then counts as finished only
        // when something later calls setResult, setError or setCancel, and until then the state
        // stays Started.
        try {
            item.run();
        } catch (Exception e) {
            BRTMLogger.e(e.getMessage());
        }
    }

    private void setItemCancelled(TaskItem item) {
        setItemFinish(item);
    }

    private void setItemFinish(TaskItem item) {
        // Finish calls from any item other than the cursor are ignored, so a late callback from an
        // item already passed cannot advance the queue a second time.
        if (this.pointTaskItem != item) {
            return;
        }
        boolean pause = false;
        if (item.listener != null) {
            item.listener.onTaskCompleted(item);
        }
        if (listener != null) {
            pause = listener.areYouNeedPauseTheTaskQueue(this, item);
        }
        // Either the listener's answer or an earlier pause() stops the queue here. The cursor
        // stays on the finished item, so start() from Paused runs its successor.
        if (!pause && this.state != TaskQueueState.Paused) {
            this.runTaskItem(this.pointTaskItem = this.pointTaskItem.next);
        } else {
            this.state = TaskQueueState.Paused;
        }
    }

    /**
     * Inserts after the cursor. While Initial the cursor moves to the new item, which is why
     * start() rewinds to the head; while Paused it stays, so resume runs the new item next and
     * then the rest. Items already in this queue may be re-added, which rewires their links.
     */
    public <T> void addTaskItem(TaskItem<T> item) {
        if (state != TaskQueueState.Initial && state != TaskQueueState.Paused) {
            throw new IllegalStateException("Cannot add task item while state is not initial");
        }
        if (item.parent != null && item.parent != this) {
            throw new IllegalArgumentException("item has parent.");
        }
        // Example: paused with cursor A and chain A→B, adding X gives A→X→B with the cursor still
        // on A.
        TaskItem rest = state == TaskQueueState.Paused ? pointTaskItem.next : null;
        pointTaskItem.next = item;
        item.previous = pointTaskItem;
        item.next = rest;
        if (rest != null) rest.previous = item;
        item.parent = this;
        if (state == TaskQueueState.Initial) pointTaskItem = item;
        mTaskCount++;
    }

    public <T> void appendTaskItemAtTailDuringProcessing(TaskItem<T> item) {
        if (state != TaskQueueState.Initial && state != TaskQueueState.Paused) {
            throw new IllegalStateException("Cannot add task item while state is not initial");
        }
        if (item.parent != null && item.parent != this) {
            throw new IllegalArgumentException("item has parent.");
        }
        // Walks from the cursor to the tail, and the cursor itself never moves. In the Initial
        // state addTaskItem keeps the cursor at the tail, so the loop ends at once.
        TaskItem last = pointTaskItem;
        while (last.next != null) {
            last = last.next;
        }
        last.next = item;
        item.previous = last;
        item.parent = this;
        mTaskCount++;
    }

    /**
     * Counts previous links back to the head. An item unlinked by stop() has no previous, so it
     * reports 0, the same as the head.
     */
    public int getIndexOfTask(TaskItem taskItem) {
        int index = 0;
        TaskItem currentItem = taskItem;

        while (currentItem.previous != null) {
            currentItem = currentItem.previous;
            index++;
        }
        return index;
    }

    // 获取当前的任务执行到哪一步
    public TaskItem getPointTaskItem() {
        return pointTaskItem;
    }

    public TaskQueueState getState() {
        return this.state;
    }

    /**
     * Does not interrupt the running item. It only takes effect when that item finishes. After
     * completion the cursor is null and the call does nothing.
     */
    public void pause() {
        if (this.pointTaskItem == null) {
            return;
        }
        this.state = TaskQueueState.Paused;
    }

    /**
     * Rewinds to the head whatever the state, so even a Completed queue runs every item again.
     */
    public void restart() {
        this.pointTaskItem = this.headItem;
        this.state = TaskQueueState.Initial;
        this.start();

    }

    public void resume() {
        this.start();
    }

    /**
     * Re-runs the cursor item without touching the state. If the queue is Paused, the item's
     * finish keeps it paused, so resume() is still needed.
     */
    public void retry() {
        this.pointTaskItem.error = null;
        this.runTaskItem(pointTaskItem);
    }

    public void start() {
        // Started and Completed are both no-ops here, and restart() is the way to rerun a finished
        // queue.
        if (this.state == TaskQueueState.Started) {
            return;
        }
        if (this.state == TaskQueueState.Completed) {
            return;
        }

        // Only a fresh start rewinds and fires onTaskQueueShouldStart. From Paused it continues
        // after the cursor.
        if (this.state == TaskQueueState.Initial) {
            this.pointTaskItem = headItem;
            if (listener != null)
                listener.onTaskQueueShouldStart(this);
        }

        this.state = TaskQueueState.Started;
        // For an empty queue, head.next is null, so the queue completes at once and
        // onTaskQueueFinished fires.
        this.runTaskItem(this.pointTaskItem = this.pointTaskItem.next);

    }

    public void stop() {
        // Each item is unlinked and stripped of its parent and listener before setCancel. Its
        // onCancel still runs, but setItemCancelled is skipped, so cancelling does not advance
        // anything.
        this.pointTaskItem = this.headItem.next;
        while (this.pointTaskItem != null) {
            TaskItem item = this.pointTaskItem;
            this.pointTaskItem = item.next;
            item.previous = null;
            item.next = null;
            item.parent = null;
            item.result = null;
            item.listener = null;
            item.error = null;
            item.setCancel();
        }
        this.pointTaskItem = this.headItem;
        this.state = TaskQueueState.Initial;
    }
}
