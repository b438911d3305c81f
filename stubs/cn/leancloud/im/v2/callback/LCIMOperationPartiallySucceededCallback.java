// Stand-in for LeanCloud IM 8.x LCIMOperationPartiallySucceededCallback (not served; its service
// can't be had): plain stand-in.
package cn.leancloud.im.v2.callback;

import java.util.List;

import cn.leancloud.im.v2.LCIMException;
import cn.leancloud.im.v2.conversation.LCIMOperationFailure;

public abstract class LCIMOperationPartiallySucceededCallback {
    public abstract void done(LCIMException e, List<String> successfulClientIds, List<LCIMOperationFailure> failures);
}
