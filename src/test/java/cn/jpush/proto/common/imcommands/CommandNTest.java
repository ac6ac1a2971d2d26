/*
 * Expects a command built with only its first field set to give a request with command 12, version
 * 1, and the passed rid and nonce, whose body holds that id without either string field. It then
 * expects strings set later to appear as UTF-8 bytes in the next body built.
 */
package cn.jpush.proto.common.imcommands;

import cn.jpush.im.proto.u;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class CommandNTest {

    @Test
    public void buildsCommand12CarryingTheSetFieldsOnly() {
        n command = new n();
        command.a = 42;
        h request = command.a(7L, "nonce");
        assertEquals(12, request.getCmd());
        assertEquals(1, request.getVersion());
        assertEquals(7L, request.getRid());
        assertEquals("nonce", request.getNonce());
        u body = (u) request.getBody();
        assertEquals(42, body.getId());
        assertFalse(body.hasB() || body.hasC());

        // The same object is changed and built again, so this checks that fields set after a first
        // build are picked up.
        command.b = "bee";
        command.c_2 = "sea";
        body = (u) command.a(8L, "again").getBody();
        assertEquals("bee", body.getB().toStringUtf8());
        assertEquals("sea", body.getC().toStringUtf8());
    }
}
