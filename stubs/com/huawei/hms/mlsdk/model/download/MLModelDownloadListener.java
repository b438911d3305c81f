// Plain stand-in for Huawei ML Kit's model download progress listener (the callers pass none).
package com.huawei.hms.mlsdk.model.download;

public interface MLModelDownloadListener {
}
