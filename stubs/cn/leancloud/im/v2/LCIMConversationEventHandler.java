// Stand-in for LeanCloud IM 8.x LCIMConversationEventHandler (not served; its service can't be had):
// plain stand-in.
package cn.leancloud.im.v2;

import java.util.List;

import cn.leancloud.json.JSONObject;

public abstract class LCIMConversationEventHandler {
    /** Members left or were kicked; kickedBy may be the member who left. */
    public abstract void onMemberLeft(LCIMClient client, LCIMConversation conversation, List<String> members, String kickedBy);

    /** Members joined or were added; invitedBy may be the member who joined. */
    public abstract void onMemberJoined(LCIMClient client, LCIMConversation conversation, List<String> members, String invitedBy);

    /** This client was taken out of the conversation. */
    public abstract void onKicked(LCIMClient client, LCIMConversation conversation, String kickedBy);

    /** This client was put into the conversation. */
    public abstract void onInvited(LCIMClient client, LCIMConversation conversation, String operator);

    /** Attributes changed by another member; attr holds the changed ones. */
    public void onInfoChanged(LCIMClient client, LCIMConversation conversation, JSONObject attr, String operator) {
    }
}
