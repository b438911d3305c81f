// Plain stand-in for Huawei's task API (com.huawei.hmf.tasks, not served): runs work on background threads as tasks.
package com.huawei.hmf.tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Tasks {
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "task");
        thread.setDaemon(true);
        return thread;
    });

    private Tasks() {
    }

    public static <T> Task<T> callInBackground(final Callable<T> callable) {
        final Task<T> task = new Task<>();
        BACKGROUND.execute(() -> {
            try {
                task.setResult(callable.call());
            } catch (Exception e) {
                task.setException(e);
            }
        });
        return task;
    }
}
