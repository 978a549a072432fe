package com.galvavel.androidproductpromo;

public final class R {
	public static final class anim {
		public static final int in_from_left=2130968576;
		public static final int in_from_right=2130968577;
		public static final int out_to_left=2130968578;
		public static final int out_to_right=2130968579;
	}
	public static final class attr {
		public static final int adSize=2130771968;
		public static final int adSizes=2130771969;
		public static final int adUnitId=2130771970;
		public static final int imageAspectRatioAdjust=2130771971;
		public static final int imageAspectRatio=2130771972;
		public static final int circleCrop=2130771973;
	}
	public static final class color {
		public static final int common_action_bar_splitter=2131230720;
		public static final int common_signin_btn_dark_text_default=2131230721;
		public static final int common_signin_btn_dark_text_disabled=2131230722;
		public static final int common_signin_btn_dark_text_focused=2131230723;
		public static final int common_signin_btn_dark_text_pressed=2131230724;
		public static final int common_signin_btn_default_background=2131230725;
		public static final int common_signin_btn_light_text_default=2131230726;
		public static final int common_signin_btn_light_text_disabled=2131230727;
		public static final int common_signin_btn_light_text_focused=2131230728;
		public static final int common_signin_btn_light_text_pressed=2131230729;
		public static final int common_signin_btn_text_dark=2131230731;
		public static final int common_signin_btn_text_light=2131230732;
	}
	public static final class drawable {
		public static final int breaker_bird=2130837505;
		public static final int breaker_bird_screenshot=2130837506;
		public static final int common_full_open_on_phone=2130837507;
		public static final int common_ic_googleplayservices=2130837508;
		public static final int five_star=2130837510;
		public static final int number_penguin=2130837513;
		public static final int number_penguin_screenshot=2130837514;
		public static final int photo_safe=2130837515;
		public static final int photo_safe_screenshot=2130837516;
		public static final int receipt_filer=2130837517;
		public static final int video_safe=2130837518;
		public static final int video_safe_screenshot=2130837519;
	}
	public static final class id {
		public static final int adjust_height=2131492864;
		public static final int adjust_width=2131492865;
		public static final int none=2131492866;
		public static final int details_thumbnail_image=2131492873;
		public static final int promo_section=2131492875;
		public static final int sdcard_error=2131492888;
		public static final int reason=2131492887;
		public static final int product_description=2131492885;
		public static final int product_install=2131492886;
		public static final int product_title=2131492884;
		public static final int product_icon=2131492883;
		public static final int introTextView=2131492889;
		public static final int buttonInstall=2131492892;
		public static final int buttonSkip=2131492891;
		public static final int buttons=2131492890;
		public static final int screenshot=2131492893;
	}
	public static final class integer {
		public static final int google_play_services_version=2131296256;
	}
	public static final class layout {
		public static final int linear_layout=2130903047;
		public static final int product_vertical_overview=2130903053;
		public static final int rate_in_market=2130903054;
		public static final int single_product_promo_activity=2130903057;
		public static final int multiple_product_promo=2130903048;
		public static final int sdcard_error=2130903055;
		public static final int single_product_promo=2130903056;
	}
	public static final class raw {
		public static final int color_fragment_shader=2131034112;
		public static final int color_vertex_shader=2131034113;
		public static final int gtm_analytics=2131034114;
		public static final int simple_tex_fragment_shader=2131034115;
		public static final int simple_tex_vertex_shader=2131034116;
	}
	public static final class string {
		public static final int accept=2131099707;
		public static final int appsafe=2131099648;
		public static final int appsafe_desc=2131099649;
		public static final int appsafe_desc_long=2131099650;
		public static final int auth_google_play_services_client_facebook_display_name=2131099712;
		public static final int auth_google_play_services_client_google_display_name=2131099713;
		public static final int breakerbird=2131099651;
		public static final int breakerbird_desc=2131099652;
		public static final int breakerbird_desc_long=2131099653;
		public static final int common_android_wear_notification_needs_update_text=2131099654;
		public static final int common_android_wear_update_text=2131099655;
		public static final int common_android_wear_update_title=2131099656;
		public static final int common_google_play_services_api_unavailable_text=2131099657;
		public static final int common_google_play_services_enable_button=2131099658;
		public static final int common_google_play_services_enable_text=2131099659;
		public static final int common_google_play_services_enable_title=2131099660;
		public static final int common_google_play_services_error_notification_requested_by_msg=2131099661;
		public static final int common_google_play_services_install_button=2131099662;
		public static final int common_google_play_services_install_text_phone=2131099663;
		public static final int common_google_play_services_install_text_tablet=2131099664;
		public static final int common_google_play_services_install_title=2131099665;
		public static final int common_google_play_services_invalid_account_text=2131099666;
		public static final int common_google_play_services_invalid_account_title=2131099667;
		public static final int common_google_play_services_needs_enabling_title=2131099668;
		public static final int common_google_play_services_network_error_text=2131099669;
		public static final int common_google_play_services_network_error_title=2131099670;
		public static final int common_google_play_services_notification_needs_update_title=2131099671;
		public static final int common_google_play_services_notification_ticker=2131099672;
		public static final int common_google_play_services_sign_in_failed_text=2131099673;
		public static final int common_google_play_services_sign_in_failed_title=2131099674;
		public static final int common_google_play_services_unknown_issue=2131099675;
		public static final int common_google_play_services_unsupported_text=2131099676;
		public static final int common_google_play_services_unsupported_title=2131099677;
		public static final int common_google_play_services_update_button=2131099678;
		public static final int common_google_play_services_update_text=2131099679;
		public static final int common_google_play_services_update_title=2131099680;
		public static final int common_google_play_services_updating_text=2131099681;
		public static final int common_google_play_services_updating_title=2131099682;
		public static final int common_open_on_phone=2131099683;
		public static final int create_calendar_message=2131099722;
		public static final int create_calendar_title=2131099723;
		public static final int decline=2131099726;
		public static final int liveeffect=2131099685;
		public static final int liveeffect_desc=2131099686;
		public static final int liveeffect_desc_long=2131099687;
		public static final int numberpenguin=2131099688;
		public static final int numberpenguin_desc=2131099689;
		public static final int numberpenguin_desc_long=2131099690;
		public static final int photosafe=2131099691;
		public static final int photosafe_desc=2131099692;
		public static final int photosafe_desc_long=2131099693;
		public static final int receipt_filer=2131099696;
		public static final int receipt_filer_desc=2131099697;
		public static final int receipt_filer_desc_long=2131099698;
		public static final int reserved0=2131099771;
		public static final int reserved1=2131099772;
		public static final int reserved2=2131099773;
		public static final int reserved3=2131099774;
		public static final int reserved4=2131099775;
		public static final int reserved5=2131099776;
		public static final int reserved6=2131099777;
		public static final int sockchat=2131099703;
		public static final int sockchat_desc=2131099704;
		public static final int sockchat_desc_long=2131099705;
		public static final int store_picture_message=2131099784;
		public static final int promo_in_promo_screen=2131099694;
		public static final int rate_in_market=2131099767;
		public static final int report=2131099699;
		public static final int store_picture_title=2131099785;
		public static final int sdcard_error=2131099700;
		public static final int skip=2131099702;
		public static final int sdcard_error_title=2131099701;
		public static final int purchase=2131099695;
		public static final int install=2131099684;
		public static final int use=2131099706;
	}
	public static final class style {
		public static final int AppTheme=2131361793;
		public static final int AppBaseTheme=2131361792;
		public static final int Theme_IAPTheme=2131361794;
	}
	public static final class styleable {
		public static final int[] AdsAttrs={
			0x7f010000, 0x7f010001, 0x7f010002
		};
		public static final int AdsAttrs_adSize=0;
		public static final int AdsAttrs_adSizes=1;
		public static final int AdsAttrs_adUnitId=2;
		public static final int[] LoadingImageView={
			0x7f010003, 0x7f010004, 0x7f010005
		};
		public static final int LoadingImageView_circleCrop=2;
		public static final int LoadingImageView_imageAspectRatio=1;
		public static final int LoadingImageView_imageAspectRatioAdjust=0;
	}
}
