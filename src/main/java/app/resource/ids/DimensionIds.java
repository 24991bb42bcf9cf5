/*
 * Holds a flat table of named int constants whose values all share the upper half 0x7f06 and rise
 * strictly from 0x7f060002 to 0x7f060082, in the same order as the names, which run in ASCII
 * order. The class has no methods and no mutable state, so callers only read its fields. Every
 * field is static, final and set from a literal, which makes each one a compile-time constant. Its
 * value is copied into any class that reads it when that class is compiled, so an edit here
 * reaches those readers only once they are recompiled as well. No two fields share a value.
 */
package app.resource.ids;

/**
 * Declared final so it cannot be subclassed. With no constructor written, Java supplies a public
 * no-argument one, but every member is static, so an instance would carry nothing.
 */
public final class DimensionIds {

    /**
     * The first value is 0x7f060002, so 0x7f060000 and 0x7f060001 belong to no field in this
     * class. A reverse lookup built from these fields would find no name for either.
     */
    public static final int abc_action_bar_content_inset_material = 0x7f060002;
    public static final int abc_action_bar_content_inset_with_nav = 0x7f060003;
    public static final int abc_action_bar_default_height_material = 0x7f060004;
    public static final int abc_action_bar_default_padding_end_material = 0x7f060005;
    public static final int abc_action_bar_default_padding_start_material = 0x7f060006;
    public static final int abc_action_bar_elevation_material = 0x7f060007;
    public static final int abc_action_bar_icon_vertical_padding_material = 0x7f060008;
    public static final int abc_action_bar_overflow_padding_end_material = 0x7f060009;
    public static final int abc_action_bar_overflow_padding_start_material = 0x7f06000a;
    public static final int abc_action_bar_stacked_max_height = 0x7f06000b;
    public static final int abc_action_bar_stacked_tab_max_width = 0x7f06000c;
    public static final int abc_action_bar_subtitle_bottom_margin_material = 0x7f06000d;
    public static final int abc_action_bar_subtitle_top_margin_material = 0x7f06000e;
    /**
     * The abc_action_bar_ names above fill 0x7f060002 through 0x7f06000e, thirteen values with no
     * gap (0x0e − 0x02 + 1 = 13). The abc_action_button_ names carry on from the next value,
     * 0x7f06000f.
     */
    public static final int abc_action_button_min_height_material = 0x7f06000f;
    public static final int abc_action_button_min_width_material = 0x7f060010;
    public static final int abc_action_button_min_width_overflow_material = 0x7f060011;
    public static final int abc_alert_dialog_button_bar_height = 0x7f060012;
    public static final int abc_alert_dialog_button_dimen = 0x7f060013;
    public static final int abc_button_inset_horizontal_material = 0x7f060014;
    public static final int abc_button_inset_vertical_material = 0x7f060015;
    public static final int abc_button_padding_horizontal_material = 0x7f060016;
    public static final int abc_button_padding_vertical_material = 0x7f060017;
    public static final int abc_cascading_menus_min_smallest_width = 0x7f060018;
    public static final int abc_config_prefDialogWidth = 0x7f060019;
    public static final int abc_control_corner_material = 0x7f06001a;
    public static final int abc_control_inset_material = 0x7f06001b;
    public static final int abc_control_padding_material = 0x7f06001c;
    public static final int abc_dialog_corner_radius_material = 0x7f06001d;
    public static final int abc_dialog_fixed_height_major = 0x7f06001e;
    public static final int abc_dialog_fixed_height_minor = 0x7f06001f;
    public static final int abc_dialog_fixed_width_major = 0x7f060020;
    public static final int abc_dialog_fixed_width_minor = 0x7f060021;
    public static final int abc_dialog_list_padding_bottom_no_buttons = 0x7f060022;
    public static final int abc_dialog_list_padding_top_no_title = 0x7f060023;
    public static final int abc_dialog_min_width_major = 0x7f060024;
    public static final int abc_dialog_min_width_minor = 0x7f060025;
    public static final int abc_dialog_padding_material = 0x7f060026;
    public static final int abc_dialog_padding_top_material = 0x7f060027;
    public static final int abc_dialog_title_divider_material = 0x7f060028;
    /**
     * Paired _dark and _light names take adjacent values with dark first, since d sorts before l.
     * The same pairing repeats for the unprefixed disabled_, highlight_ and hint_ fields further
     * down.
     */
    public static final int abc_disabled_alpha_material_dark = 0x7f060029;
    public static final int abc_disabled_alpha_material_light = 0x7f06002a;
    public static final int abc_dropdownitem_icon_width = 0x7f06002b;
    public static final int abc_dropdownitem_text_padding_left = 0x7f06002c;
    public static final int abc_dropdownitem_text_padding_right = 0x7f06002d;
    public static final int abc_edit_text_inset_bottom_material = 0x7f06002e;
    public static final int abc_edit_text_inset_horizontal_material = 0x7f06002f;
    public static final int abc_edit_text_inset_top_material = 0x7f060030;
    public static final int abc_floating_window_z = 0x7f060031;
    public static final int abc_list_item_height_large_material = 0x7f060032;
    public static final int abc_list_item_height_material = 0x7f060033;
    public static final int abc_list_item_height_small_material = 0x7f060034;
    public static final int abc_list_item_padding_horizontal_material = 0x7f060035;
    public static final int abc_panel_menu_list_width = 0x7f060036;
    public static final int abc_progress_bar_height_material = 0x7f060037;
    public static final int abc_search_view_preferred_height = 0x7f060038;
    public static final int abc_search_view_preferred_width = 0x7f060039;
    public static final int abc_seekbar_track_background_height_material = 0x7f06003a;
    public static final int abc_seekbar_track_progress_height_material = 0x7f06003b;
    public static final int abc_select_dialog_padding_start_material = 0x7f06003c;
    public static final int abc_switch_padding = 0x7f06003d;
    /**
     * The abc_text_size_ run takes 0x7f06003e through 0x7f06004f: eighteen consecutive values
     * (0x4f − 0x3e + 1 = 18), one for each field from here to the toolbar title entry.
     */
    public static final int abc_text_size_body_1_material = 0x7f06003e;
    public static final int abc_text_size_body_2_material = 0x7f06003f;
    public static final int abc_text_size_button_material = 0x7f060040;
    public static final int abc_text_size_caption_material = 0x7f060041;
    public static final int abc_text_size_display_1_material = 0x7f060042;
    public static final int abc_text_size_display_2_material = 0x7f060043;
    public static final int abc_text_size_display_3_material = 0x7f060044;
    public static final int abc_text_size_display_4_material = 0x7f060045;
    public static final int abc_text_size_headline_material = 0x7f060046;
    public static final int abc_text_size_large_material = 0x7f060047;
    public static final int abc_text_size_medium_material = 0x7f060048;
    public static final int abc_text_size_menu_header_material = 0x7f060049;
    public static final int abc_text_size_menu_material = 0x7f06004a;
    public static final int abc_text_size_small_material = 0x7f06004b;
    public static final int abc_text_size_subhead_material = 0x7f06004c;
    public static final int abc_text_size_subtitle_material_toolbar = 0x7f06004d;
    public static final int abc_text_size_title_material = 0x7f06004e;
    public static final int abc_text_size_title_material_toolbar = 0x7f06004f;
    /**
     * Numbering jumps here from 0x7f06004f to 0x7f060052, so no field in this class holds
     * 0x7f060050 or 0x7f060051. Values stay unique and ascending across the jump, which keeps
     * ordering by value the same as ordering by name.
     */
    public static final int compat_button_inset_horizontal_material = 0x7f060052;
    public static final int compat_button_inset_vertical_material = 0x7f060053;
    public static final int compat_button_padding_horizontal_material = 0x7f060054;
    public static final int compat_button_padding_vertical_material = 0x7f060055;
    public static final int compat_control_corner_material = 0x7f060056;
    public static final int compat_notification_large_icon_max_height = 0x7f060057;
    public static final int compat_notification_large_icon_max_width = 0x7f060058;
    public static final int disabled_alpha_material_dark = 0x7f060059;
    public static final int disabled_alpha_material_light = 0x7f06005a;
    /**
     * Another jump: after 0x7f06005a comes 0x7f06005d, which leaves 0x7f06005b and 0x7f06005c with
     * no field here.
     */
    public static final int highlight_alpha_material_colored = 0x7f06005d;
    public static final int highlight_alpha_material_dark = 0x7f06005e;
    public static final int highlight_alpha_material_light = 0x7f06005f;
    public static final int hint_alpha_material_dark = 0x7f060060;
    public static final int hint_alpha_material_light = 0x7f060061;
    public static final int hint_pressed_alpha_material_dark = 0x7f060062;
    public static final int hint_pressed_alpha_material_light = 0x7f060063;
    /**
     * The step from 0x7f060063 to 0x7f060067 leaves three values, 0x64 to 0x66 in the low byte,
     * unused by this class.
     */
    public static final int notification_action_icon_size = 0x7f060067;
    public static final int notification_action_text_size = 0x7f060068;
    public static final int notification_big_circle_margin = 0x7f060069;
    public static final int notification_content_margin_start = 0x7f06006a;
    public static final int notification_large_icon_height = 0x7f06006b;
    public static final int notification_large_icon_width = 0x7f06006c;
    public static final int notification_main_column_padding_top = 0x7f06006d;
    public static final int notification_media_narrow_margin = 0x7f06006e;
    public static final int notification_right_icon_size = 0x7f06006f;
    public static final int notification_right_side_padding_top = 0x7f060070;
    public static final int notification_small_icon_background_padding = 0x7f060071;
    public static final int notification_small_icon_size_as_large = 0x7f060072;
    public static final int notification_subtext_size = 0x7f060073;
    public static final int notification_top_pad = 0x7f060074;
    public static final int notification_top_pad_large_text = 0x7f060075;
    /**
     * This is the widest jump in the class: 0x7f060075 to 0x7f06007b skips five values, 0x76
     * through 0x7a.
     */
    public static final int tooltip_corner_radius = 0x7f06007b;
    public static final int tooltip_horizontal_padding = 0x7f06007c;
    public static final int tooltip_margin = 0x7f06007d;
    public static final int tooltip_precise_anchor_extra_offset = 0x7f06007e;
    public static final int tooltip_precise_anchor_threshold = 0x7f06007f;
    public static final int tooltip_vertical_padding = 0x7f060080;
    public static final int tooltip_y_offset_non_touch = 0x7f060081;
    /**
     * This is the last and largest value. Counting from 0x7f060002 to 0x7f060082 gives 129 values;
     * taking away the jumps of 2, 2, 3 and 5 leaves 117, which matches the number of fields
     * declared.
     */
    public static final int tooltip_y_offset_touch = 0x7f060082;
}
