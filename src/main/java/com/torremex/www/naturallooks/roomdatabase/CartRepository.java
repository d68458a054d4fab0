/*
 * Wraps the single Room database for the cart. Every write is posted to the shared four-thread
 * write executor and returns at once. Every read returns the DAO's LiveData, which Room fills off
 * the main thread and refreshes when the cart tables change. Writes give no completion signal, so
 * callers see their effect only through an observed LiveData.
 */
package com.torremex.www.naturallooks.roomdatabase;

import android.content.Context;

import androidx.lifecycle.LiveData;

import java.util.List;

public class CartRepository {

    /**
     * The process-wide database singleton, shared by every repository instance.
     */
    private TakreemDataBase takreemDataBase;

    public CartRepository(Context context) {
        takreemDataBase = TakreemDataBase.getInstance(context);
    }

    /**
     * Copies each argument onto a new CartItem and queues its insert. uniqueId is the primary key
     * and is not generated, so it must not already be in the table; otherwise the insert fails on
     * the executor thread, because the DAO uses the default abort strategy.
     */
    public void insertItem(int uniqueId, int id, String name, String url, double price, double offerPrice,
                           int priceId, String priceUnit, String priceName, int brandId, int categoryId,
                           String brandName, String instuctions, int quantity, boolean hasOptions, double totalPrice,
                           double totalOfferPrice) {

        CartItem item = new CartItem();
        item.setUniqueId(uniqueId);
        item.setId(id);
        item.setName(name);
        item.setUrl(url);
        item.setPrice(price);
        item.setOfferPrice(offerPrice);
        item.setPriceId(priceId);
        item.setPriceUnit(priceUnit);
        item.setPriceName(priceName);
        item.setBrandId(brandId);
        item.setCategoryId(categoryId);
        item.setBrandName(brandName);
        item.setInstucutions(instuctions);
        item.setQuantity(quantity);
        item.setHasOptions(hasOptions);
        item.setTotalPrice(totalPrice);
        item.setTotalOfferPrice(totalOfferPrice);
        insertItem(item);

    }

    public void insertItem(CartItem item) {
        TakreemDataBase.databaseWriteExecutor.execute(() -> takreemDataBase.getDao().insertItem(item));
    }

    /**
     * An option whose primary key already exists replaces the stored row.
     */
    public void insertOption(CartItemOption option) {
        TakreemDataBase.databaseWriteExecutor.execute(() -> takreemDataBase.getDao().insertOption(option));
    }

    /**
     * Deletes the row with the item's uniqueId; its option rows are left in place.
     */
    public void deleteItem(CartItem item) {
        TakreemDataBase.databaseWriteExecutor.execute(() -> takreemDataBase.getDao().deleteItem(item));
    }

    public void deleteOption(CartItemOption option) {
        TakreemDataBase.databaseWriteExecutor.execute(() -> takreemDataBase.getDao().deleteOption(option));
    }

    public LiveData<List<CartItemWithOptions>> getCartItemWithOptions(int priceId) {
        return takreemDataBase.getDao().getItemWithOption(priceId);
    }

    public LiveData<List<CartItemWithOptions>> getCartItemsWithOptions() {
        return takreemDataBase.getDao().getAllCartItemsWithOptions();
    }

    /**
     * Items are deleted before options, each through its own DAO call; the two calls are not
     * wrapped in a single transaction.
     */
    public void deleteCartAndOptions() {
        TakreemDataBase.databaseWriteExecutor.execute(() -> {
            takreemDataBase.getDao().deleteAllCartItems();
            takreemDataBase.getDao().deleteAllCartItemOptions();
        });
    }

    public void updateItemPriceAndQuantity(double totalPrice,
                                           double totalOfferPrice,
                                           int quantity,
                                           int uniqueId) {

        // Changes only the row with this uniqueId, and an unknown id changes nothing; unit price,
        // name and options are left as they are.
        TakreemDataBase.databaseWriteExecutor.execute(() -> {
            takreemDataBase.getDao().updateCartItem(totalPrice, totalOfferPrice, quantity, uniqueId);
        });
    }

    /**
     * Emits null rather than 0 while the cart is empty, because SQL sum over no rows is NULL.
     */
    public LiveData<Integer> getBasketQuantity() {
        return takreemDataBase.getDao().getBasketQuantity();
    }

    /**
     * One row holding the sums of total price, total offer price and quantity, mapped into
     * CartNumber.
     */
    public LiveData<CartNumber> getBasketQuantityAndPrice() {
        return takreemDataBase.getDao().getBasketQuantityAndPrice();
    }

    /**
     * Emits null when no row matches; the query does not filter on instructions or on the selected
     * options.
     */
    public LiveData<CartItemWithOptions> getSameItemWithOption(int itemId, int priceId, boolean hasOptions) {
        return takreemDataBase.getDao().getSameItemWithOption(itemId, priceId, hasOptions);
    }

    /**
     * Emits null on an empty cart, as SQL MAX over no rows is NULL.
     */
    public LiveData<Integer> getMaxUniqueId() {
        return takreemDataBase.getDao().getMaxUniqueId();
    }
}
