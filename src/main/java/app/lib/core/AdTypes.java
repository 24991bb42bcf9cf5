package app.lib.core;

/**
 * The library's ad and menu images: R.drawable under the name the library code uses.
 */
public final class AdTypes {
    public static final int amazon_exa_banner = R.drawable.amazon_exa_banner;
    public static final int applib_ic_about_us = R.drawable.applib_ic_about_us;
    public static final int applib_ic_other_apps = R.drawable.applib_ic_other_apps;
    public static final int applib_ic_settings = R.drawable.applib_ic_settings;
    public static final int applib_ic_share_menu = R.drawable.applib_ic_share_menu;
    public static final int applib_ic_shop = R.drawable.applib_ic_shop;
    public static final int banner = R.drawable.banner;
    public static final int google_play_logo = R.drawable.google_play_logo;
    public static final int ic_launcher = R.drawable.ic_launcher;
    public static final int no_ads = R.drawable.no_ads;
    public static final int samsung_exa = R.drawable.samsung_exa;
}
