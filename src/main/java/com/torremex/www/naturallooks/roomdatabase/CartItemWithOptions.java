/*
 * Room result type pairing one cart row with every option row whose itemUniqueId equals its
 * uniqueId.
 */
package com.torremex.www.naturallooks.roomdatabase;

import androidx.room.Embedded;
import androidx.room.Relation;

import java.util.List;

public class CartItemWithOptions {
    @Embedded
    public CartItem cartItem;
    @Relation(parentColumn = "uniqueId", entityColumn = "itemUniqueId")
    public List<CartItemOption> options;
}
