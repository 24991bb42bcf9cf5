/*
 * Holds the look of the side menu header, which only Builder creates: build reads the icon
 * drawable and title string from the two resource ids through the context, and fills in a fixed
 * slate background, white text and size -1. The getters return the stored values and never change
 * them.
 */
package app.lib.core.sidemenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * Looks of the side menu header: background and text colours, icon, title and text size (-1
 * keeps the layout's size).
 */
public class SideMenuHeader {
    private final int backgroundColor;
    private final int textColor;
    private final Drawable icon;
    private final String title;
    private final float textSize;

    /**
     * Private, so Builder.build is the only way to make a header, and every header carries all
     * five values.
     */
    private SideMenuHeader(int backgroundColor, int textColor, Drawable icon, String title, float textSize) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.icon = icon;
        this.title = title;
        this.textSize = textSize;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public float getTextSize() {
        return textSize;
    }

    public static class Builder {
        private final Context context;
        private final int iconRes;
        private final int textRes;

        public Builder(Context context, int iconRes, int textRes) {
            this.context = context;
            this.iconRes = iconRes;
            this.textRes = textRes;
        }

        public SideMenuHeader build() {
            // Both resources are read again on each build call; Color.rgb(38, 50, 56) packs to
            // 0xFF263238, with full alpha.
            return new SideMenuHeader(Color.rgb(38, 50, 56), Color.WHITE, context.getDrawable(iconRes),
                    context.getString(textRes), -1);
        }
    }
}
