// Stand-in for LeanCloud IM 8.x LCIMConversationCallback (not served; its service can't be had): plain stand-in.
package cn.leancloud.im.v2.callback;

import cn.leancloud.im.v2.LCIMException;

public abstract class LCIMConversationCallback {
    public abstract void done(LCIMException e);
}
