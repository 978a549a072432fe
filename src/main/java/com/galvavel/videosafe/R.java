package com.galvavel.videosafe;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class anim {
        public static final int in_from_left=0x7f040000;
        public static final int in_from_right=0x7f040001;
        public static final int out_to_left=0x7f040002;
        public static final int out_to_right=0x7f040003;
    }
    public static final class array {
        public static final int private_click_action=0x7f070000;
        public static final int public_click_action=0x7f070001;
    }
    public static final class attr {
        public static final int adSize=0x7f010000;
        public static final int adSizes=0x7f010001;
        public static final int adUnitId=0x7f010002;
        public static final int circleCrop=0x7f010005;
        public static final int imageAspectRatio=0x7f010004;
        public static final int imageAspectRatioAdjust=0x7f010003;
    }
    public static final class color {
        public static final int bright_text_dark_focused=0x7f08000a;
        public static final int common_action_bar_splitter=0x7f080000;
        public static final int common_signin_btn_dark_text_default=0x7f080001;
        public static final int common_signin_btn_dark_text_disabled=0x7f080002;
        public static final int common_signin_btn_dark_text_focused=0x7f080003;
        public static final int common_signin_btn_dark_text_pressed=0x7f080004;
        public static final int common_signin_btn_default_background=0x7f080005;
        public static final int common_signin_btn_light_text_default=0x7f080006;
        public static final int common_signin_btn_light_text_disabled=0x7f080007;
        public static final int common_signin_btn_light_text_focused=0x7f080008;
        public static final int common_signin_btn_light_text_pressed=0x7f080009;
        public static final int common_signin_btn_text_dark=0x7f08000b;
        public static final int common_signin_btn_text_light=0x7f08000c;
    }
    public static final class drawable {
        public static final int alert_dialog_icon=0x7f020000;
        public static final int breaker_bird=0x7f020001;
        public static final int breaker_bird_screenshot=0x7f020002;
        public static final int common_full_open_on_phone=0x7f020003;
        public static final int common_ic_googleplayservices=0x7f020004;
        public static final int detail_photo_border=0x7f020005;
        public static final int five_star=0x7f020006;
        public static final int icon=0x7f020007;
        public static final int info=0x7f020008;
        public static final int number_penguin=0x7f020009;
        public static final int number_penguin_screenshot=0x7f02000a;
        public static final int photo_safe=0x7f02000b;
        public static final int photo_safe_screenshot=0x7f02000c;
        public static final int receipt_filer=0x7f02000d;
        public static final int video_safe=0x7f02000e;
        public static final int video_safe_screenshot=0x7f02000f;
    }
    public static final class id {
        public static final int adLayout=0x7f0c0008;
        public static final int adjust_height=0x7f0c0000;
        public static final int adjust_width=0x7f0c0001;
        public static final int attribution=0x7f0c002a;
        public static final int buttonInstall=0x7f0c001c;
        public static final int buttonSkip=0x7f0c001b;
        public static final int buttons=0x7f0c001a;
        public static final int cancel=0x7f0c0012;
        public static final int change=0x7f0c000e;
        public static final int confirm=0x7f0c000d;
        public static final int details_thumbnail_image=0x7f0c0009;
        public static final int feedback=0x7f0c0026;
        public static final int grid=0x7f0c0007;
        public static final int help=0x7f0c0025;
        public static final int hideButton=0x7f0c0006;
        public static final int image_view=0x7f0c0005;
        public static final int initTextView=0x7f0c000a;
        public static final int introTextView=0x7f0c0019;
        public static final int left_text=0x7f0c001f;
        public static final int license=0x7f0c0027;
        public static final int loading_indicator=0x7f0c0020;
        public static final int loading_text=0x7f0c0021;
        public static final int none=0x7f0c0002;
        public static final int password=0x7f0c000f;
        public static final int password1=0x7f0c0010;
        public static final int password2=0x7f0c0011;
        public static final int passwordText=0x7f0c000c;
        public static final int product_description=0x7f0c0015;
        public static final int product_icon=0x7f0c0013;
        public static final int product_install=0x7f0c0016;
        public static final int product_title=0x7f0c0014;
        public static final int promo=0x7f0c0028;
        public static final int promo_section=0x7f0c000b;
        public static final int reason=0x7f0c0017;
        public static final int recommend=0x7f0c0029;
        public static final int screen=0x7f0c001e;
        public static final int screenshot=0x7f0c001d;
        public static final int sdcard_error=0x7f0c0018;
        public static final int text=0x7f0c0003;
        public static final int version_new=0x7f0c0022;
        public static final int version_old=0x7f0c0023;
        public static final int videoView=0x7f0c0024;
        public static final int video_thumb=0x7f0c0004;
    }
    public static final class integer {
        public static final int google_play_services_version=0x7f090000;
    }
    public static final class layout {
        public static final int agreement=0x7f030000;
        public static final int confirm_delete_video=0x7f030001;
        public static final int help=0x7f030002;
        public static final int hide_single_image_view=0x7f030003;
        public static final int image_grid=0x7f030004;
        public static final int image_one=0x7f030005;
        public static final int init=0x7f030006;
        public static final int linear_layout=0x7f030007;
        public static final int multiple_product_promo=0x7f030008;
        public static final int password_input=0x7f030009;
        public static final int password_reset=0x7f03000a;
        public static final int password_setup=0x7f03000b;
        public static final int product_overview=0x7f03000c;
        public static final int product_vertical_overview=0x7f03000d;
        public static final int rate_in_market=0x7f03000e;
        public static final int sdcard_error=0x7f03000f;
        public static final int single_product_promo=0x7f030010;
        public static final int single_product_promo_activity=0x7f030011;
        public static final int title=0x7f030012;
        public static final int upgrade=0x7f030013;
        public static final int video_one=0x7f030014;
    }
    public static final class menu {
        public static final int video=0x7f0b0000;
    }
    public static final class raw {
        public static final int color_fragment_shader=0x7f050000;
        public static final int color_vertex_shader=0x7f050001;
        public static final int gtm_analytics=0x7f050002;
        public static final int simple_tex_fragment_shader=0x7f050003;
        public static final int simple_tex_vertex_shader=0x7f050004;
    }
    public static final class string {
        public static final int accept=0x7f06003b;
        public static final int app_name=0x7f06003c;
        public static final int app_shortname=0x7f06003d;
        public static final int appsafe=0x7f060000;
        public static final int appsafe_desc=0x7f060001;
        public static final int appsafe_desc_long=0x7f060002;
        public static final int attribution=0x7f06003e;
        public static final int attribution_text=0x7f06003f;
        public static final int auth_google_play_services_client_facebook_display_name=0x7f060040;
        public static final int auth_google_play_services_client_google_display_name=0x7f060041;
        public static final int backup_warning=0x7f060042;
        public static final int backup_warning_title=0x7f060043;
        public static final int breakerbird=0x7f060003;
        public static final int breakerbird_desc=0x7f060004;
        public static final int breakerbird_desc_long=0x7f060005;
        public static final int cancel=0x7f060044;
        public static final int change_password_below=0x7f060045;
        public static final int common_android_wear_notification_needs_update_text=0x7f060006;
        public static final int common_android_wear_update_text=0x7f060007;
        public static final int common_android_wear_update_title=0x7f060008;
        public static final int common_google_play_services_api_unavailable_text=0x7f060009;
        public static final int common_google_play_services_enable_button=0x7f06000a;
        public static final int common_google_play_services_enable_text=0x7f06000b;
        public static final int common_google_play_services_enable_title=0x7f06000c;
        public static final int common_google_play_services_error_notification_requested_by_msg=0x7f06000d;
        public static final int common_google_play_services_install_button=0x7f06000e;
        public static final int common_google_play_services_install_text_phone=0x7f06000f;
        public static final int common_google_play_services_install_text_tablet=0x7f060010;
        public static final int common_google_play_services_install_title=0x7f060011;
        public static final int common_google_play_services_invalid_account_text=0x7f060012;
        public static final int common_google_play_services_invalid_account_title=0x7f060013;
        public static final int common_google_play_services_needs_enabling_title=0x7f060014;
        public static final int common_google_play_services_network_error_text=0x7f060015;
        public static final int common_google_play_services_network_error_title=0x7f060016;
        public static final int common_google_play_services_notification_needs_update_title=0x7f060017;
        public static final int common_google_play_services_notification_ticker=0x7f060018;
        public static final int common_google_play_services_sign_in_failed_text=0x7f060019;
        public static final int common_google_play_services_sign_in_failed_title=0x7f06001a;
        public static final int common_google_play_services_unknown_issue=0x7f06001b;
        public static final int common_google_play_services_unsupported_text=0x7f06001c;
        public static final int common_google_play_services_unsupported_title=0x7f06001d;
        public static final int common_google_play_services_update_button=0x7f06001e;
        public static final int common_google_play_services_update_text=0x7f06001f;
        public static final int common_google_play_services_update_title=0x7f060020;
        public static final int common_google_play_services_updating_text=0x7f060021;
        public static final int common_google_play_services_updating_title=0x7f060022;
        public static final int common_open_on_phone=0x7f060023;
        public static final int confirm=0x7f060046;
        public static final int confirm_delete_video=0x7f060047;
        public static final int confirm_password=0x7f060048;
        public static final int continue_version=0x7f060049;
        public static final int create_calendar_message=0x7f06004a;
        public static final int create_calendar_title=0x7f06004b;
        public static final int day_app_promotion=0x7f06004c;
        public static final int day_app_promotion_title=0x7f06004d;
        public static final int decline=0x7f06004e;
        public static final int delete=0x7f06004f;
        public static final int enter_password=0x7f060050;
        public static final int exit_upgrade=0x7f060051;
        public static final int fail_access_sd_card=0x7f060052;
        public static final int fail_already_hidden_video=0x7f060053;
        public static final int fail_create_self_dir=0x7f060054;
        public static final int fail_hide_video=0x7f060055;
        public static final int fail_open_video=0x7f060056;
        public static final int fail_restore=0x7f060057;
        public static final int feedback_email_title=0x7f060058;
        public static final int give_feedback=0x7f060059;
        public static final int help=0x7f06005a;
        public static final int help_text=0x7f06005b;
        public static final int hideActivity=0x7f06005c;
        public static final int hideVideoPrompt=0x7f06005d;
        public static final int hide_video=0x7f06005e;
        public static final int include_sysinfo=0x7f06005f;
        public static final int init=0x7f060060;
        public static final int install=0x7f060024;
        public static final int launch=0x7f060061;
        public static final int licence_text=0x7f060062;
        public static final int license_menu=0x7f060063;
        public static final int liveeffect=0x7f060025;
        public static final int liveeffect_desc=0x7f060026;
        public static final int liveeffect_desc_long=0x7f060027;
        public static final int made_private=0x7f060064;
        public static final int no=0x7f060065;
        public static final int no_thanks=0x7f060066;
        public static final int no_way_to_share_video=0x7f060067;
        public static final int no_way_to_view_video=0x7f060068;
        public static final int numberpenguin=0x7f060028;
        public static final int numberpenguin_desc=0x7f060029;
        public static final int numberpenguin_desc_long=0x7f06002a;
        public static final int ok=0x7f060069;
        public static final int password_change=0x7f06006a;
        public static final int password_empty=0x7f06006b;
        public static final int password_invalid=0x7f06006c;
        public static final int password_mismatch=0x7f06006d;
        public static final int password_new=0x7f06006e;
        public static final int password_prompt=0x7f06006f;
        public static final int password_save_failed=0x7f060070;
        public static final int password_validate_failed=0x7f060071;
        public static final int photosafe=0x7f06002b;
        public static final int photosafe_desc=0x7f06002c;
        public static final int photosafe_desc_long=0x7f06002d;
        public static final int private_videos=0x7f060072;
        public static final int promo_in_promo_screen=0x7f06002e;
        public static final int promo_menu=0x7f060073;
        public static final int provide_feedback=0x7f060074;
        public static final int public_videos=0x7f060075;
        public static final int purchase=0x7f06002f;
        public static final int rate=0x7f060076;
        public static final int rate_in_market=0x7f060077;
        public static final int receipt_filer=0x7f060030;
        public static final int receipt_filer_desc=0x7f060031;
        public static final int receipt_filer_desc_long=0x7f060032;
        public static final int recommend=0x7f060078;
        public static final int recommend_text=0x7f060079;
        public static final int recommend_title=0x7f06007a;
        public static final int report=0x7f060033;
        public static final int reserved0=0x7f06007b;
        public static final int reserved1=0x7f06007c;
        public static final int reserved2=0x7f06007d;
        public static final int reserved3=0x7f06007e;
        public static final int reserved4=0x7f06007f;
        public static final int reserved5=0x7f060080;
        public static final int reserved6=0x7f060081;
        public static final int sdcard_error=0x7f060034;
        public static final int sdcard_error_title=0x7f060035;
        public static final int sendVideo=0x7f060082;
        public static final int setup_warning_title=0x7f060083;
        public static final int share_body=0x7f060084;
        public static final int share_love=0x7f060085;
        public static final int share_title=0x7f060086;
        public static final int signin=0x7f060087;
        public static final int skip=0x7f060036;
        public static final int sockchat=0x7f060037;
        public static final int sockchat_desc=0x7f060038;
        public static final int sockchat_desc_long=0x7f060039;
        public static final int store_picture_message=0x7f060088;
        public static final int store_picture_title=0x7f060089;
        public static final int upgrade=0x7f06008a;
        public static final int upgrade_header=0x7f06008b;
        public static final int use=0x7f06003a;
        public static final int videosafelicense=0x7f06008c;
        public static final int videosafelicense_desc=0x7f06008d;
        public static final int videosafelicense_desc_long=0x7f06008e;
        public static final int welcome=0x7f06008f;
        public static final int yes=0x7f060090;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0a0000;
        /** 
        Application theme.
    
        All customizations that are NOT specific to a particular API-level can go here.
     */
        public static final int AppTheme=0x7f0a0001;
        public static final int Theme_IAPTheme=0x7f0a0002;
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
