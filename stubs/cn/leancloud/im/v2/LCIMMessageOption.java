// Stand-in for LeanCloud IM 8.x LCIMMessageOption (not served; its service can't be had): plain stand-in.
package cn.leancloud.im.v2;

public class LCIMMessageOption {
    public enum MessagePriority { High, Normal, Low }

    private MessagePriority priority;

    public void setPriority(MessagePriority priority) {
        this.priority = priority;
    }
}
