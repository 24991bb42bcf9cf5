package app.lib.core.sidemenu;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of the inflated side menu header.
 */
public class SideMenuHeaderViews {
    public View headerContainer;
    public TextView titleView;
    public ImageView iconView;
}
