/*
 * Process-wide mutable language values shared through static fields, starting as 2 and null.
 */
package com.torremex.www.naturallooks.utils;

public class GlobalConstants {
  static public int UserLanguageValue = 2;
   static public String UserLanguage = null;
}
