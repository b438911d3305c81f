// Plain stand-in for Huawei's task API (com.huawei.hmf.tasks, not served): a result that arrives later.
// Listeners run on the main looper (also when added after completion); continuations run on the
// thread that finishes.
package com.huawei.hmf.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
    private final List<Runnable> onComplete = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public synchronized TResult getResult() {
        if (exception != null) {
            throw new IllegalStateException(exception);
        }
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }

    public Task<TResult> addOnSuccessListener(final OnSuccessListener<TResult> listener) {
        whenComplete(() -> {
            if (isSuccessful()) {
                new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
            }
        });
        return this;
    }

    public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
        whenComplete(() -> {
            if (!isSuccessful()) {
                new Handler(Looper.getMainLooper()).post(() -> listener.onFailure(exception));
            }
        });
        return this;
    }

    /** The task that the continuation gives once this one is done; fails if the continuation throws. */
    public Task continueWithTask(final TaskContinuation continuation) {
        final Task next = new Task();
        whenComplete(() -> {
            try {
                final Task after = continuation.then(this);
                after.whenComplete(() -> next.finish(after.result, after.exception));
            } catch (Exception e) {
                next.setException(e);
            }
        });
        return next;
    }

    void setResult(TResult value) {
        finish(value, null);
    }

    void setException(Exception e) {
        finish(null, e);
    }

    private void finish(TResult value, Exception e) {
        List<Runnable> waiting;
        synchronized (this) {
            if (complete) {
                return;
            }
            result = value;
            exception = e;
            complete = true;
            waiting = new ArrayList<>(onComplete);
            onComplete.clear();
        }
        for (Runnable runnable : waiting) {
            runnable.run();
        }
    }

    private void whenComplete(Runnable runnable) {
        synchronized (this) {
            if (!complete) {
                onComplete.add(runnable);
                return;
            }
        }
        runnable.run();
    }
}
