package com.zallalin.aplication.template.helpers;

import android.content.Context;
import android.util.TypedValue;

public class DensityUtil {

    /**
     * dp converted to pixels at the screen's density.
     */
    public static float dpToPx(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
