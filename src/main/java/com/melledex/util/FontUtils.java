/*
 * Caches typefaces from assets/fonts in a static map keyed by file name, so each font file is read
 * once and then reused for as long as the process lives.
 */
package com.melledex.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class FontUtils {
  private static final Map<String, Typeface> typefaces = new HashMap<>();

  /**
   * The typeface of assets/fonts/{fontName}, loaded once.
   */
  public static Typeface getTypeface(Context context, String fontName) {
    Typeface typeface = typefaces.get(fontName);
    if (typeface == null) {
      typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
      typefaces.put(fontName, typeface);
    }
    return typeface;
  }
}
