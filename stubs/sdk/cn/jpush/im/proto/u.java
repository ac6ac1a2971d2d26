// Stand-in for a JPush IM protobuf message: an id and two optional byte fields; j() starts a builder.
package cn.jpush.im.proto;

import com.google.protobuf.jpush.c;

public final class u {
    private final long id;
    private final c b;
    private final c c;

    u(long id, c b, c c) {
        this.id = id;
        this.b = b;
        this.c = c;
    }

    public static v j() {
        return new v();
    }

    public long getId() {
        return id;
    }

    public boolean hasB() {
        return b != null;
    }

    public c getB() {
        return b;
    }

    public boolean hasC() {
        return c != null;
    }

    public c getC() {
        return c;
    }
}
