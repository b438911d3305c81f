/*
 * Keeps one shared LeanCloud instant-messaging session that logs in, creates or joins a single
 * conversation by name, sends text messages and passes incoming messages and membership events to
 * a Flutter MethodChannel. login must succeed first because createRoom, joinRoom and the owner
 * checks all read client; createRoom or joinRoom then sets conversation, which sendMessage,
 * getMembers and the broadcast methods use. The conversation attribute "broadcast" holds "OK" or
 * "NO", and while it is "OK" sendMessage refuses any sender except the creator. The message and
 * conversation handlers are registered once, in the private constructor, and forward events
 * through eventListener when one has been set. Most operations report their result to the caller
 * as a boolean through a one-method callback interface.
 */
package com.telrilio.freetranslator;

import cn.leancloud.im.v2.LCIMClient;
import cn.leancloud.im.v2.LCIMConversation;
import cn.leancloud.im.v2.LCIMConversationEventHandler;
import cn.leancloud.im.v2.LCIMConversationsQuery;
import cn.leancloud.im.v2.LCIMException;
import cn.leancloud.im.v2.LCIMMessage;
import cn.leancloud.im.v2.LCIMMessageHandler;
import cn.leancloud.im.v2.LCIMMessageManager;
import cn.leancloud.im.v2.LCIMMessageOption;
import cn.leancloud.im.v2.callback.LCIMClientCallback;
import cn.leancloud.im.v2.callback.LCIMConversationCallback;
import cn.leancloud.im.v2.callback.LCIMConversationCreatedCallback;
import cn.leancloud.im.v2.callback.LCIMConversationQueryCallback;
import cn.leancloud.im.v2.messages.LCIMTextMessage;
import cn.leancloud.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import translator.AppLog;

public class ChatRoomManager {
    /**
     * Created lazily by getInstance; both event handlers reach eventListener through this instance
     * rather than through a reference of their own.
     */
    private static ChatRoomManager instance;
    /**
     * Current room, null until createRoom succeeds or joinRoom finds a match; leaveRoom does not
     * clear it.
     */
    private LCIMConversation conversation;
    /**
     * Logged-in client, assigned only by a successful login; every owner check compares its client
     * id with the room creator.
     */
    private LCIMClient client;
    /**
     * Channel to Flutter; while it is null, received messages and conversation events are only
     * logged.
     */
    private io.flutter.plugin.common.MethodChannel eventListener;

    private ChatRoomManager(){
        // The handlers go on the SDK's static message manager, so they are in place from the first
        // getInstance call, before any login or room exists.
        LCIMMessageManager.setConversationEventHandler(new ConversationEventListener());
        LCIMMessageManager.registerDefaultMessageHandler(new MessageListener());
    }
    public static ChatRoomManager getInstance() {
        if (instance == null) {
            instance = new ChatRoomManager();
        }
        return instance;
    }
    //创建聊天室
    public void createRoom(String name, CreateRoomCallback callback){
        AppLog.debug("TAG","创建聊天室");
        HashMap<String, Object> attributes = new HashMap<String, Object>();
        // New rooms start with "NO", so anyone can send until the creator calls enableBroadcast,
        // which switches the value to "OK".
        attributes.put("broadcast", "NO");

        // No members are passed beyond the creating client; conversation is replaced only on
        // success, so a failed create leaves any earlier room in place.
        client.createConversation(Collections.emptyList(), name, attributes, false, false, new LCIMConversationCreatedCallback() {
            @Override
            public void done(LCIMConversation avimConversation, LCIMException e) {
                if (e == null) {
                    conversation = avimConversation;
                    if (callback != null) {
                        callback.onComplete(true);
                    }
                    AppLog.debug("TAG", "聊天室创建成功");
                } else {
                    if (callback != null) {
                        callback.onComplete(false);
                    }
                    AppLog.debug("TAG", "创建失败"+e.getMessage());
                }
            }
        });
    }
    //退出聊天室
    public void leaveRoom(){
        if (conversation == null){
            return;
        }
        // The client connection is closed only after a successful quit; a failed quit leaves both
        // the room and the connection open, and neither field is reset afterwards.
        conversation.quit(new LCIMConversationCallback() {
            @Override
            public void done(LCIMException e) {
                if(e == null){
                    client.close(new LCIMClientCallback() {
                        @Override
                        public void done(LCIMClient avimClient, LCIMException e) {
                            if (e != null) {
                                e.printStackTrace();
                            } else {
                                AppLog.debug("TAG", "关闭连接成功");
                            }
                        }
                    });
                    // Logged as soon as close has been requested, before its callback reports the
                    // outcome.
                    AppLog.debug("TAG", "聊天室退出成功");
                }
            }
        });
    }
    //获取聊天室的全部人
    public List getMembers() {
        // Reads the member list of whichever room createRoom or joinRoom last stored.
        List<String> members = conversation.getMembers();
        AppLog.debug("TAG", "获取聊天室的全部人" + members.size());
        return members;
    }
    public boolean isOwner(){
        // True only when the room creator id equals the logged-in client id, so both login and a
        // room are needed first.
        if (conversation.getCreator().equals(client.getClientId())) {
            return true;
        } else {
            return false;
        }
    }
    public boolean isBroadcastEnabled(){
        // A missing attribute counts as off; below, only the exact string "OK" counts as on, so
        // "NO" or any other value also gives false.
        if (conversation.get("broadcast") == null){
            AppLog.debug("TAG", "无法找到广播模式");
            return false;
        }
        String str = ((String) conversation.get("broadcast"));
        AppLog.debug("TAG", "广播模式"+str);
        if (str.equals("OK")){
            return true;
        }else {
            return false;
        }
    }

    //加入聊天室
    public void joinRoom(String name, JoinRoomCallback callback) {
        AppLog.debug("TAG", "加入聊天室");
        // Looks for a conversation whose name equals the given one exactly.
        LCIMConversationsQuery query = client.getConversationsQuery();
        // 添加查询条件，按名称查找聊天室
        query.whereEqualTo("name", name);
        // 发送查询
        query.findInBackground(new LCIMConversationQueryCallback() {
            @Override
            public void done(List<LCIMConversation> conversations, LCIMException e) {
                // conversations 会返回所有符合条件的 LCIMConversation
                if (e != null){
                    if (callback != null) {
                        callback.onComplete(false);
                    }
                    return;
                }
                AppLog.debug("TAG", "查找成功"+conversations.size());
                // No room with that name: reported as failure and nothing is joined.
                if (conversations.isEmpty()) {
                    if (callback != null) {
                        callback.onComplete(false);
                    }
                    return;
                }
                // When several rooms share the name only the first is used; conversation is
                // assigned before join completes, so it still points at that room if the join
                // fails.
                if (conversations.get(0) instanceof LCIMConversation){
                    conversation = conversations.get(0);

                    // 加入后即可在 conversation 里收发消息
                    conversations.get(0).join(new LCIMConversationCallback() {
                        @Override
                        public void done(LCIMException e) {
                            if (e == null) {
                                AppLog.debug("TAG", "加入成功");
                                if (callback != null) {
                                    callback.onComplete(true);
                                }
                            } else {
                                AppLog.debug("TAG", "加入失败"+e);
                                if (callback != null) {
                                    callback.onComplete(false);
                                }
                            }
                        }
                    });
                }
            }
        });
    }


    //登陆leanclound，并获取clientId
    public void login(String appId,String appKey, String clientId,LoginCallback callback){
        // Joins the three values with fixed separators into one id for LCIMClient.getInstance, so
        // the same clientId under another app id or key gives a separate client.
        String userId = appId + ":>" + appKey + "?>" + clientId;
        LCIMClient.getInstance(userId).open( new LCIMClientCallback(){
            @Override
            public void done(LCIMClient imClient, LCIMException e) {
                if (e == null) {
                    // client is set only on success, before the callback, so the callback can go
                    // straight on to a room; after a failed login it keeps its previous value.
                    client = imClient;
                    if (callback != null) {
                        callback.onComplete(true);
                    }
                }else {
                    AppLog.debug("TAG", "leanclound登陆错误"+e);
                    if (callback != null) {
                        callback.onComplete(false);
                    }
                }
            }
        });

    }
    //开启广播模式使得只有管理员可以发送消息
    public void enableBroadcast(EnableBroadcastCallback callback){
        // Only the creator may switch the mode; anyone else gets false at once and no request is
        // sent.
        if (conversation.getCreator().equals(client.getClientId())) {
            // Kept so that a rejected update can restore the local attribute, which sendMessage
            // and isBroadcastEnabled read.
            final Object previous = conversation.get("broadcast");
            // Set locally before updateInfoInBackground so that the update sends the new value.
            conversation.set("broadcast", "OK");
            conversation.updateInfoInBackground(new LCIMConversationCallback() {
                @Override
                public void done(LCIMException e) {
                    if (e == null) {
                        if (callback != null) {
                            callback.onComplete(true);
                        }
                    } else {
                        // Refused: the local attribute goes back to what the server holds.
                        conversation.set("broadcast", previous);
                        if (callback != null) {
                            callback.onComplete(false);
                        }
                    }
                }
            });
        }else {
            if (callback != null) {
                callback.onComplete(false);
            }
        }
    }
    //关闭广播模式,所有人都能发消息
    public void disableBroadcast(DisableBroadcastCallback callback){
        // Same creator-only rule as enableBroadcast, writing "NO" instead of "OK".
        if (conversation.getCreator().equals(client.getClientId())) {
            final Object previous = conversation.get("broadcast");
            conversation.set("broadcast", "NO");
            conversation.updateInfoInBackground(new LCIMConversationCallback() {
                @Override
                public void done(LCIMException e) {
                    if (e == null) {
                        if (callback != null) {
                            callback.onComplete(true);
                        }
                    } else {
                        // Refused: the local attribute goes back to what the server holds.
                        conversation.set("broadcast", previous);
                        if (callback != null) {
                            callback.onComplete(false);
                        }
                    }
                }
            });
        }else {
            if (callback != null) {
                callback.onComplete(false);
            }
        }
    }
    //发送消息
    public void sendMessage(String message, SendMessageCallback callback){
        AppLog.debug("TAG", "IMSERVER发送消息");
        LCIMTextMessage msg = new LCIMTextMessage();
        msg.setText(message);
        // Without a room the method returns without ever calling the callback, so the caller gets
        // neither true nor false.
        if (conversation == null){
            AppLog.debug("TAG", "未获得房间信息无法发送消息");
            return;
        }
        // 发送消息，发送结果通过 Callback 返回

        // 广播模式下只有创建者可以发送
        if (conversation.get("broadcast") != null){
            String str = ((String) conversation.get("broadcast"));
            if (str.equals("OK") && !conversation.getCreator().equals(client.getClientId())){
                if (callback != null){
                    callback.onComplete(false);
                }
                return;
            }
        }
        AppLog.debug("TAG", "发送消息"+message);
        LCIMMessageOption option = new LCIMMessageOption();
        // Every message from this class is sent with high priority.
        option.setPriority(LCIMMessageOption.MessagePriority.High);

        conversation.sendMessage(msg, option, new LCIMConversationCallback() {
            @Override
            public void done(LCIMException e) {
                if (e == null) {
                    if (callback != null) {
                        callback.onComplete(true);
                    }
                    AppLog.debug("TAG", "发送成功！");
                }else{
                    if (callback != null) {
                        callback.onComplete(false);
                    }
                    e.printStackTrace();
                    AppLog.debug("TAG", "发送失败！");
                }
            }
        });
    }
    /**
     * Forwards only text messages, as "MESSAGE_TEXT" with a map of the sender id under "name" and
     * the text under "text"; other message types are ignored.
     */
    public static class MessageListener extends LCIMMessageHandler {
        public MessageListener() {
        }

        @Override
        public void onMessage(LCIMMessage message, LCIMConversation conversation, LCIMClient client) {
            if (message instanceof LCIMTextMessage){
                LCIMTextMessage textMessage = (LCIMTextMessage) message;
                AppLog.info("TAG", "接收到聊天室消息："+textMessage.getText());
                if(ChatRoomManager.getInstance().eventListener !=null) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("name",message.getFrom());
                    map.put("text",textMessage.getText());
                    ChatRoomManager.getInstance().eventListener.invokeMethod("MESSAGE_TEXT", map);
                }
                AppLog.info("TAG", "接收到聊天室消息："+textMessage.getText());
            }
        }
    }
    /**
     * Receives true only when the server created the room, which by then is stored in
     * conversation.
     */
    interface CreateRoomCallback {
        void onComplete(boolean b);
    }
    /**
     * Read afresh on every event, so it can be replaced or set back to null at any time.
     */
    public void setEventListener(io.flutter.plugin.common.MethodChannel eventListener) {
        this.eventListener = eventListener;
    }

    //聊天室状态回调
    public class ConversationEventListener extends LCIMConversationEventHandler {
        /**
         * Turns each conversation event into a channel call named after the event, and skips the
         * call while no eventListener is set.
         */
        public ConversationEventListener() {
        }
        //新成员加入
        @Override
        public void onMemberJoined(LCIMClient client, LCIMConversation conversation, List<String> members, String invitedBy) {
            AppLog.debug("TAG", "加入到群聊:");
            if(ChatRoomManager.getInstance().eventListener !=null) {
                // Sends the list of joined member ids as the argument.
                ChatRoomManager.getInstance().eventListener.invokeMethod("CONVERSATION_JOINED", members);
            }
            for(String s:members){
                AppLog.debug("TAG", s+"加入到群聊:"+conversation.getConversationId());
            }
        }
        //成员离开
        @Override
        public void onMemberLeft(LCIMClient client, LCIMConversation conversation, List<String> members, String kickedBy) {
            if(ChatRoomManager.getInstance().eventListener !=null) {
                // Sends the list of ids that left under the name "CONVERSATION_LEFTED", which
                // Flutter must match exactly.
                ChatRoomManager.getInstance().eventListener.invokeMethod("CONVERSATION_LEFTED", members);
            }
            for(String s:members){
                AppLog.debug("TAG", s+"离开群聊:"+conversation.getConversationId());
            }
        }

        //被邀请加入群聊时触发此逻辑
        @Override
        public void onInvited(LCIMClient client, LCIMConversation conversation, String invitedBy) {
            // 当前用户 clientId 被别人添加到群聊触发此事件
            if(ChatRoomManager.getInstance().eventListener !=null) {
                // Only the inviter id is sent; the conversation itself is only logged.
                ChatRoomManager.getInstance().eventListener.invokeMethod("CONVERSATION_INVITED", invitedBy);
            }
            AppLog.debug("TAG", "您被邀请加入群聊"+conversation.getConversationId());
        }

        //当您被请离群聊时触发此回调方法
        @Override
        public void onKicked(LCIMClient client, LCIMConversation conversation, String kickedBy) {
            if(ChatRoomManager.getInstance().eventListener !=null) {
                // Only the id of whoever removed this client is sent.
                ChatRoomManager.getInstance().eventListener.invokeMethod("CONVERSATION_KICKED", kickedBy);
            }
            AppLog.debug("TAG", "您已经被请离开群聊"+kickedBy);
        }

        //群聊信息更新，如果开启广播模式，会得到回调
        @Override
        public void onInfoChanged(LCIMClient client, LCIMConversation conversation, JSONObject attributes, String operator) {
            if(ChatRoomManager.getInstance().eventListener !=null) {
                // If the changed attributes carry an "attr" string, only that string is sent;
                // otherwise the whole object goes as JSON text, so a change to {"broadcast":"OK"}
                // without "attr" arrives as that JSON string.
                if ( attributes.getString("attr")!= null){
                    ChatRoomManager.getInstance().eventListener.invokeMethod("CONVERSATION_INFOCHANGE", attributes.getString("attr"));
                }else{
                    ChatRoomManager.getInstance().eventListener.invokeMethod("CONVERSATION_INFOCHANGE", attributes.toJSONString());
                }

            }
            AppLog.debug("TAG", "群组属性变更"+attributes.toJSONString());
        }
    }
    /**
     * Receives true only after the join succeeds; a failed query, no match or a failed join all
     * give false.
     */
    interface JoinRoomCallback {
        void onComplete(boolean b);
    }
    interface SendMessageCallback {
        void onComplete(boolean b);
    }
    interface LoginCallback{
        void onComplete(boolean b);
    }
    interface EnableBroadcastCallback{
        void onComplete(boolean b);
    }
    interface DisableBroadcastCallback{
        void onComplete(boolean b);
    }
}
