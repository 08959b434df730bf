/*
 * Lists contacts by name and number, and reports the position of a tapped row through
 * OnItemClickListener. That position is an index into the list currently displayed. filter
 * rebuilds that displayed list from the constructor's snapshot by matching the lowercased text
 * against each contact's address, then rebinds all rows.
 */
package com.welreza.phonex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welreza.phonex.R;
import com.welreza.phonex.object.ObjectContact;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Contact list adapter. The list passed in is displayed and filtered in place, while arrAllContact
 * keeps the full set.
 */
public class SimpleContactAdapter extends RecyclerView.Adapter<SimpleContactAdapter.SMSViewHolder> {
    private static final String TAG = SimpleContactAdapter.class.getSimpleName();

    private Context mContext;
    private ArrayList<ObjectContact> arrContact;
    /**
     * Copied once in the constructor, so contacts added to the caller's list later vanish from the
     * display on the next filter.
     */
    private ArrayList<ObjectContact> arrAllContact = new ArrayList<>();

    private OnItemClickListener listener;

    public SimpleContactAdapter(Context mContext, ArrayList<ObjectContact> arrContact, OnItemClickListener listener) {
        this.mContext = mContext;
        this.arrContact = arrContact;
        this.listener = listener;
        arrAllContact.addAll(arrContact);
    }

    public void filter(String charText) {
        arrContact.clear();
        // charText must not be null. Matching uses the address only, so "0912" keeps a contact
        // numbered 0912345678 whatever its name. When the text is not empty, every address must be
        // non-null.
        charText = charText.toLowerCase(Locale.getDefault());
        if (charText.length() == 0) {
            arrContact.addAll(arrAllContact);
        } else {
            for (ObjectContact item : arrAllContact) {
                if (item.getAddress().toLowerCase(Locale.getDefault()).contains(charText)) {
                    arrContact.add(item);
                }
            }
        }
        // Rebinding refreshes the positions captured by the click listeners to match the filtered
        // list.
        notifyDataSetChanged();
    }

    @Override
    public SMSViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.row_contact, parent, false);
        return new SMSViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SMSViewHolder holder, final int position) {
        ObjectContact data = arrContact.get(position);

        holder.tvContactName.setText(data.getName());
        holder.tvContactNumber.setText(data.getAddress());

        holder.bind(position, listener);
    }

    @Override
    public int getItemCount() {
        return arrContact.size();
    }

    public class SMSViewHolder extends RecyclerView.ViewHolder {
        private TextView tvContactName, tvContactNumber;

        public SMSViewHolder(View itemView) {
            super(itemView);
            tvContactName = itemView.findViewById(R.id.tvContactName);
            tvContactNumber = itemView.findViewById(R.id.tvContactNumber);

        }

        /**
         * Replaces the listener on every bind, so a recycled row reports the position it was last
         * bound to.
         */
        public void bind(final int position, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.OnItemClick(position);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void OnItemClick(int position);
    }
}
