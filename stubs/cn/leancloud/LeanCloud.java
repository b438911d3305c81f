// Stand-in for LeanCloud's Android entry point cn.leancloud.LeanCloud (the IM 8.x Android SDK is not
// served): working replacement that hands on to the served storage-core's cn.leancloud.core.LeanCloud.
package cn.leancloud;

import android.content.Context;

public class LeanCloud extends cn.leancloud.core.LeanCloud {

    public static void initialize(Context context, String appId, String appKey) {
        initialize(appId, appKey);
    }
}
