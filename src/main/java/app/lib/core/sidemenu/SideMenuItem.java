/*
 * Describes one side menu row, made only by Builder.build, which reads the icon and title from the
 * resource ids through the context. SideMenuAdapter reads icon and title directly, since they are
 * package-private.
 */
package app.lib.core.sidemenu;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One row of the side menu: an icon and a title.
 */
public class SideMenuItem {
    final Drawable icon;
    final String title;
    final boolean optional;

    private SideMenuItem(Drawable icon, String title, boolean optional) {
        this.icon = icon;
        this.title = title;
        this.optional = optional;
    }

    public static class Builder {
        private final Context context;
        private final int iconRes;
        private final int titleRes;
        /**
         * Stays false unless setOptional is called before build.
         */
        private boolean optional;

        public Builder(Context context, int iconRes, int titleRes) {
            this.context = context;
            this.iconRes = iconRes;
            this.titleRes = titleRes;
        }

        /**
         * Returns this builder, so calls chain into build.
         */
        public Builder setOptional(boolean optional) {
            this.optional = optional;
            return this;
        }

        public SideMenuItem build() {
            return new SideMenuItem(context.getDrawable(iconRes), context.getString(titleRes), optional);
        }
    }
}
