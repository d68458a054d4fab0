/*
 * Callback interface with one argument-less click method.
 */
package com.torremex.www.naturallooks.utils;

public interface FancyGifDialogListener {

    public void OnClick();

}
