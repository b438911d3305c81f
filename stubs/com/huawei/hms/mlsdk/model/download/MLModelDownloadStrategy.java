// Plain stand-in for Huawei ML Kit's download conditions; downloads here need no network.
package com.huawei.hms.mlsdk.model.download;

public class MLModelDownloadStrategy {
    private MLModelDownloadStrategy() {
    }

    public static class Factory {
        public MLModelDownloadStrategy create() {
            return new MLModelDownloadStrategy();
        }
    }
}
