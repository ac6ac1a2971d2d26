// Stand-in for JPush IM's command base class that n.java extends: a command's fields turn into
// an h for one request id and nonce.
package cn.jpush.proto.common.imcommands;

public abstract class i {
    abstract h a(long rid, String nonce);
}
