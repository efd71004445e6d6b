package com.evvator.pad.apps.erge;

public final class R {
    public static final class attr {
        public static final int selected=0x7f010002;
        public static final int selectedImage=0x7f010001;
        public static final int unselectedImage=0x7f010000;
    }
    public static final class drawable {
        public static final int advertise=0x7f020000;
        public static final int demo=0x7f020001;
        public static final int full_btn_normal=0x7f020002;
        public static final int full_btn_press=0x7f020003;
        public static final int ic_launcher=0x7f020004;
        public static final int item_box=0x7f020005;
        public static final int left=0x7f020006;
        public static final int left_press=0x7f020007;
        public static final int list_back=0x7f020008;
        public static final int list_left_btn=0x7f020009;
        public static final int list_nav_top=0x7f02000a;
        public static final int list_right_btn=0x7f02000b;
        public static final int loop_order=0x7f02000c;
        public static final int loop_order_selected=0x7f02000d;
        public static final int medium_item_back=0x7f02000e;
        public static final int medium_play_icon=0x7f02000f;
        public static final int medium_play_icon_over=0x7f020010;
        public static final int music_icon=0x7f020011;
        public static final int next_btn_normal=0x7f020012;
        public static final int next_btn_press=0x7f020013;
        public static final int one_order=0x7f020014;
        public static final int one_order_selected=0x7f020015;
        public static final int orange=0x7f020016;
        public static final int order_loop=0x7f020017;
        public static final int order_one=0x7f020018;
        public static final int order_toggle_btn=0x7f020019;
        public static final int pause_btn=0x7f02001a;
        public static final int pause_btn_press=0x7f02001b;
        public static final int play_btn=0x7f02001c;
        public static final int play_btn_press=0x7f02001d;
        public static final int play_frame=0x7f02001e;
        public static final int play_full_btn=0x7f02001f;
        public static final int play_next_btn=0x7f020020;
        public static final int play_pause_btn=0x7f020021;
        public static final int play_play_btn=0x7f020022;
        public static final int play_pre_btn=0x7f020023;
        public static final int play_return_btn=0x7f020024;
        public static final int play_top=0x7f020025;
        public static final int playboard_back=0x7f020026;
        public static final int pre_btn=0x7f020027;
        public static final int pre_btn_press=0x7f020028;
        public static final int progress=0x7f020029;
        public static final int progress_normal=0x7f02002a;
        public static final int progress_thumb=0x7f02002b;
        public static final int purple=0x7f02002c;
        public static final int return_normal=0x7f02002d;
        public static final int return_press=0x7f02002e;
        public static final int right=0x7f02002f;
        public static final int right_press=0x7f020030;
        public static final int seek_drawable=0x7f020031;
        public static final int seek_thumb=0x7f020032;
        public static final int evvator=0x7f020033;
        public static final int evvator1280_720=0x7f020034;
        public static final int evvator1280_760=0x7f020035;
        public static final int sound_back=0x7f020036;
        public static final int sound_progress=0x7f020037;
        public static final int sound_progress_drawable=0x7f020038;
        public static final int sound_thumb=0x7f020039;
        public static final int sound_thumb_xml=0x7f02003a;
        public static final int soundbox_left=0x7f02003b;
        public static final int soundbox_right=0x7f02003c;
        public static final int title=0x7f02003d;
        public static final int wifi_available=0x7f02003e;
        public static final int wifi_unavailable=0x7f02003f;
    }
    public static final class id {
        public static final int ac_list_top=0x7f06000a;
        public static final int ac_play_container=0x7f060014;
        public static final int ac_play_pager=0x7f060032;
        public static final int btn_ac_play_full_btn=0x7f060026;
        public static final int btn_ac_play_toggle_btn=0x7f06001f;
        public static final int btn_last_page=0x7f060008;
        public static final int btn_next_page=0x7f060009;
        public static final int btn_play_next_btn=0x7f060025;
        public static final int btn_play_pause_btn=0x7f060024;
        public static final int btn_play_play_btn=0x7f060023;
        public static final int btn_play_pre_btn=0x7f060022;
        public static final int img_ac_play_loop_order_image=0x7f06001e;
        public static final int img_ac_play_one_order_image=0x7f060020;
        public static final int item_list_content_container=0x7f060006;
        public static final int item_list_pager=0x7f060007;
        public static final int item_list_return_btn=0x7f060004;
        public static final int item_list_title=0x7f060005;
        public static final int item_list_top=0x7f060000;
        public static final int item_page_row1=0x7f060038;
        public static final int item_page_row2=0x7f060039;
        public static final int item_page_row3=0x7f06003a;
        public static final int iv_advertise=0x7f060013;
        public static final int list_content_container=0x7f060011;
        public static final int list_header_title=0x7f060010;
        public static final int list_orangeTop=0x7f060002;
        public static final int list_pager=0x7f060012;
        public static final int list_purpleTop=0x7f060003;
        public static final int list_return_btn=0x7f06000f;
        public static final int list_top=0x7f06000b;
        public static final int list_yellowTop=0x7f060001;
        public static final int lt_play_control_btns=0x7f060021;
        public static final int lt_play_frame=0x7f060016;
        public static final int medium_item_icon=0x7f060034;
        public static final int medium_item_title=0x7f060037;
        public static final int medium_play_icon=0x7f060035;
        public static final int medium_play_icon_over=0x7f060036;
        public static final int orangeTop=0x7f06000d;
        public static final int play_bottom=0x7f060031;
        public static final int play_content=0x7f06001b;
        public static final int play_control_bar=0x7f06001c;
        public static final int play_frame_container=0x7f06001a;
        public static final int play_full_return_btn=0x7f060033;
        public static final int play_item_back=0x7f06003b;
        public static final int play_item_img=0x7f06003c;
        public static final int play_item_list_page_list=0x7f06003f;
        public static final int play_item_progress=0x7f06003d;
        public static final int play_item_title=0x7f06003e;
        public static final int play_left_box_container=0x7f060018;
        public static final int play_left_soundbox=0x7f060019;
        public static final int play_middle_content=0x7f060017;
        public static final int play_orangeTop=0x7f06002c;
        public static final int play_purpleTop=0x7f06002d;
        public static final int play_return_btn=0x7f06002e;
        public static final int play_right_box_container=0x7f060028;
        public static final int play_right_soundbox=0x7f060029;
        public static final int play_title_container=0x7f06002f;
        public static final int play_top_bar=0x7f06002a;
        public static final int play_yellowTop=0x7f06002b;
        public static final int purpleTop=0x7f06000e;
        public static final int sl_ac_play_ctrl_progress=0x7f06001d;
        public static final int sl_ctrl_sound_slider=0x7f060027;
        public static final int tv_play_title=0x7f060030;
        public static final int type_row1=0x7f060040;
        public static final int type_row2=0x7f060041;
        public static final int videoPlay=0x7f060015;
        public static final int yellowTop=0x7f06000c;
    }
    public static final class layout {
        public static final int activity_item_list=0x7f030000;
        public static final int activity_list=0x7f030001;
        public static final int activity_main=0x7f030002;
        public static final int activity_play_all=0x7f030003;
        public static final int medium_item=0x7f030004;
        public static final int medium_item_list_page=0x7f030005;
        public static final int play_item=0x7f030006;
        public static final int play_item_list_page=0x7f030007;
        public static final int type_list=0x7f030008;
        public static final int video_view=0x7f030009;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int hello_world=0x7f040001;
        public static final int menu_settings=0x7f040002;
        public static final int play_return=0x7f040004;
        public static final int title_activity_main=0x7f040003;
    }
    public static final class style {
        public static final int AppTheme=0x7f050000;
    }
    public static final class styleable {
        public static final int[] ToggleImage={ 0x7f010000, 0x7f010001, 0x7f010002 };
        public static final int ToggleImage_selected=2;
        public static final int ToggleImage_selectedImage=1;
        public static final int ToggleImage_unselectedImage=0;
    }
}
