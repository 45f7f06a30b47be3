package com.telrifen.android;

public final class R {

	public static final class anim {
		public static final int wyx_slide_left_in = 0x7f040000;
		public static final int wyx_slide_left_out = 0x7f040001;
		public static final int wyx_slide_right_in = 0x7f040002;
		public static final int wyx_slide_right_out = 0x7f040003;
	}

	public static final class attr {
	}

	public static final class color {
		public static final int edit_hint_text_color = 2131099657;
		public static final int edit_hint_text_color2 = 2131099658;
		public static final int edit_text_color = 2131099654;
		public static final int edit_text_color2 = 2131099656;
		public static final int go_register_color = 2131099655;
		public static final int gohelp_button_color = 2131099659;
		public static final int label_text_color = 2131099653;
		public static final int simiple_button_color = 2131099651;
		public static final int text_color = 2131099652;
		public static final int transparent = 2131099660;
		public static final int weibosdk_dialog_title_blue = 2131099650;
		public static final int weibosdk_text_num_gray = 2131099649;
		public static final int weibosdk_transparent = 2131099648;
	}

	public static final class dimen {
		public static final int weibosdk_dialog_bottom_margin = 2131165187;
		public static final int weibosdk_dialog_btn_close_right_margin = 2131165188;
		public static final int weibosdk_dialog_btn_close_top_margin = 2131165189;
		public static final int weibosdk_dialog_left_margin = 2131165184;
		public static final int weibosdk_dialog_right_margin = 2131165186;
		public static final int weibosdk_dialog_title_height = 2131165191;
		public static final int weibosdk_dialog_title_logo_left_margin = 2131165190;
		public static final int weibosdk_dialog_top_margin = 2131165185;
	}

	public static final class drawable {
		public static final int background1 = 2130837504;
		public static final int background2 = 2130837505;
		public static final int background3 = 2130837506;
		public static final int background4 = 2130837507;
		public static final int background5 = 2130837508;
		public static final int background5_focus = 2130837509;
		public static final int big = 2130837510;
		public static final int bigtop = 2130837511;
		public static final int capture = 2130837512;
		public static final int common_send_btn_bg_focus = 2130837513;
		public static final int common_send_btn_bg_nor = 2130837514;
		public static final int common_send_btn_select = 2130837515;
		public static final int customservice = 2130837516;
		public static final int ic_launcher = 2130837517;
		public static final int icon = 2130837518;
		public static final int invitation = 2130837519;
		public static final int notice = 2130837520;
		public static final int rank = 2130837521;
		public static final int small = 2130837522;
		public static final int weibosdk_bg_btn = 2130837523;
		public static final int weibosdk_bg_content = 2130837524;
		public static final int weibosdk_bg_delwords_nor = 2130837525;
		public static final int weibosdk_bg_delwords_sel = 2130837526;
		public static final int weibosdk_bg_title = 2130837527;
		public static final int weibosdk_close_normal = 2130837528;
		public static final int weibosdk_close_press = 2130837529;
		public static final int weibosdk_close_selector = 2130837530;
		public static final int weibosdk_del_pic = 2130837531;
		public static final int weibosdk_dialog_bg = 2130837532;
		public static final int weibosdk_icon_delwords = 2130837533;
		public static final int weibosdk_title_logo = 2130837534;
		public static final int wyx_back_selector1 = 2130837535;
		public static final int wyx_back_selector1_focus = 2130837536;
		public static final int wyx_back_selector1_non = 2130837537;
		public static final int wyx_bar_back_normal_left = 2130837538;
		public static final int wyx_bar_back_normal_right = 2130837539;
		public static final int wyx_bar_back_pressed_left = 2130837540;
		public static final int wyx_bar_back_pressed_right = 2130837541;
		public static final int wyx_bar_bg_left = 2130837542;
		public static final int wyx_bar_bg_line = 2130837543;
		public static final int wyx_bar_bg_pressed = 2130837544;
		public static final int wyx_bar_bg_right = 2130837545;
		public static final int wyx_bar_btn_back_left = 2130837546;
		public static final int wyx_bar_btn_back_right = 2130837547;
		public static final int wyx_bar_btn_bg = 2130837548;
		public static final int wyx_bar_btn_icon_left = 2130837549;
		public static final int wyx_bar_btn_icon_right = 2130837550;
		public static final int wyx_bar_foreground_left = 2130837551;
		public static final int wyx_bar_foreground_right = 2130837552;
		public static final int wyx_bar_icon_normal_left = 2130837553;
		public static final int wyx_bar_icon_normal_right = 2130837554;
		public static final int wyx_bar_icon_pressed_left = 2130837555;
		public static final int wyx_bar_icon_pressed_right = 2130837556;
		public static final int wyx_bg_delwords = 2130837557;
		public static final int wyx_cleartext_imagebutton = 2130837558;
		public static final int wyx_customserver_item_time_bg = 2130837559;
		public static final int wyx_daren = 2130837560;
		public static final int wyx_divider1 = 2130837561;
		public static final int wyx_editor_style1 = 2130837562;
		public static final int wyx_edittext_roundcorner = 2130837563;
		public static final int wyx_f_pic = 2130837564;
		public static final int wyx_face_default = 2130837565;
		public static final int wyx_image = 2130837566;
		public static final int wyx_invite_imageview_pick = 2130837567;
		public static final int wyx_loadmore_bg = 2130837568;
		public static final int wyx_logo_watermark = 2130837569;
		public static final int wyx_m_pic = 2130837570;
		public static final int wyx_paihangbang_2x = 2130837571;
		public static final int wyx_recommend_select = 2130837572;
		public static final int wyx_refresh_btn_selector = 2130837573;
		public static final int wyx_refresh_btn_selector_focus = 2130837574;
		public static final int wyx_refresh_select1 = 2130837575;
		public static final int wyx_send_btn_bg_focus = 2130837576;
		public static final int wyx_send_btn_bg_nor = 2130837577;
		public static final int wyx_send_btn_select = 2130837578;
	}

	public static final class id {
		public static final int btn_bar_back_left = 2131361857;
		public static final int btn_bar_back_right = 2131361862;
		public static final int btn_wyxicon_left = 2131361882;
		public static final int btn_wyxicon_right = 2131361886;
		public static final int capture_header = 2131361824;
		public static final int common_thi_header_layout1_button_backbtn = 2131361839;
		public static final int common_thi_header_layout1_textView_title = 2131361838;
		public static final int custom_head_back_btn = 2131361837;
		public static final int custom_head_refresh_btn = 2131361836;
		public static final int custom_head_title_tv = 2131361835;
		public static final int customservice_countwords_tv = 2131361834;
		public static final int customservice_header = 2131361831;
		public static final int customservice_layout = 2131361832;
		public static final int customservice_sendcontent_et = 2131361833;
		public static final int divider = 2131361825;
		public static final int executeButton = 2131361851;
		public static final int friend_image = 2131361876;
		public static final int friend_image_frame = 2131361875;
		public static final int friend_name = 2131361878;
		public static final int friend_rank = 2131361877;
		public static final int friend_score = 2131361880;
		public static final int friend_sex = 2131361879;
		public static final int game_invite_button_cancle = 2131361847;
		public static final int game_invite_button_loadmore = 2131361844;
		public static final int game_invite_edit_search = 2131361846;
		public static final int game_invite_edit_search_layout = 2131361845;
		public static final int game_invite_gridview = 2131361850;
		public static final int game_invite_gridview_imageview_head = 2131361841;
		public static final int game_invite_gridview_imageview_pick = 2131361842;
		public static final int game_invite_gridview_textview = 2131361843;
		public static final int game_invite_imageview_clear = 2131361848;
		public static final int game_invite_send_button = 2131361849;
		public static final int includemenu_left = 2131361883;
		public static final int includemenu_right = 2131361885;
		public static final int linearLayout2_left = 2131361859;
		public static final int linearLayout2_right = 2131361864;
		public static final int linearLayoutrr_left = 2131361855;
		public static final int linearLayoutrr_right = 2131361860;
		public static final int load_more = 2131361852;
		public static final int menu_inner_fl_left = 2131361858;
		public static final int menu_inner_fl_right = 2131361863;
		public static final int menu_inner_rl_left = 2131361856;
		public static final int menu_inner_rl_right = 2131361861;
		public static final int menu_item_btn_left = 2131361853;
		public static final int menu_item_btn_right = 2131361854;
		public static final int my_image = 2131361870;
		public static final int my_information = 2131361869;
		public static final int my_name = 2131361872;
		public static final int my_rank = 2131361871;
		public static final int my_score = 2131361873;
		public static final int progressbar = 2131361793;
		public static final int rank_ListView = 2131361874;
		public static final int rank_back_button = 2131361866;
		public static final int rank_head = 2131361865;
		public static final int rank_name = 2131361867;
		public static final int rank_refresh_button = 2131361868;
		public static final int recommand0 = 2131361796;
		public static final int recommand01 = 2131361812;
		public static final int recommand0_layout = 2131361795;
		public static final int recommand0_name = 2131361797;
		public static final int recommand1 = 2131361799;
		public static final int recommand1_name = 2131361800;
		public static final int recommand2 = 2131361801;
		public static final int recommand2_name = 2131361802;
		public static final int recommand3 = 2131361803;
		public static final int recommand3_name = 2131361804;
		public static final int recommand4 = 2131361806;
		public static final int recommand4_name = 2131361807;
		public static final int recommand5 = 2131361808;
		public static final int recommand5_name = 2131361809;
		public static final int recommand6 = 2131361810;
		public static final int recommand6_name = 2131361811;
		public static final int sec_wyxcustomserver_portrait_mainlayout = 2131361830;
		public static final int tableRow1 = 2131361798;
		public static final int tableRow2 = 2131361805;
		public static final int textview = 2131361792;
		public static final int thi_capture_share_charactersremain_textview = 2131361829;
		public static final int thi_capture_share_content_edittext = 2131361828;
		public static final int thi_capture_share_gameimage_imageview = 2131361827;
		public static final int thi_capture_share_laytout = 2131361826;
		public static final int thi_share_capture_sendbtn = 2131361840;
		public static final int weibosdk_btnClose = 2131361814;
		public static final int weibosdk_btnSend = 2131361815;
		public static final int weibosdk_etEdit = 2131361823;
		public static final int weibosdk_flPic = 2131361820;
		public static final int weibosdk_ivDelPic = 2131361822;
		public static final int weibosdk_ivImage = 2131361821;
		public static final int weibosdk_llImage = 2131361816;
		public static final int weibosdk_ll_text_limit_unit = 2131361818;
		public static final int weibosdk_rlTitle = 2131361813;
		public static final int weibosdk_rlTotal = 2131361817;
		public static final int weibosdk_tv_text_limit = 2131361819;
		public static final int wyx_invite_topview = 2131361794;
		public static final int wyx_sdk_example_listview = 2131361887;
		public static final int wyxmenu_left = 2131361881;
		public static final int wyxmenu_right = 2131361884;
	}

	public static final class layout {
		public static final int main = 2130903040;
		public static final int order = 2130903041;
		public static final int recommend_landscape = 2130903042;
		public static final int recommend_portrait = 2130903043;
		public static final int weibosdk_share_mblog_view = 2130903044;
		public static final int wyx_capture_layout = 2130903045;
		public static final int wyx_customservice = 2130903046;
		public static final int wyx_head_layout = 2130903047;
		public static final int wyx_header_layout1 = 2130903048;
		public static final int wyx_invite_gridview = 2130903049;
		public static final int wyx_invite_loadmore = 2130903050;
		public static final int wyx_invite_view = 2130903051;
		public static final int wyx_ivitem = 2130903052;
		public static final int wyx_loadmore_button = 2130903053;
		public static final int wyx_menu_item_left = 2130903054;
		public static final int wyx_menu_item_right = 2130903055;
		public static final int wyx_menu_left = 2130903056;
		public static final int wyx_menu_right = 2130903057;
		public static final int wyx_rank_page_layout = 2130903058;
		public static final int wyx_rankpage_listview_item = 2130903059;
		public static final int wyxmenu_left = 2130903060;
		public static final int wyxmenu_right = 2130903061;
	}

	public static final class string {
		public static final int app_name = 2131230770;
		public static final int ask_quit = 2131230771;
		public static final int common_abandon = 2131230738;
		public static final int common_loaddata_fail = 2131230744;
		public static final int common_network_not_available = 2131230737;
		public static final int common_no_question = 2131230751;
		public static final int common_request_empty = 2131230736;
		public static final int common_send = 2131230734;
		public static final int common_send_fail = 2131230745;
		public static final int common_send_successed = 2131230735;
		public static final int common_too_more = 2131230750;
		public static final int fir_gamecenter_loadmorebtn = 2131230739;
		public static final int fir_setting_custom_server = 2131230749;
		public static final int fir_setting_share = 2131230743;
		public static final int hello = 2131230769;
		public static final int no = 2131230773;
		public static final int sec_customserver_message = 2131230748;
		public static final int sec_customserver_question = 2131230746;
		public static final int sec_customserver_send_success = 2131230747;
		public static final int sec_share_default3 = 2131230762;
		public static final int sec_share_default7 = 2131230763;
		public static final int sec_share_no_content = 2131230757;
		public static final int sec_share_please_input = 2131230756;
		public static final int sec_share_send_fail = 2131230759;
		public static final int sec_share_send_repeated = 2131230764;
		public static final int sec_share_send_success = 2131230758;
		public static final int sec_share_sendbtn_text = 2131230753;
		public static final int sec_share_sending_text = 2131230752;
		public static final int sec_share_title_text = 2131230754;
		public static final int sec_share_too_more = 2131230755;
		public static final int thi_capture_share_title_text = 2131230765;
		public static final int thi_game_invite_edit_hint = 2131230766;
		public static final int thi_game_invite_toast_text = 2131230767;
		public static final int thi_game_nodata_toast_text = 2131230768;
		public static final int thi_share_default1 = 2131230760;
		public static final int thi_share_default2 = 2131230761;
		public static final int weibosdk_app_name = 2131230725;
		public static final int weibosdk_attention = 2131230720;
		public static final int weibosdk_cancel = 2131230723;
		public static final int weibosdk_close = 2131230727;
		public static final int weibosdk_del_pic = 2131230732;
		public static final int weibosdk_delete_all = 2131230721;
		public static final int weibosdk_hello = 2131230724;
		public static final int weibosdk_ok = 2131230722;
		public static final int weibosdk_please_login = 2131230729;
		public static final int weibosdk_send = 2131230726;
		public static final int weibosdk_send_failed = 2131230731;
		public static final int weibosdk_send_sucess = 2131230730;
		public static final int weibosdk_share_dialog_title = 2131230728;
		public static final int wyxsdk_appname = 2131230733;
		public static final int wyxsdk_rank_page_myfriend_empty = 2131230742;
		public static final int wyxsdk_rank_page_myfriend_fail = 2131230741;
		public static final int wyxsdk_rank_page_myinfo_fail = 2131230740;
		public static final int yes = 2131230772;
	}

	public static final class style {
		public static final int Font1 = 2131296257;
		public static final int Font2 = 2131296258;
		public static final int Font3 = 2131296259;
		public static final int Font4 = 2131296260;
		public static final int Font5 = 2131296261;
		public static final int Font6 = 2131296262;
		public static final int edittext_style = 2131296264;
		public static final int face_size1 = 2131296263;
		public static final int weibosdk_ContentOverlay = 2131296256;
	}

	public static final class xml {
		public static final int wyx_gameinfo = 2131034112;
	}
}
