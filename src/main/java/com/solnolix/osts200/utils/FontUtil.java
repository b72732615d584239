/*
 * Maps the three FontType values onto the sans-serif families: bold, thin, or plain. It then
 * applies the size in scaled pixels, so the text follows the user's font-scale setting. The
 * five-argument overload does the same and then sets a colour parsed from a string.
 */
package com.solnolix.osts200.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Sets the typeface, size (sp) and optionally the colour of a label, from the system families.
 */
public class FontUtil {

    public enum FontType {
        REGULAR,
        THIN,
        BOLD
    }

    public static void setFont(Context context, TextView textView, FontType type, float size) {
        if (type == FontType.BOLD) {
            textView.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
        } else if (type == FontType.THIN) {
            textView.setTypeface(Typeface.create("sans-serif-thin", Typeface.NORMAL));
        } else {
            textView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public static void setFont(Context context, TextView textView, FontType type, float size, String color) {
        setFont(context, textView, type, size);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as
        // one without the leading '#'.
        textView.setTextColor(Color.parseColor(color));
    }
}
