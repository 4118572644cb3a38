package com.google.android.gms.plus;

public final class R
{

	public static final class attr
	{

		public static final int buttonSize = 2130772080;
		public static final int circleCrop = 2130772073;
		public static final int colorScheme = 2130772081;
		public static final int imageAspectRatio = 2130772072;
		public static final int imageAspectRatioAdjust = 2130772071;
		public static final int scopeUris = 2130772082;

		public attr()
		{
		}
	}

	public static final class color
	{

		public static final int common_action_bar_splitter = 2131361817;
		public static final int common_google_signin_btn_text_dark = 2131361837;
		public static final int common_google_signin_btn_text_dark_default = 2131361818;
		public static final int common_google_signin_btn_text_dark_disabled = 2131361819;
		public static final int common_google_signin_btn_text_dark_focused = 2131361820;
		public static final int common_google_signin_btn_text_dark_pressed = 2131361821;
		public static final int common_google_signin_btn_text_light = 2131361838;
		public static final int common_google_signin_btn_text_light_default = 2131361822;
		public static final int common_google_signin_btn_text_light_disabled = 2131361823;
		public static final int common_google_signin_btn_text_light_focused = 2131361824;
		public static final int common_google_signin_btn_text_light_pressed = 2131361825;
		public static final int common_plus_signin_btn_text_dark = 2131361839;
		public static final int common_plus_signin_btn_text_dark_default = 2131361826;
		public static final int common_plus_signin_btn_text_dark_disabled = 2131361827;
		public static final int common_plus_signin_btn_text_dark_focused = 2131361828;
		public static final int common_plus_signin_btn_text_dark_pressed = 2131361829;
		public static final int common_plus_signin_btn_text_light = 2131361840;
		public static final int common_plus_signin_btn_text_light_default = 2131361830;
		public static final int common_plus_signin_btn_text_light_disabled = 2131361831;
		public static final int common_plus_signin_btn_text_light_focused = 2131361832;
		public static final int common_plus_signin_btn_text_light_pressed = 2131361833;

		public color()
		{
		}
	}

	public static final class dimen
	{

		public dimen()
		{
		}
	}

	public static final class drawable
	{

		public static final int common_full_open_on_phone = 2130837617;
		public static final int common_google_signin_btn_icon_dark = 2130837618;
		public static final int common_google_signin_btn_icon_dark_disabled = 2130837619;
		public static final int common_google_signin_btn_icon_dark_focused = 2130837620;
		public static final int common_google_signin_btn_icon_dark_normal = 2130837621;
		public static final int common_google_signin_btn_icon_dark_pressed = 2130837622;
		public static final int common_google_signin_btn_icon_light = 2130837623;
		public static final int common_google_signin_btn_icon_light_disabled = 2130837624;
		public static final int common_google_signin_btn_icon_light_focused = 2130837625;
		public static final int common_google_signin_btn_icon_light_normal = 2130837626;
		public static final int common_google_signin_btn_icon_light_pressed = 2130837627;
		public static final int common_google_signin_btn_text_dark = 2130837628;
		public static final int common_google_signin_btn_text_dark_disabled = 2130837629;
		public static final int common_google_signin_btn_text_dark_focused = 2130837630;
		public static final int common_google_signin_btn_text_dark_normal = 2130837631;
		public static final int common_google_signin_btn_text_dark_pressed = 2130837632;
		public static final int common_google_signin_btn_text_light = 2130837633;
		public static final int common_google_signin_btn_text_light_disabled = 2130837634;
		public static final int common_google_signin_btn_text_light_focused = 2130837635;
		public static final int common_google_signin_btn_text_light_normal = 2130837636;
		public static final int common_google_signin_btn_text_light_pressed = 2130837637;
		public static final int common_ic_googleplayservices = 2130837638;
		public static final int common_plus_signin_btn_icon_dark = 2130837639;
		public static final int common_plus_signin_btn_icon_dark_disabled = 2130837640;
		public static final int common_plus_signin_btn_icon_dark_focused = 2130837641;
		public static final int common_plus_signin_btn_icon_dark_normal = 2130837642;
		public static final int common_plus_signin_btn_icon_dark_pressed = 2130837643;
		public static final int common_plus_signin_btn_icon_light = 2130837644;
		public static final int common_plus_signin_btn_icon_light_disabled = 2130837645;
		public static final int common_plus_signin_btn_icon_light_focused = 2130837646;
		public static final int common_plus_signin_btn_icon_light_normal = 2130837647;
		public static final int common_plus_signin_btn_icon_light_pressed = 2130837648;
		public static final int common_plus_signin_btn_text_dark = 2130837649;
		public static final int common_plus_signin_btn_text_dark_disabled = 2130837650;
		public static final int common_plus_signin_btn_text_dark_focused = 2130837651;
		public static final int common_plus_signin_btn_text_dark_normal = 2130837652;
		public static final int common_plus_signin_btn_text_dark_pressed = 2130837653;
		public static final int common_plus_signin_btn_text_light = 2130837654;
		public static final int common_plus_signin_btn_text_light_disabled = 2130837655;
		public static final int common_plus_signin_btn_text_light_focused = 2130837656;
		public static final int common_plus_signin_btn_text_light_normal = 2130837657;
		public static final int common_plus_signin_btn_text_light_pressed = 2130837658;
		public static final int ic_plusone_medium_off_client = 2130837660;
		public static final int ic_plusone_small_off_client = 2130837661;
		public static final int ic_plusone_standard_off_client = 2130837662;
		public static final int ic_plusone_tall_off_client = 2130837663;

		public drawable()
		{
		}
	}

	public static final class id
	{

		public static final int adjust_height = 2131427347;
		public static final int adjust_width = 2131427348;
		public static final int auto = 2131427357;
		public static final int dark = 2131427358;
		public static final int icon_only = 2131427354;
		public static final int light = 2131427359;
		public static final int none = 2131427346;
		public static final int normal = 2131427335;
		public static final int standard = 2131427355;
		public static final int wide = 2131427356;

		public id()
		{
		}
	}

	public static final class integer
	{

		public static final int google_play_services_version = 2131296257;

		public integer()
		{
		}
	}

	public static final class layout
	{

		public layout()
		{
		}
	}

	public static final class raw
	{

		public raw()
		{
		}
	}

	public static final class string
	{

		public static final int auth_google_play_services_client_facebook_display_name = 2131034190;
		public static final int auth_google_play_services_client_google_display_name = 2131034191;
		public static final int common_google_play_services_api_unavailable_text = 2131034142;
		public static final int common_google_play_services_enable_button = 2131034143;
		public static final int common_google_play_services_enable_text = 2131034144;
		public static final int common_google_play_services_enable_title = 2131034145;
		public static final int common_google_play_services_install_button = 2131034146;
		public static final int common_google_play_services_install_text_phone = 2131034147;
		public static final int common_google_play_services_install_text_tablet = 2131034148;
		public static final int common_google_play_services_install_title = 2131034149;
		public static final int common_google_play_services_invalid_account_text = 2131034150;
		public static final int common_google_play_services_invalid_account_title = 2131034151;
		public static final int common_google_play_services_network_error_text = 2131034152;
		public static final int common_google_play_services_network_error_title = 2131034153;
		public static final int common_google_play_services_notification_ticker = 2131034154;
		public static final int common_google_play_services_restricted_profile_text = 2131034155;
		public static final int common_google_play_services_restricted_profile_title = 2131034156;
		public static final int common_google_play_services_sign_in_failed_text = 2131034157;
		public static final int common_google_play_services_sign_in_failed_title = 2131034158;
		public static final int common_google_play_services_unknown_issue = 2131034159;
		public static final int common_google_play_services_unsupported_text = 2131034160;
		public static final int common_google_play_services_unsupported_title = 2131034161;
		public static final int common_google_play_services_update_button = 2131034162;
		public static final int common_google_play_services_update_text = 2131034163;
		public static final int common_google_play_services_update_title = 2131034164;
		public static final int common_google_play_services_updating_text = 2131034165;
		public static final int common_google_play_services_updating_title = 2131034166;
		public static final int common_google_play_services_wear_update_text = 2131034167;
		public static final int common_open_on_phone = 2131034168;
		public static final int common_signin_button_text = 2131034169;
		public static final int common_signin_button_text_long = 2131034170;

		public string()
		{
		}
	}

	public static final class style
	{

		public style()
		{
		}
	}

	public static final class styleable
	{

		public static final int LoadingImageView_circleCrop = 2;
		public static final int LoadingImageView_imageAspectRatio = 1;
		public static final int LoadingImageView_imageAspectRatioAdjust = 0;
		public static final int SignInButton_buttonSize = 0;
		public static final int SignInButton_colorScheme = 1;
		public static final int SignInButton_scopeUris = 2;
		public static final int LoadingImageView[] = {
			0x7f010067, 0x7f010068, 0x7f010069
		};
		public static final int SignInButton[] = {
			0x7f010070, 0x7f010071, 0x7f010072
		};

		public styleable()
		{
		}
	}


	public R()
	{
	}
}
