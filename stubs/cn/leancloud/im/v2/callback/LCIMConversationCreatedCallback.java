// Stand-in for LeanCloud IM 8.x LCIMConversationCreatedCallback (not served; its service can't be had): plain stand-in.
package cn.leancloud.im.v2.callback;

import cn.leancloud.im.v2.LCIMConversation;
import cn.leancloud.im.v2.LCIMException;

public abstract class LCIMConversationCreatedCallback {
    public abstract void done(LCIMConversation conversation, LCIMException e);
}
