/*
 * Feeds a list of HomeSlider entries into a RecyclerView as fixed-height image banners. The
 * constructor fixes each banner's height at half the screen width, and onCreateViewHolder applies
 * it. onBindViewHolder loads the image with Picasso and wires a tap that opens product, category
 * or brand details through GetProductFullDetails. restart swaps the whole list and redraws every
 * row.
 */
package com.torremex.www.naturallooks.home.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.torremex.www.naturallooks.R;
import com.torremex.www.naturallooks.items.HomeSlider;
import com.torremex.www.naturallooks.restful.GetProductFullDetails;
import com.torremex.www.naturallooks.utils.RoundedCornersTransformation;
import com.torremex.www.naturallooks.utils.UiConstants;
import com.torremex.www.naturallooks.utils.UtilityHelper;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.List;

public class SliderAdapter extends RecyclerView.Adapter<SliderAdapter.MyViewHolder> {

    private List<HomeSlider> items;
    private Context context;
    /**
     * Computed once in the constructor, so rows created later keep the same height even if the
     * screen width changes.
     */
    private int screenWidth, sliderHeight;

    public SliderAdapter(Context context, List<HomeSlider> items) {
        this.context = context;
        this.items = items;

        screenWidth = UtilityHelper.getScreenWidth();
        // Integer division gives a 2:1 banner: a width of 1080 yields a height of 540, and a width
        // of 1081 also yields 540.
        sliderHeight = screenWidth / 2;
    }


    /**
     * Replaces the list reference rather than merging, then notifyDataSetChanged rebinds all rows;
     * the list must be non-null because getItemCount calls size on it.
     */
    public void restart(List<HomeSlider> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.slider_item, parent, false);
        RecyclerView.LayoutParams sliderParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, sliderHeight);
        v.setLayoutParams(sliderParams);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        HomeSlider item = items.get(position);
        // A null or empty URL skips loading entirely, so Picasso is never asked for an empty path.
        if (item.getImageUrl() != null && !item.getImageUrl().isEmpty()) {
            Picasso.get()
                    .load(item.getImageUrl())
                    .placeholder(R.drawable.long_place_holder)
                    .transform(new RoundedCornersTransformation(15, 2))
                    .into(holder.sliderImage);
        }

        // The tap dispatches on assignTypeId: 2 opens a product by product item id, 4 a category
        // by category id and 3 a brand by brand id; any other value makes the tap do nothing.
        holder.sliderImage.setOnClickListener(view -> {
            if (item.getAssignTypeId() == 2) {
                new GetProductFullDetails(new WeakReference<>(context), UiConstants.NotificationTriggerType.ProductViewNotification, item.getProductItemId());

            } else if (item.getAssignTypeId() == 4) {
                new GetProductFullDetails(new WeakReference<>(context), UiConstants.NotificationTriggerType.CategoryViewNotification, item.getCategoryId());

            } else if (item.getAssignTypeId() == 3) {
                new GetProductFullDetails(new WeakReference<>(context), UiConstants.NotificationTriggerType.BrandViewNotification, item.getBrandId());

            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageView sliderImage;

        private MyViewHolder(View itemView) {
            super(itemView);

            sliderImage = itemView.findViewById(R.id.sliderImage);
        }
    }

}
