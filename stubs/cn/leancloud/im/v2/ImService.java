// Stand-in for the LeanCloud IM service (not served; it can't be had): plain stand-in holding, for
// every client of this process, the same conversations, members and attributes, and sending each
// client, on the main looper, the notifications the service sends it. A member put in or taken out
// gets onInvited / onKicked; the other members get onMemberJoined / onMemberLeft; attribute changes
// and messages go to the members other than their sender. Clients that are not open get nothing.
package cn.leancloud.im.v2;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import cn.leancloud.LCException;

final class ImService {
    static final Map<String, LCIMClient> clients = new HashMap<>();
    static final List<Room> rooms = new ArrayList<>();

    private ImService() {
    }

    /** A conversation as the service keeps it. */
    static final class Room {
        final String id = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
        final String name;
        final String creator;
        final List<String> members = new ArrayList<>();
        final Map<String, Object> attributes = new HashMap<>();

        Room(String name, String creator) {
            this.name = name;
            this.creator = creator;
        }

        Object field(String key) {
            return "name".equals(key) ? name : attributes.get(key);
        }
    }

    interface Notice {
        void deliver(LCIMConversationEventHandler handler, LCIMClient client, LCIMConversation conversation);
    }

    /** Requests and answers travel asynchronously, and callbacks arrive on the main looper. */
    static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /** The service's refusal of a request from client, or null: the session must be open, and a room's member. */
    static LCIMException refusal(LCIMClient client, Room room) {
        if (!client.opened) {
            return new LCIMException(LCException.OPERATION_FORBIDDEN, "client " + client.getClientId() + " is not open");
        }
        if (room != null && !room.members.contains(client.getClientId())) {
            return new LCIMException(LCException.OPERATION_FORBIDDEN, client.getClientId() + " is not a member of " + room.id);
        }
        return null;
    }

    static List<String> others(Room room, Collection<String> except) {
        List<String> others = new ArrayList<>(room.members);
        others.removeAll(except);
        return others;
    }

    static void notify(Collection<String> clientIds, Room room, Notice notice) {
        for (String id : clientIds) {
            LCIMClient client = clients.get(id);
            if (client != null) {
                post(() -> {
                    LCIMConversationEventHandler handler = LCIMMessageManager.conversationEventHandler;
                    if (client.opened && handler != null) {
                        notice.deliver(handler, client, client.conversation(room));
                    }
                });
            }
        }
    }

    static List<String> add(Room room, List<String> clientIds, String operator) {
        List<String> added = new ArrayList<>();
        for (String id : clientIds) {
            if (!room.members.contains(id)) {
                room.members.add(id);
                added.add(id);
            }
        }
        if (!added.isEmpty()) {
            notify(added, room, (handler, client, conv) -> handler.onInvited(client, conv, operator));
            notify(others(room, added), room, (handler, client, conv) -> handler.onMemberJoined(client, conv, added, operator));
        }
        return added;
    }

    static List<String> remove(Room room, List<String> clientIds, String operator) {
        List<String> removed = new ArrayList<>();
        for (String id : clientIds) {
            if (room.members.remove(id)) {
                removed.add(id);
            }
        }
        if (!removed.isEmpty()) {
            notify(removed, room, (handler, client, conv) -> handler.onKicked(client, conv, operator));
            notify(room.members, room, (handler, client, conv) -> handler.onMemberLeft(client, conv, removed, operator));
        }
        return removed;
    }

    static void deliver(LCIMMessage message, Room room) {
        for (String id : others(room, List.of(message.from))) {
            LCIMClient client = clients.get(id);
            if (client != null) {
                post(() -> {
                    LCIMMessageHandler handler = LCIMMessageManager.messageHandler;
                    if (client.opened && handler != null) {
                        handler.onMessage(message, client.conversation(room), client);
                    }
                });
            }
        }
    }
}
