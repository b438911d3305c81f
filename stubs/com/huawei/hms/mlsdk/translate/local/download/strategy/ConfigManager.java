// Plain stand-in for Huawei ML Kit's translation-model ModelConfigManagerStrategy (nothing calls into it here).
package com.huawei.hms.mlsdk.translate.local.download.strategy;

import com.huawei.hms.mlsdk.model.download.strategy.ModelConfigManagerStrategy;

public class ConfigManager implements ModelConfigManagerStrategy {
}
