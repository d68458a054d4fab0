/*
 * Fills a horizontal card list: each CustomerPaymentCardInfo becomes a cards_items row showing its
 * card number and, through Picasso, its image. Each item's width comes from the width given to the
 * constructor, so more than two cards fit across it. Taps on the title or image go to onClickCard,
 * and taps on the delete icon go to onClickDeleteCard, of an optional listener set through
 * setListener.
 */
package com.torremex.www.naturallooks.payfortModels;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torremex.www.naturallooks.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CardsAdapter extends RecyclerView.Adapter<CardsAdapter.MyViewHolder> {

    private List<CustomerPaymentCardInfo> items;
    private Context context;
    /**
     * The constructor's width minus 100, used only to size each item.
     */
    private int width;
    private cardsCallback listener;

    /**
     * May be set before or after binding, because the click handlers read the field when tapped;
     * taps while it is null are ignored.
     */
    public void setListener(cardsCallback listener) {
        this.listener = listener;
    }



    public interface cardsCallback {
        public void onClickCard(int position);

        void onClickDeleteCard(int position);
    }

    /**
     * Keeps the given list itself, so later changes to that list show after a notify call.
     */
    public CardsAdapter(List<CustomerPaymentCardInfo> items, Context context, int width) {
        this.items = items;
        this.context = context;
        this.width = width - 100;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView cardTitle;
        private ImageView cardImage;
        private ImageView deleteIcon;

        private MyViewHolder(View view) {
            super(view);
            cardTitle =  view.findViewById(R.id.cardTitle);
            cardImage = view.findViewById(R.id.cardImage);
            deleteIcon = view.findViewById(R.id.deleteIcon);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cards_items, parent, false);
        // Item width is width / 2.5, cut to an int: a passed width of 1080 is stored as 980 and
        // gives 392 pixels per card. Height wraps the content.
        view.setLayoutParams(new RecyclerView.LayoutParams((int) ((double) width / 2.5),
                RecyclerView.LayoutParams.WRAP_CONTENT));
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        CustomerPaymentCardInfo modelCard = items.get(position);
        holder.cardTitle.setText(modelCard.getCardNumber());

        // A load starts only for a non-empty URL. Otherwise a pending load for the recycled view is
        // cancelled and its earlier picture cleared.
        if(modelCard.getImageUrl() != null && !modelCard.getImageUrl().isEmpty())
            Picasso.get().load(modelCard.getImageUrl())
                    .fit()
                    .into(holder.cardImage);
        else {
            Picasso.get().cancelRequest(holder.cardImage);
            holder.cardImage.setImageDrawable(null);
        }

        // Title and image both report a selection, using the position this row had when it was
        // bound.
        holder.cardTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null)
                    listener.onClickCard(position);
            }
        });

        holder.cardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null)
                    listener.onClickCard(position);
            }
        });

        // The delete icon reports through its own callback, with the same bound position.
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               if (listener!=null)
                   listener.onClickDeleteCard(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Expects a non-null list, since the constructor does not check it.
        return items.size();
    }
}
