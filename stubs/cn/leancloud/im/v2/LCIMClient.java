// Stand-in for LeanCloud IM 8.x LCIMClient (not served; its service can't be had): plain stand-in,
// one client of the in-process service (ImService) per client id.
package cn.leancloud.im.v2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.leancloud.im.v2.callback.LCIMClientCallback;
import cn.leancloud.im.v2.callback.LCIMConversationCreatedCallback;

public class LCIMClient {
    private final String clientId;
    boolean opened;
    private final Map<String, LCIMConversation> conversations = new HashMap<>();

    private LCIMClient(String clientId) {
        this.clientId = clientId;
    }

    public static LCIMClient getInstance(String clientId) {
        return ImService.clients.computeIfAbsent(clientId, LCIMClient::new);
    }

    public String getClientId() {
        return clientId;
    }

    public void open(LCIMClientCallback callback) {
        ImService.post(() -> {
            opened = true;
            callback.done(this, null);
        });
    }

    public void close(LCIMClientCallback callback) {
        ImService.post(() -> {
            opened = false;
            callback.done(this, null);
        });
    }

    /** The creator is a member too; the other members given are put in and told so. */
    public void createConversation(List<String> members, String name, Map<String, Object> attributes,
                                   boolean isTransient, boolean isUnique, LCIMConversationCreatedCallback callback) {
        ImService.post(() -> {
            LCIMException refusal = ImService.refusal(this, null);
            if (refusal != null) {
                callback.done(null, refusal);
                return;
            }
            ImService.Room room = new ImService.Room(name, clientId);
            room.members.add(clientId);
            if (attributes != null) {
                room.attributes.putAll(attributes);
            }
            ImService.rooms.add(room);
            callback.done(conversation(room), null);
            ImService.add(room, members, clientId);
        });
    }

    public LCIMConversationsQuery getConversationsQuery() {
        return new LCIMConversationsQuery(this);
    }

    /** This client's own object for a conversation of the service. */
    LCIMConversation conversation(ImService.Room room) {
        return conversations.computeIfAbsent(room.id, id -> new LCIMConversation(this, room));
    }
}
