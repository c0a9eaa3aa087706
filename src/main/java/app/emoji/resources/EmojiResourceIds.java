/*
 * Maps each drawable name to a fixed int id and has no state and no methods, so callers read the
 * fields through the class name. Names are listed in sorted text order and the values rise
 * strictly with them. As a result no two fields share an id, and a name's position in the list
 * matches the rank of its id among the values declared here.
 */
package app.emoji.resources;

/**
 * Drawable resource ids.
 */
public final class EmojiResourceIds {
    /**
     * Keeps other classes from creating an instance with new; every field is static, so an
     * instance would hold nothing.
     */
    private EmojiResourceIds() {
    }

    /**
     * The smallest value in the class. The run of names sharing this prefix goes up one id at a
     * time to abc_vector_test at 2131230814, which gives 86 fields for 86 values with no gap.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230729;

    /**
     * Each field is a constant expression, so it can serve as a case label in a switch statement
     * and is copied into any class that reads it when that class is compiled. If a value here
     * changes, callers compiled earlier keep the old number until they are rebuilt.
     */
    public static final int abc_action_bar_item_background_material = 2131230730;

    public static final int abc_btn_borderless_material = 2131230731;

    public static final int abc_btn_check_material = 2131230732;

    public static final int abc_btn_check_material_anim = 2131230733;

    public static final int abc_btn_check_to_on_mtrl_000 = 2131230734;

    public static final int abc_btn_check_to_on_mtrl_015 = 2131230735;

    public static final int abc_btn_colored_material = 2131230736;

    public static final int abc_btn_default_mtrl_shape = 2131230737;

    public static final int abc_btn_radio_material = 2131230738;

    public static final int abc_btn_radio_material_anim = 2131230739;

    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230740;

    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230741;

    /**
     * The digits at the end of these two names play no part in the ids: _00001 and _00012 get the
     * consecutive values 2131230742 and 2131230743 only because the names sort next to each other.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230742;

    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230743;

    public static final int abc_cab_background_internal_bg = 2131230744;

    public static final int abc_cab_background_top_material = 2131230745;

    public static final int abc_cab_background_top_mtrl_alpha = 2131230746;

    public static final int abc_control_background_material = 2131230747;

    public static final int abc_dialog_material_background = 2131230748;

    public static final int abc_edit_text_material = 2131230749;

    public static final int abc_ic_ab_back_material = 2131230750;

    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230751;

    public static final int abc_ic_clear_material = 2131230752;

    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230753;

    public static final int abc_ic_go_search_api_material = 2131230754;

    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230755;

    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230756;

    public static final int abc_ic_menu_overflow_material = 2131230757;

    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230758;

    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230759;

    public static final int abc_ic_menu_share_mtrl_alpha = 2131230760;

    public static final int abc_ic_search_api_material = 2131230761;

    public static final int abc_ic_star_black_16dp = 2131230762;

    public static final int abc_ic_star_black_36dp = 2131230763;

    public static final int abc_ic_star_black_48dp = 2131230764;

    public static final int abc_ic_star_half_black_16dp = 2131230765;

    public static final int abc_ic_star_half_black_36dp = 2131230766;

    public static final int abc_ic_star_half_black_48dp = 2131230767;

    public static final int abc_ic_voice_search_api_material = 2131230768;

    public static final int abc_item_background_holo_dark = 2131230769;

    public static final int abc_item_background_holo_light = 2131230770;

    public static final int abc_list_divider_material = 2131230771;

    public static final int abc_list_divider_mtrl_alpha = 2131230772;

    public static final int abc_list_focused_holo = 2131230773;

    public static final int abc_list_longpressed_holo = 2131230774;

    public static final int abc_list_pressed_holo_dark = 2131230775;

    public static final int abc_list_pressed_holo_light = 2131230776;

    public static final int abc_list_selector_background_transition_holo_dark = 2131230777;

    public static final int abc_list_selector_background_transition_holo_light = 2131230778;

    public static final int abc_list_selector_disabled_holo_dark = 2131230779;

    public static final int abc_list_selector_disabled_holo_light = 2131230780;

    public static final int abc_list_selector_holo_dark = 2131230781;

    public static final int abc_list_selector_holo_light = 2131230782;

    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230783;

    public static final int abc_popup_background_mtrl_mult = 2131230784;

    public static final int abc_ratingbar_indicator_material = 2131230785;

    public static final int abc_ratingbar_material = 2131230786;

    public static final int abc_ratingbar_small_material = 2131230787;

    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230788;

    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230789;

    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230790;

    public static final int abc_scrubber_primary_mtrl_alpha = 2131230791;

    public static final int abc_scrubber_track_mtrl_alpha = 2131230792;

    public static final int abc_seekbar_thumb_material = 2131230793;

    public static final int abc_seekbar_tick_mark_material = 2131230794;

    public static final int abc_seekbar_track_material = 2131230795;

    public static final int abc_spinner_mtrl_am_alpha = 2131230796;

    public static final int abc_spinner_textfield_background_material = 2131230797;

    public static final int abc_switch_thumb_material = 2131230798;

    public static final int abc_switch_track_mtrl_alpha = 2131230799;

    public static final int abc_tab_indicator_material = 2131230800;

    public static final int abc_tab_indicator_mtrl_alpha = 2131230801;

    public static final int abc_text_cursor_material = 2131230802;

    public static final int abc_text_select_handle_left_mtrl_dark = 2131230803;

    public static final int abc_text_select_handle_left_mtrl_light = 2131230804;

    public static final int abc_text_select_handle_middle_mtrl_dark = 2131230805;

    public static final int abc_text_select_handle_middle_mtrl_light = 2131230806;

    public static final int abc_text_select_handle_right_mtrl_dark = 2131230807;

    public static final int abc_text_select_handle_right_mtrl_light = 2131230808;

    public static final int abc_textfield_activated_mtrl_alpha = 2131230809;

    public static final int abc_textfield_default_mtrl_alpha = 2131230810;

    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230811;

    public static final int abc_textfield_search_default_mtrl_alpha = 2131230812;

    public static final int abc_textfield_search_material = 2131230813;

    /**
     * Last of the first contiguous run. The next field's value is 78 higher, so an id can't be
     * worked out by counting fields across the whole class.
     */
    public static final int abc_vector_test = 2131230814;

    /**
     * Starts a run of eight consecutive ids, 2131230892 through 2131230899, for the checkbox and
     * radio names. Checked sorts before unchecked and off before on, and the values follow that
     * order.
     */
    public static final int btn_checkbox_checked_mtrl = 2131230892;

    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230893;

    public static final int btn_checkbox_unchecked_mtrl = 2131230894;

    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230895;

    public static final int btn_radio_off_mtrl = 2131230896;

    public static final int btn_radio_off_to_on_mtrl_animation = 2131230897;

    public static final int btn_radio_on_mtrl = 2131230898;

    public static final int btn_radio_on_to_off_mtrl_animation = 2131230899;

    /**
     * Begins the emoji run, 66 consecutive values from 2131231026 to emoji_recent at 2131231091.
     * Backspace and recent bracket the category and sheet ids only because of where their names
     * sort.
     */
    public static final int emoji_backspace = 2131231026;

    /**
     * Eight category ids, 2131231027 to 2131231034, one apart in alphabetical name order; code
     * that needs the categories in another order has to list the fields itself rather than step
     * through the values.
     */
    public static final int emoji_google_category_activities = 2131231027;

    public static final int emoji_google_category_animalsandnature = 2131231028;

    public static final int emoji_google_category_flags = 2131231029;

    public static final int emoji_google_category_foodanddrink = 2131231030;

    public static final int emoji_google_category_objects = 2131231031;

    public static final int emoji_google_category_smileysandpeople = 2131231032;

    public static final int emoji_google_category_symbols = 2131231033;

    public static final int emoji_google_category_travelandplaces = 2131231034;

    /**
     * The 56 sheet ids, suffixes 0 through 55, follow the text order of the suffix, not its
     * numeric order. sheet_0 is 2131231035 and sheet_1 is 2131231036, then sheet_10 is 2131231037,
     * and sheet_2 only comes at 2131231047. So the id of sheet n is not sheet_0 plus n: sheet_0 +
     * 2 lands on sheet_10.
     */
    public static final int emoji_google_sheet_0 = 2131231035;

    public static final int emoji_google_sheet_1 = 2131231036;

    public static final int emoji_google_sheet_10 = 2131231037;

    public static final int emoji_google_sheet_11 = 2131231038;

    public static final int emoji_google_sheet_12 = 2131231039;

    public static final int emoji_google_sheet_13 = 2131231040;

    public static final int emoji_google_sheet_14 = 2131231041;

    public static final int emoji_google_sheet_15 = 2131231042;

    public static final int emoji_google_sheet_16 = 2131231043;

    public static final int emoji_google_sheet_17 = 2131231044;

    public static final int emoji_google_sheet_18 = 2131231045;

    public static final int emoji_google_sheet_19 = 2131231046;

    public static final int emoji_google_sheet_2 = 2131231047;

    public static final int emoji_google_sheet_20 = 2131231048;

    public static final int emoji_google_sheet_21 = 2131231049;

    public static final int emoji_google_sheet_22 = 2131231050;

    public static final int emoji_google_sheet_23 = 2131231051;

    public static final int emoji_google_sheet_24 = 2131231052;

    public static final int emoji_google_sheet_25 = 2131231053;

    public static final int emoji_google_sheet_26 = 2131231054;

    public static final int emoji_google_sheet_27 = 2131231055;

    public static final int emoji_google_sheet_28 = 2131231056;

    public static final int emoji_google_sheet_29 = 2131231057;

    /**
     * Worked case: between sheet_2 at 2131231047 and sheet_3 at 2131231058 sit the ten names
     * sheet_20 to sheet_29, so the two single-digit neighbours are 11 apart.
     */
    public static final int emoji_google_sheet_3 = 2131231058;

    public static final int emoji_google_sheet_30 = 2131231059;

    public static final int emoji_google_sheet_31 = 2131231060;

    public static final int emoji_google_sheet_32 = 2131231061;

    public static final int emoji_google_sheet_33 = 2131231062;

    public static final int emoji_google_sheet_34 = 2131231063;

    public static final int emoji_google_sheet_35 = 2131231064;

    public static final int emoji_google_sheet_36 = 2131231065;

    public static final int emoji_google_sheet_37 = 2131231066;

    public static final int emoji_google_sheet_38 = 2131231067;

    public static final int emoji_google_sheet_39 = 2131231068;

    public static final int emoji_google_sheet_4 = 2131231069;

    public static final int emoji_google_sheet_40 = 2131231070;

    public static final int emoji_google_sheet_41 = 2131231071;

    public static final int emoji_google_sheet_42 = 2131231072;

    public static final int emoji_google_sheet_43 = 2131231073;

    public static final int emoji_google_sheet_44 = 2131231074;

    public static final int emoji_google_sheet_45 = 2131231075;

    public static final int emoji_google_sheet_46 = 2131231076;

    public static final int emoji_google_sheet_47 = 2131231077;

    public static final int emoji_google_sheet_48 = 2131231078;

    public static final int emoji_google_sheet_49 = 2131231079;

    public static final int emoji_google_sheet_5 = 2131231080;

    public static final int emoji_google_sheet_50 = 2131231081;

    public static final int emoji_google_sheet_51 = 2131231082;

    public static final int emoji_google_sheet_52 = 2131231083;

    public static final int emoji_google_sheet_53 = 2131231084;

    public static final int emoji_google_sheet_54 = 2131231085;

    public static final int emoji_google_sheet_55 = 2131231086;

    /**
     * sheet_6 through sheet_9 are consecutive again, 2131231087 to 2131231090, because no suffix
     * up to 55 has two digits starting with 6, 7, 8 or 9.
     */
    public static final int emoji_google_sheet_6 = 2131231087;

    public static final int emoji_google_sheet_7 = 2131231088;

    public static final int emoji_google_sheet_8 = 2131231089;

    public static final int emoji_google_sheet_9 = 2131231090;

    /**
     * Closes the emoji run; the next field's value is 1018 higher.
     */
    public static final int emoji_recent = 2131231091;

    /**
     * The notification run starts here and rises one per field up to notification_icon_background
     * at 2131232116. It then skips 2131232117, a value no field in this class holds, before
     * notification_template_icon_bg at 2131232118.
     */
    public static final int notification_action_background = 2131232109;

    public static final int notification_bg = 2131232110;

    public static final int notification_bg_low = 2131232111;

    public static final int notification_bg_low_normal = 2131232112;

    public static final int notification_bg_low_pressed = 2131232113;

    public static final int notification_bg_normal = 2131232114;

    public static final int notification_bg_normal_pressed = 2131232115;

    public static final int notification_icon_background = 2131232116;

    public static final int notification_template_icon_bg = 2131232118;

    public static final int notification_template_icon_low_bg = 2131232119;

    public static final int notification_tile_bg = 2131232120;

    /**
     * notify_ sorts after every notification_ name because the sixth letter is y rather than i,
     * which is why this id, 2131232121, is the highest of the group.
     */
    public static final int notify_panel_notification_icon_bg = 2131232121;

    /**
     * The two tooltip ids, 2131232284 and 2131232285, are the largest values in the class and
     * stand 163 above the previous field. The values declared here span 2131230729 to 2131232285,
     * but gaps such as those noted above mean not every number in that span belongs to a field.
     */
    public static final int tooltip_frame_dark = 2131232284;

    public static final int tooltip_frame_light = 2131232285;
}
