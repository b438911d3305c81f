// Stand-in for LeanCloud IM 8.x LCIMMessageManager (not served; its service can't be had): plain
// stand-in; one process-wide registry, as in the SDK: every client's messages and conversation
// events go to these handlers, which are told the receiving client.
package cn.leancloud.im.v2;

public class LCIMMessageManager {
    static LCIMMessageHandler messageHandler;
    static LCIMConversationEventHandler conversationEventHandler;

    public static void registerDefaultMessageHandler(LCIMMessageHandler handler) {
        messageHandler = handler;
    }

    public static void setConversationEventHandler(LCIMConversationEventHandler handler) {
        conversationEventHandler = handler;
    }
}
