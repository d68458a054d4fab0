/*
 * In-memory helpers over cart rows already loaded from Room. They find the largest uniqueId, find
 * a row matching a product, price, instructions and option selection, and check that a new item's
 * brand matches the cart. isOptionsListsEquals sorts the lists it receives, so callers' option
 * lists change order as a side effect.
 */
package com.torremex.www.naturallooks.roomdatabase;

import java.util.Collections;
import java.util.List;

public class CartHelper {

    /**
     * Returns 0 for a null or empty list; uniqueIds 2, 5, 3 give 5. Because the running maximum
     * starts at 0, a list whose ids are all negative also yields 0.
     */
    public static int getMAX_ID(List<CartItemWithOptions> items) {
        int maxUniqueId = 0;
        if (items != null && items.size() > 0)
            for (CartItemWithOptions item : items) {
                if (maxUniqueId < item.cartItem.getUniqueId()) {
                    maxUniqueId = item.cartItem.getUniqueId();
                }
            }
        return maxUniqueId;
    }

    /**
     * A row matches only when id, price id and instructions are equal and both sides agree on
     * hasOptions. With options, the option ids must also form the same set, so [4, 1] matches
     * stored [1, 4]. Returns the first match, or null.
     */
    public static CartItemWithOptions getSameItemWithSameSelectedOptions(List<CartItemWithOptions> items, int itemId, int priceId, String instructions, boolean hasOptions, List<CartItemOption> options) {
        if (items != null && items.size() > 0)
            for (CartItemWithOptions cartItemWithOptions : items) {
                if (cartItemWithOptions.cartItem.getId() == itemId &&
                        cartItemWithOptions.cartItem.getPriceId() == priceId &&
                        cartItemWithOptions.cartItem.getInstucutions().equals(instructions)
                ) {
                    if (cartItemWithOptions.cartItem.isHasOptions() && hasOptions) {
                        if (isOptionsListsEquals(cartItemWithOptions.options, options)) {
                            return cartItemWithOptions;
                        }
                    } else if (!cartItemWithOptions.cartItem.isHasOptions() && !hasOptions) {
                        return cartItemWithOptions;
                    }
                }
            }
        return null;
    }

    /**
     * Null and empty count as equal, while null against a non-empty list is false. Only optionId
     * is compared, after both lists are sorted in place by it, so price and name are ignored and a
     * repeated id must appear equally often in both lists.
     */
    public static boolean isOptionsListsEquals(List<CartItemOption> list1, List<CartItemOption> list2) {
        if ((list1 == null || list1.size() == 0) && (list2 == null || list2.size() == 0))
            return true;

        if (list1 != null && list2 != null) {
            if (list1.size() != list2.size())
                return false;
            Collections.sort(list1, (o1, o2) -> Integer.compare(o1.getOptionId(), o2.getOptionId()));
            Collections.sort(list2, (o1, o2) -> Integer.compare(o1.getOptionId(), o2.getOptionId()));
            for (int i = 0; i < list2.size(); i++)
                if (list1.get(i).getOptionId() != list2.get(i).getOptionId())
                    return false;
            return true;
        }
        return false;
    }

    /**
     * A null or empty cart accepts any brand; otherwise only the first row's brandId is compared.
     */
    public static boolean isBrandNotDifferent(List<CartItemWithOptions> items, int brandId) {
        return items == null || items.size() <= 0 || brandId == items.get(0).cartItem.getBrandId();
    }
}
