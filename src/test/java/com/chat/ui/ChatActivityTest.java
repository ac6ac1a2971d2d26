/*
 * Robolectric tests drive the app's screens end to end. They cover registering through
 * RegisterActivity, chatting with a seller from a product page, announcing a new chat peer,
 * switching message vibration, and carrying a nickname and avatar into the chat profile. Each test
 * starts logged out and builds addresses from a static counter, so names do not collide within one
 * run. Steps that depend on asynchronous work poll with await rather than asserting at once.
 */
package com.chat.ui;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.chat.Constant;
import com.chat.DemoHelper;
import com.chat.UserProfileManager;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.obvaro.AppTestCase;
import com.obvaro.activity.MessageVibrateActivity;
import com.obvaro.activity.ModifyPersionInfoActivity;
import com.obvaro.activity.PersonalDetailActivity;
import com.obvaro.activity.ProductDetailActivity;
import com.obvaro.activity.R;
import com.obvaro.activity.RegisterActivity;
import com.obvaro.user.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatActivityTest extends AppTestCase {

    /**
     * Shared by email and by the peer name, so every generated account name in the run is
     * distinct.
     */
    private static int accounts;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void logOut() {
        // Makes every test start logged out, so a session left over by an earlier test does not
        // carry into the next.
        UserManager.loginOut();
    }

    @Test
    public void theProductsChatButtonTalksToTheSeller() {
        String seller = email("seller");
        String buyer = email("buyer");
        int sellerId = registerInApp(seller, "Seller");
        registerInApp(buyer, "Buyer");
        verifyShop(sellerId);
        int productId = publish(sellerId, "Lamp", 10, 5);
        login(buyer);
        // Logging in to the app is expected to also log in to chat, under the name UserManager
        // derives from the email.
        assertEquals(UserManager.getChatUserName(buyer), EMChatManager.getInstance().getCurrentUser());

        ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class,
                new Intent(app, ProductDetailActivity.class).putExtra(ProductDetailActivity.PRODUCT_ID_KEY, productId))
                .setup().get();
        TextView sellerName = (TextView) detail.findViewById(R.id.product_username);
        // The seller's nick arrives asynchronously, so the test waits for it before pressing the
        // message button.
        await(() -> "Seller".contentEquals(sellerName.getText()));
        detail.findViewById(R.id.message_product).performClick();
        // The chat screen is built from the intent the product page started, so it opens with
        // whatever peer that intent names.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        send(chat, "Is it still for sale?");
        // A cleared input field is taken as the sign that the message was sent.
        assertEquals("", ((EditText) chat.findViewById(R.id.chat_input)).getText().toString());

        // Logging out of the app is expected to end the chat session too, before the seller logs
        // in.
        UserManager.loginOut();
        assertFalse(DemoHelper.getInstance().isLoggedIn());
        login(seller);
        ChatActivity sellerSide = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("userId", UserManager.getChatUserName(buyer))).setup().get();
        // Row 0 of the seller's chat must show the buyer's chat name as sender and the buyer's
        // text.
        assertEquals(UserManager.getChatUserName(buyer), shownMessage(sellerSide, 0, R.id.chat_item_from));
        assertEquals("Is it still for sale?", shownMessage(sellerSide, 0, R.id.chat_item_text));
    }

    @Test
    public void aNewPeerIsAnnouncedAndMessagesVibrateOnlyWhileSwitchedOn() throws Exception {
        String me = email("me");
        registerInApp(me, "Me");
        login(me);
        List<Intent> announced = new ArrayList<>();
        // Collects local broadcasts announcing contact changes, so the test can count them.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                announced.add(intent);
            }
        }, new IntentFilter(Constant.ACTION_CONTACT_CHANGED));
        // The peer is created and logged in on a separate chat manager rather than through the
        // app, so the app first learns of it from its incoming message.
        String peer = "peer" + (++accounts);
        EMChatManager peerDevice = new EMChatManager();
        peerDevice.createAccountOnServer(peer, "pw");
        peerDevice.login(peer, "pw", new EMCallBack() {
            public void onSuccess() {
            }

            public void onError(int code, String message) {
                // A login error fails the test from inside the callback.
                throw new AssertionError(message);
            }

            public void onProgress(int progress, String status) {
            }
        });
        MessageVibrateActivity vibrateSetting = Robolectric.setupActivity(MessageVibrateActivity.class);
        // From the assertions that follow, the first click is expected to switch vibration off and
        // the second to switch it back on.
        vibrateSetting.findViewById(R.id.message_vibrate_layout).performClick();

        peerDevice.sendTextMessage(UserManager.getChatUserName(me), "hello");
        // Runs queued main-thread work so that message handling finishes before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, announced.size());
        assertEquals(peer, announced.get(0).getStringExtra(Constant.EXTRA_USER_ID));
        // No vibration is recorded while the setting is off.
        assertEquals(0, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        vibrateSetting.findViewById(R.id.message_vibrate_layout).performClick();
        peerDevice.sendTextMessage(UserManager.getChatUserName(me), "again");
        shadowOf(Looper.getMainLooper()).idle();
        // A second message from the now known peer adds no new announcement, so the count stays at
        // 1.
        assertEquals(1, announced.size());
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds() > 0);
    }

    @Test
    public void aNickChangeAndAHeadUploadReachTheChatProfile() throws Exception {
        String me = email("me");
        registerInApp(me, "Ann");
        login(me);
        ModifyPersionInfoActivity modify = Robolectric.buildActivity(ModifyPersionInfoActivity.class,
                new Intent(app, ModifyPersionInfoActivity.class).putExtra(ModifyPersionInfoActivity.MODIFY_TYPE_KEY, 0))
                .setup().get();
        ((EditText) modify.findViewById(R.id.modify_text_content)).setText("Annie");
        modify.findViewById(R.id.submit_modify).performClick();
        // The screen finishing marks the save as done; the chat profile's nick must then match the
        // submitted text.
        await(modify::isFinishing);
        UserProfileManager profile = DemoHelper.getInstance().getUserProfileManager();
        assertEquals("Annie", profile.getCurrentUserNick());

        PersonalDetailActivity detail = Robolectric.setupActivity(PersonalDetailActivity.class);
        await(() -> "Annie".contentEquals(((TextView) detail.findViewById(R.id.username)).getText()));
        // Tapping the head opens a popup; its album choice starts a picker activity, whose result
        // is fed back below.
        detail.findViewById(R.id.head_detail).performClick();
        // the album, as Robolectric has no MediaStore to take the camera's file:// output
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.choose_album).performClick();
        // A small PNG is written to the cache directory and returned as the album result through a
        // file Uri.
        File picked = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        // the crop screen returns; the picture uploads, then the chat profile keeps its copy
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        // Polls until the chat profile's avatar is a file: URI, which happens only after the
        // upload and local copy both finish.
        await(() -> profile.getCurrentUserAvatar() != null && profile.getCurrentUserAvatar().startsWith("file:"));
    }

    @Test
    public void anEmptyMessageSendsNothing() {
        String seller = email("seller");
        String buyer = email("buyer");
        registerInApp(seller, "Seller");
        registerInApp(buyer, "Buyer");
        login(buyer);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("userId", UserManager.getChatUserName(seller))).setup().get();
        // Whitespace-only text must leave both the stored conversation and the message list empty.
        send(chat, "   ");
        assertTrue(EMChatManager.getInstance().getConversation(UserManager.getChatUserName(seller)).isEmpty());
        assertEquals(0, ((ListView) chat.findViewById(R.id.chat_listview)).getAdapter().getCount());
    }

    private static String email(String name) {
        return "chat" + name + (++accounts) + "@example.com";
    }

    /** Registers through RegisterActivity, which also makes the chat account; answers the userId. */
    private int registerInApp(String email, String nick) {
        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        ((EditText) register.findViewById(R.id.username)).setText(nick);
        ((EditText) register.findViewById(R.id.email)).setText(email);
        ((EditText) register.findViewById(R.id.password)).setText(PASSWORD);
        register.findViewById(R.id.register_agreement_layout).performClick();
        register.findViewById(R.id.register_btn).performClick();
        // Registration also logs the new user in, so the helper waits for the chat session under
        // the new name, reads the id, and logs out again; callers are left logged out.
        await(() -> UserManager.getChatUserName(email).equals(DemoHelper.getInstance().getCurrentUserName()));
        int userId = UserManager.getUserVO().getUserId();
        UserManager.loginOut();
        return userId;
    }

    private static void send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.chat_input)).setText(text);
        chat.findViewById(R.id.chat_send).performClick();
    }

    private static String shownMessage(ChatActivity chat, int position, int viewId) {
        ListView list = (ListView) chat.findViewById(R.id.chat_listview);
        // Builds the row directly from the list's adapter, so the check does not depend on the
        // list having laid out its children.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(viewId)).getText().toString();
    }
}
