package com.obvaro.activity;

import android.widget.ListView;
import android.widget.TextView;

import com.obvaro.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class AttentionActivityTest extends AppTestCase {

    @Test
    public void opensWithItsTitleAndAnEmptyList() {
        AttentionActivity activity = Robolectric.setupActivity(AttentionActivity.class);
        assertEquals("Following", ((TextView) activity.findViewById(R.id.title_normal_text)).getText().toString());
        assertEquals(0, ((ListView) activity.findViewById(R.id.attention_listview)).getAdapter().getCount());
    }
}
