/*
 * Static helpers that build UI pieces in code: a solid rounded-corner drawable, a pressed/selected
 * color list, colors and drawable ids resolved from theme attributes, and seek bar tick-mark and
 * thumb bitmaps drawn on a Canvas. Each helper is independent, and each call creates new objects.
 */
package com.bradelor.android.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

public class ResourcesUtils {

    /**
     * The gradient's three stops all use the same color, so the drawable paints as a solid fill.
     * Every corner gets the same radius.
     */
    public static Drawable createRoundColorShape(int color, float radius) {

        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{color, color, color});

        // Corner radii come as four x/y pairs, in the order top-left, top-right, bottom-right,
        // bottom-left, so eight entries set the same radius on every corner.
        float[] corners = new float[8];

        for (int i = 0; i < 8; i++) {
            corners[i] = radius;
        }

        drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        drawable.setCornerRadii(corners);

        return drawable;
    }

    /**
     * 解决sdk 23 以下 setTextAppearance失效
     */
    public static void setTextAppearance(TextView view, Context context, int styleResId) {
        // Below API 23 (M), the older overload that takes a Context is used. From M on, the
        // single-argument overload is called.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            view.setTextAppearance(context, styleResId);
        } else {
            view.setTextAppearance(styleResId);
        }
    }

    public static int getColorByTheme(Resources.Theme theme, int attrId) {

        TypedValue typedValue = new TypedValue();

        // Passing true resolves attribute references down to the final value. If the attribute is
        // missing, the new TypedValue keeps its zeroed fields.
        theme.resolveAttribute(attrId, typedValue, true);

        int color = typedValue.data;

        // -1 is 0xFFFFFFFF (opaque white). When data holds that and a resource id exists, the
        // color is read again through Resources. An unresolved attribute returns 0, which is
        // transparent.
        if (color == -1 && typedValue.resourceId > 0) {
            color = theme.getResources().getColor(typedValue.resourceId);
        }

        return color;
    }

    public static int getDrawableByTheme(Resources.Theme theme, int attrId) {
        TypedValue typedValue = new TypedValue();

        theme.resolveAttribute(attrId, typedValue, true);

        // Returns 0 when the attribute does not resolve to a resource reference.
        return typedValue.resourceId;
    }
    /**
     * 生成 colorStateList
     */
    public static ColorStateList genColorStateList(int pressColor, int normalColor) {

        // State sets are matched in order and the first match wins: pressed, then selected, both
        // map to pressColor. The empty set matches every state, so it must stay last as the
        // normalColor fallback.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_selected},
                        new int[]{}},
                new int[]{pressColor, pressColor, normalColor});

        return colorStateList;
    }

    public static Bitmap[] getSeekBarTickMarks(int thumbColor, int maxTrackColor, int progressTrackColor, int radius) {
        Paint paint = new Paint();
        // For radius 4, the bitmaps are 12x12 and the square spans (4,4) to (8,8): a centered
        // square one radius wide.
        Rect rect = new Rect(radius, radius, radius * 2, radius * 2);
        paint.setStyle(Paint.Style.FILL);
        // Both bitmaps are 3*radius square, filled with thumbColor, with the same centered square.
        // The first uses maxTrackColor and the second progressTrackColor. A radius of 0 makes
        // createBitmap throw.
        Bitmap maxUnPressBitMap = Bitmap.createBitmap(radius * 3, radius * 3, Bitmap.Config.ARGB_8888);
        Canvas paintMax = new Canvas(maxUnPressBitMap);
        paint.setColor(maxTrackColor);
        paintMax.drawColor(thumbColor);
        paintMax.drawRect(rect, paint);

        Bitmap maxPressedBitMap = Bitmap.createBitmap(radius * 3, radius * 3, Bitmap.Config.ARGB_8888);
        Canvas paintProgress = new Canvas(maxPressedBitMap);
        // The single Paint is reused, so its color is reset before the second square is drawn.
        paint.setColor(progressTrackColor);
        paintProgress.drawColor(thumbColor);
        paintProgress.drawRect(rect, paint);

        return new Bitmap[]{
                maxUnPressBitMap,
                maxPressedBitMap
        };
    }

    public static Bitmap getSeekBarThumb(int thumbBaseColor, int transparentColor, int radius) {

        // setAlphaComponent replaces the color's alpha with transparentColor, which must be in
        // 0..255.
        int thumbBaseAlphaColor = ColorUtils.setAlphaComponent(thumbBaseColor, transparentColor);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        // With radius 10, the bitmap is 40x40. A tinted circle of radius 20 fills it edge to edge,
        // and a white circle of radius 10 sits at its center.
        Bitmap thumbBitMap = Bitmap.createBitmap(radius * 4, radius * 4, Bitmap.Config.ARGB_8888);
        Canvas paintTransparent = new Canvas(thumbBitMap);
        paint.setColor(thumbBaseAlphaColor);
        paintTransparent.drawCircle(radius * 2, radius * 2, radius * 2, paint);

        paint.setColor(Color.WHITE);
        paintTransparent.drawCircle(radius * 2, radius * 2, radius, paint);

        return thumbBitMap;
    }
}
