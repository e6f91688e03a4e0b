/*
 * Holds integer ids for named strings as public static final fields. Most fields get their value
 * in the declaration, so they are compile-time constants that callers copy into their own code.
 * Four fields are declared blank and set in the static block below. Those four are read from this
 * class at run time, which starts its initialization, and they cannot serve as switch case labels.
 */
package com.normedor.calndr.resources;

/**
 * Contains id numbers for all the strings.
 */
public final class StringIds {
    /**
     * String id.
     */
    //CSOFF: MultipleVariableDeclarations
    //CSOFF: VisibilityModifier
    //CSOFF: MagicNumber
    public static final int abc_action_bar_home_description = 2131623936, abc_action_bar_up_description = 2131623937, abc_action_menu_overflow_description = 2131623938, abc_action_mode_done = 2131623939, abc_activity_chooser_view_see_all = 2131623940, abc_activitychooserview_choose_application = 2131623941, abc_capital_off = 2131623942, abc_capital_on = 2131623943, abc_font_family_body_1_material = 2131623944, abc_font_family_body_2_material = 2131623945, abc_font_family_button_material = 2131623946, abc_font_family_caption_material = 2131623947, abc_font_family_display_1_material = 2131623948, abc_font_family_display_2_material = 2131623949, abc_font_family_display_3_material = 2131623950, abc_font_family_display_4_material = 2131623951, abc_font_family_headline_material = 2131623952, abc_font_family_menu_material = 2131623953, abc_font_family_subhead_material = 2131623954;

    /**
     * String id.
     */
    public static final int abc_font_family_title_material = 2131623955;

    /**
     * String id.
     */
    public static final int abc_search_hint = 2131623966, abc_searchview_description_clear = 2131623967, abc_searchview_description_query = 2131623968, abc_searchview_description_search = 2131623969, abc_searchview_description_submit = 2131623970, abc_searchview_description_voice = 2131623971, abc_shareactionprovider_share_with = 2131623972, abc_shareactionprovider_share_with_application = 2131623973, abc_toolbar_collapse_description = 2131623974, mr_button_content_description = 2131624098, mr_cast_button_connected = 2131624099, mr_cast_button_connecting = 2131624100, mr_cast_button_disconnected = 2131624101, mr_chooser_searching = 2131624102, mr_chooser_title = 2131624103, mr_controller_album_art = 2131624104, mr_controller_casting_screen = 2131624105, mr_controller_close_description = 2131624106, mr_controller_collapse_group, mr_controller_disconnect = 2131624108, mr_controller_expand_group, mr_controller_no_info_available = 2131624110, mr_controller_no_media_selected = 2131624111, mr_controller_pause = 2131624112, mr_controller_play = 2131624113, mr_controller_stop = 2131624114, mr_controller_stop_casting = 2131624115, mr_controller_volume_slider = 2131624116, mr_system_route_name, mr_user_route_category_name, search_menu_title = 2131624211, status_bar_notification_info_overflow = 2131624224;

    // Assigned at class initialization, so these are not compile-time constants.
    static {
        // Each blank final field must be assigned exactly once in this block, or the class does
        // not compile. This value, 2131624107, fills the gap between 2131624106 (close
        // description) and 2131624108 (disconnect) in the declarations above.
        mr_controller_collapse_group = 2131624107;
        // 2131624109 likewise sits between 2131624108 and 2131624110 (no info available).
        mr_controller_expand_group = 2131624109;
        // This value and the next, 2131624117 and 2131624118, carry on from 2131624116 (volume
        // slider) in order.
        mr_system_route_name = 2131624117;
        mr_user_route_category_name = 2131624118;
    }
}

//CSON: MultipleVariableDeclarations
//CSON: VisibilityModifier
//CSON: MagicNumber
