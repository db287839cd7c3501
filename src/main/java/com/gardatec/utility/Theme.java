/*
 * Looks up theme and resource colours for a given context. primaryColor resolves the theme's
 * colorPrimary attribute, and the other methods read fixed colour resources.
 */
package com.gardatec.utility;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

import com.gardatec.R;

public class Theme {

    public static int primaryColor(Context context) {
        TypedValue typedValue = new TypedValue();

        // From Lollipop on, the platform attribute is read; earlier versions read the app's own
        // colorPrimary attribute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            context.getTheme().resolveAttribute(android.R.attr.colorPrimary, typedValue, true);
        } else {
            context.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);

        }

        // Holds the resolved attribute value; if the attribute is not found, it keeps the new
        // TypedValue's default.
        return typedValue.data;
    }

    public static int textColorPrimary(Context context) {
        return ContextCompat.getColor(context, R.color.primary_text);
    }

    public static int textColorSecondary(Context context) {
        return ContextCompat.getColor(context, R.color.secondary_text);
    }

    public static int primaryLight(Context context) {
        return ContextCompat.getColor(context, R.color.purple_primary_light);
    }

    public static int primaryDark(Context context) {
        return ContextCompat.getColor(context, R.color.purple_primary_dark);
    }
}
