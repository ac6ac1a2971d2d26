package com.obvaro;

import android.os.Looper;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.obvaro.model.UserVO;
import com.obvaro.network.NetWorkHelper;
import com.obvaro.user.UserManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import giftsend.GiftSendServer;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the GiftSend stand-in, started once and named by
 * giftsend.host before the app's NetWorkHelper loads. The helpers below set up what a test
 * needs on the stand-in directly; the job under test goes through the app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Static, so GiftSendServer starts once for every test class in the JVM; each test only resets
     * its data.
     */
    protected static final String HOST = GiftSendServer.start();

    static {
        // Static initializers run in textual order, so HOST is already running here. The property
        // has to be set before anything touches NetWorkHelper, including digest in register and
        // login.
        System.setProperty("giftsend.host", HOST);
    }

    protected static final String PASSWORD = "secret1";

    /**
     * Unknown properties are ignored so login can map its whole answer, success flag included,
     * into UserVO.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    @Before
    public void resetServer() {
        // Tests that post userId "1" or productId "1" rely on every test starting from this reset.
        GiftSendServer.reset();
    }

    /** Runs the main looper until the condition holds, as Volley delivers there; fails after 10 s. */
    protected static void await(BooleanSupplier condition) {
        // The 10000 ms deadline is wall-clock time. Server answers come from other threads and
        // only reach the main looper over time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs whatever has already been posted, including delivered responses, before the
            // condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline, so one that holds at the last round
            // still passes. fail throws, which ends the loop.
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the app");
            }
            try {
                // The short pause lets network threads post their results before the next idle.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Posts a form to the stand-in and answers its JSON. */
    protected static JsonNode post(String path, String... keysAndValues) {
        try {
            StringBuilder body = new StringBuilder();
            // Arguments come in key, value pairs; an odd count throws at i + 1. Only values are
            // encoded, so ("nick", "A b") gives "nick=A+b".
            for (int i = 0; i < keysAndValues.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                        .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
            }
            // path follows a slash, so "user!login" becomes HOST + "/user!login".
            HttpURLConnection connection = (HttpURLConnection) new URL(HOST + "/" + path).openConnection();
            // Writing a body makes this a POST.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // An HTTP error status makes getInputStream throw; it surfaces as a RuntimeException.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                in.transferTo(bytes);
                return MAPPER.readTree(bytes.toString("UTF-8"));
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Registers an account (user name = e-mail) with PASSWORD and answers its userId. */
    protected static int register(String email, String nick) {
        // The password goes through NetWorkHelper.digest, as the app sends it, so login later
        // matches.
        JsonNode answer = post("user!register", "userName", email, "pwd", NetWorkHelper.digest(PASSWORD),
                "nick", nick, "realName", "");
        // Failure messages carry the whole answer, so the server's reason shows in the test
        // report.
        assertTrue(answer.toString(), answer.get("success").asBoolean());
        return answer.get("userId").asInt();
    }

    /** Logs an existing account in to the app, as LoginActivity does after the server's answer. */
    protected static UserVO login(String email) {
        JsonNode answer = post("user!login", "userName", email, "pwd", NetWorkHelper.digest(PASSWORD));
        assertTrue(answer.toString(), answer.get("success").asBoolean());
        UserVO userVO = MAPPER.convertValue(answer, UserVO.class);
        // The app now holds this user as if its own login had succeeded.
        UserManager.setUserVO(userVO, false);
        return userVO;
    }

    /** Gives a user both shop pictures, which the stand-in reviews into a verified shop. */
    protected static void verifyShop(int userId) {
        post("user!appOpenShop", "userId", "" + userId, "kaPic", HOST + "/upload/card.png",
                "yyCardPic", HOST + "/upload/licence.png");
    }

    /** A verified shop publishes a product running from today for ten days; answers its id. */
    protected static int publish(int shopId, String name, double price, int moq) {
        // productPic, styleId and bqId are JSON arrays sent as text. The dates run start, stop, yj
        // at 0, 10 and 20 days, keeping them in order.
        JsonNode answer = post("user!addProduct", "userId", "" + shopId, "productName", name,
                "productPic", "[{\"proUrl\":\"" + HOST + "/upload/" + name + ".png\",\"proDesc\":\"\"}]",
                "styleId", "[1]", "bqId", "[1]", "price", "" + price, "qdCount", "" + moq,
                "startTime", day(0), "stopTime", day(10), "yjTime", day(20),
                "useTsMsg", "", "tmallLink", "", "rmark", "");
        assertTrue(answer.toString(), answer.get("success").asBoolean());
        return answer.get("productId").asInt();
    }

    /** Today plus the given days as yyyyMMdd. */
    protected static String day(int plusDays) {
        // Uses the default zone, so a shifted default zone in a test shifts these dates too.
        // Calendar.add rolls the month: ten days after the 25th of a 30-day month is the 5th of
        // the next.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, plusDays);
        return new SimpleDateFormat("yyyyMMdd").format(calendar.getTime());
    }
}
