/*
 * Shows conversation rows in a RecyclerView, each with a round thumbnail or initial, a name, a
 * time, a snippet and a failed or unread label, inside a swipe layout that reveals a delete area.
 * getItemCount and onBindViewHolder read the caller's list, which is held by reference, so filter
 * changes what is shown by rewriting that list from the snapshot taken in the constructor. Taps on
 * the row and on the delete area report the bound position through the two listener interfaces.
 * That position is an index into the list currently displayed, which may be filtered, not into the
 * full snapshot.
 */
package com.welreza.phonex.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.welreza.phonex.R;
import com.welreza.phonex.method.DateTime;
import com.welreza.phonex.object.ObjectConversion;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Conversation list adapter. The list passed in is the one displayed and filter rewrites it in
 * place. arrAllConversion keeps the full set to search.
 */
public class ConversionAdapter extends RecyclerView.Adapter<ConversionAdapter.MessageViewHolder> {
    private static final String TAG = ConversionAdapter.class.getSimpleName();

    private Context mContext;
    private ArrayList<ObjectConversion> arrConversion;
    /**
     * Copied once in the constructor. Items added to the caller's list later are not in it, so the
     * next filter call drops them from the display.
     */
    private ArrayList<ObjectConversion> arrAllConversion = new ArrayList<>();

    /**
     * Read on every bind to show or hide ivTicker on each row.
     */
    private boolean isShowDeleteIcon = false;
    private OnItemClickListener listener;
    private SwipeItemClickListener swipeListener;
    /**
     * Keeps the open or closed swipe state of each row under a string key, so a recycled view does
     * not carry over another row's swipe state.
     */
    private ViewBinderHelper binderHelper;

    public ConversionAdapter(Context mContext, ArrayList<ObjectConversion> arrConversion, OnItemClickListener listener, SwipeItemClickListener swipeListener) {
        this.mContext = mContext;
        this.arrConversion = arrConversion;
        arrAllConversion.addAll(arrConversion);
        this.listener = listener;
        this.swipeListener = swipeListener;
        binderHelper = new ViewBinderHelper();
        // Opening one row's swipe layout closes any other row that is open.
        binderHelper.setOpenOnlyOne(true);
    }

    /**
     * Case-insensitive substring match on the name, using the default locale. For example, "an"
     * matches "Dan" and "ANNA". Empty text restores every item; other text skips items without a
     * name.
     */
    public void filter(String charText) {
        arrConversion.clear();
        // charText must not be null. It is lowercased once here, so inside the loop only each
        // item's name needs lowercasing.
        charText = charText.toLowerCase(Locale.getDefault());
        if (charText.length() == 0) {
            arrConversion.addAll(arrAllConversion);
        } else {
            for (ObjectConversion item : arrAllConversion) {
                if (item.getName() != null && item.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    arrConversion.add(item);
                }
            }
        }
        // Rebinds every row, so the positions captured by the click listeners are refreshed to
        // match the rewritten list.
        notifyDataSetChanged();
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.row_conversion, parent, false);
        return new MessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, final int position) {
        ObjectConversion data = arrConversion.get(position);
        String strThumbnail = data.getImage();
        // Only a null image selects the initial. Any non-null string, even an empty one, is parsed
        // as a URI and handed to Glide.
        if (strThumbnail == null) {
            String strInitial = "?";
            // Falls back to "?" when the name is null or empty. For example, "Dan" gives "D".
            if (!TextUtils.isEmpty(data.getName()))
                strInitial = String.valueOf(data.getName().charAt(0));

            //Initial string in round
            TextDrawable drawableText = TextDrawable.builder().buildRound(strInitial,
                    mContext.getResources().getColor(R.color.bgThumbnailAddress));
            holder.ivMessageThumbnail.setImageDrawable(drawableText);
        }else { //Contact thumbnail available
            RequestOptions requestOptions = new RequestOptions();
            // Crops the loaded image to a circle so it matches the round initial drawable used by
            // the other branch.
            requestOptions.circleCrop();
            Glide.with(mContext)
                    .load(Uri.parse(strThumbnail))
                    .apply(requestOptions)
                    .into(holder.ivMessageThumbnail);
        }
        holder.tvMessageSender.setText(data.getName());
        holder.tvMessageTimeSent.setText(DateTime.getDateTime(data.getDate()));

        holder.tvMessageContent.setText(data.getSnippet());

        // position is captured at bind time. It stays in step with the list because filter calls
        // notifyDataSetChanged, which rebinds every row with its new index.
        holder.frmPrimary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.OnItemClick(position);
            }
        });

        if (isShowDeleteIcon) {
            holder.ivTicker.setVisibility(View.VISIBLE);
        } else {
            holder.ivTicker.setVisibility(View.GONE);
        }

        // The failed label wins over unread, so a row with type "5" and read state "0" shows
        // failed. The GONE branch is needed because holders are recycled and would otherwise keep
        // the label of the row bound before.
        if (TextUtils.equals(data.getType(), "5")) {
            holder.tvMessageType.setVisibility(View.VISIBLE);
            holder.tvMessageType.setText(R.string.failed);
        } else if (TextUtils.equals(data.getReadState(), "0")) {
            holder.tvMessageType.setVisibility(View.VISIBLE);
            holder.tvMessageType.setText(R.string.not_read);
        }else {
            holder.tvMessageType.setVisibility(View.GONE);
        }

        //Swipe to delete
        binderHelper.bind(holder.swipeLayout, position + "");
        // The swipe state above is keyed by position as a string, for example "3" for row 3. After
        // filtering, an open state therefore follows the index rather than the item, and the
        // delete tap likewise reports that index.
        holder.swipeBind(position);
    }

    @Override
    public int getItemCount() {
        // Counts the displayed list, so the count shrinks after a filter and returns to the full
        // size when the text is empty.
        return arrConversion.size();
    }

    /**
     * Looks up its views once per inflated row; onBindViewHolder only fills in their content.
     */
    public class MessageViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivMessageThumbnail, ivTicker;
        private TextView tvMessageSender, tvMessageTimeSent, tvMessageType, tvMessageContent;

        private FrameLayout frmPrimary, frmDelete;

        private SwipeRevealLayout swipeLayout;

        public MessageViewHolder(View itemView) {
            super(itemView);
            ivMessageThumbnail = itemView.findViewById(R.id.ivMessageThumbnail);
            tvMessageSender = itemView.findViewById(R.id.tvMessageSender);
            tvMessageTimeSent = itemView.findViewById(R.id.tvMessageTimeSent);
            tvMessageContent = itemView.findViewById(R.id.tvMessageContent);
            swipeLayout = itemView.findViewById(R.id.swipeLayout);
            frmDelete = itemView.findViewById(R.id.frmDelete);
            frmPrimary = itemView.findViewById(R.id.frmPrimary);
            ivTicker = itemView.findViewById(R.id.ivTicker);
            tvMessageType = itemView.findViewById(R.id.tvMessageType);
        }

        /**
         * Replaces the delete area's listener on every bind, so a recycled holder reports the
         * position it was last bound to.
         */
        public void swipeBind(final int position) {
            frmDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    swipeListener.OnSwipeItemClick(position);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void OnItemClick(int position);
    }

    public interface SwipeItemClickListener {
        void OnSwipeItemClick(int position);
    }
}
