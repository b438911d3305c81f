// Stand-in for LeanCloud IM 8.x LCIMConversation (not served; its service can't be had): plain
// stand-in, one client's view of a conversation of the in-process service (ImService).
package cn.leancloud.im.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.leancloud.im.v2.callback.LCIMConversationCallback;
import cn.leancloud.im.v2.callback.LCIMOperationPartiallySucceededCallback;
import cn.leancloud.json.JSONObject;

public class LCIMConversation {
    private final LCIMClient client;
    private final ImService.Room room;
    /** Attributes set here and not yet sent by updateInfoInBackground. */
    private final Map<String, Object> pending = new HashMap<>();

    LCIMConversation(LCIMClient client, ImService.Room room) {
        this.client = client;
        this.room = room;
    }

    public String getConversationId() {
        return room.id;
    }

    public String getCreator() {
        return room.creator;
    }

    public List<String> getMembers() {
        return new ArrayList<>(room.members);
    }

    public Object get(String key) {
        return pending.containsKey(key) ? pending.get(key) : room.attributes.get(key);
    }

    public void set(String key, Object value) {
        pending.put(key, value);
    }

    public void updateInfoInBackground(LCIMConversationCallback callback) {
        ImService.post(() -> {
            LCIMException refusal = ImService.refusal(client, room);
            if (refusal == null) {
                Map<String, Object> changed = new HashMap<>(pending);
                pending.clear();
                room.attributes.putAll(changed);
                JSONObject attr = JSONObject.Builder.create(changed);
                String operator = client.getClientId();
                ImService.notify(ImService.others(room, List.of(operator)), room,
                        (handler, to, conv) -> handler.onInfoChanged(to, conv, attr, operator));
            }
            callback.done(refusal);
        });
    }

    public void join(LCIMConversationCallback callback) {
        ImService.post(() -> {
            LCIMException refusal = ImService.refusal(client, null);
            if (refusal == null) {
                ImService.add(room, List.of(client.getClientId()), client.getClientId());
            }
            callback.done(refusal);
        });
    }

    public void quit(LCIMConversationCallback callback) {
        ImService.post(() -> {
            LCIMException refusal = ImService.refusal(client, room);
            if (refusal == null) {
                ImService.remove(room, List.of(client.getClientId()), client.getClientId());
            }
            callback.done(refusal);
        });
    }

    public void addMembers(List<String> memberIds, LCIMOperationPartiallySucceededCallback callback) {
        ImService.post(() -> {
            LCIMException refusal = ImService.refusal(client, room);
            List<String> added = refusal == null ? ImService.add(room, memberIds, client.getClientId()) : null;
            callback.done(refusal, added, new ArrayList<>());
        });
    }

    public void kickMembers(List<String> memberIds, LCIMOperationPartiallySucceededCallback callback) {
        ImService.post(() -> {
            LCIMException refusal = ImService.refusal(client, room);
            List<String> removed = refusal == null ? ImService.remove(room, memberIds, client.getClientId()) : null;
            callback.done(refusal, removed, new ArrayList<>());
        });
    }

    public void sendMessage(LCIMMessage message, LCIMConversationCallback callback) {
        sendMessage(message, new LCIMMessageOption(), callback);
    }

    /** The message reaches the other members' handlers; the priority only orders a busy chat room's delivery. */
    public void sendMessage(LCIMMessage message, LCIMMessageOption option, LCIMConversationCallback callback) {
        // This stub ignores the option, unlike the SDK, where it carries settings such as receipt
        // and transient that change delivery. It also stamps only the sender on the message, while
        // the SDK gives a sent message an id and a timestamp too.
        ImService.post(() -> {
            LCIMException refusal = ImService.refusal(client, room);
            if (refusal == null) {
                message.from = client.getClientId();
                ImService.deliver(message, room);
            }
            callback.done(refusal);
        });
    }
}
