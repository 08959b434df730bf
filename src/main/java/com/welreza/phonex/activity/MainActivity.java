/*
 * Lists the message threads and keeps the list current. loadData replaces the rows from
 * ConversionSMSLoader and builds a fresh ConversionAdapter. It runs on every onStart, after a
 * delete and on each RELOAD_DATA broadcast, and the receiver for that broadcast is registered only
 * between onStart and onStop. The search watcher asks the current adapter to filter, and that
 * filter narrows the same list it was given. Because of this, adapter positions index
 * arrConversion directly.
 */
package com.welreza.phonex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welreza.phonex.R;
import com.welreza.phonex.adapter.ConversionAdapter;
import com.welreza.phonex.dataloader.ConversionSMSLoader;
import com.welreza.phonex.object.ObjectConversion;
import com.welreza.phonex.util.CommonVL;
import com.welreza.phonex.util.CommonVL.ActionConversion;

import java.util.ArrayList;

/**
 * Conversation list, the launcher. One row a thread, newest first; the search field filters it by
 * name, a swipe row's delete area deletes the thread and a tap opens it.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, ConversionAdapter.OnItemClickListener, ConversionAdapter.SwipeItemClickListener {

    private static final String TAG = MainActivity.class.getSimpleName();

    private EditText edtSearch;
    private Button btnNewSMS;
    private RecyclerView rcvConversion;

    private ConversionAdapter adapter;
    private ArrayList<ObjectConversion> arrConversion;

    /**
     * Built once and reused for each registration in onStart.
     */
    private IntentFilter filter;
    private BroadcastReceiver BroadcastRv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        edtSearch = findViewById(R.id.edtSearch);
        btnNewSMS = findViewById(R.id.btnNewSMS);
        rcvConversion = findViewById(R.id.rcvConversion);

        btnNewSMS.setOnClickListener(this);

        arrConversion = new ArrayList<>();
        rcvConversion.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // adapter is null only before the first loadData, which runs in onStart after this
                // listener exists.
                if (adapter != null) {
                    adapter.filter(s.toString());
                }
            }
        });

        BroadcastRv = new BroadcastRv();
        filter = new IntentFilter(CommonVL.RELOAD_DATA);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads on every start, so coming back from a thread or the compose screen shows what is
        // stored now.
        registerReceiver(BroadcastRv, filter);
        loadData();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(BroadcastRv);
    }

    /**
     * A new adapter takes its full copy of the new rows, and the search text is applied again.
     */
    private void loadData() {
        arrConversion.clear();
        arrConversion.addAll(ConversionSMSLoader.getAllConversionSMS(this));
        // A new adapter, rather than a notify, so it takes the refreshed rows as its full set
        // before any filter.
        adapter = new ConversionAdapter(this, arrConversion, this, this);
        rcvConversion.setAdapter(adapter);
        // Example: with "ann" in the field, a reload shows only Anna's thread again instead of
        // every thread.
        if (edtSearch.length() > 0) {
            adapter.filter(edtSearch.getText().toString());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnNewSMS:
                startActivity(new Intent(this, NewSMSActivity.class));
                break;
        }
    }

    @Override
    public void OnItemClick(int position) {
        Intent intent = new Intent(this, ConversionSMSActivity.class);
        intent.setAction(ActionConversion.Key);
        // Only the thread id is passed; the thread screen loads its messages itself.
        intent.putExtra(ActionConversion.ThreadId, arrConversion.get(position).getThreadId());
        startActivity(intent);
    }

    @Override
    public void OnSwipeItemClick(int position) {
        // Deletes the stored thread, then reloads instead of removing the row, so the list matches
        // the store.
        ConversionSMSLoader.deleteByThreadId(this, arrConversion.get(position).getThreadId());
        loadData();
    }

    private class BroadcastRv extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadData();
        }
    }
}
