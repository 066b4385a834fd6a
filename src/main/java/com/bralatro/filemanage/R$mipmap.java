/*
 * Maps each mipmap image name to the integer ID the Android resource system uses for it, with one
 * public static final int per image and no logic at all. Every value follows the standard
 * 0xPPTTEEEE layout of package byte, type byte and 16-bit entry number. All 170 constants here
 * share the high bits 0x7F0F and differ only in the entry. The entries run from 1 to 170 without
 * gaps, and they ascend in byte-wise order of the constant names.
 */
package com.bralatro.filemanage;

/**
 * Each field is a compile-time constant, so Java copies its number into any class that reads it
 * when that class is compiled. Code built against an older copy of this class keeps the old number
 * until it is rebuilt, and a mismatch makes it load the wrong image or find none.
 */
public final class R$mipmap {
    /**
     * The first ID decodes as follows: 2131689473 is 0x7F0F0001, which splits into package 0x7F,
     * type 0x0F and entry 0x0001. Each following line adds one, so ico_dialogx_success is entry 2
     * and ico_dialogx_warning is entry 3.
     */
    public static final int ico_dialogx_error = 2131689473;
    public static final int ico_dialogx_success = 2131689474;
    public static final int ico_dialogx_warning = 2131689475;
    /**
     * The five bottom-menu selection images are entries 0x0004 to 0x0008. As everywhere in this
     * class, an entry's position follows byte-wise comparison of the full name, not grouping by
     * meaning.
     */
    public static final int img_dialogx_bottom_menu_kongzue_item_selection = 2131689476;
    public static final int img_dialogx_bottom_menu_material_item_multi_selection = 2131689477;
    public static final int img_dialogx_bottom_menu_material_item_non_multi_select = 2131689478;
    public static final int img_dialogx_bottom_menu_material_item_non_select = 2131689479;
    public static final int img_dialogx_bottom_menu_material_item_selection = 2131689480;
    public static final int img_drawable_down = 2131689481;
    /**
     * The mc_ names start at entry 0x000A and fill the rest of the class. Many come in pairs whose
     * names differ only in a trailing letter, such as _n and _s, and most such pairs sit one
     * apart: for example mc_common_icon_file_n is 0x7F0F000D and mc_common_icon_file_s is
     * 0x7F0F000E.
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
    public static final int mc_common_nav_selection_pattern_h = 2131689495;
    public static final int mc_common_nav_selection_pattern_n = 2131689496;
    public static final int mc_common_switch_btn_off = 2131689497;
    public static final int mc_common_switch_btn_on = 2131689498;
    /**
     * mc_connectionhelp01 and mc_connectionhelp01_en are separate entries, 0x001B and 0x001C. The
     * suffixed name sorts after its stem because the stem is its prefix.
     */
    public static final int mc_connectionhelp01 = 2131689499;
    public static final int mc_connectionhelp01_en = 2131689500;
    /**
     * The home-screen images take entries 0x001D to 0x0020, right after the connection-help pair.
     */
    public static final int mc_home_bg_n = 2131689501;
    public static final int mc_home_bg_s = 2131689502;
    public static final int mc_home_state_camera = 2131689503;
    public static final int mc_home_state_empty = 2131689504;
    public static final int mc_icon_default_photo = 2131689505;
    public static final int mc_icon_default_video = 2131689506;
    public static final int mc_icon_setting_play = 2131689507;
    public static final int mc_livepreview_window_play_n = 2131689508;
    public static final int mc_livepreview_window_stop_n = 2131689509;
    public static final int mc_material_arrow_down = 2131689510;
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
     * The 52 cusor constants run from entry 0x0033 to 0x0066: cusor0 has two variants, and cusor1
     * to cusor10 have five each. Ordering is byte-wise and the digit 0 sorts before the
     * underscore, so cusor10_* comes between cusor0_* and cusor1_*. As a result, the cursor number
     * does not track the ID order.
     */
    public static final int mc_preview_cusor0_n = 2131689523;
    public static final int mc_preview_cusor0_s = 2131689524;
    /**
     * Within one cursor number the suffixes sort as green, n, red, s, white. For cusor10 this puts
     * the _n and _s variants at 0x0036 and 0x0038, so they are not neighbours.
     */
    public static final int mc_preview_cusor10_green = 2131689525;
    public static final int mc_preview_cusor10_n = 2131689526;
    public static final int mc_preview_cusor10_red = 2131689527;
    public static final int mc_preview_cusor10_s = 2131689528;
    public static final int mc_preview_cusor10_white = 2131689529;
    /**
     * cusor1_green is 0x7F0F003A, five past cusor10_green at 0x0035, because each cursor number
     * from 1 to 10 holds exactly five entries.
     */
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
     * The remaining mc_preview_ names resume at entry 0x0067, right after the last cursor entry,
     * cusor9_white at 0x0066.
     */
    public static final int mc_preview_ffc_n = 2131689575;
    public static final int mc_preview_ffc_s = 2131689576;
    public static final int mc_preview_green_n = 2131689577;
    public static final int mc_preview_green_s = 2131689578;
    public static final int mc_preview_hotspot = 2131689579;
    public static final int mc_preview_icon_contrast_n = 2131689580;
    public static final int mc_preview_icon_contrast_s = 2131689581;
    /**
     * mc_preview_icon_cursor_off and mc_preview_icon_cursor_s are adjacent at 0x006E and 0x006F.
     * Here off sorts before s because 'o' precedes 's'.
     */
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
     * The eight mc_setting_icon_ images, four stems with _n and _s each, take entries 0x008B to
     * 0x0092.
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
     * The last 24 constants form a grid of four groups, general, mode, raw and sketch, each
     * holding the same six suffixes in the same sorted order. The same suffix therefore sits
     * exactly six entries apart from one group to the next: for example, the four _alarm images
     * are 0x0093, 0x0099, 0x009F and 0x00A5.
     */
    public static final int mc_usb_weicai_preview_general_alarm = 2131689619;
    public static final int mc_usb_weicai_preview_general_baire = 2131689620;
    public static final int mc_usb_weicai_preview_general_feicui = 2131689621;
    public static final int mc_usb_weicai_preview_general_heire = 2131689622;
    public static final int mc_usb_weicai_preview_general_hupo = 2131689623;
    public static final int mc_usb_weicai_preview_general_tiehong = 2131689624;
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
    public static final int mc_usb_weicai_preview_sketch_alarm = 2131689637;
    public static final int mc_usb_weicai_preview_sketch_baire = 2131689638;
    public static final int mc_usb_weicai_preview_sketch_feicui = 2131689639;
    public static final int mc_usb_weicai_preview_sketch_heire = 2131689640;
    public static final int mc_usb_weicai_preview_sketch_hupo = 2131689641;
    /**
     * The final value, 2131689642 or 0x7F0F00AA, is entry 170. Adding 169 to the first ID,
     * 2131689473, gives exactly this number, which confirms the run has no gaps.
     */
    public static final int mc_usb_weicai_preview_sketch_tiehong = 2131689642;

    /**
     * The private constructor keeps the class from being instantiated, and together with final
     * from being extended, so its constants are reached only through the class name.
     */
    private R$mipmap() {
    }
}
