// Plain stand-in for Huawei ML Kit's translation-model ModelFileManagerStrategy (nothing calls into it here).
package com.huawei.hms.mlsdk.translate.local.download.strategy;

import com.huawei.hms.mlsdk.model.download.strategy.ModelFileManagerStrategy;

public class ModelFileStrategy implements ModelFileManagerStrategy {
}
