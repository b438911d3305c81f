// Stand-in for LeanCloud IM 8.x LCIMMessage (not served; its service can't be had): plain stand-in;
// the in-process service stamps the sender when the message is sent.
package cn.leancloud.im.v2;

public class LCIMMessage {
    String from;

    public String getFrom() {
        return from;
    }
}
