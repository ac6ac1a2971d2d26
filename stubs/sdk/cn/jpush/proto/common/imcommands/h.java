// Stand-in for JPush IM's outgoing command: command number, version, request id, nonce and body.
package cn.jpush.proto.common.imcommands;

public class h {
    private final int cmd;
    private final int version;
    private final long rid;
    private final String nonce;
    private final Object body;

    public h(int cmd, int version, long rid, String nonce, Object body) {
        this.cmd = cmd;
        this.version = version;
        this.rid = rid;
        this.nonce = nonce;
        this.body = body;
    }

    public int getCmd() {
        return cmd;
    }

    public int getVersion() {
        return version;
    }

    public long getRid() {
        return rid;
    }

    public String getNonce() {
        return nonce;
    }

    public Object getBody() {
        return body;
    }
}
