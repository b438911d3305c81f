// Plain stand-in for Huawei ML Kit's LanguageCodeUtil: the Chinese variants translated through "zh"
// (spelled as MLLocalTranslateSetting stores them).
package com.huawei.hms.ml.language.common.utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class LanguageCodeUtil {
    private static final Set<String> ZH_SET = Collections.unmodifiableSet(new HashSet<>(Arrays.asList("zh-HK", "zh-tw")));

    private LanguageCodeUtil() {
    }

    public static Set<String> getZHSet() {
        return ZH_SET;
    }
}
