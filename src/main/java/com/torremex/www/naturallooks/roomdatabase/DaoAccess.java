/*
 * Room data-access interface for the two cart tables. Room runs the LiveData queries off the main
 * thread, while the plain insert, update and delete methods run on the calling thread; the
 * repository calls them from its write executor. The relation queries carry @Transaction so that
 * each cart row and its options are read together.
 */
package com.torremex.www.naturallooks.roomdatabase;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import java.util.List;

@Dao
public interface DaoAccess {

    /**
     * The default conflict strategy aborts, so a duplicate uniqueId throws; on success it returns
     * the new row id.
     */
    @Insert
    Long insertItem(CartItem item);

    /**
     * REPLACE removes a row with a clashing primary key and writes the new one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Long insertOption(CartItemOption option);

    @Update
    void updateItem(CartItem item);

    @Update
    void updateOption(CartItemOption itemOption);

    /**
     * Matches on the primary key only; option rows are not removed with it, as the schema declares
     * no foreign key.
     */
    @Delete
    void deleteItem(CartItem item);

    @Delete
    void deleteOption(CartItemOption itemOption);

    @Transaction
    @Query("SELECT * FROM CartItem")
    LiveData<List<CartItemWithOptions>> getAllCartItemsWithOptions();

    @Transaction
    @Query("SELECT * FROM CartItem WHERE CartItem.uniqueId = :uniqueId")
    LiveData<List<CartItemWithOptions>> getItemWithOption(int uniqueId);

    @Query("DELETE FROM CartItem")
    void deleteAllCartItems();

    @Query("DELETE FROM CartItemOption")
    void deleteAllCartItemOptions();

    @Query("UPDATE CartItem SET totalPrice=:totalPrice, totalOfferPrice=:totalOfferPrice, quantity=:quantity WHERE CartItem.uniqueId=:uniqueId")
    void updateCartItem(double totalPrice,
                        double totalOfferPrice,
                        int quantity,
                        int uniqueId);

    /**
     * Null on an empty table.
     */
    @Query("SELECT sum(quantity) FROM CartItem")
    LiveData<Integer> getBasketQuantity();

    @Query("SELECT sum(totalPrice) as 'totalPrice' , sum(totalOfferPrice) as 'totalOfferPrice', sum(quantity) as 'quantity' FROM CartItem")
    LiveData<CartNumber> getBasketQuantityAndPrice();

    /**
     * If several rows match, only the first is emitted; if none match, null.
     */
    @Transaction
    @Query("SELECT * FROM CartItem WHERE CartItem.hasOptions =:hasOptions AND CartItem.priceId = :priceId AND CartItem.id = :id")
    LiveData<CartItemWithOptions> getSameItemWithOption(int id, int priceId, boolean hasOptions);
    
    @Query("SELECT MAX(CartItem.uniqueId) from CartItem")
    LiveData<Integer> getMaxUniqueId();
}
