/*
 * Robolectric tests for the app's IM chat-room jobs. The app logs in through AppHost calls, while
 * a second client opened in the same process acts as the other member of a room. The second
 * client's handlers record what it hears in heard, and the app's calls to Dart are read from
 * host.calls, so each test checks both sides of an exchange. The tests cover a room the app
 * creates, a room another user creates, and ChatRoomManager's login callback chaining straight
 * into createRoom.
 */
package com.telrilio.freetranslator;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cn.leancloud.im.v2.LCIMClient;
import cn.leancloud.im.v2.LCIMConversation;
import cn.leancloud.im.v2.LCIMException;
import cn.leancloud.im.v2.LCIMMessage;
import cn.leancloud.im.v2.LCIMMessageManager;
import cn.leancloud.im.v2.callback.LCIMClientCallback;
import cn.leancloud.im.v2.callback.LCIMConversationCallback;
import cn.leancloud.im.v2.callback.LCIMConversationCreatedCallback;
import cn.leancloud.im.v2.callback.LCIMConversationQueryCallback;
import cn.leancloud.im.v2.callback.LCIMOperationPartiallySucceededCallback;
import cn.leancloud.im.v2.conversation.LCIMOperationFailure;
import cn.leancloud.im.v2.messages.LCIMTextMessage;
import cn.leancloud.json.JSONObject;
import host.AppHost;
import io.flutter.plugin.common.MethodCall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The chat-room jobs, with a second user on the other side of the same IM service. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    /**
     * How long, in milliseconds, each host call may take.
     */
    private static final long T = 5000;
    /** What the second user's client heard. */
    private final List<String> heard = new ArrayList<>();
    /**
     * One-slot holder so that anonymous callbacks can hand the second user's conversation back to
     * the test.
     */
    private final LCIMConversation[] found = new LCIMConversation[1];

    private static Object call(AppHost host, String method, Object args) {
        return host.call(method, args).await(T);
    }

    private static void idle() {
        // Runs everything queued on the main looper, so callbacks posted there have run before the
        // next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A callback that fails the test if a conversation operation reports an exception.
     */
    private static LCIMConversationCallback ok() {
        return new LCIMConversationCallback() {
            @Override
            public void done(LCIMException e) {
                assertNull(e);
            }
        };
    }

    /**
     * The same for member operations: only the overall exception is checked, not the partial
     * failures.
     */
    private static LCIMOperationPartiallySucceededCallback done() {
        return new LCIMOperationPartiallySucceededCallback() {
            @Override
            public void done(LCIMException e, List<String> ids, List<LCIMOperationFailure> failures) {
                assertNull(e);
            }
        };
    }

    /**
     * Opens the second user's client. The SDK has one handler registry per process, so these
     * handlers keep what reaches that client and hand the app's own events to ChatRoomManager's.
     */
    private LCIMClient secondUser(String id) {
        // Calling super for any other client keeps the app's own message handling working after
        // this registration.
        LCIMMessageManager.registerDefaultMessageHandler(new ChatRoomManager.MessageListener() {
            @Override
            public void onMessage(LCIMMessage message, LCIMConversation conv, LCIMClient client) {
                if (id.equals(client.getClientId())) heard.add("message " + ((LCIMTextMessage) message).getText());
                else super.onMessage(message, conv, client);
            }
        });
        // ConversationEventListener is an inner class, so it is created through the
        // ChatRoomManager instance.
        LCIMMessageManager.setConversationEventHandler(ChatRoomManager.getInstance().new ConversationEventListener() {
            public void onMemberJoined(LCIMClient client, LCIMConversation conv, List<String> members, String by) {
                if (id.equals(client.getClientId())) heard.add("joined " + members);
                else super.onMemberJoined(client, conv, members, by);
            }
            public void onMemberLeft(LCIMClient client, LCIMConversation conv, List<String> members, String by) {
                if (id.equals(client.getClientId())) heard.add("left " + members);
                else super.onMemberLeft(client, conv, members, by);
            }
            public void onInvited(LCIMClient client, LCIMConversation conv, String by) {
                if (id.equals(client.getClientId())) heard.add("invited by " + by);
                else super.onInvited(client, conv, by);
            }
            public void onKicked(LCIMClient client, LCIMConversation conv, String by) {
                if (id.equals(client.getClientId())) heard.add("kicked by " + by);
                else super.onKicked(client, conv, by);
            }
            public void onInfoChanged(LCIMClient client, LCIMConversation conv, JSONObject attr, String by) {
                if (id.equals(client.getClientId())) heard.add("info " + attr.toJSONString());
                else super.onInfoChanged(client, conv, attr, by);
            }
        });
        LCIMClient user = LCIMClient.getInstance(id);
        user.open(new LCIMClientCallback() {
            @Override
            public void done(LCIMClient client, LCIMException e) {
                assertNull(e);
            }
        });
        // Idling lets the open callback run, so the client is open before it is returned.
        idle();
        return user;
    }

    @Test
    public void ownRoom() {
        AppHost host = AppHost.start();
        assertEquals(true, call(host, "loginIM", Map.of("id", "app", "name", "me", "language", "en")));
        // The member id this test expects for the login; it contains the id, name and language
        // passed to loginIM.
        String me = "app:>me?>en";
        LCIMClient bob = secondUser("bob");
        assertEquals(true, call(host, "createIMChat", Map.of("id", "room1")));
        assertEquals(true, call(host, "isCreator", null));
        assertEquals(false, call(host, "isbroadcast", null));

        // Bob finds the room by name and joins it, and the app reports that join to Dart as
        // CONVERSATION_JOINED with bob's id.
        bob.getConversationsQuery().whereEqualTo("name", "room1").findInBackground(new LCIMConversationQueryCallback() {
            @Override
            public void done(List<LCIMConversation> conversations, LCIMException e) {
                found[0] = conversations.get(0);
                found[0].join(ok());
            }
        });
        assertEquals(List.of("bob"), host.awaitCall("CONVERSATION_JOINED", T).arguments);
        assertEquals(Set.of(me, "bob"), new HashSet<>((List<?>) call(host, "getMerbers", null)));
        assertEquals(true, call(host, "sendMessageIMChat", Map.of("message", "hi")));
        // A message that is not text is passed over.
        found[0].sendMessage(new LCIMMessage(), ok());
        // Idling here delivers the non-text message first, so the awaited MESSAGE_TEXT must be the
        // one for hola.
        idle();
        LCIMTextMessage hola = new LCIMTextMessage();
        hola.setText("hola");
        found[0].sendMessage(hola, ok());
        assertEquals(Map.of("name", "bob", "text", "hola"), host.awaitCall("MESSAGE_TEXT", T).arguments);

        // Muting sets the room's broadcast attribute to "OK" and unmuting sets it to "NO", as the
        // info entries in heard show; isbroadcast then reads true.
        assertEquals(true, call(host, "muteIMChat", null));
        assertEquals(true, call(host, "isbroadcast", null));
        idle();
        assertEquals("OK", found[0].get("broadcast"));
        assertEquals(true, call(host, "unmuteIMChat", null));
        assertEquals(false, call(host, "joinIMChat", Map.of("id", "nosuchroom")));
        assertEquals(true, call(host, "leftIMChat", null));
        idle();
        // The first entry comes from bob's own join. The app's message and each broadcast change
        // follow, and the app's leave comes last.
        assertEquals(List.of("invited by bob", "message hi", "info {\"broadcast\":\"OK\"}",
                "info {\"broadcast\":\"NO\"}", "left [" + me + "]"), heard);
    }

    @Test
    public void someoneElsesRoom() {
        AppHost host = AppHost.start();
        assertEquals(true, call(host, "loginIM", Map.of("id", "app", "name", "you", "language", "es")));
        String me = "app:>you?>es";
        LCIMClient ann = secondUser("ann");
        // Ann creates room2 with broadcast "NO", so the app joins as an ordinary member and is
        // refused when it tries to mute.
        ann.createConversation(List.of(), "room2", new HashMap<>(Map.of("broadcast", "NO")), false, false,
                new LCIMConversationCreatedCallback() {
                    @Override
                    public void done(LCIMConversation conversation, LCIMException e) {
                        found[0] = conversation;
                    }
                });
        idle();
        assertEquals(true, call(host, "joinIMChat", Map.of("id", "room2")));
        assertEquals(false, call(host, "isCreator", null));
        assertEquals(false, call(host, "muteIMChat", null));
        // Ann turning broadcast on reaches the app as CONVERSATION_INFOCHANGE with the attribute
        // JSON. After that, the app's own send is refused with false.
        found[0].set("broadcast", "OK");
        found[0].updateInfoInBackground(ok());
        assertEquals("{\"broadcast\":\"OK\"}", host.awaitCall("CONVERSATION_INFOCHANGE", T).arguments);
        assertEquals(false, call(host, "sendMessageIMChat", Map.of("message", "may I?")));

        // The calls are counted first, so only those raised by the kick and the re-add are
        // compared, in order.
        int before = host.calls.size();
        found[0].kickMembers(List.of(me), done());
        idle();
        found[0].addMembers(List.of(me), done());
        idle();
        List<String> events = new ArrayList<>();
        for (MethodCall c : host.calls.subList(before, host.calls.size())) events.add(c.method + " " + c.arguments);
        assertEquals(List.of("CONVERSATION_KICKED ann", "CONVERSATION_INVITED ann"), events);
        // Ann hears the app join, then leave when kicked, then join again when added back.
        assertEquals(List.of("joined [" + me + "]", "left [" + me + "]", "joined [" + me + "]"), heard);
    }

    @Test
    public void loginCallbackGoesStraightOnToARoom() {
        AppHost.start();
        boolean[] created = new boolean[1];
        ChatRoomManager rooms = ChatRoomManager.getInstance();
        // Creating a room from inside the login callback must work; a single idle lets both
        // callbacks run.
        rooms.login("app", "they", "fr", ok -> rooms.createRoom("room3", done -> created[0] = done));
        idle();
        assertEquals(true, created[0]);
        assertEquals(true, rooms.isOwner());
    }
}
