/*
 * Callback contract handing a vertical scroll amount, dy, to its implementer.
 */
package com.torremex.www.naturallooks.home.adapters;

public interface ConcatScrollListener {
    void scrollHeader(int dy);
}
