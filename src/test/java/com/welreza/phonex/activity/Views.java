package com.welreza.phonex.activity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Shadows;

/** Reads what a screen shows, and answers the radio's sent and delivered reports. */
final class Views {

    private Views() {
    }

    /** Lays the list out on a phone-sized screen and returns its row at the position. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(position);
    }

    /** The text of a view in the row, or "" when the view is hidden. */
    static String text(View row, int id) {
        TextView view = row.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    /** Sends the intent of a sent or delivered PendingIntent with the radio's result code. */
    static void report(Context context, PendingIntent pendingIntent, int resultCode) {
        Intent intent = Shadows.shadowOf(pendingIntent).getSavedIntent();
        context.sendOrderedBroadcast(intent, null, null, null, resultCode, null, null);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
