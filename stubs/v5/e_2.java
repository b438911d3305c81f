// Plain stand-in for the failure listener of Huawei's shrunk task API.
package v5;

public interface e_2 {
    void onFailure(Exception e);
}
