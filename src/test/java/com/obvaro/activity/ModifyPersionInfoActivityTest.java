package com.obvaro.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.obvaro.AppTestCase;
import com.obvaro.user.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class ModifyPersionInfoActivityTest extends AppTestCase {

    private int me;
    private ActivityController<PersonalDetailActivity> detail;

    @Before
    public void openOwnDetail() {
        UserManager.loginOut();
        me = register("me@mp.com", "Me");
        login("me@mp.com");
        detail = Robolectric.buildActivity(PersonalDetailActivity.class,
                new Intent().putExtra(PersonalDetailActivity.PERSONAL_OPERATION_KEY, 0)).setup();
        await(() -> text(detail.get(), R.id.username).equals("Me"));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the editor from the detail row and submits the value. */
    private ModifyPersionInfoActivity edit(int row, String value) {
        detail.get().findViewById(row).performClick();
        ModifyPersionInfoActivity editor = Robolectric.buildActivity(ModifyPersionInfoActivity.class,
                shadowOf(detail.get()).getNextStartedActivity()).setup().get();
        ((EditText) editor.findViewById(R.id.modify_text_content)).setText(value);
        editor.findViewById(R.id.submit_modify).performClick();
        return editor;
    }

    @Test
    public void nickAndIntroductionAreSavedAndShownOnReturn() {
        detail.get().findViewById(R.id.username_layout).performClick();
        ModifyPersionInfoActivity nickEditor = Robolectric.buildActivity(ModifyPersionInfoActivity.class,
                shadowOf(detail.get()).getNextStartedActivity()).setup().get();
        assertEquals("Me", text(nickEditor, R.id.modify_text_content));

        ModifyPersionInfoActivity editor = edit(R.id.username_layout, "New Me");
        await(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals("New Me", UserManager.getUserVO().getNick());
        await(edit(R.id.self_introduction_layout, "Teapots since 1990")::isFinishing);

        detail.pause().resume();
        await(() -> text(detail.get(), R.id.self_introduction).equals("Teapots since 1990"));
        assertEquals("New Me", text(detail.get(), R.id.username));
        assertEquals("New Me", post("user!queryUserCenter", "userId", "" + me).get("nick").asText());
    }

    @Test
    public void mobileMustBeAMobileNumber() {
        for (String wrong : new String[] {"12ab", "me@mp.com"}) {
            ModifyPersionInfoActivity editor = edit(R.id.mobile_layout, wrong);
            assertEquals("No valid mobile number", ShadowToast.getTextOfLatestToast());
            assertFalse(editor.isFinishing());
        }
        await(edit(R.id.mobile_layout, "13900001111")::isFinishing);
        assertEquals("13900001111", UserManager.getUserVO().getMobile());
        assertEquals("13900001111", post("user!queryUserCenter", "userId", "" + me).get("mobile").asText());
    }
}
