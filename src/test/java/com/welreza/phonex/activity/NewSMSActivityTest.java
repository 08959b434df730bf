package com.welreza.phonex.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ImageButton;

import com.welreza.phonex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewSMSActivityTest {

    @Test
    public void typingContentSwitchesSendIcon() {
        NewSMSActivity activity = Robolectric.setupActivity(NewSMSActivity.class);
        ImageButton send = activity.findViewById(R.id.ibtnSend);
        EditText content = activity.findViewById(R.id.edtContent);

        content.setText("hello");
        assertEquals(R.drawable.ic_sent, shadowOf(send.getDrawable()).getCreatedFromResId());
        content.setText("");
        assertEquals(R.drawable.ic_send_gray, shadowOf(send.getDrawable()).getCreatedFromResId());
    }
}
