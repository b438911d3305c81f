// Plain stand-in for Huawei ML Kit's ModelFileManagerStrategy (a model's strategy object; nothing calls into it here).
package com.huawei.hms.mlsdk.model.download.strategy;

public interface ModelFileManagerStrategy {
}
