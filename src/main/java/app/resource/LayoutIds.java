/*
 * Binds names to fixed int identifiers whose upper 16 bits are 0x7f0d in every entry, distinct
 * from the 0x7f08 and 0x7f12 sets in the sibling classes. The class only holds data: each value is
 * a compile-time constant inlined into the code that reads it, so an edit here needs that code
 * rebuilt.
 */
package app.resource;

public final class LayoutIds
{
    /**
     * These abc_ entries are consecutive from 0x7f0d0000 (2131558400 in decimal) through
     * 0x7f0d001b, which makes 28 values. This is the only block in the class that starts exactly
     * at the 0x7f0d0000 base.
     */
    public static final int abc_action_bar_title_item = 0x7f0d0000;
    public static final int abc_action_bar_up_container = 0x7f0d0001;
    public static final int abc_action_menu_item_layout = 0x7f0d0002;
    public static final int abc_action_menu_layout = 0x7f0d0003;
    public static final int abc_action_mode_bar = 0x7f0d0004;
    public static final int abc_action_mode_close_item_material = 0x7f0d0005;
    public static final int abc_activity_chooser_view = 0x7f0d0006;
    public static final int abc_activity_chooser_view_list_item = 0x7f0d0007;
    public static final int abc_alert_dialog_button_bar_material = 0x7f0d0008;
    public static final int abc_alert_dialog_material = 0x7f0d0009;
    public static final int abc_alert_dialog_title_material = 0x7f0d000a;
    public static final int abc_cascading_menu_item_layout = 0x7f0d000b;
    public static final int abc_dialog_title_material = 0x7f0d000c;
    public static final int abc_expanded_menu_layout = 0x7f0d000d;
    public static final int abc_list_menu_item_checkbox = 0x7f0d000e;
    public static final int abc_list_menu_item_icon = 0x7f0d000f;
    public static final int abc_list_menu_item_layout = 0x7f0d0010;
    public static final int abc_list_menu_item_radio = 0x7f0d0011;
    public static final int abc_popup_menu_header_item_layout = 0x7f0d0012;
    public static final int abc_popup_menu_item_layout = 0x7f0d0013;
    public static final int abc_screen_content_include = 0x7f0d0014;
    public static final int abc_screen_simple = 0x7f0d0015;
    public static final int abc_screen_simple_overlay_action_mode = 0x7f0d0016;
    public static final int abc_screen_toolbar = 0x7f0d0017;
    public static final int abc_search_dropdown_item_icons_2line = 0x7f0d0018;
    public static final int abc_search_view = 0x7f0d0019;
    public static final int abc_select_dialog_material = 0x7f0d001a;
    public static final int abc_tooltip = 0x7f0d001b;
    /**
     * From here on the values are sparse but still ascending: 0x7f0d010e, then short runs such as
     * 0x7f0d03dc and 0x7f0d03dd or 0x7f0d040c to 0x7f0d040e, ending at 0x7f0d0422. No id may be
     * computed from a neighbouring one.
     */
    public static final int custom_dialog = 0x7f0d010e;
    public static final int notification_action = 0x7f0d03dc;
    public static final int notification_action_tombstone = 0x7f0d03dd;
    public static final int notification_template_custom_big = 0x7f0d03e4;
    public static final int notification_template_icon_group = 0x7f0d03e5;
    public static final int notification_template_part_chronometer = 0x7f0d03e9;
    public static final int notification_template_part_time = 0x7f0d03ea;
    public static final int select_dialog_item_material = 0x7f0d040c;
    public static final int select_dialog_multichoice_material = 0x7f0d040d;
    public static final int select_dialog_singlechoice_material = 0x7f0d040e;
    public static final int support_simple_spinner_dropdown_item = 0x7f0d0422;
    /**
     * Private so the holder cannot be constructed elsewhere; all access goes through the static
     * fields.
     */
    private LayoutIds() {}
}
