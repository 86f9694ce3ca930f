package com.king.photo;

public final class R {

	public static final class anim {

		public static final int activity_translate_in = 2130968586;
		public static final int activity_translate_out = 2130968587;
		public static final int popup_enter = 2130968599;
		public static final int popup_exit = 2130968600;
	}

	
	public static final class color {

		public static final int actbar_text_selected = 2131362047;
		public static final int aliceblue = 2131361935;
		public static final int albumback = 2131362041;
		public static final int antiquewhite = 2131361925;
		public static final int aqua = 2131362021;
		public static final int aquamarine = 2131361990;
		public static final int azure = 2131361933;
		public static final int beige = 2131361930;
		public static final int bisque = 2131361904;
		public static final int black = 2131362036;
		public static final int blanchedalmond = 2131361902;
		public static final int blue = 2131362032;
		public static final int blueviolet = 2131361982;
		public static final int brown = 2131361971;
		public static final int burlywood = 2131361943;
		public static final int actbar_text_selector = 2131362219;
		public static final int cadetblue = 2131362004;
		public static final int chartreuse = 2131361991;
		public static final int chocolate = 2131361954;
		public static final int coral = 2131361914;
		public static final int cornflowerblue = 2131362003;
		public static final int cornsilk = 2131361898;
		public static final int crimson = 2131361946;
		public static final int cyan = 2131362022;
		public static final int darkblue = 2131362034;
		public static final int darkcyan = 2131362028;
		public static final int darkgoldenrod = 2131361962;
		public static final int darkgray = 2131361969;
		public static final int darkgreen = 2131362031;
		public static final int darkgrey = 2131361970;
		public static final int darkkhaki = 2131361959;
		public static final int darkmagenta = 2131361980;
		public static final int darkolivegreen = 2131362005;
		public static final int darkorange = 2131361913;
		public static final int darkorchid = 2131361973;
		public static final int darkred = 2131361981;
		public static final int darksalmon = 2131361940;
		public static final int darkseagreen = 2131361978;
		public static final int darkslateblue = 2131362008;
		public static final int darkslategray = 2131362014;
		public static final int darkslategrey = 2131362015;
		public static final int darkturquoise = 2131362026;
		public static final int darkviolet = 2131361975;
		public static final int deeppink = 2131361918;
		public static final int deepskyblue = 2131362027;
		public static final int dimgray = 2131362000;
		public static final int dimgrey = 2131362001;
		public static final int dodgerblue = 2131362019;
		public static final int firebrick = 2131361963;
		public static final int floralwhite = 2131361896;
		public static final int forestgreen = 2131362017;
		public static final int plugin_camera_black = 2131362040;
		public static final int form_bg_color = 2131362048;
		public static final int fuchsia = 2131361919;
		public static final int gainsboro = 2131361945;
		public static final int ghostwhite = 2131361927;
		public static final int gold = 2131361908;
		public static final int goldenrod = 2131361948;
		public static final int gray = 2131361985;
		public static final int green = 2131362030;
		public static final int greenyellow = 2131361967;
		public static final int grey = 2131361986;
		public static final int honeydew = 2131361934;
		public static final int hotpink = 2131361915;
		public static final int indianred = 2131361956;
		public static final int indigo = 2131362006;
		public static final int ivory = 2131361892;
		public static final int khaki = 2131361936;
		public static final int lavender = 2131361941;
		public static final int lavenderblush = 2131361900;
		public static final int lawngreen = 2131361992;
		public static final int lemonchiffon = 2131361897;
		public static final int lightblue = 2131361968;
		public static final int lightcoral = 2131361937;
		public static final int lightcyan = 2131361942;
		public static final int lightgoldenrodyellow = 2131361923;
		public static final int lightgray = 2131361951;
		public static final int lightgreen = 2131361977;
		public static final int lightgrey = 2131361952;
		public static final int lightpink = 2131361910;
		public static final int lightsalmon = 2131361912;
		public static final int lightseagreen = 2131362018;
		public static final int lightskyblue = 2131361983;
		public static final int lightslategray = 2131361994;
		public static final int lightslategrey = 2131361995;
		public static final int lightsteelblue = 2131361965;
		public static final int lightyellow = 2131361893;
		public static final int lime = 2131362024;
		public static final int limegreen = 2131362013;
		public static final int linen = 2131361924;
		public static final int local_bottom_bg_color = 2131362045;
		public static final int local_title_bg_color = 2131362044;
		public static final int magenta = 2131361920;
		public static final int maroon = 2131361989;
		public static final int mediumaquamarine = 2131362002;
		public static final int mediumblue = 2131362033;
		public static final int mediumorchid = 2131361961;
		public static final int mediumpurple = 2131361976;
		public static final int mediumseagreen = 2131362012;
		public static final int mediumslateblue = 2131361993;
		public static final int mediumspringgreen = 2131362025;
		public static final int mediumturquoise = 2131362007;
		public static final int mediumvioletred = 2131361957;
		public static final int midnightblue = 2131362020;
		public static final int mintcream = 2131361928;
		public static final int mistyrose = 2131361903;
		public static final int moccasin = 2131361905;
		public static final int navajowhite = 2131361906;
		public static final int navy = 2131362035;
		public static final int none_color = 2131362039;
		public static final int oldlace = 2131361922;
		public static final int olive = 2131361987;
		public static final int olivedrab = 2131361998;
		public static final int orange = 2131361911;
		public static final int orangered = 2131361917;
		public static final int orchid = 2131361949;
		public static final int palegoldenrod = 2131361938;
		public static final int palegreen = 2131361974;
		public static final int paleturquoise = 2131361966;
		public static final int palevioletred = 2131361947;
		public static final int papayawhip = 2131361901;
		public static final int peachpuff = 2131361907;
		public static final int peru = 2131361955;
		public static final int pink = 2131361909;
		public static final int plum = 2131361944;
		public static final int powderblue = 2131361964;
		public static final int purple = 2131361988;
		public static final int red = 2131361921;
		public static final int rosybrown = 2131361960;
		public static final int royalblue = 2131362010;
		public static final int saddlebrown = 2131361979;
		public static final int salmon = 2131361926;
		public static final int sandybrown = 2131361932;
		public static final int actbar_text_unselected = 2131362046;
		public static final int seaShell = 2131361899;
		public static final int seagreen = 2131362016;
		public static final int sienna = 2131361972;
		public static final int silver = 2131361958;
		public static final int skyblue = 2131361984;
		public static final int slateblue = 2131361999;
		public static final int slategray = 2131361996;
		public static final int slategrey = 2131361997;
		public static final int snow = 2131361895;
		public static final int springgreen = 2131362023;
		public static final int steelblue = 2131362009;
		public static final int style_divider_color = 2131362043;
		public static final int style_red = 2131362042;
		public static final int tan = 2131361953;
		public static final int teal = 2131362029;
		public static final int text_color_black_27 = 2131361890;
		public static final int text_color_black_54 = 2131361889;
		public static final int text_color_black_87 = 2131361888;
		public static final int text_divider_color = 2131361887;
		public static final int thistle = 2131361950;
		public static final int title_divider_color = 2131362049;
		public static final int tomato = 2131361916;
		public static final int transparent = 2131362037;
		public static final int transparent2 = 2131362038;
		public static final int turquoise = 2131362011;
		public static final int violet = 2131361939;
		public static final int wheat = 2131361931;
		public static final int white = 2131361891;
		public static final int whitesmoke = 2131361929;
		public static final int yellow = 2131361894;
	}

	
	public static final class dimen {

		public static final int action_bar_btn_text_size = 2131165309;
		public static final int action_bar_height = 2131165311;
		public static final int action_bar_text_size = 2131165310;
		public static final int action_bottom_bar_height = 2131165313;
		public static final int activity_horizontal_margin = 2131165294;
		public static final int activity_vertical_margin = 2131165295;
		public static final int bar_button_padding_edge = 2131165312;
		public static final int title_divider_height = 2131165314;
		public static final int ui_10_dip = 2131165308;
	}

	
	public static final class drawable {

		public static final int actbar_back_selector = 2130837585;
		public static final int actbar_button_select = 2130837587;
		public static final int actbar_btn_selector = 2130837586;
		public static final int actbar_button_unselect = 2130837588;
		public static final int bg_transparent = 2130837620;
		public static final int bt_nobgd = 2130837627;
		public static final int ic_back_dark = 2130837984;
		public static final int ic_back_light = 2130837985;
		public static final int ic_fa_angle_left_dark = 2130838006;
		public static final int icon_addpic_focused = 2130838040;
		public static final int icon_addpic_unfocused = 2130838041;
		public static final int icon_data_select = 2130838044;
		public static final int icon_queding_focused = 2130838048;
		public static final int icon_queding_unfocused = 2130838049;
		public static final int icon_quxiao_focused = 2130838050;
		public static final int icon_quxiao_unfocused = 2130838051;
		public static final int icon_shanchu_focused = 2130838052;
		public static final int icon_shanchu_unfocused = 2130838053;
		public static final int ic_launcher = 2130838018;
		public static final int null_img = 2130838106;
		public static final int plubin_camera_del_focused = 2130838140;
		public static final int plugin_camera_album_back = 2130838141;
		public static final int plugin_camera_albumbackground = 2130838142;
		public static final int plugin_camera_back_btn = 2130838143;
		public static final int plugin_camera_back_btn_pressed = 2130838144;
		public static final int plugin_camera_bottom_bar = 2130838145;
		public static final int plugin_camera_cancel = 2130838146;
		public static final int plugin_camera_cancel_pressed = 2130838147;
		public static final int plugin_camera_choose_back = 2130838148;
		public static final int plugin_camera_choosed = 2130838149;
		public static final int plugin_camera_del_state = 2130838150;
		public static final int plugin_camera_del_unfocused = 2130838151;
		public static final int plugin_camera_filenum = 2130838152;
		public static final int plugin_camera_no_pictures = 2130838153;
		public static final int plugin_camera_ok_btn_state = 2130838154;
		public static final int plugin_camera_pic_choose_selector = 2130838155;
		public static final int plugin_camera_preview_focused = 2130838156;
		public static final int plugin_camera_preview_pressed = 2130838157;
		public static final int plugin_camera_preview_unselected = 2130838158;
		public static final int plugin_camera_send_focused = 2130838159;
		public static final int plugin_camera_send_pressed = 2130838160;
		public static final int plugin_camera_send_unselected = 2130838161;
		public static final int plugin_camera_title_bar = 2130838162;
		public static final int plugin_camera_title_btn_back = 2130838163;
		public static final int plugin_camera_title_btn_cancel = 2130838164;
		public static final int plugin_camera_title_btn_preview = 2130838165;
		public static final int text_while = 2130838242;
	}

	
	public static final class id {

		public static final int activity_selectimg_send = 2131230886;
		public static final int back = 2131231305;
		public static final int bottom_layout = 2131231308;
		public static final int cancel = 2131231175;
		public static final int choose_back = 2131231322;
		public static final int choosedbt = 2131231328;
		public static final int file = 2131231319;
		public static final int fileGridView = 2131231317;
		public static final int file_back = 2131231320;
		public static final int file_image = 2131231321;
		public static final int filenum = 2131231323;
		public static final int gallery01 = 2131231314;
		public static final int gallery_back = 2131231311;
		public static final int gallery_del = 2131231312;
		public static final int headerTitle = 2131231315;
		public static final int headview = 2131231304;
		public static final int image_view = 2131231325;
		public static final int myGrid = 2131231306;
		public static final int myText = 2131231307;
		public static final int name = 2131231324;
		public static final int noScrollgridview = 2131230887;
		public static final int no_picture_confirm = 2131231318;
		public static final int ok_button = 2131231310;
		public static final int preview = 2131231309;
		public static final int send_button = 2131231313;
		public static final int showallphoto_back = 2131231330;
		public static final int showallphoto_bottom_layout = 2131231333;
		public static final int showallphoto_cancel = 2131231332;
		public static final int showallphoto_headtitle = 2131231331;
		public static final int showallphoto_headview = 2131231329;
		public static final int showallphoto_myGrid = 2131231336;
		public static final int showallphoto_ok_button = 2131231335;
		public static final int showallphoto_preview = 2131231334;
		public static final int showallphoto_progressbar = 2131231337;
		public static final int title_divider = 2131231316;
		public static final int toggle = 2131231326;
		public static final int toggle_button = 2131231327;
	}

	
	public static final class layout {

		public static final int activity_main = 2130903072;
		public static final int activity_selectimg = 2130903074;
		public static final int plugin_camera_album = 2130903190;
		public static final int plugin_camera_gallery = 2130903192;
		public static final int plugin_camera_image_file = 2130903193;
		public static final int plugin_camera_no_image_file = 2130903194;
		public static final int plugin_camera_select_folder = 2130903195;
		public static final int plugin_camera_select_imageview = 2130903196;
		public static final int plugin_camera_show_all_photo = 2130903198;
	}

	
	public static final class string {

		public static final int album = 2131492917;
		public static final int app_name = 2131492884;
		public static final int camera_cancel = 2131492920;
		public static final int finish = 2131492913;
		public static final int invalidSD = 2131492915;
		public static final int no_photo = 2131492921;
		public static final int only_choose_num = 2131492912;
		public static final int photo = 2131492916;
		public static final int preview = 2131492918;
		public static final int send = 2131492914;
		public static final int unfinished = 2131492919;
	}

	
	public static final class style {

		public static final int ActionBarButtonClickStyle = 2131558766;
		public static final int ActionTitleStyle = 2131558767;
		public static final int AppBaseTheme = 2131558721;
		public static final int PopupAnimation = 2131558764;
		public static final int PopupAnimation1 = 2131558765;
	}

}
