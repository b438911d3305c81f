// Stand-in for LeanCloud IM 8.x LCIMTextMessage (not served; its service can't be had): plain stand-in.
package cn.leancloud.im.v2.messages;

import cn.leancloud.im.v2.LCIMMessage;

public class LCIMTextMessage extends LCIMMessage {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
