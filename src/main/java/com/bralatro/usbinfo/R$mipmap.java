/*
 * Holds one int constant per mipmap image resource of the package, for code to pass wherever
 * Android expects a resource id, such as ImageView.setImageResource or Resources.getDrawable. The
 * class has no state beyond these constants and no methods, so nothing needs to be called or set
 * up first. Fields are sorted by name in character order, and each value is one more than the one
 * before it, from 2131689473 to 2131689642, which gives 170 distinct ids. Because the fields are
 * static final ints with constant initializers, Java copies their values into any class that reads
 * them, so a changed value only reaches callers that are recompiled.
 */
package com.bralatro.usbinfo;

/**
 * Declared final with a private constructor, so it serves only as a holder of constants: it cannot
 * be subclassed or instantiated from outside.
 */
public final class R$mipmap {
    /**
     * Three dialog icons share the ico_dialogx_ prefix; their ids, 2131689473 to 2131689475, are
     * the lowest in the class because ico sorts before img and mc.
     */
    public static final int ico_dialogx_error = 2131689473;
    public static final int ico_dialogx_success = 2131689474;
    public static final int ico_dialogx_warning = 2131689475;
    /**
     * Five bottom-menu selection images follow; the single kongzue entry sorts ahead of the four
     * material entries because k precedes m.
     */
    public static final int img_dialogx_bottom_menu_kongzue_item_selection = 2131689476;
    public static final int img_dialogx_bottom_menu_material_item_multi_selection = 2131689477;
    public static final int img_dialogx_bottom_menu_material_item_non_multi_select = 2131689478;
    public static final int img_dialogx_bottom_menu_material_item_non_select = 2131689479;
    public static final int img_dialogx_bottom_menu_material_item_selection = 2131689480;
    /**
     * This is the last img_ entry; every field after it starts with mc_.
     */
    public static final int img_drawable_down = 2131689481;
    /**
     * The mc_common_ block runs from 2131689482 to 2131689498. Several names come in pairs that
     * differ only in a suffix, such as _n and _s or _d and _s. Each member of a pair has its own
     * id, so code that switches between them must pick the other field.
     */
    public static final int mc_common_body_check_h = 2131689482;
    public static final int mc_common_icon_arrow2 = 2131689483;
    public static final int mc_common_icon_arrow3 = 2131689484;
    public static final int mc_common_icon_file_n = 2131689485;
    public static final int mc_common_icon_file_s = 2131689486;
    public static final int mc_common_icon_information_d = 2131689487;
    public static final int mc_common_icon_information_s = 2131689488;
    public static final int mc_common_icon_preview_n = 2131689489;
    public static final int mc_common_icon_preview_s = 2131689490;
    public static final int mc_common_icon_select = 2131689491;
    public static final int mc_common_icon_upgrade_d = 2131689492;
    public static final int mc_common_icon_upgrade_s = 2131689493;
    public static final int mc_common_icon_white_arrow = 2131689494;
    /**
     * In the _h and _n pair, h sorts before n, so this field is one below its partner.
     */
    public static final int mc_common_nav_selection_pattern_h = 2131689495;
    public static final int mc_common_nav_selection_pattern_n = 2131689496;
    public static final int mc_common_switch_btn_off = 2131689497;
    public static final int mc_common_switch_btn_on = 2131689498;
    /**
     * The _en variant has its own name and the next id. It is not an alternative of the same id,
     * so code has to select it explicitly.
     */
    public static final int mc_connectionhelp01 = 2131689499;
    public static final int mc_connectionhelp01_en = 2131689500;
    public static final int mc_home_bg_n = 2131689501;
    public static final int mc_home_bg_s = 2131689502;
    public static final int mc_home_state_camera = 2131689503;
    public static final int mc_home_state_empty = 2131689504;
    /**
     * The default photo and video icons sit between the home images and the live preview window
     * icons in both name and id order.
     */
    public static final int mc_icon_default_photo = 2131689505;
    public static final int mc_icon_default_video = 2131689506;
    public static final int mc_icon_setting_play = 2131689507;
    public static final int mc_livepreview_window_play_n = 2131689508;
    public static final int mc_livepreview_window_stop_n = 2131689509;
    public static final int mc_material_arrow_down = 2131689510;
    /**
     * The mc_preview_ block is the largest group, spanning 2131689511 to 2131689610. The direction
     * buttons come in _n and _s pairs for down, left, right and up, in that alphabetical order.
     */
    public static final int mc_preview_button_cross = 2131689511;
    public static final int mc_preview_button_cross01 = 2131689512;
    public static final int mc_preview_button_down_n = 2131689513;
    public static final int mc_preview_button_down_s = 2131689514;
    public static final int mc_preview_button_left_n = 2131689515;
    public static final int mc_preview_button_left_s = 2131689516;
    public static final int mc_preview_button_right_n = 2131689517;
    public static final int mc_preview_button_right_s = 2131689518;
    public static final int mc_preview_button_up_n = 2131689519;
    public static final int mc_preview_button_up_s = 2131689520;
    public static final int mc_preview_color_n = 2131689521;
    public static final int mc_preview_color_s = 2131689522;
    /**
     * Cursor images use the stem cusor followed by an index from 0 to 10. Indexes 1 to 10 each
     * have five variants (green, n, red, s, white), while index 0 has only n and s.
     */
    public static final int mc_preview_cusor0_n = 2131689523;
    public static final int mc_preview_cusor0_s = 2131689524;
    /**
     * Sorting is by character, not by number, so cusor10 falls between cusor0 and cusor1 because
     * the digit 0 sorts before the underscore. An index cannot be turned into an id by adding an
     * offset: mc_preview_cusor0_n is 2131689523, but mc_preview_cusor1_n is 2131689531, eight
     * higher rather than one or five.
     */
    public static final int mc_preview_cusor10_green = 2131689525;
    public static final int mc_preview_cusor10_n = 2131689526;
    public static final int mc_preview_cusor10_red = 2131689527;
    public static final int mc_preview_cusor10_s = 2131689528;
    public static final int mc_preview_cusor10_white = 2131689529;
    public static final int mc_preview_cusor1_green = 2131689530;
    public static final int mc_preview_cusor1_n = 2131689531;
    public static final int mc_preview_cusor1_red = 2131689532;
    public static final int mc_preview_cusor1_s = 2131689533;
    public static final int mc_preview_cusor1_white = 2131689534;
    public static final int mc_preview_cusor2_green = 2131689535;
    public static final int mc_preview_cusor2_n = 2131689536;
    public static final int mc_preview_cusor2_red = 2131689537;
    public static final int mc_preview_cusor2_s = 2131689538;
    public static final int mc_preview_cusor2_white = 2131689539;
    public static final int mc_preview_cusor3_green = 2131689540;
    public static final int mc_preview_cusor3_n = 2131689541;
    public static final int mc_preview_cusor3_red = 2131689542;
    public static final int mc_preview_cusor3_s = 2131689543;
    public static final int mc_preview_cusor3_white = 2131689544;
    public static final int mc_preview_cusor4_green = 2131689545;
    public static final int mc_preview_cusor4_n = 2131689546;
    public static final int mc_preview_cusor4_red = 2131689547;
    public static final int mc_preview_cusor4_s = 2131689548;
    public static final int mc_preview_cusor4_white = 2131689549;
    public static final int mc_preview_cusor5_green = 2131689550;
    public static final int mc_preview_cusor5_n = 2131689551;
    public static final int mc_preview_cusor5_red = 2131689552;
    public static final int mc_preview_cusor5_s = 2131689553;
    public static final int mc_preview_cusor5_white = 2131689554;
    public static final int mc_preview_cusor6_green = 2131689555;
    public static final int mc_preview_cusor6_n = 2131689556;
    public static final int mc_preview_cusor6_red = 2131689557;
    public static final int mc_preview_cusor6_s = 2131689558;
    public static final int mc_preview_cusor6_white = 2131689559;
    public static final int mc_preview_cusor7_green = 2131689560;
    public static final int mc_preview_cusor7_n = 2131689561;
    public static final int mc_preview_cusor7_red = 2131689562;
    public static final int mc_preview_cusor7_s = 2131689563;
    public static final int mc_preview_cusor7_white = 2131689564;
    public static final int mc_preview_cusor8_green = 2131689565;
    public static final int mc_preview_cusor8_n = 2131689566;
    public static final int mc_preview_cusor8_red = 2131689567;
    public static final int mc_preview_cusor8_s = 2131689568;
    public static final int mc_preview_cusor8_white = 2131689569;
    public static final int mc_preview_cusor9_green = 2131689570;
    public static final int mc_preview_cusor9_n = 2131689571;
    public static final int mc_preview_cusor9_red = 2131689572;
    public static final int mc_preview_cusor9_s = 2131689573;
    public static final int mc_preview_cusor9_white = 2131689574;
    /**
     * After the cursor series, the remaining preview images continue in name order from ffc
     * through white.
     */
    public static final int mc_preview_ffc_n = 2131689575;
    public static final int mc_preview_ffc_s = 2131689576;
    public static final int mc_preview_green_n = 2131689577;
    public static final int mc_preview_green_s = 2131689578;
    public static final int mc_preview_hotspot = 2131689579;
    /**
     * Some mc_preview_icon_ entries pair a base name with _n and _s, or with _off and _s. Others
     * stand alone, such as gallery and quanping, and each of those has a single id.
     */
    public static final int mc_preview_icon_contrast_n = 2131689580;
    public static final int mc_preview_icon_contrast_s = 2131689581;
    public static final int mc_preview_icon_cursor_off = 2131689582;
    public static final int mc_preview_icon_cursor_s = 2131689583;
    public static final int mc_preview_icon_function_n = 2131689584;
    public static final int mc_preview_icon_gallery = 2131689585;
    public static final int mc_preview_icon_hor_to_ver = 2131689586;
    public static final int mc_preview_icon_hotspot_off = 2131689587;
    public static final int mc_preview_icon_hotspot_s = 2131689588;
    public static final int mc_preview_icon_light_n = 2131689589;
    public static final int mc_preview_icon_light_s = 2131689590;
    public static final int mc_preview_icon_quanping = 2131689591;
    public static final int mc_preview_icon_shot_n = 2131689592;
    public static final int mc_preview_icon_shot_s = 2131689593;
    public static final int mc_preview_icon_video_logo = 2131689594;
    public static final int mc_preview_icon_video_n = 2131689595;
    public static final int mc_preview_icon_video_ss = 2131689596;
    /**
     * Image mode and resolution use _off and _off_s, so the second name extends the first instead
     * of replacing its suffix.
     */
    public static final int mc_preview_imagemode_off = 2131689597;
    public static final int mc_preview_imagemode_off_s = 2131689598;
    public static final int mc_preview_logo = 2131689599;
    public static final int mc_preview_overturning = 2131689600;
    public static final int mc_preview_pointer = 2131689601;
    public static final int mc_preview_red_n = 2131689602;
    public static final int mc_preview_red_s = 2131689603;
    public static final int mc_preview_resolution_off = 2131689604;
    public static final int mc_preview_resolution_off_s = 2131689605;
    public static final int mc_preview_revolve_n = 2131689606;
    public static final int mc_preview_revolve_s = 2131689607;
    public static final int mc_preview_shut = 2131689608;
    public static final int mc_preview_white_n = 2131689609;
    public static final int mc_preview_white_s = 2131689610;
    /**
     * The mc_setting_icon_ block covers four actions, each with an _n and an _s id, eight ids in
     * all.
     */
    public static final int mc_setting_icon_attribute_n = 2131689611;
    public static final int mc_setting_icon_attribute_s = 2131689612;
    public static final int mc_setting_icon_del_n = 2131689613;
    public static final int mc_setting_icon_del_s = 2131689614;
    public static final int mc_setting_icon_download_n = 2131689615;
    public static final int mc_setting_icon_download_s = 2131689616;
    public static final int mc_setting_icon_share_n = 2131689617;
    public static final int mc_setting_icon_share_s = 2131689618;
    /**
     * The mc_usb_weicai_preview_ block is a grid of four prefixes (general, mode, raw, sketch) by
     * six suffixes (alarm, baire, feicui, heire, hupo, tiehong), giving 24 ids from 2131689619 to
     * 2131689642. The suffixes appear in the same order under each prefix, so the id for a suffix
     * is six more than the same suffix under the previous prefix.
     */
    public static final int mc_usb_weicai_preview_general_alarm = 2131689619;
    public static final int mc_usb_weicai_preview_general_baire = 2131689620;
    public static final int mc_usb_weicai_preview_general_feicui = 2131689621;
    public static final int mc_usb_weicai_preview_general_heire = 2131689622;
    public static final int mc_usb_weicai_preview_general_hupo = 2131689623;
    public static final int mc_usb_weicai_preview_general_tiehong = 2131689624;
    /**
     * For example, mc_usb_weicai_preview_mode_hupo is 2131689629, six above
     * mc_usb_weicai_preview_general_hupo at 2131689623.
     */
    public static final int mc_usb_weicai_preview_mode_alarm = 2131689625;
    public static final int mc_usb_weicai_preview_mode_baire = 2131689626;
    public static final int mc_usb_weicai_preview_mode_feicui = 2131689627;
    public static final int mc_usb_weicai_preview_mode_heire = 2131689628;
    public static final int mc_usb_weicai_preview_mode_hupo = 2131689629;
    public static final int mc_usb_weicai_preview_mode_tiehong = 2131689630;
    public static final int mc_usb_weicai_preview_raw_alarm = 2131689631;
    public static final int mc_usb_weicai_preview_raw_baire = 2131689632;
    public static final int mc_usb_weicai_preview_raw_feicui = 2131689633;
    public static final int mc_usb_weicai_preview_raw_heire = 2131689634;
    public static final int mc_usb_weicai_preview_raw_hupo = 2131689635;
    public static final int mc_usb_weicai_preview_raw_tiehong = 2131689636;
    /**
     * sketch is the last prefix, so mc_usb_weicai_preview_sketch_tiehong holds the highest id in
     * the class.
     */
    public static final int mc_usb_weicai_preview_sketch_alarm = 2131689637;
    public static final int mc_usb_weicai_preview_sketch_baire = 2131689638;
    public static final int mc_usb_weicai_preview_sketch_feicui = 2131689639;
    public static final int mc_usb_weicai_preview_sketch_heire = 2131689640;
    public static final int mc_usb_weicai_preview_sketch_hupo = 2131689641;
    public static final int mc_usb_weicai_preview_sketch_tiehong = 2131689642;

    /**
     * This is the only constructor and it is private, so no instance can be created from outside;
     * all access goes through the static fields.
     */
    private R$mipmap() {
    }
}
