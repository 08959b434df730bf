package com.welreza.phonex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.welreza.phonex.R;
import com.welreza.phonex.adapter.SimpleContactAdapter;
import com.welreza.phonex.dataloader.ContactLoader;
import com.welreza.phonex.object.ObjectContact;
import com.welreza.phonex.util.CommonVL.ActionChoiceContact;

import java.util.ArrayList;

/**
 * Every contact; a pick goes back to the compose screen with the chosen contact.
 */
public class ContactActivity extends AppCompatActivity implements SimpleContactAdapter.OnItemClickListener {

    private static final String TAG = ContactActivity.class.getSimpleName();

    private RecyclerView rcvContact;
    private ArrayList<ObjectContact> arrContact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        rcvContact = findViewById(R.id.rcvContact);
        arrContact = ContactLoader.getAllContact(this);
        rcvContact.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rcvContact.setAdapter(new SimpleContactAdapter(this, arrContact, this));
    }

    @Override
    public void OnItemClick(int position) {
        Intent intent = new Intent(this, NewSMSActivity.class);
        intent.setAction(ActionChoiceContact.Key);
        intent.putExtra(ActionChoiceContact.Contact, arrContact.get(position));
        // Clears the compose screen that opened this one, and this one, so a single compose
        // screen with the chosen contact stays on the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
