// Plain stand-in for the failure listener of Huawei's task API (com.huawei.hmf.tasks, not served).
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
