// Plain stand-in for the continuation of Huawei's shrunk task API: makes the next task from a finished one.
package v5;

public interface TaskContinuation {
    Task then(Task task) throws Exception;
}
