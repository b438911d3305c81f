// Stand-in for LeanCloud IM 8.x LCIMClientCallback (not served; its service can't be had): plain stand-in.
package cn.leancloud.im.v2.callback;

import cn.leancloud.im.v2.LCIMClient;
import cn.leancloud.im.v2.LCIMException;

public abstract class LCIMClientCallback {
    public abstract void done(LCIMClient client, LCIMException e);
}
