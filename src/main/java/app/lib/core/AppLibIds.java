package app.lib.core;

/**
 * The library's view ids: R.id under the name the library code uses.
 */
public final class AppLibIds {
    public static final int ad_image_exa = R.id.ad_image_exa;
    public static final int ad_view_layout = R.id.ad_view_layout;
    public static final int alert_app_img = R.id.alert_app_img;
    public static final int alert_app_name = R.id.alert_app_name;
    public static final int alert_applib_exa_label = R.id.alert_applib_exa_label;
    public static final int alert_applib_exa_label2 = R.id.alert_applib_exa_label2;
    public static final int alert_applib_title_icon = R.id.alert_applib_title_icon;
    public static final int alert_applib_title_label = R.id.alert_applib_title_label;
    public static final int alert_buy_button = R.id.alert_buy_button;
    public static final int applib_activity_content = R.id.applib_activity_content;
    public static final int applib_alert_close_button = R.id.applib_alert_close_button;
    public static final int applib_alert_content = R.id.applib_alert_content;
    public static final int applib_alert_offline_message = R.id.applib_alert_offline_message;
    public static final int applib_alert_offline_negative_button = R.id.applib_alert_offline_negative_button;
    public static final int applib_alert_offline_positive_button = R.id.applib_alert_offline_positive_button;
    public static final int applib_dialog_close_button = R.id.applib_dialog_close_button;
    public static final int applib_drawer_layout = R.id.applib_drawer_layout;
    public static final int applib_fa4u_ad_image = R.id.applib_fa4u_ad_image;
    public static final int applib_free_apps_appname1 = R.id.applib_free_apps_appname1;
    public static final int applib_free_apps_desc1 = R.id.applib_free_apps_desc1;
    public static final int applib_free_apps_img1 = R.id.applib_free_apps_img1;
    public static final int applib_free_apps_list_view = R.id.applib_free_apps_list_view;
    public static final int applib_free_apps_progres = R.id.applib_free_apps_progres;
    public static final int applib_listview_portals = R.id.applib_listview_portals;
    public static final int applib_rateus_button = R.id.applib_rateus_button;
    public static final int applib_rateus_later = R.id.applib_rateus_later;
    public static final int applib_rateus_message = R.id.applib_rateus_message;
    public static final int applib_rateus_no = R.id.applib_rateus_no;
    public static final int applib_sidemenu_footer_view = R.id.applib_sidemenu_footer_view;
    public static final int applib_sidemenu_header_container = R.id.applib_sidemenu_header_container;
    public static final int applib_sidemenu_header_img = R.id.applib_sidemenu_header_img;
    public static final int applib_sidemenu_header_text = R.id.applib_sidemenu_header_text;
    public static final int applib_sidemenu_item_img = R.id.applib_sidemenu_item_img;
    public static final int applib_sidemenu_item_text = R.id.applib_sidemenu_item_text;
    public static final int applib_sidemenu_list = R.id.applib_sidemenu_list;
    public static final int button_facebook = R.id.button_facebook;
    public static final int splash_image = R.id.splash_image;
}
