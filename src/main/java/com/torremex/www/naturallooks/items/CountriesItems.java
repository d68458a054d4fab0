/*
 * Declares no fields or methods, so deserializing into it keeps nothing.
 */
package com.torremex.www.naturallooks.items;

public class CountriesItems {

}
