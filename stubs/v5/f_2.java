// Plain stand-in for the success listener of Huawei's shrunk task API.
package v5;

public interface f_2 {
    void onSuccess(Object result);
}
