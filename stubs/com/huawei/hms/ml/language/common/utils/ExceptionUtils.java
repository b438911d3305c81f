// Plain stand-in for Huawei ML Kit's ExceptionUtils: any failure as an MLException.
package com.huawei.hms.ml.language.common.utils;

import com.huawei.hms.mlsdk.common.MLException;

public final class ExceptionUtils {
    private ExceptionUtils() {
    }

    public static MLException getMlException(Exception e) {
        return e instanceof MLException ? (MLException) e : new MLException(e.getMessage(), 2);
    }
}
