/*
 * Shows who a phone number belongs to. The number arrives as an intent extra and is looked up
 * through ContactLoader. The screen then shows either the matching contact's name and stored
 * address, or a notice with the raw number. A back control, a call button and a save button are
 * wired in initView, and the save button is visible only when no contact matched.
 */
package com.welreza.phonex.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welreza.phonex.R;
import com.welreza.phonex.dataloader.ContactLoader;
import com.welreza.phonex.object.ObjectContact;
import com.welreza.phonex.util.CommonVL;

public class InfoConversionActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = InfoConversionActivity.class.getSimpleName();

    private LinearLayout llBack;
    private TextView tvName;
    private TextView tvPhoneNumber;
    private ImageButton ibtnCall;
    private ImageButton ibtnSave;

    /**
     * Number taken from the CommonVL.NUMBER extra. The call and save buttons always use this
     * value, even when a contact matched and its own address is the one displayed.
     */
    private String address;

    /**
     * Null when there is no intent or no contact matched the number; this picks which branch below
     * fills the views.
     */
    private ObjectContact mObjectContact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_conversion);

        Intent mIntent = getIntent();

        if (mIntent != null) {
            address = mIntent.getStringExtra(CommonVL.NUMBER);

            // check phone number in contact
            mObjectContact = ContactLoader.getContactByNumber(this, address);
        }

        // Must run before the branches below, because they write to the views that initView looks
        // up.
        initView();

        if (mObjectContact == null) {
            tvName.setText("It's not in your contact yet");
            tvPhoneNumber.setText(address);
            ibtnSave.setVisibility(View.VISIBLE);
        } else {
            tvName.setText(mObjectContact.getName());
            tvPhoneNumber.setText(mObjectContact.getAddress());
            ibtnSave.setVisibility(View.GONE);
        }
    }

    private void initView() {
        llBack = findViewById(R.id.llBack);
        tvName = findViewById(R.id.tvName);
        tvPhoneNumber = findViewById(R.id.tvPhoneNumber);
        ibtnCall = findViewById(R.id.ibtnCall);
        ibtnSave = findViewById(R.id.ibtnSave);

        llBack.setOnClickListener(this);
        ibtnCall.setOnClickListener(this);
        ibtnSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llBack:
                onBackPressed();
                break;
            case R.id.ibtnCall:
                callNumber(address);
                break;
            case R.id.ibtnSave:
                addContact();
                break;
        }
    }

    private void callNumber(String phoneNumber) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
        // the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null));
        startActivity(intent);
    }

    private void addContact() {
        Intent contactIntent = new Intent(ContactsContract.Intents.Insert.ACTION);
        contactIntent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        // Prefills an empty name and the number, so the user completes the contact in the system
        // editor.
        contactIntent
                .putExtra(ContactsContract.Intents.Insert.NAME, "")
                .putExtra(ContactsContract.Intents.Insert.PHONE, address);
        startActivityForResult(contactIntent, 1);
    }

}
