package com.brivino.widget.cat;

public final class R {
    public static final class anim {
        public static final int cat=0x7f040000;
        public static final int push_up_in=0x7f040001;
        public static final int push_up_out=0x7f040002;
    }
    public static final class array {
        public static final int config_virtualKeyVibePattern=0x7f060001;
        public static final int day_of_week2=0x7f060000;
    }
    public static final class attr {
        public static final int aspect=0x7f010003;
        public static final int defaultScreen=0x7f010004;
        public static final int maxScreen=0x7f010005;
        public static final int radius=0x7f010002;
        public static final int strokeColor=0x7f010001;
        public static final int strokeWidth=0x7f010000;
    }
    public static final class drawable {
        public static final int account_type_zhifubao=0x7f020000;
        public static final int bk_beijing=0x7f020001;
        public static final int bk_dazhong=0x7f020002;
        public static final int bk_eba=0x7f020003;
        public static final int bk_fubang=0x7f020004;
        public static final int bk_gonghang=0x7f020005;
        public static final int bk_guangda=0x7f020006;
        public static final int bk_guangfa=0x7f020007;
        public static final int bk_haerbin=0x7f020008;
        public static final int bk_hengsheng=0x7f020009;
        public static final int bk_huaqi=0x7f02000a;
        public static final int bk_huarun=0x7f02000b;
        public static final int bk_huaxia=0x7f02000c;
        public static final int bk_huayin=0x7f02000d;
        public static final int bk_huifeng=0x7f02000e;
        public static final int bk_jianhang=0x7f02000f;
        public static final int bk_jiaohang=0x7f020010;
        public static final int bk_lakala=0x7f020011;
        public static final int bk_lianchang=0x7f020012;
        public static final int bk_longjiang=0x7f020013;
        public static final int bk_malaiya=0x7f020014;
        public static final int bk_minsheng=0x7f020015;
        public static final int bk_nanjing=0x7f020016;
        public static final int bk_nonghang=0x7f020017;
        public static final int bk_pufa=0x7f020018;
        public static final int bk_shanghai=0x7f020019;
        public static final int bk_shenfa=0x7f02001a;
        public static final int bk_taiwan=0x7f02001b;
        public static final int bk_taixin=0x7f02001c;
        public static final int bk_tuzhushangye=0x7f02001d;
        public static final int bk_xingye=0x7f02001e;
        public static final int bk_xinhe=0x7f02001f;
        public static final int bk_yidong=0x7f020020;
        public static final int bk_yongheng=0x7f020021;
        public static final int bk_youzheng=0x7f020022;
        public static final int bk_zhada=0x7f020023;
        public static final int bk_zhaohang=0x7f020024;
        public static final int bk_zhongguoguoji=0x7f020025;
        public static final int bk_zhonghang=0x7f020026;
        public static final int bk_zhongxin=0x7f020027;
        public static final int bk_zijinnongshang=0x7f020028;
        public static final int btn_code_lock_default=0x7f020029;
        public static final int btn_code_lock_default2=0x7f02002a;
        public static final int btn_code_lock_green=0x7f02002b;
        public static final int btn_code_lock_green2=0x7f02002c;
        public static final int btn_code_lock_red=0x7f02002d;
        public static final int btn_code_lock_red2=0x7f02002e;
        public static final int btn_code_lock_touched=0x7f02002f;
        public static final int btn_code_lock_touched2=0x7f020030;
        public static final int cat_0=0x7f020031;
        public static final int cat_1=0x7f020032;
        public static final int cat_2=0x7f020033;
        public static final int cat_3=0x7f020034;
        public static final int dialog_bg=0x7f020035;
        public static final int ic_launcher=0x7f020036;
        public static final int ico_supermoney=0x7f020037;
        public static final int ico_zdbox=0x7f020038;
        public static final int ico_zdclock=0x7f020039;
        public static final int icon=0x7f02003a;
        public static final int indicator_code_lock_drag_direction_green_up=0x7f02003b;
        public static final int indicator_code_lock_drag_direction_red_up=0x7f02003c;
        public static final int indicator_code_lock_point_area_default=0x7f02003d;
        public static final int indicator_code_lock_point_area_default2=0x7f02003e;
        public static final int indicator_code_lock_point_area_green=0x7f02003f;
        public static final int indicator_code_lock_point_area_green2=0x7f020040;
        public static final int indicator_code_lock_point_area_red=0x7f020041;
        public static final int indicator_code_lock_point_area_red2=0x7f020042;
        public static final int time_bg=0x7f020043;
        public static final int window_bg=0x7f020044;
    }
    public static final class id {
        public static final int apps=0x7f090009;
        public static final int cat=0x7f090004;
        public static final int desc=0x7f090002;
        public static final int description=0x7f09000b;
        public static final int guide=0x7f090007;
        public static final int guide_layout=0x7f090005;
        public static final int icon=0x7f090001;
        public static final int install=0x7f090000;
        public static final int loading=0x7f09000e;
        public static final int lock_pattern_view=0x7f09000a;
        public static final int main_layout=0x7f09000c;
        public static final int name=0x7f090003;
        public static final int supermoney=0x7f09000f;
        public static final int time=0x7f09000d;
        public static final int title_apps=0x7f090008;
        public static final int title_how=0x7f090006;
    }
    public static final class layout {
        public static final int app_item_layout=0x7f030000;
        public static final int cat_layout=0x7f030001;
        public static final int home=0x7f030002;
        public static final int lock_pattern=0x7f030003;
        public static final int lock_pattern_description=0x7f030004;
        public static final int widget_layout=0x7f030005;
    }
    public static final class string {
        public static final int about_message=0x7f070050;
        public static final int about_title=0x7f07004f;
        public static final int app_name=0x7f070024;
        public static final int app_supermoney=0x7f070042;
        public static final int app_zdbox=0x7f070044;
        public static final int app_zdclock=0x7f070043;
        public static final int bk_beijing=0x7f070014;
        public static final int bk_dazhong=0x7f07001b;
        public static final int bk_eba=0x7f07000d;
        public static final int bk_gonghang=0x7f070005;
        public static final int bk_guangda=0x7f07000f;
        public static final int bk_guangfa=0x7f070001;
        public static final int bk_guangzhou=0x7f070009;
        public static final int bk_haerbin=0x7f07001e;
        public static final int bk_hengsheng=0x7f07001d;
        public static final int bk_huaqi=0x7f070021;
        public static final int bk_huarun=0x7f07000a;
        public static final int bk_huaxia=0x7f070012;
        public static final int bk_huifeng=0x7f07000b;
        public static final int bk_jianhang=0x7f070004;
        public static final int bk_jiaohang=0x7f070006;
        public static final int bk_lianchang=0x7f07001c;
        public static final int bk_longjiang=0x7f07001f;
        public static final int bk_malaiya=0x7f070019;
        public static final int bk_minsheng=0x7f07000e;
        public static final int bk_nanjing=0x7f070017;
        public static final int bk_nonghang=0x7f070007;
        public static final int bk_pufa=0x7f070002;
        public static final int bk_shanghai=0x7f070016;
        public static final int bk_shenfa=0x7f070008;
        public static final int bk_taiwan=0x7f070018;
        public static final int bk_tuzhushangye=0x7f07001a;
        public static final int bk_xingye=0x7f070010;
        public static final int bk_xinhe=0x7f070015;
        public static final int bk_yongheng=0x7f070020;
        public static final int bk_youzheng=0x7f070013;
        public static final int bk_zhada=0x7f07000c;
        public static final int bk_zhaoshang=0x7f070003;
        public static final int bk_zhongguoguoji=0x7f070022;
        public static final int bk_zhonghang=0x7f070000;
        public static final int bk_zhongxin=0x7f070011;
        public static final int bk_zijinnongshang=0x7f070023;
        public static final int btn_install=0x7f070048;
        public static final int btn_ok=0x7f070049;
        public static final int channel_id=0x7f07003e;
        public static final int common_some_day_of_month=0x7f070030;
        public static final int common_some_month=0x7f07002f;
        public static final int common_some_year=0x7f07002e;
        public static final int copying=0x7f07004c;
        public static final int desc_supermoney=0x7f070045;
        public static final int desc_zdbox=0x7f070047;
        public static final int desc_zdclock=0x7f070046;
        public static final int friday=0x7f07002c;
        public static final int guide=0x7f07003f;
        public static final int how_to_add_widget=0x7f07004d;
        public static final int install_failed=0x7f07004a;
        public static final int install_sdcard_not_found=0x7f07004b;
        public static final int lock_pattern_auth_description=0x7f070035;
        public static final int lock_pattern_auth_fail=0x7f070038;
        public static final int lock_pattern_auth_success=0x7f070037;
        public static final int lock_pattern_confirm_password=0x7f070039;
        public static final int lock_pattern_password_not_match=0x7f07003b;
        public static final int lock_pattern_password_success=0x7f07003a;
        public static final int lock_pattern_password_too_less=0x7f07003c;
        public static final int lock_pattern_setting_description=0x7f070036;
        public static final int monday=0x7f070028;
        public static final int no_market_found=0x7f07003d;
        public static final int saturday=0x7f07002d;
        public static final int str_q1=0x7f070031;
        public static final int str_q2=0x7f070032;
        public static final int str_q3=0x7f070033;
        public static final int str_q4=0x7f070034;
        public static final int sunday=0x7f070027;
        public static final int supermoney=0x7f070041;
        public static final int text_date_format_MM_dd=0x7f070025;
        public static final int text_date_format_MM_dd_yyyy=0x7f070026;
        public static final int thursday=0x7f07002b;
        public static final int title_apps=0x7f07004e;
        public static final int tuesday=0x7f070029;
        public static final int wednesday=0x7f07002a;
        public static final int widget_name=0x7f070040;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080003;
        public static final int AppTheme=0x7f080004;
        public static final int Donwload=0x7f080005;
        public static final int Title=0x7f080006;
        public static final int lock_pattern=0x7f080000;
        public static final int lock_pattern_description=0x7f080002;
        public static final int lock_pattern_info_layout=0x7f080001;
    }
    public static final class styleable {
        public static final int[] AdvancedImageView = {
            0x7f010002
        };
        public static final int AdvancedImageView_radius = 0;
        public static final int[] AdvancedTextView = {
            0x7f010000, 0x7f010001
        };
        public static final int AdvancedTextView_strokeColor = 1;
        public static final int AdvancedTextView_strokeWidth = 0;
        public static final int[] LockPatternView = {
            0x7f010003
        };
        public static final int LockPatternView_aspect = 0;
        public static final int[] customAttr = {
            0x7f010004, 0x7f010005
        };
        public static final int customAttr_defaultScreen = 0;
        public static final int customAttr_maxScreen = 1;
    };
    public static final class xml {
        public static final int cat_widget=0x7f050000;
    }
}
