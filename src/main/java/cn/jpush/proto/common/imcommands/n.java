/*
 * Builds the outgoing command for this type from its three annotated fields. The long is always
 * set, each string is added only when it is non-null, and the built value is wrapped with the
 * fixed numbers 12 and 1 plus the caller's rid and nonce.
 */
package cn.jpush.proto.common.imcommands;

import cn.jpush.im.proto.u;
import cn.jpush.im.proto.v;

import com.google.gson.jpush.annotations.a_2;
import com.google.protobuf.jpush.c;

public class n extends i {
    // 字段名由 Gson 按名称映射，保持不变
    @a_2
    long a;
    @a_2
    String b;
    @a_2
    String c_2;

    @Override
    final h a(long rid, String nonce) {
        v builder = u.j().a(a);
        if (b != null) {
            builder.a(c.a(b));
        }
        if (c_2 != null) {
            builder.b(c.a(c_2));
        }
        return new h(12, 1, rid, nonce, builder.a());
    }

}
