/*
 * An AutoCompleteTextView that picks its typeface from the language and style attributes of the
 * AATextView styleable and loads the file through FontUtils. The constructors copy both attributes
 * into fields and then call applyFont. applyFont turns the pair into an asset file name, using the
 * same table as the checkbox variant. A view built in code without attributes has both fields null
 * and shows IRANSansMobile regular.
 */
package com.ellatro.khalafi_khodro.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.ellatro.khalafi_khodro.R;
import com.melledex.util.FontUtils;

/**
 * Class for applying font type to autocomplete text input
 */
public class AAutoComplete extends AutoCompleteTextView {

    /**
     * Language attribute value; null selects IRANSansMobile regular, and a value other than pe or
     * en keeps the parent's typeface.
     */
    private String language;
    /**
     * Style attribute value; matched case-sensitively against fixed names inside applyFont.
     */
    private String fontStyle;

    public AAutoComplete(Context context) {
        super(context);
        applyFont();
    }

    public AAutoComplete(Context context, AttributeSet attr) {
        super(context, attr);
        // defStyleAttr 0 means only the layout attributes and theme supply values; the strings are
        // stored before applyFont runs and the TypedArray is recycled last.
        TypedArray a = context.obtainStyledAttributes(attr, R.styleable.AATextView, 0, 0);
        language = a.getString(R.styleable.AATextView_language);
        fontStyle = a.getString(R.styleable.AATextView_style);
        applyFont();
        a.recycle();
    }

    public AAutoComplete(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
        // Passing defStyleAttr lets a theme style provide the language and style defaults.
        TypedArray a = context.obtainStyledAttributes(attr, R.styleable.AATextView, defStyleAttr, 0);
        language = a.getString(R.styleable.AATextView_language);
        fontStyle = a.getString(R.styleable.AATextView_style);
        applyFont();
        a.recycle();
    }

    private void applyFont() {
        // In the layout editor preview the method returns before touching font assets.
        if (isInEditMode())
            return;

        Typeface tf;

        if (language != null) {
            if (language.equals("pe")) {
                if (fontStyle != null) {
                    // For pe, bold, light, ultra_light and medium each select their own
                    // IRANSansMobile weight, and lightFa reuses the light file. An unmatched style
                    // sets no typeface at all.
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
                    // A pe view with no style gets the regular IRANSansMobile file.
                    tf = FontUtils.getTypeface(getContext(), "IRANSansMobile.ttf");
                    setTypeface(tf);
                }
            } else if (language.equals("en")) {
                // Comparing from the constant side makes a null style land in the final else, so
                // en without a style shows Roboto light.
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
