// Stand-in for the builder of the JPush IM message u: a(long) sets the id, a(c) and b(c) the two
// optional byte fields, a() builds the message.
package cn.jpush.im.proto;

import com.google.protobuf.jpush.c;

public final class v {
    private long id;
    private c b;
    private c c;

    v() {
    }

    public v a(long id) {
        this.id = id;
        return this;
    }

    public v a(c value) {
        this.b = value;
        return this;
    }

    public v b(c value) {
        this.c = value;
        return this;
    }

    public u a() {
        return new u(id, b, c);
    }
}
