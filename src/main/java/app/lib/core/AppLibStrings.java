package app.lib.core;

/**
 * The library's strings: R.string under the name the library code uses.
 */
public final class AppLibStrings {
    public static final int applib_alert_connecting_title = R.string.applib_alert_connecting_title;
    public static final int applib_alert_free_apps_title = R.string.applib_alert_free_apps_title;
    public static final int applib_alert_offline_title = R.string.applib_alert_offline_title;
    public static final int applib_alert_update_google_play = R.string.applib_alert_update_google_play;
    public static final int applib_alert_update_google_play_soft = R.string.applib_alert_update_google_play_soft;
    public static final int applib_billing_already_purchased_message = R.string.applib_billing_already_purchased_message;
    public static final int applib_billing_already_purchased_title = R.string.applib_billing_already_purchased_title;
    public static final int applib_exa_fblink = R.string.applib_exa_fblink;
    public static final int applib_exa_marketlink = R.string.applib_exa_marketlink;
    public static final int applib_negative_button = R.string.applib_negative_button;
    public static final int applib_neutral_button = R.string.applib_neutral_button;
    public static final int applib_positive_button = R.string.applib_positive_button;
    public static final int applib_rate_us_thanks = R.string.applib_rate_us_thanks;
    public static final int applib_rate_us_thanks_msg = R.string.applib_rate_us_thanks_msg;
    public static final int applib_rate_us_title = R.string.applib_rate_us_title;
    public static final int applib_remove_ads_title = R.string.applib_remove_ads_title;
    public static final int applib_sample = R.string.applib_sample;
    public static final int applib_share_alert_title = R.string.applib_share_alert_title;
    public static final int applib_share_check_it_now = R.string.applib_share_check_it_now;
    public static final int applib_share_mail_part1 = R.string.applib_share_mail_part1;
    public static final int applib_share_other_part1 = R.string.applib_share_other_part1;
    public static final int applib_share_other_part2 = R.string.applib_share_other_part2;
    public static final int applib_share_subject = R.string.applib_share_subject;
    public static final int applib_sidemenu_about_us_button = R.string.applib_sidemenu_about_us_button;
    public static final int applib_sidemenu_otherapps_button = R.string.applib_sidemenu_otherapps_button;
    public static final int applib_sidemenu_remove_ads_button = R.string.applib_sidemenu_remove_ads_button;
    public static final int applib_sidemenu_settings_button = R.string.applib_sidemenu_settings_button;
    public static final int applib_sidemenu_share_button = R.string.applib_sidemenu_share_button;
    public static final int back_press_again = R.string.back_press_again;
    public static final int msg_failed_to_initialize_iap = R.string.msg_failed_to_initialize_iap;
    public static final int other_amazon_apps = R.string.other_amazon_apps;
    public static final int other_apps_failed_amazon = R.string.other_apps_failed_amazon;
    public static final int other_apps_failed_gplay = R.string.other_apps_failed_gplay;
    public static final int other_apps_failed_samsung = R.string.other_apps_failed_samsung;
    public static final int other_apps_failed_title = R.string.other_apps_failed_title;
    public static final int samsung_exa_apps = R.string.samsung_exa_apps;
}
