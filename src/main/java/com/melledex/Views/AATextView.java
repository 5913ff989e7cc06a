/*
 * A TextView that chooses a bundled font from its language and style attributes and applies it
 * through FontUtils.getTypeface when constructed. "pe" picks a yekan or sans file, "en" picks a
 * roboto file, and a view with no language gets yekan_medium.
 */
package com.melledex.Views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.melledex.R;
import com.melledex.util.FontUtils;

public class AATextView extends AppCompatTextView {

  private String language;
  private String style;

  /**
   * With no attributes, language remains null, so the else branch sets yekan_medium.
   */
  public AATextView(Context context) {
    super(context);
    applyTypeface();
  }

  public AATextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AATextView, 0, 0);
    language = a.getString(R.styleable.AATextView_language);
    style = a.getString(R.styleable.AATextView_style);

    applyTypeface();
    // The TypedArray is recycled after applyTypeface, since the fields already hold the copied
    // strings.
    a.recycle();
  }

  public AATextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    // defStyle is passed as the default style attribute, so a theme can supply language and style
    // when the layout omits them.
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AATextView, defStyle, 0);
    language = a.getString(R.styleable.AATextView_language);
    style = a.getString(R.styleable.AATextView_style);
    applyTypeface();
    a.recycle();
  }

  /**
   * Apply the font matching the language and style attributes to the TextView
   */
  private void applyTypeface() {
    // Returns early in the layout editor so the preview doesn't load font assets.
    if (isInEditMode()) {
      return;
    }
    if (language != null) {
      // A language value other than "pe" or "en" hits no case, and the inherited typeface stays.
      switch (language) {
        case "pe":
          // For example, "lightfa" gives yekan_light_fa.ttf and a null style gives
          // yekan_medium.ttf; an unlisted value yields null.
          String customFontName =
              style == null ? "yekan_medium.ttf"
                  : "bold".equals(style) ? "yekan_bold.ttf"
                      : "light".equals(style) ? "yekan_light.ttf"
                          : "medium".equals(style) ? "yekan_medium.ttf"
                              : "mediumfa".equals(style) ? "yekan_medium_fa.ttf"
                                  : "boldfa".equals(style) ? "yekan_bold_fa.ttf"
                                      : "sansbold".equals(style) ? "sans_bold.ttf"
                                          : "lightfa".equals(style) ? "yekan_light_fa.ttf" : null;
          // unknown styles keep the current typeface
          if (customFontName != null) {
            setTypeface(FontUtils.getTypeface(getContext(), customFontName));
          }
          break;
        case "en":
          // A null style defaults to roboto_light, and any style other than "bold" or "light"
          // changes nothing.
          String robotoFontName =
              style == null ? "roboto_light.ttf"
                  : "bold".equals(style) ? "roboto_bold.ttf"
                      : "light".equals(style) ? "roboto_light.ttf" : null;
          if (robotoFontName != null) {
            setTypeface(FontUtils.getTypeface(getContext(), robotoFontName));
          }
          break;
      }
    } else {
      Typeface typeface = FontUtils.getTypeface(getContext(), "yekan_medium.ttf");

      setTypeface(typeface);
    }
  }
}
