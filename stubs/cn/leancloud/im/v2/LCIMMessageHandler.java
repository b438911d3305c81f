// Stand-in for LeanCloud IM 8.x LCIMMessageHandler (not served; its service can't be had): plain stand-in.
package cn.leancloud.im.v2;

public class LCIMMessageHandler {
    /** A message from another member, received by client in conversation. */
    public void onMessage(LCIMMessage message, LCIMConversation conversation, LCIMClient client) {
    }
}
