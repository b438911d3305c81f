// Plain stand-in for the continuation of Huawei's task API (com.huawei.hmf.tasks, not served): makes
// the next task from a finished one.
package com.huawei.hmf.tasks;

public interface TaskContinuation {
    Task then(Task task) throws Exception;
}
