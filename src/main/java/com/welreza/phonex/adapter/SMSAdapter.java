/*
 * Shows a thread's messages as chat bubbles, mixing real messages with status rows whose id
 * matches a CommonVL status id. A message row takes its alignment, text color and background from
 * its folder. Its time subtext appears only on the row whose position equals posRow. setOnclickRow
 * only stores that position, so the caller must notify the adapter before the change appears. A
 * tap on any row hands its position to listener.OnLongClick.
 */
package com.welreza.phonex.adapter;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welreza.phonex.R;
import com.welreza.phonex.method.DateTime;
import com.welreza.phonex.object.ObjectSMS;
import com.welreza.phonex.util.CommonVL;

import java.util.ArrayList;

public class SMSAdapter extends RecyclerView.Adapter<SMSAdapter.SMSViewHolder> {
    private static final String TAG = SMSAdapter.class.getSimpleName();

    private Context mContext;
    private ArrayList<ObjectSMS> arrSMS;
    /**
     * Defaults to 0, so until setOnclickRow is called the first row, if it is a message row, shows
     * its time.
     */
    private int posRow;

    private OnItemLongClickListener listener;

    public SMSAdapter(Context mContext, ArrayList<ObjectSMS> arrSMS, OnItemLongClickListener listenerLongClick) {
        this.mContext = mContext;
        this.arrSMS = arrSMS;
        this.listener = listenerLongClick;
    }

    @Override
    public SMSViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.row_sms, parent, false);
        return new SMSViewHolder(view);
    }

    /**
     * setBackground on the bubble needs API level 16.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onBindViewHolder(SMSViewHolder holder, int position) {
        ObjectSMS data = arrSMS.get(position);
        // The status ids CommonVL.sentId, deliverId and seenId show only the sent, delivered or
        // seen subtext with the bubble hidden. These rows skip the posRow date check, so their
        // subtext is always shown.
        holder.tvSMSDateTime.setVisibility(View.VISIBLE);
        // The subtext is made visible before branching because a recycled holder may still have it
        // hidden from the row bound before.
        if (data.getId() == CommonVL.sentId) {
            holder.llSMSContent.setGravity(Gravity.RIGHT);
            holder.tvSMSDateTime.setText(mContext.getString(R.string.subtextSMSSent));
            holder.tvSMSContent.setVisibility(View.GONE);
        } else if (data.getId() == CommonVL.deliverId) {
            holder.llSMSContent.setGravity(Gravity.RIGHT);
            holder.tvSMSDateTime.setText(mContext.getString(R.string.subtextSMSDelivered));
            holder.tvSMSContent.setVisibility(View.GONE);
        } else if (data.getId() == CommonVL.seenId) {
            holder.llSMSContent.setGravity(Gravity.LEFT);
            holder.tvSMSDateTime.setText(mContext.getString(R.string.subtextSMSSeen));
            holder.tvSMSContent.setVisibility(View.GONE);
        } else {
            // Made visible again because a recycled holder may come from a status or failed row
            // that hid it.
            holder.tvSMSContent.setVisibility(View.VISIBLE);
            holder.tvSMSContent.setText(data.getMsg());
            holder.tvSMSDateTime.setText(DateTime.getDateTime(data.getDate()));
            // A folder of "sent" aligns right in white on the sent background, and "inbox" aligns
            // left in black. Any other folder, or none (a draft or queued message), is shown as
            // failed with the content hidden.
            if ("sent".equals(data.getFolderName())) {
                holder.llSMSContent.setGravity(Gravity.RIGHT);
                holder.tvSMSContent.setTextColor(mContext.getResources().getColor(R.color.white));
                holder.tvSMSContent.setBackground(mContext.getResources().getDrawable(R.drawable.bg_sms_sent));
            } else if ("inbox".equals(data.getFolderName())) {
                holder.llSMSContent.setGravity(Gravity.LEFT);
                holder.tvSMSContent.setTextColor(mContext.getResources().getColor(R.color.black));
                holder.tvSMSContent.setBackground(mContext.getResources().getDrawable(R.drawable.bg_sms_inbox));
            } else {
                // This failed subtext still passes through the posRow check below, so it shows
                // only on the selected row.
                holder.tvSMSDateTime.setText(mContext.getString(R.string.subtextSMSFailed));
                holder.tvSMSContent.setVisibility(View.GONE);
                holder.llSMSContent.setGravity(Gravity.LEFT);
            }
            // Example: after setOnclickRow(4) and a refresh, row 4 shows its time or failed
            // subtext, and every other message row hides it.
            if (posRow == position) {
                holder.tvSMSDateTime.setVisibility(View.VISIBLE);
            } else {
                holder.tvSMSDateTime.setVisibility(View.GONE);
            }
        }
        // Status rows get the tap listener too, so tapping one also reports its position.
        holder.bind(position, listener);
    }

    /**
     * Stores the selected row without calling notify, so nothing on screen changes until the
     * caller refreshes the adapter.
     */
    public void setOnclickRow(int pos) {
        posRow = pos;
    }

    @Override
    public int getItemCount() {
        return arrSMS.size();
    }

    public class SMSViewHolder extends RecyclerView.ViewHolder {
        private TextView tvSMSContent, tvSMSDateTime;
        private LinearLayout llSMSContent;

        public SMSViewHolder(View itemView) {
            super(itemView);
            tvSMSContent = itemView.findViewById(R.id.tvSMSContent);
            tvSMSDateTime = itemView.findViewById(R.id.tvSMSDateTime);
            llSMSContent = itemView.findViewById(R.id.llSMSContent);

        }

        /**
         * Sets a plain click listener rather than a long-click one, so a single tap calls
         * OnLongClick with the position captured at bind time.
         */
        public void bind(final int position, final OnItemLongClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.OnLongClick(position);
                }
            });
        }
    }

    public interface OnItemLongClickListener {
        void OnLongClick(int position);
    }
}
