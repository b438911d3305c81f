// Stand-in for LeanCloud IM 8.x LCIMConversationsQuery (not served; its service can't be had):
// plain stand-in querying the in-process service's conversations by equal fields (name or attributes).
package cn.leancloud.im.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import cn.leancloud.im.v2.callback.LCIMConversationQueryCallback;

public class LCIMConversationsQuery {
    private final LCIMClient client;
    private final Map<String, Object> equalTo = new HashMap<>();

    LCIMConversationsQuery(LCIMClient client) {
        this.client = client;
    }

    public LCIMConversationsQuery whereEqualTo(String key, Object value) {
        equalTo.put(key, value);
        return this;
    }

    public void findInBackground(LCIMConversationQueryCallback callback) {
        ImService.post(() -> {
            LCIMException refusal = ImService.refusal(client, null);
            if (refusal != null) {
                callback.done(null, refusal);
                return;
            }
            List<LCIMConversation> found = new ArrayList<>();
            for (ImService.Room room : ImService.rooms) {
                if (equalTo.entrySet().stream().allMatch(e -> Objects.equals(room.field(e.getKey()), e.getValue()))) {
                    found.add(client.conversation(room));
                }
            }
            callback.done(found, null);
        });
    }
}
