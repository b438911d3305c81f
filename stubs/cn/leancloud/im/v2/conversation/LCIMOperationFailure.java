// Stand-in for LeanCloud IM 8.x LCIMOperationFailure (not served; its service can't be had): plain
// stand-in; the in-process service never fails part of a member operation, so none is made.
package cn.leancloud.im.v2.conversation;

public class LCIMOperationFailure {
}
