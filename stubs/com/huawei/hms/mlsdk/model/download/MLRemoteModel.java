// Plain stand-in for Huawei ML Kit's MLRemoteModel: a named model with its strategies.
package com.huawei.hms.mlsdk.model.download;

import com.huawei.hms.mlsdk.model.download.strategy.ModelConfigManagerStrategy;
import com.huawei.hms.mlsdk.model.download.strategy.ModelDownloadStrategy;
import com.huawei.hms.mlsdk.model.download.strategy.ModelFileManagerStrategy;

public abstract class MLRemoteModel {
    public abstract String getModelName();

    public abstract ModelConfigManagerStrategy getConfigStrategy();

    public abstract ModelDownloadStrategy getDownloadStrategy();

    public abstract ModelFileManagerStrategy getFileStrategy();
}
