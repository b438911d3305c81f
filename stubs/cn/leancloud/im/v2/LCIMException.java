// Stand-in for LeanCloud IM 8.x LCIMException (not served; its service can't be had): plain stand-in
// on the served storage-core's LCException.
package cn.leancloud.im.v2;

import cn.leancloud.LCException;

public class LCIMException extends LCException {
    public LCIMException(int code, String message) {
        super(code, message);
    }
}
