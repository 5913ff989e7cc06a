/*
 * A checkbox that loads its typeface from two XML attributes, language and style, read through the
 * AATextView styleable, and sets it with FontUtils. Each constructor lets the parent build the
 * view, copies both attributes into fields and then calls applyFont, which maps the pair to a font
 * asset file name. The constructor without attributes leaves both fields null, so it gets the
 * plain IRANSansMobile face. Attribute values are compared case-sensitively.
 */
package com.ellatro.khalafi_khodro.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

import com.ellatro.khalafi_khodro.R;
import com.melledex.util.FontUtils;

/**
 * Class for applying font type to checkbox text input
 */
public class AACheckbox extends AppCompatCheckBox {

    /**
     * Read from the language attribute and used by applyFont to choose the font family.
     */
    private String language;
    /**
     * Value of the style attribute, or null when the layout and theme give none; applyFont treats
     * null differently for each language.
     */
    private String fontStyle;

    public AACheckbox(Context context) {
        super(context);
        applyFont();
    }

    public AACheckbox(Context context, AttributeSet attr) {
        super(context, attr);
        // With defStyleAttr 0 only the layout's own attributes and the theme are consulted; both
        // strings are copied into fields before applyFont reads them, and the array is released
        // afterwards.
        TypedArray a = context.obtainStyledAttributes(attr, R.styleable.AATextView, 0, 0);
        language = a.getString(R.styleable.AATextView_language);
        fontStyle = a.getString(R.styleable.AATextView_style);
        applyFont();
        a.recycle();
    }

    public AACheckbox(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
        // Same as the two-argument constructor, except that defStyleAttr lets a theme style supply
        // default language and style values.
        TypedArray a = context.obtainStyledAttributes(attr, R.styleable.AATextView, defStyleAttr, 0);
        language = a.getString(R.styleable.AATextView_language);
        fontStyle = a.getString(R.styleable.AATextView_style);
        applyFont();
        a.recycle();
    }

    private void applyFont() {
        // In the layout editor preview no font assets are loaded, so the view keeps the typeface
        // the parent gave it.
        if (isInEditMode())
            return;

        Typeface tf;

        // Decision table: a null language gives IRANSansMobile regular. pe with a null style also
        // gives regular, and with bold, light, ultra_light, medium or lightFa gives the matching
        // weight, with light and lightFa sharing one file. Any other pe style sets nothing. For
        // any other language the parent's typeface is kept.
        if (language != null) {
            if (language.equals("pe")) {
                if (fontStyle != null) {
                    if (fontStyle.equals("bold")) {
                        tf = FontUtils.getTypeface(getContext(), "IRANSansMobile_Bold.ttf");
                        setTypeface(tf);
                    } else if (fontStyle.equals("light")) {
                        tf = FontUtils.getTypeface(getContext(), "IRANSansMobile_Light.ttf");
                        setTypeface(tf);
                    } else if (fontStyle.equals("ultra_light")) {
                        tf = FontUtils.getTypeface(getContext(), "IRANSansMobile_UltraLight.ttf");
                        setTypeface(tf);
                    } else if (fontStyle.equals("medium")) {
                        tf = FontUtils.getTypeface(getContext(), "IRANSansMobile_Medium.ttf");
                        setTypeface(tf);
                    } else if (fontStyle.equals("lightFa")) {
                        tf = FontUtils.getTypeface(getContext(), "IRANSansMobile_Light.ttf");
                        setTypeface(tf);
                    }
                } else {
                    tf = FontUtils.getTypeface(getContext(), "IRANSansMobile.ttf");
                    setTypeface(tf);
                }
            } else if (language.equals("en")) {
                // Constant-first equals lets a null style fall through to the light Roboto file
                // instead of throwing; medium maps to the regular file.
                if ("bold".equals(fontStyle)) {
                    tf = FontUtils.getTypeface(getContext(), "Roboto-Bold.ttf");
                    setTypeface(tf);
                } else if ("medium".equals(fontStyle)) {
                    tf = FontUtils.getTypeface(getContext(), "Roboto-Regular.ttf");
                    setTypeface(tf);
                } else {
                    tf = FontUtils.getTypeface(getContext(), "Roboto-Light.ttf");
                    setTypeface(tf);
                }
            }
        } else {
            tf = FontUtils.getTypeface(getContext(), "IRANSansMobile.ttf");
            setTypeface(tf);
        }
    }
}
