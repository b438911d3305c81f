// Stand-in for LeanCloud IM 8.x LCIMOptions (not served; its service can't be had): plain stand-in
// keeping the global IM options.
package cn.leancloud.im;

public class LCIMOptions {
    private static final LCIMOptions globalOptions = new LCIMOptions();
    private boolean disableAutoLogin4Push;

    public static LCIMOptions getGlobalOptions() {
        return globalOptions;
    }

    public void setDisableAutoLogin4Push(boolean disable) {
        disableAutoLogin4Push = disable;
    }
}
