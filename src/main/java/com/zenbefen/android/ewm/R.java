package com.zenbefen.android.ewm;

public final class R {

    public static final class color {
        public static final int contents_text = 2131165239;
        public static final int encode_view = 2131165240;
        public static final int ewm_capture_result_all_result_color = 2131165263;
        public static final int ewm_capture_result_header_textcolor = 2131165262;
        public static final int grey = 2131165211;
        public static final int help_button_view = 2131165241;
        public static final int help_view = 2131165242;
        public static final int possible_result_points = 2131165243;
        public static final int result_image_border = 2131165244;
        public static final int result_minor_text = 2131165245;
        public static final int result_points = 2131165246;
        public static final int result_text = 2131165247;
        public static final int result_view = 2131165248;
        public static final int sbc_header_text = 2131165249;
        public static final int sbc_header_view = 2131165250;
        public static final int sbc_layout_view = 2131165252;
        public static final int sbc_list_item = 2131165251;
        public static final int sbc_page_number_text = 2131165253;
        public static final int sbc_snippet_text = 2131165254;
        public static final int share_text = 2131165255;
        public static final int share_view = 2131165256;
        public static final int status_text = 2131165258;
        public static final int status_view = 2131165257;
        public static final int transparent = 2131165186;
        public static final int viewfinder_frame = 2131165259;
        public static final int viewfinder_laser = 2131165260;
        public static final int viewfinder_mask = 2131165261;
    }

    public static final class dimen {
        public static final int ewm_capture_result_header_height = 2131230766;
        public static final int ewm_capture_result_header_textsize = 2131230767;
    }

    public static final class drawable {
        public static final int ewm_capture_result_all_result_btn_bg = 2130837643;
        public static final int ewm_capture_result_all_result_btn_bg_second = 2130837644;
        public static final int ewm_capture_result_bg = 2130837645;
        public static final int ewm_capture_result_header_bg = 2130837646;
        public static final int ewm_result_oridata_bg = 2130837647;
        public static final int ic_launcher = 2130837711;
        public static final int icon = 2130837715;
        public static final int launcher_icon = 2130837758;
        public static final int nav_feedback_back = 2130837848;
        public static final int round_btn_bottom_select_bg = 2130837929;
        public static final int round_btn_bottom_select_bg_no_solid = 2130837930;
        public static final int round_btn_center_select_bg = 2130837931;
        public static final int round_btn_center_select_bg_no_solid = 2130837932;
        public static final int round_btn_select_bg = 2130837933;
        public static final int round_btn_select_bg_no_solid = 2130837934;
        public static final int round_btn_top_select_bg = 2130837935;
        public static final int round_btn_top_select_bg_no_solid = 2130837936;
        public static final int share_via_barcode = 2130838050;
        public static final int shopper_icon = 2130838051;
    }

    public static final class id {
        public static final int addressbook_addcontacts_btn = 2131427675;
        public static final int addressbook_linearlayout = 2131427674;
        public static final int addressbook_tabrow_item = 2131427685;
        public static final int addressbook_text = 2131427676;
        public static final int app_button = 2131428213;
        public static final int auto_focus = 2131427342;
        public static final int back_btn = 2131427584;
        public static final int back_button = 2131427747;
        public static final int barcode_image_view = 2131427570;
        public static final int bookmark_button = 2131428214;
        public static final int bookmark_title = 2131427472;
        public static final int bookmark_url = 2131427473;
        public static final int clipboard_button = 2131428216;
        public static final int contact_button = 2131428215;
        public static final int contents_supplement_text_view = 2131427580;
        public static final int contents_text_view = 2131427579;
        public static final int decode = 2131427343;
        public static final int decode_failed = 2131427344;
        public static final int decode_succeeded = 2131427345;
        public static final int done_button = 2131427748;
        public static final int email_email_tv = 2131427679;
        public static final int encode_view = 2131427660;
        public static final int ewm_capture_result_content_layout = 2131427671;
        public static final int ewm_capture_result_format_tv = 2131427666;
        public static final int ewm_capture_result_meta_tv = 2131427669;
        public static final int ewm_capture_result_ori_text_tv = 2131427670;
        public static final int ewm_capture_result_pic = 2131427665;
        public static final int ewm_capture_result_time_tv = 2131427668;
        public static final int ewm_capture_result_type_tv = 2131427667;
        public static final int ewm_capture_result_wifi_container = 2131427689;
        public static final int format_text_view = 2131427572;
        public static final int format_text_view_label = 2131427571;
        public static final int help_contents = 2131427746;
        public static final int image_view = 2131427661;
        public static final int launch_product_query = 2131427346;
        public static final int meta_text_view = 2131427578;
        public static final int meta_text_view_label = 2131427577;
        public static final int networkStatus = 2131428056;
        public static final int open_url_btn = 2131427688;
        public static final int page_number_view = 2131428150;
        public static final int preview_view = 2131427567;
        public static final int query_button = 2131428148;
        public static final int query_text_view = 2131428147;
        public static final int quit = 2131427347;
        public static final int restart_preview = 2131427348;
        public static final int result_button_view = 2131427581;
        public static final int result_list_view = 2131428149;
        public static final int result_view = 2131427569;
        public static final int return_scan_result = 2131427349;
        public static final int search_book_contents_failed = 2131427350;
        public static final int search_book_contents_succeeded = 2131427351;
        public static final int search_in_web_btn = 2131427680;
        public static final int search_product_btn = 2131427681;
        public static final int shopper_button = 2131427582;
        public static final int sms_msg_btn = 2131427683;
        public static final int sms_send_to_btn = 2131427684;
        public static final int sms_tel_btn = 2131427682;
        public static final int snippet_view = 2131428151;
        public static final int startpause_btn = 2131427691;
        public static final int status_view = 2131427583;
        public static final int tel_tel_tv = 2131427686;
        public static final int time_text_view = 2131427576;
        public static final int time_text_view_label = 2131427575;
        public static final int type_text_view = 2131427574;
        public static final int type_text_view_label = 2131427573;
        public static final int url_url_tv = 2131427687;
        public static final int viewfinder_view = 2131427568;
        public static final int wifi_connect_btn = 2131427690;
    }

    public static final class layout {
        public static final int bookmark_picker_list_item = 2130903060;
        public static final int capture = 2130903074;
        public static final int encode = 2130903097;
        public static final int ewm_capture_result = 2130903099;
        public static final int ewm_capture_result_addressbook_layout = 2130903100;
        public static final int ewm_capture_result_addressbook_list_item = 2130903101;
        public static final int ewm_capture_result_cal_layout = 2130903102;
        public static final int ewm_capture_result_email_layout = 2130903104;
        public static final int ewm_capture_result_header = 2130903105;
        public static final int ewm_capture_result_isbn_layout = 2130903106;
        public static final int ewm_capture_result_product_layout = 2130903107;
        public static final int ewm_capture_result_sms_layout = 2130903108;
        public static final int ewm_capture_result_tabrow_item = 2130903109;
        public static final int ewm_capture_result_tel_layout = 2130903110;
        public static final int ewm_capture_result_url_layout = 2130903111;
        public static final int ewm_capture_result_wifi_layout = 2130903112;
        public static final int ewm_sync3screen_control = 2130903113;
        public static final int help = 2130903138;
        public static final int network = 2130903228;
        public static final int search_book_contents = 2130903257;
        public static final int search_book_contents_header = 2130903258;
        public static final int search_book_contents_list_item = 2130903259;
        public static final int share = 2130903270;
    }

    public static final class raw {
        public static final int beep = 2131099648;
    }

    public static final class string {
        public static final int app_name = 2131296275;
        public static final int app_picker_name = 2131296501;
        public static final int appname = 2131296500;
        public static final int bookmark_picker_name = 2131296502;
        public static final int button_add_calendar = 2131296503;
        public static final int button_add_contact = 2131296504;
        public static final int button_back = 2131296505;
        public static final int button_book_search = 2131296506;
        public static final int button_cancel = 2131296507;
        public static final int button_clipboard_empty = 2131296508;
        public static final int button_custom_product_search = 2131296509;
        public static final int button_dial = 2131296510;
        public static final int button_done = 2131296511;
        public static final int button_email = 2131296512;
        public static final int button_get_directions = 2131296513;
        public static final int button_google_shopper = 2131296514;
        public static final int button_mms = 2131296515;
        public static final int button_ok = 2131296516;
        public static final int button_open_browser = 2131296517;
        public static final int button_product_search = 2131296518;
        public static final int button_read_book = 2131296519;
        public static final int button_search_book_contents = 2131296520;
        public static final int button_share_app = 2131296521;
        public static final int button_share_bookmark = 2131296522;
        public static final int button_share_by_email = 2131296523;
        public static final int button_share_by_sms = 2131296524;
        public static final int button_share_clipboard = 2131296525;
        public static final int button_share_contact = 2131296526;
        public static final int button_show_map = 2131296527;
        public static final int button_sms = 2131296528;
        public static final int button_web_search = 2131296529;
        public static final int button_wifi = 2131296530;
        public static final int contents_contact = 2131296531;
        public static final int contents_email = 2131296532;
        public static final int contents_location = 2131296533;
        public static final int contents_phone = 2131296534;
        public static final int contents_sms = 2131296535;
        public static final int contents_text = 2131296536;
        public static final int ewm_capture_result_header_text = 2131296623;
        public static final int ewm_outlink_key = 2131296624;
        public static final int history_clear_text = 2131296537;
        public static final int history_email_title = 2131296538;
        public static final int history_send = 2131296539;
        public static final int history_title = 2131296540;
        public static final int menu_about = 2131296541;
        public static final int menu_help = 2131296542;
        public static final int menu_history = 2131296543;
        public static final int menu_settings = 2131296544;
        public static final int menu_share = 2131296545;
        public static final int msg_about = 2131296546;
        public static final int msg_buggy = 2131296547;
        public static final int msg_bulk_mode_scanned = 2131296548;
        public static final int msg_camera_framework_bug = 2131296549;
        public static final int msg_default_contents = 2131296550;
        public static final int msg_default_format = 2131296551;
        public static final int msg_default_meta = 2131296552;
        public static final int msg_default_mms_subject = 2131296553;
        public static final int msg_default_status = 2131296554;
        public static final int msg_default_time = 2131296555;
        public static final int msg_default_type = 2131296556;
        public static final int msg_encode_barcode_failed = 2131296557;
        public static final int msg_encode_contents_failed = 2131296558;
        public static final int msg_google_shopper_missing = 2131296559;
        public static final int msg_install_google_shopper = 2131296560;
        public static final int msg_intent_failed = 2131296561;
        public static final int msg_loading_apps = 2131296562;
        public static final int msg_not_our_results = 2131296563;
        public static final int msg_redirect = 2131296564;
        public static final int msg_sbc_book_not_searchable = 2131296565;
        public static final int msg_sbc_failed = 2131296566;
        public static final int msg_sbc_no_page_returned = 2131296567;
        public static final int msg_sbc_page = 2131296568;
        public static final int msg_sbc_searching_book = 2131296569;
        public static final int msg_sbc_snippet_unavailable = 2131296570;
        public static final int msg_sbc_unknown_page = 2131296571;
        public static final int msg_share_explanation = 2131296572;
        public static final int msg_share_subject_line = 2131296573;
        public static final int msg_unmount_usb = 2131296574;
        public static final int preferences_actions_title = 2131296575;
        public static final int preferences_bulk_mode_summary = 2131296576;
        public static final int preferences_bulk_mode_title = 2131296577;
        public static final int preferences_copy_to_clipboard_title = 2131296578;
        public static final int preferences_custom_product_search_summary = 2131296579;
        public static final int preferences_custom_product_search_title = 2131296580;
        public static final int preferences_decode_1D_title = 2131296581;
        public static final int preferences_decode_Data_Matrix_title = 2131296582;
        public static final int preferences_decode_QR_title = 2131296583;
        public static final int preferences_front_light_summary = 2131296584;
        public static final int preferences_front_light_title = 2131296585;
        public static final int preferences_general_title = 2131296586;
        public static final int preferences_name = 2131296587;
        public static final int preferences_play_beep_title = 2131296588;
        public static final int preferences_remember_duplicates_summary = 2131296589;
        public static final int preferences_remember_duplicates_title = 2131296590;
        public static final int preferences_reverse_image_summary = 2131296591;
        public static final int preferences_reverse_image_title = 2131296592;
        public static final int preferences_result_title = 2131296593;
        public static final int preferences_scanning_title = 2131296594;
        public static final int preferences_supplemental_summary = 2131296595;
        public static final int preferences_supplemental_title = 2131296596;
        public static final int preferences_vibrate_title = 2131296597;
        public static final int result_address_book = 2131296598;
        public static final int result_calendar = 2131296599;
        public static final int result_email_address = 2131296600;
        public static final int result_geo = 2131296601;
        public static final int result_isbn = 2131296602;
        public static final int result_product = 2131296603;
        public static final int result_sms = 2131296604;
        public static final int result_tel = 2131296605;
        public static final int result_text = 2131296606;
        public static final int result_uri = 2131296607;
        public static final int result_wifi = 2131296608;
        public static final int sbc_name = 2131296609;
        public static final int share_name = 2131296610;
        public static final int title_about = 2131296611;
        public static final int wa_name = 2131296612;
        public static final int wifi_changing_network = 2131296613;
        public static final int wifi_connect_failed = 2131296619;
        public static final int wifi_connected = 2131296614;
        public static final int wifi_creating_network = 2131296615;
        public static final int wifi_modifying_network = 2131296616;
        public static final int wifi_ssid_label = 2131296620;
        public static final int wifi_ssid_missing = 2131296617;
        public static final int wifi_type_incorrect = 2131296618;
        public static final int wifi_type_label = 2131296621;
        public static final int zxing_url = 2131296622;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131361792;
        public static final int AppTheme = 2131361793;
        public static final int ewm_capture_result_all_result_style = 2131361824;
        public static final int ewm_capture_result_btn_style = 2131361825;
    }

    public static final class styleable {
        public static final int[] ViewfinderView = new int[0];
    }

    public static final class xml {
        public static final int preferences = 2131034112;
    }
}
