// Plain stand-in for Huawei ML Kit's translation-model ModelDownloadStrategy (nothing calls into it here).
package com.huawei.hms.mlsdk.translate.local.download.strategy;

import com.huawei.hms.mlsdk.model.download.strategy.ModelDownloadStrategy;

public class DownloadManager implements ModelDownloadStrategy {
}
