/*
 * Builds and drives one product page. onCreate reads the product id, image URL and fallback brand
 * and category from the arguments. onViewCreated binds the views, wires the quantity and add
 * buttons, keeps the Room cart list in cartItems, and requests getProductFullDetails. On success
 * bindDetails fills the images, prices, options and related products. The selected price and
 * options live as flags on the price and option models in details. Each change to the quantity,
 * price or options calls showQuantityAndTotal, which recomputes the button's taxed total through
 * getTotal. addToCart reads the same flags to merge the choice into an existing cart line or
 * insert a new one.
 */
package com.torremex.www.naturallooks.addToBasket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.tapadoo.alerter.Alerter;
import com.torremex.www.naturallooks.R;
import com.torremex.www.naturallooks.adapters.AddMoreAdapter;
import com.torremex.www.naturallooks.adapters.MultiImageSlider;
import com.torremex.www.naturallooks.adapters.PricesAdapter;
import com.torremex.www.naturallooks.items.AddToBasketNetworkItems;
import com.torremex.www.naturallooks.items.ProductItems;
import com.torremex.www.naturallooks.items.ProductsItems;
import com.torremex.www.naturallooks.restful.ErrorUtils;
import com.torremex.www.naturallooks.restful.RetrofitClient;
import com.torremex.www.naturallooks.roomdatabase.CartHelper;
import com.torremex.www.naturallooks.roomdatabase.CartItemOption;
import com.torremex.www.naturallooks.roomdatabase.CartItemWithOptions;
import com.torremex.www.naturallooks.roomdatabase.CartRepository;
import com.torremex.www.naturallooks.utils.CirclePagerIndicatorDecoration;
import com.torremex.www.naturallooks.utils.Dialogs;
import com.torremex.www.naturallooks.utils.ItemClickSupport;
import com.torremex.www.naturallooks.utils.UiConstants;
import com.torremex.www.naturallooks.utils.UtilityHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One product page, shared by AddItemsToBasket (one product) and AddToBasketPager (one page per
 * product): details from getProductFullDetails, images, prices, options, quantity, instructions,
 * related products, and adding the line to the cart.
 */
public class AddToBasketFragment extends Fragment {

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_ID = "id";
    private static final String ARG_URL_IMAGE = "UrlImage";
    private static final String ARG_BRAND_ID = "selectedBrandId";
    private static final String ARG_BRAND_NAME = "selectedBrandName";
    private static final String ARG_CATEGORY_ID = "categoryId";

    /**
     * Set in onAttach. It stays null if the host context is not an Activity.
     */
    private Activity activity;
    private int productId;
    private String urlImage;
    /**
     * Used only when the product details carry no brand or category of their own.
     */
    private int selectedBrandId;
    private String selectedBrandName;
    private int selectedCategoryId;

    /**
     * Null until a successful response arrives. The price, currency and option helpers check for
     * null before use.
     */
    private AddToBasketNetworkItems details;
    private CartRepository cartRepository;
    /**
     * Null until the first LiveData emission from Room.
     */
    private List<CartItemWithOptions> cartItems;
    /**
     * Highest unique id handed out here, so two adds before the cart list refreshes still get
     * distinct ids.
     */
    private int maxId;
    /**
     * Quantity for the next add. It starts at 1 and is kept when the price or options change.
     */
    private int quantity = 1;

    private ProgressBar progressBar;
    private View contentLayout;
    private RecyclerView imagesRV;
    private RecyclerView pricesRV;
    private RecyclerView relatedRV;
    private TextView productName;
    private TextView productDescription;
    private TextView outOfStockText;
    private TextView quantityText;
    private TextView plusButton;
    private TextView minusButton;
    private LinearLayout optionsLayout;
    private LinearLayout relatedLayout;
    private LinearLayout addLayout;
    private EditText instructionsET;
    private Button addButton;
    private PricesAdapter pricesAdapter;

    /**
     * Hides the spinner after the 7-second delay set in getData, in case no callback has arrived
     * by then.
     */
    private final Handler handler = new Handler();
    private final Runnable runnable = () -> {
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
    };

    /**
     * Fragments need a public no-argument constructor so the system can recreate them. The data
     * arrives through newInstance arguments instead.
     */
    public AddToBasketFragment() {
    }

    /**
     * Values go into the arguments bundle so they survive the fragment being recreated.
     */
    public static AddToBasketFragment newInstance(int id, String urlImage, int selectedBrandId, String selectedBrandName, int categoryId) {
        AddToBasketFragment fragment = new AddToBasketFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ID, id);
        args.putString(ARG_URL_IMAGE, urlImage);
        args.putInt(ARG_BRAND_ID, selectedBrandId);
        args.putString(ARG_BRAND_NAME, selectedBrandName);
        args.putInt(ARG_CATEGORY_ID, categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Activity)
            activity = (Activity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, productId and the fallback ids stay 0 and the strings stay null.
        if (getArguments() != null) {
            productId = getArguments().getInt(ARG_ID);
            urlImage = getArguments().getString(ARG_URL_IMAGE);
            selectedBrandId = getArguments().getInt(ARG_BRAND_ID);
            selectedBrandName = getArguments().getString(ARG_BRAND_NAME);
            selectedCategoryId = getArguments().getInt(ARG_CATEGORY_ID);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_to_basket, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Skips all setup if the fragment is no longer attached to its activity.
        if (isAdded()) {
            initControls(view);
            setEvents();

            cartRepository = new CartRepository(activity);
            // The observer is tied to the view lifecycle, so it stops when the view is destroyed.
            // Each emission replaces the whole list that addToCart merges against.
            cartRepository.getCartItemsWithOptions().observe(getViewLifecycleOwner(), items -> cartItems = items);

            getData();
        }
    }

    private void initControls(View view) {
        progressBar = view.findViewById(R.id.progressBar);
        // Tints the spinner with the primary dark colour.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);
        contentLayout = view.findViewById(R.id.contentLayout);
        imagesRV = view.findViewById(R.id.imagesRV);
        pricesRV = view.findViewById(R.id.pricesRV);
        relatedRV = view.findViewById(R.id.relatedRV);
        productName = view.findViewById(R.id.productName);
        productDescription = view.findViewById(R.id.productDescription);
        outOfStockText = view.findViewById(R.id.outOfStockText);
        quantityText = view.findViewById(R.id.quantityText);
        plusButton = view.findViewById(R.id.plusButton);
        minusButton = view.findViewById(R.id.minusButton);
        optionsLayout = view.findViewById(R.id.optionsLayout);
        relatedLayout = view.findViewById(R.id.relatedLayout);
        addLayout = view.findViewById(R.id.addLayout);
        instructionsET = view.findViewById(R.id.instructionsET);
        addButton = view.findViewById(R.id.addButton);
        UtilityHelper.tintWidget(instructionsET, UiConstants.Colors.colorBlack);
    }

    private void setEvents() {
        plusButton.setOnClickListener(v -> {
            quantity++;
            showQuantityAndTotal();
        });
        // The quantity never goes below 1.
        minusButton.setOnClickListener(v -> {
            if (quantity > 1) {
                quantity--;
                showQuantityAndTotal();
            }
        });
        addButton.setOnClickListener(v -> addToCart());
    }

    private void getData() {
        progressBar.setVisibility(View.VISIBLE);
        // Starts the fallback hide in case the call hangs.
        handler.postDelayed(runnable, 7000);
        RetrofitClient.getInstance(activity).getAPIWorker().getProductFullDetails(productId).enqueue(new Callback<AddToBasketNetworkItems>() {
            @Override
            public void onResponse(@NonNull Call<AddToBasketNetworkItems> call, @NonNull Response<AddToBasketNetworkItems> response) {
                // Each callback cancels the pending timeout before hiding the spinner itself.
                handler.removeCallbacks(runnable);
                progressBar.setVisibility(View.GONE);
                // A response that arrives after the fragment is detached is dropped.
                if (!isAdded())
                    return;
                if (response.body() != null) {
                    // getIsSucceeded is a Boolean, so null counts as a failure.
                    if (Boolean.TRUE.equals(response.body().getIsSucceeded())) {
                        details = response.body();
                        bindDetails();
                    } else if (response.body().getErrors() != null) {
                        // The server's own error code and message are shown when the body carries
                        // them.
                        ErrorUtils.showErrorDialog(new WeakReference<>(activity), response.body().getErrors().getErrorCode(), response.body().getErrors().getErrorMessage());
                    } else {
                        // With neither success nor errors in the body, a fixed code is shown.
                        ErrorUtils.showErrorDialog(new WeakReference<>(activity), 9001, null);
                    }
                } else {
                    // A response without a body, such as an error status, is handed to
                    // ErrorUtils.parseError.
                    ErrorUtils.parseError(response, new WeakReference<>(activity));
                }
            }

            @Override
            public void onFailure(@NonNull Call<AddToBasketNetworkItems> call, @NonNull Throwable t) {
                // On a network failure only the spinner is hidden, and contentLayout stays hidden.
                handler.removeCallbacks(runnable);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void bindDetails() {
        // The content is shown only after a successful response.
        contentLayout.setVisibility(View.VISIBLE);
        productName.setText(details.getName());
        if (details.getDescription() != null && !details.getDescription().isEmpty()) {
            productDescription.setText(details.getDescription());
            productDescription.setVisibility(View.VISIBLE);
        } else {
            productDescription.setVisibility(View.GONE);
        }

        setImages();
        setPrices();
        setOptions();
        setRelatedProducts();

        // As in the product grids, only products with online ordering can be added.
        if (Boolean.FALSE.equals(details.getHasOnlineOrdering())
                || details.getProductItemPriceModel() == null || details.getProductItemPriceModel().isEmpty()) {
            // With ordering unavailable, the quantity row, the add button area and the
            // instructions field are all hidden.
            addLayout.setVisibility(View.GONE);
            instructionsET.setVisibility(View.GONE);
        } else {
            addLayout.setVisibility(View.VISIBLE);
            instructionsET.setVisibility(View.VISIBLE);
        }

        // A null out-of-stock flag counts as in stock.
        boolean outOfStock = Boolean.TRUE.equals(details.getOutOfStock());
        outOfStockText.setVisibility(outOfStock ? View.VISIBLE : View.GONE);
        // An out-of-stock product keeps the button visible but disabled and dimmed to half
        // opacity.
        addButton.setEnabled(!outOfStock);
        addButton.setAlpha(outOfStock ? 0.5f : 1f);

        // Runs last so the label uses the price that setPrices has just selected.
        showQuantityAndTotal();
    }

    /**
     * Without images of its own, the product shows the image it was opened with, or the
     * placeholder.
     */
    private void setImages() {
        List<AddToBasketNetworkItems.ProductItemImageModel> images = details.getProductItemImageModel();
        if (images == null || images.isEmpty()) {
            images = new ArrayList<>();
            // ProductItemImageModel is an inner class, so a fallback instance has to be created
            // through details.
            AddToBasketNetworkItems.ProductItemImageModel image = details.new ProductItemImageModel();
            image.setUrl(urlImage);
            images.add(image);
        }
        imagesRV.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        imagesRV.setAdapter(new MultiImageSlider(activity, details.getName() != null ? details.getName() : "", images));
        // Snaps the horizontal list so each swipe settles on exactly one image.
        new PagerSnapHelper().attachToRecyclerView(imagesRV);
        // Indicator dots appear only when there is more than one image to page through.
        if (images.size() > 1)
            imagesRV.addItemDecoration(new CirclePagerIndicatorDecoration());
    }

    /**
     * The first price starts selected; tapping a tile selects that price instead.
     */
    private void setPrices() {
        List<AddToBasketNetworkItems.ProductItemPriceModel> prices = details.getProductItemPriceModel();
        if (prices == null || prices.isEmpty()) {
            pricesRV.setVisibility(View.GONE);
            return;
        }
        // ORs every flag together, so a price the server already marked as selected is kept.
        boolean anySelected = false;
        for (AddToBasketNetworkItems.ProductItemPriceModel price : prices)
            anySelected |= price.isPriceSelected();
        if (!anySelected)
            prices.get(0).setPriceSelected(true);

        pricesAdapter = new PricesAdapter(prices, activity, details.getTax());
        pricesRV.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        pricesRV.setItemAnimator(new DefaultItemAnimator());
        pricesRV.setAdapter(pricesAdapter);
        pricesRV.setVisibility(View.VISIBLE);
        // The adapter shares this list, so resetting the flags and calling notifyDataSetChanged
        // redraws the selection. For example, tapping position 2 of 3 leaves the flags as false,
        // false, true.
        ItemClickSupport.addTo(pricesRV).setOnItemClickListener((recyclerView, position, v) -> {
            for (int i = 0; i < prices.size(); i++)
                prices.get(i).setPriceSelected(i == position);
            pricesAdapter.notifyDataSetChanged();
            showQuantityAndTotal();
        });
    }

    /**
     * Option type 1 allows one item of the group (radio buttons); any other type allows several
     * (check boxes). Option prices are shown with tax.
     */
    private void setOptions() {
        // Clears the views so that binding again does not duplicate the option groups.
        optionsLayout.removeAllViews();
        List<AddToBasketNetworkItems.ProductItemOptions> options = details.getProductItemOptions();
        if (options == null || options.isEmpty()) {
            optionsLayout.setVisibility(View.GONE);
            return;
        }
        optionsLayout.setVisibility(View.VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (AddToBasketNetworkItems.ProductItemOptions option : options) {
            // Groups without items are skipped, header included.
            if (option.getOptionItems() == null || option.getOptionItems().isEmpty())
                continue;
            TextView header = (TextView) inflater.inflate(R.layout.add_to_basket_option_header, optionsLayout, false);
            // The label is used when present, and the option name otherwise.
            header.setText(option.getOptionLable() != null && !option.getOptionLable().isEmpty() ? option.getOptionLable() : option.getOptionName());
            optionsLayout.addView(header);

            // A null option type is treated as multi-choice.
            boolean single = option.getOptionType() != null && option.getOptionType() == 1;
            RadioGroup group = single ? new RadioGroup(activity) : null;
            for (AddToBasketNetworkItems.OptionItems item : option.getOptionItems()) {
                String label = item.getName();
                if (item.getPrice() != null && item.getPrice() > 0) {
                    // For example, a price of 10 with a tax of 0.15 shows "(+11.5 " followed by
                    // the currency.
                    label += "  (+" + UtilityHelper.round(item.getPrice() + item.getPrice() * details.getTax(), 2) + " " + getCurrency() + ")";
                }
                if (single) {
                    AppCompatRadioButton radio = new AppCompatRadioButton(activity);
                    radio.setText(label);
                    radio.setChecked(item.getIsSelected());
                    // The listener writes the choice back onto the option item model, which is
                    // what getSelectedOptions and the totals read.
                    radio.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        item.setIsSelected(isChecked);
                        showQuantityAndTotal();
                    });
                    // Buttons go into the group so that checking one by tap unchecks the others.
                    // The group itself is added after its header, once all its buttons are in.
                    group.addView(radio);
                } else {
                    AppCompatCheckBox checkBox = new AppCompatCheckBox(activity);
                    checkBox.setText(label);
                    checkBox.setChecked(item.getIsSelected());
                    checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        item.setIsSelected(isChecked);
                        showQuantityAndTotal();
                    });
                    optionsLayout.addView(checkBox);
                }
            }
            if (single)
                optionsLayout.addView(group);
        }
    }

    /**
     * Related products open in AddToBasketPager, the way the cart's "also added" list does.
     */
    private void setRelatedProducts() {
        List<ProductItems> related = details.getRelatedProductModel();
        if (related == null || related.isEmpty()) {
            relatedLayout.setVisibility(View.GONE);
            return;
        }
        relatedLayout.setVisibility(View.VISIBLE);
        relatedRV.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        relatedRV.setItemAnimator(new DefaultItemAnimator());
        relatedRV.setAdapter(new AddMoreAdapter(related, activity, details.getTax()));
        ItemClickSupport.addTo(relatedRV).setOnItemClickListener((recyclerView, position, v) -> {
            // Wraps the related list in the same shape as a products response, so AddToBasketPager
            // can page through every related product, starting at the one tapped.
            ProductsItems productsItems = new ProductsItems();
            productsItems.setProductItems(related);
            productsItems.setTotalNumberofResult(related.size());
            productsItems.setIsSucceeded(true);
            Intent intent = new Intent(activity, AddToBasketPager.class);
            intent.putExtra("itemsObject", new Gson().toJson(productsItems));
            intent.putExtra("position", position);
            intent.putExtra("CategoryName", getResources().getString(R.string.RelatedProducts_st));
            startActivity(intent);
        });
    }

    /**
     * Returns the first price flagged as selected, or null before details load or when nothing is
     * selected.
     */
    private AddToBasketNetworkItems.ProductItemPriceModel getSelectedPrice() {
        if (details == null || details.getProductItemPriceModel() == null)
            return null;
        for (AddToBasketNetworkItems.ProductItemPriceModel price : details.getProductItemPriceModel())
            if (price.isPriceSelected())
                return price;
        return null;
    }

    /**
     * The first price's currency name is used for every label. It falls back to an empty string.
     */
    private String getCurrency() {
        if (details != null && details.getProductItemPriceModel() != null && !details.getProductItemPriceModel().isEmpty()
                && details.getProductItemPriceModel().get(0).getCurrancyDisplayName() != null)
            return details.getProductItemPriceModel().get(0).getCurrancyDisplayName();
        return "";
    }

    /**
     * The id is stamped on each option. Pricing passes 0, and addToCart overwrites the id with the
     * new line's id before inserting.
     */
    private List<CartItemOption> getSelectedOptions(int itemUniqueId) {
        List<CartItemOption> selected = new ArrayList<>();
        if (details == null || details.getProductItemOptions() == null)
            return selected;
        for (AddToBasketNetworkItems.ProductItemOptions option : details.getProductItemOptions()) {
            if (option.getOptionItems() == null)
                continue;
            for (AddToBasketNetworkItems.OptionItems item : option.getOptionItems()) {
                if (item.getIsSelected()) {
                    CartItemOption cartItemOption = new CartItemOption();
                    cartItemOption.setOptionId(item.getProductOptionItemId());
                    cartItemOption.setName(item.getName());
                    // An option without a price counts as 0.
                    cartItemOption.setPrice(item.getPrice() != null ? item.getPrice() : 0);
                    cartItemOption.setParentId(option.getOptionId());
                    cartItemOption.setParentName(option.getOptionName());
                    cartItemOption.setItemUniqueId(itemUniqueId);
                    selected.add(cartItemOption);
                }
            }
        }
        return selected;
    }

    private static double getOptionsPrice(List<CartItemOption> options) {
        double sum = 0;
        for (CartItemOption option : options)
            sum += option.getPrice();
        return sum;
    }

    /**
     * (Offer or regular price + options) × quantity, with tax.
     */
    private double getTotal(AddToBasketNetworkItems.ProductItemPriceModel price) {
        // An offer price above 0 wins over the regular price. For example, a regular price of 20,
        // an offer of 15, options of 3, a quantity of 2 and a tax of 0.15 give a unit of 18, a
        // total of 36, and a result of 41.4.
        double unit = price.getOfferPrice() > 0 ? price.getOfferPrice() : (price.getPrice() != null ? price.getPrice() : 0);
        unit += getOptionsPrice(getSelectedOptions(0));
        double total = unit * quantity;
        return UtilityHelper.round(total + total * details.getTax(), 2);
    }

    private void showQuantityAndTotal() {
        quantityText.setText(String.valueOf(quantity));
        AddToBasketNetworkItems.ProductItemPriceModel price = getSelectedPrice();
        // With no selected price, the button shows its plain label without a total.
        if (price == null) {
            addButton.setText(R.string.AddToCart_st);
            return;
        }
        addButton.setText(getResources().getString(R.string.AddToCartWithPrice_st, getTotal(price) + " " + getCurrency()));
    }

    /**
     * The same product with the same price, instructions and options raises that line's
     * quantity; anything else becomes a new line. A cart holds one brand only.
     */
    private void addToCart() {
        AddToBasketNetworkItems.ProductItemPriceModel price = getSelectedPrice();
        // Without the cart list a new line's id could clash with an existing one.
        if (details == null || price == null || cartItems == null)
            return;

        // Only an explicit FALSE blocks the add. A null value lets it through.
        if (Boolean.FALSE.equals(details.getCanRecieveOrder())) {
            // The ordering hours are shown when the server sends them, and a generic merchant
            // message otherwise.
            String message = details.getOrderingHours() != null && !details.getOrderingHours().isEmpty()
                    ? getResources().getString(R.string.OrderingHours_st, details.getOrderingHours())
                    : getResources().getString(R.string.ErrorMerchantCanOrder_st);
            Dialogs.showAlertOnAddToCart(new WeakReference<>(activity), details.getName(), message);
            return;
        }

        // A brand id of 0, a null brand name or a null category fall back to the values passed in
        // through newInstance.
        int brandId = details.getBrandId() != 0 ? details.getBrandId() : selectedBrandId;
        String brandName = details.getBrandName() != null ? details.getBrandName() : selectedBrandName;
        int categoryId = details.getCategoryId() != null ? details.getCategoryId() : selectedCategoryId;

        // When isBrandNotDifferent returns false, a dialog is shown and nothing is stored.
        if (!CartHelper.isBrandNotDifferent(cartItems, brandId)) {
            Dialogs.showAlertOnAddToCart(new WeakReference<>(activity), details.getName(), getResources().getString(R.string.DifferentBrandInCart_st));
            return;
        }

        // The trimmed text is what gets compared against existing lines and what gets stored.
        String instructions = instructionsET.getText().toString().trim();
        double regularPrice = price.getPrice() != null ? price.getPrice() : 0;
        double offerPrice = price.getOfferPrice();
        // The options carry id 0 for now. Only their prices are used until a new line's id is
        // known.
        List<CartItemOption> options = getSelectedOptions(0);
        double optionsPrice = getOptionsPrice(options);

        CartItemWithOptions sameItem = CartHelper.getSameItemWithSameSelectedOptions(cartItems, details.getId(), price.getId(),
                instructions, details.getHasOptions(), options);
        // Merging recomputes the line's totals over the combined quantity, without tax. For
        // example, an existing quantity of 2 plus 3 gives totals for 5.
        if (sameItem != null) {
            int updatedQuantity = sameItem.cartItem.getQuantity() + quantity;
            double totalPrice = (regularPrice + optionsPrice) * updatedQuantity;
            // The offer total stays 0 when the price has no offer.
            double totalOfferPrice = offerPrice > 0 ? (offerPrice + optionsPrice) * updatedQuantity : 0;
            cartRepository.updateItemPriceAndQuantity(totalPrice, totalOfferPrice, updatedQuantity, sameItem.cartItem.getUniqueId());
        } else {
            // For example, if the cart list shows a highest id of 4 but this fragment has already
            // handed out 5 before Room refreshed the list, the new line gets 6.
            int uniqueId = Math.max(CartHelper.getMAX_ID(cartItems), maxId) + 1;
            maxId = uniqueId;
            // The image URL is taken from the details first, then from the image the page was
            // opened with, then from the first product image.
            String url = details.getUrl() != null && !details.getUrl().isEmpty() ? details.getUrl() : urlImage;
            if ((url == null || url.isEmpty()) && details.getProductItemImageModel() != null && !details.getProductItemImageModel().isEmpty())
                url = details.getProductItemImageModel().get(0).getUrl();
            // The size is stored only when the product has more than one price, as the product
            // lists do.
            String priceName = details.getProductItemPriceModel().size() > 1 && price.getSize() != null ? price.getSize() : "";
            // The stored totals exclude tax, unlike the total shown on the button.
            cartRepository.insertItem(uniqueId, details.getId(), details.getName(), url, regularPrice, offerPrice,
                    price.getId(), price.getCurrancyDisplayName(), priceName, brandId, categoryId, brandName,
                    instructions, quantity, details.getHasOptions(),
                    (regularPrice + optionsPrice) * quantity,
                    offerPrice > 0 ? (offerPrice + optionsPrice) * quantity : 0);
            // Each option is inserted after its line, carrying the new line's id.
            for (CartItemOption option : options) {
                option.setItemUniqueId(uniqueId);
                cartRepository.insertOption(option);
            }
        }

        // The analytics event records this add's quantity and its taxed total from getTotal, not
        // the merged line's totals.
        Bundle bundle = new Bundle();
        bundle.putString(UiConstants.GoogleAnalyticsConstants.product_name, details.getName());
        bundle.putInt(UiConstants.GoogleAnalyticsConstants.quantity, quantity);
        bundle.putDouble(UiConstants.GoogleAnalyticsConstants.total_price, getTotal(price));
        FirebaseAnalytics.getInstance(activity).logEvent(UiConstants.GoogleAnalyticsConstants.add_to_cart, bundle);

        // A banner confirms the add. The page stays open so more can be added.
        Alerter.create(activity)
                .setTitle(details.getName())
                .setText(R.string.ProductAdd_st)
                .setBackgroundColorRes(R.color.colorPrimary)
                .setIcon(R.drawable.added_to_cart_icon)
                .enableIconPulse(true)
                .show();
    }

    @Override
    public void onDestroyView() {
        // Cancels the pending timeout so the delayed hide does not run after the view is gone.
        handler.removeCallbacks(runnable);
        super.onDestroyView();
    }
}
