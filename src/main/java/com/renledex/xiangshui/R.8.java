package com.renledex.xiangshui;

public final class R {

    public final static class drawable {
        public final static int huxi_4 = 0x7f02017f;
        public final static int huxi_whitebg = 0x7f020180;
        public final static int ic_album_load_fail=0x7f020181;

        public final static int ic_launcher = 0x7f020182;
        /**
         * 较好
         */
        public final static int icon_better = 0x7f020183;
        /**
         * 睡眠导图上床标志
         */
        public final static int icon_chart_bedtime = 0x7f020184;
        public final static int icon_chart_breath = 0x7f020185;
        public final static int icon_chart_brightness = 0x7f020186;
        /**
         * 睡眠导图入睡标志
         */
        public final static int icon_chart_fallsleep = 0x7f020187;
        /**
         * 睡眠导图起床标志
         */
        public final static int icon_chart_getup = 0x7f020188;
        public final static int icon_chart_heartbeat = 0x7f020189;
        public final static int icon_chart_humidity = 0x7f02018a;
        /**
         * 睡眠导图离床标志
         */
        public final static int icon_chart_leave = 0x7f02018b;
        public final static int icon_chart_noise = 0x7f02018c;
        /**
         * 睡眠导图睡眠时长标志
         */
        public final static int icon_chart_sleeptime = 0x7f02018d;
        /**
         * 睡眠导图停止监听标志
         */
        public final static int icon_chart_stop = 0x7f02018e;
        public final static int icon_chart_temperature = 0x7f02018f;
        /**
         * 睡眠导图翻身标志
         */
        public final static int icon_chart_turnover = 0x7f020190;
        /**
         * 睡眠导图醒来标志
         */
        public final static int icon_chart_wake = 0x7f020191;
        public final static int icon_emptydata = 0x7f020192;
        public final static int icon_evaluate = 0x7f020193;
        public final static int icon_heartbeat_bad = 0x7f020194;
        public final static int icon_man_selector = 0x7f020195;
        public final static int icon_new = 0x7f020196;
        public final static int icon_same = 0x7f020197;
        public final static int icon_score_apnea = 0x7f020198;
        /**
         * 报告页面呼吸频率标志
         */
        public final static int icon_score_breath = 0x7f020199;
        /**
         * 报告页面深睡标志
         */
        public final static int icon_score_deepsleep = 0x7f02019a;
        public final static int icon_score_default = 0x7f02019b;
        /**
         * 报告页面入睡标志
         */
        public final static int icon_score_fallsleep = 0x7f02019c;
        /**
         * 报告页面心率标志
         */
        public final static int icon_score_heartbeat = 0x7f02019d;
        /**
         * 报告页面心脏暂停标志
         */
        public final static int icon_score_heartpause = 0x7f02019e;
        /**
         * 报告页面离床标志
         */
        public final static int icon_score_leavebed = 0x7f02019f;
        public final static int icon_score_sleeptime = 0x7f0201a0;
        public final static int icon_score_turnover = 0x7f0201a1;
        public final static int icon_score_wake = 0x7f0201a2;
        public final static int icon_seekbar = 0x7f0201a3;
        public final static int icon_seekbar1 = 0x7f0201a4;
        public final static int icon_women_selector = 0x7f0201a5;
        /**
         * 不佳
         */
        public final static int icon_worse = 0x7f0201a6;
        public final static int index_btn_add_alarm = 0x7f0201a7;
        public final static int index_btn_close_light_nor = 0x7f0201a8;
        /**
         * 音频下载按钮
         */
        public final static int index_btn_music_download = 0x7f0201a9;
        /**
         * 列表循环播放
         */
        public final static int index_btn_music_loop = 0x7f0201aa;
        /**
         * 单曲循环播放
         */
        public final static int index_btn_music_single = 0x7f0201ab;
        /**
         * 灯光
         */
        public final static int index_btn_open_light_nor = 0x7f0201ac;
        /**
         * 闹钟
         */
        public final static int index_btn_quickentry_alarm = 0x7f0201ad;
        public final static int index_btn_quickentry_control = 0x7f0201ae;
        /**
         * 设置
         */
        public final static int index_btn_quickentry_set = 0x7f0201af;
        public final static int index_btn_quickentry_xmly = 0x7f0201b0;
        public final static int index_btn_setclosetime_transparent_nor = 0x7f0201b1;
        public final static int index_btn_sleep_index_close_nor = 0x7f0201b2;
        public final static int index_btn_sleep_setting_nor = 0x7f0201b3;
        public final static int index_btn_startmusicbtn_white_dis = 0x7f0201b4;
        public final static int index_control_btn_close_nor = 0x7f0201b5;
        public final static int index_control_btn_close_sel = 0x7f0201b6;
        /**
         * 色彩模式按钮
         */
        public final static int index_control_btn_color_nor = 0x7f0201b7;
        public final static int index_control_btn_color_pre = 0x7f0201b8;
        /**
         * 灯光模式按钮
         */
        public final static int index_control_btn_light_nor = 0x7f0201b9;
        public final static int index_control_btn_light_pre = 0x7f0201ba;
        /**
         * 流光模式按钮
         */
        public final static int index_control_btn_liuguang_nor = 0x7f0201bb;
        public final static int index_control_btn_liuguang_pre = 0x7f0201bc;
        public final static int index_control_icon_set = 0x7f0201bd;
        public final static int index_control_pic_liuguang = 0x7f0201be;
        public final static int index_control_pic_phone1 = 0x7f0201bf;
        public final static int index_control_pic_phone2 = 0x7f0201c0;
        public final static int index_control_pic_phone3 = 0x7f0201c1;
        public final static int index_course_icon_music_kapianshi_loading = 0x7f0201c2;
        public final static int index_guide_icon_replay = 0x7f0201c3;
        public final static int index_icon_alarm_mobile = 0x7f0201c4;
        public final static int index_icon_alarm_nox = 0x7f0201c5;
        public final static int index_icon_alarm_nox2 = 0x7f0201c6;
        public final static int index_icon_alarm_nox2_wifi = 0x7f0201c7;
        public final static int index_icon_banner_humidity = 0x7f0201c8;
        /**
         * 光照度标签
         */
        public final static int index_icon_banner_illumination = 0x7f0201c9;
        public final static int index_icon_banner_noise = 0x7f0201ca;
        public final static int index_icon_banner_refresh = 0x7f0201cb;
        /**
         * 温度标签
         */
        public final static int index_icon_banner_temperature = 0x7f0201cc;
        public final static int index_icon_heart_rate = 0x7f0201cd;
        public final static int index_icon_linkicon = 0x7f0201ce;
        public final static int index_icon_more_album = 0x7f0201cf;
        /**
         * 月报
         */
        public final static int index_icon_mouthly_report = 0x7f0201d0;
        public final static int index_icon_pagemiddle = 0x7f0201d1;
        /**
         * 问题
         */
        public final static int index_icon_problem = 0x7f0201d2;
        /**
         * 呼吸频率
         */
        public final static int index_icon_respiration_rate = 0x7f0201d3;
        public final static int index_icon_tips = 0x7f0201d4;
        /**
         * 周报
         */
        public final static int index_icon_weekly_report = 0x7f0201d5;
        public final static int index_loading_bar0 = 0x7f0201d6;
        public final static int index_loading_bar1 = 0x7f0201d7;
        public final static int index_loading_bar2 = 0x7f0201d8;
        public final static int index_loading_bar3 = 0x7f0201d9;
        public final static int index_loading_bar4 = 0x7f0201da;
        public final static int index_pic_baseofdate = 0x7f0201db;
        public final static int index_pic_bg_tips = 0x7f0201dc;
        public final static int index_pic_music_play_bg = 0x7f0201dd;
        /**
         * 中间页背景
         */
        public final static int index_pic_pagemiddle = 0x7f0201de;
        public final static int index_pic_spread_loading = 0x7f0201df;
        /**
         * 音频播放进度
         */
        public final static int index_play_icon_jindu = 0x7f0201e0;
        public final static int index_play_icon_voice = 0x7f0201e1;
        public final static int index_play_icon_voice_reduce = 0x7f0201e2;
        public final static int indicator_autocrop = 0x7f0201e3;
        public final static int iv_back_bg = 0x7f0201e4;
        public final static int iv_sleepfragment_music_next_bg = 0x7f0201e5;
        public final static int iv_sleepfragment_music_pre_bg = 0x7f0201e6;
        public final static int launch_pic_four = 0x7f0201e7;
        public final static int launch_pic_one = 0x7f0201e8;
        public final static int launch_pic_three = 0x7f0201e9;
        public final static int launch_pic_two = 0x7f0201ea;
        public final static int launcher = 0x7f0201eb;
        public final static int launcher_logo = 0x7f0201ec;
        public final static int launcher_moon = 0x7f0201ed;
        public final static int leavebed_b = 0x7f0201ee;
        public final static int line_dashed = 0x7f0201ef;
        /**
         * 选择日期列表
         */
        public final static int list_item_select_date_nor = 0x7f02039e;
        /**
         * 选择日期列表
         */
        public final static int list_item_select_date_press = 0x7f02039f;
        public final static int listview_divider = 0x7f0201f0;
        public final static int listview_item_bg_selector = 0x7f0201f1;
        public final static int login = 0x7f0201f2;
        public final static int login_btn_eyesclose_nor = 0x7f0201f3;
        public final static int login_btn_eyesopen_nor = 0x7f0201f4;
        public final static int login_btn_select_nor = 0x7f0201f5;
        public final static int login_btn_select_sel = 0x7f0201f6;
        public final static int login_icon_man_nor = 0x7f0201f7;
        public final static int login_icon_man_sel = 0x7f0201f8;
        public final static int login_icon_weixin = 0x7f0201f9;
        public final static int login_icon_woman_nor = 0x7f0201fa;
        public final static int login_icon_woman_sel = 0x7f0201fb;
        public final static int login_pic_nointernet = 0x7f0201fc;
        public final static int logo = 0x7f0201fd;
        public final static int long_btn_bg = 0x7f0201fe;
        public final static int long_btn_normal = 0x7f0201ff;
        public final static int long_btn_press = 0x7f020200;
        public final static int long_btn_unenable = 0x7f020201;
        public final static int main_menu_item_tv_bg = 0x7f020202;
        public final static int me_btn_search_nor = 0x7f020203;
        public final static int me_icon_appicon = 0x7f020204;
        public final static int me_icon_healthy_arrow = 0x7f020205;
        public final static int me_icon_healthy_googleicon = 0x7f020206;
        public final static int me_icon_healthy_sleepaceicon = 0x7f020207;
        public final static int me_icon_new = 0x7f020208;
        public final static int me_list_icon_about = 0x7f020209;
        public final static int me_list_icon_alarm = 0x7f02020a;
        public final static int me_list_icon_feedback = 0x7f02020b;
        public final static int me_list_icon_friend = 0x7f02020c;
        public final static int me_list_icon_plan = 0x7f02020d;
        public final static int me_list_icon_ranking = 0x7f02020e;
        public final static int me_list_icon_setting = 0x7f02020f;
        public final static int me_list_pic_emptyrank = 0x7f020210;
        public final static int me_nav_btn_addfriend_nor = 0x7f020211;
        public final static int me_nav_btn_edit_nor = 0x7f020212;
        public final static int me_nav_btn_notice_nor = 0x7f020213;
        public final static int me_nav_btn_noticedot_nor = 0x7f020214;
        public final static int me_pic_binding_email = 0x7f020215;
        public final static int me_pic_binding_phone = 0x7f020216;
        public final static int me_pic_binding_weixin = 0x7f020217;
        public final static int me_pic_defaulthead_men = 0x7f020218;
        public final static int me_pic_defaulthead_women = 0x7f020219;
        public final static int me_pic_newfunction_googleicon = 0x7f02021a;
        public final static int me_pic_nofriend = 0x7f02021b;
        public final static int me_pic_nofriend_request = 0x7f02021c;
        public final static int me_pic_nonews = 0x7f02021d;
        public final static int messenger_bubble_large_blue = 0x7f02021e;
        public final static int messenger_bubble_large_white = 0x7f02021f;
        public final static int messenger_bubble_small_blue = 0x7f020220;
        public final static int messenger_bubble_small_white = 0x7f020221;
        public final static int messenger_button_blue_bg_round = 0x7f020222;
        public final static int messenger_button_blue_bg_selector = 0x7f020223;
        public final static int messenger_button_send_round_shadow = 0x7f020224;
        public final static int messenger_button_white_bg_round = 0x7f020225;
        public final static int messenger_button_white_bg_selector = 0x7f020226;
        public final static int mine_message_dot = 0x7f020227;
        public final static int monitor_device_none_nor = 0x7f020228;
        public final static int monitor_device_none_select = 0x7f020229;
        public final static int monitor_device_phone_nor = 0x7f02022a;
        public final static int monitor_device_phone_select = 0x7f02022b;
        public final static int monitor_device_pillow_nor = 0x7f02022c;
        public final static int monitor_device_pillow_select = 0x7f02022d;
        public final static int monitor_device_reston_nor = 0x7f02022e;
        public final static int monitor_device_reston_select = 0x7f02022f;
        public final static int monitor_device_sleepdot_nor = 0x7f020230;
        public final static int monitor_device_sleepdot_select = 0x7f020231;
        public final static int monitor_device_z400_nor = 0x7f020232;
        /**
         * 湿度
         */
        public final static int monitor_humidity = 0x7f020233;
        /**
         * 光照
         */
        public final static int monitor_light = 0x7f020234;
        /**
         * 噪音
         */
        public final static int monitor_noise = 0x7f020235;
        /**
         * 温度
         */
        public final static int monitor_temperature = 0x7f020236;
        public final static int moon_c = 0x7f020237;
        public final static int moon_icon = 0x7f020238;
        public final static int music_player_seekbar_bg = 0x7f020239;
        public final static int music_tab_color_selector = 0x7f02023a;
        public final static int nox2_guide_1 = 0x7f02023b;
        public final static int nox2_guide_2 = 0x7f02023c;
        public final static int nox2_guide_3 = 0x7f02023d;
        public final static int nox2_guide_4 = 0x7f02023e;
        public final static int nox2_guide_5 = 0x7f02023f;
        public final static int nox2_guide_clock_pic1 = 0x7f020240;
        public final static int nox2_guide_clock_pic10 = 0x7f020241;
        public final static int nox2_guide_clock_pic11 = 0x7f020242;
        public final static int nox2_guide_clock_pic12 = 0x7f020243;
        public final static int nox2_guide_clock_pic13 = 0x7f020244;
        public final static int nox2_guide_clock_pic14 = 0x7f020245;
        public final static int nox2_guide_clock_pic15 = 0x7f020246;
        public final static int nox2_guide_clock_pic16 = 0x7f020247;
        public final static int nox2_guide_clock_pic17 = 0x7f020248;
        public final static int nox2_guide_clock_pic18 = 0x7f020249;
        public final static int nox2_guide_clock_pic2 = 0x7f02024a;
        public final static int nox2_guide_clock_pic3 = 0x7f02024b;
        public final static int nox2_guide_clock_pic4 = 0x7f02024c;
        public final static int nox2_guide_clock_pic5 = 0x7f02024d;
        public final static int nox2_guide_clock_pic6 = 0x7f02024e;
        public final static int nox2_guide_clock_pic7 = 0x7f02024f;
        public final static int nox2_guide_clock_pic8 = 0x7f020250;
        public final static int nox2_guide_clock_pic9 = 0x7f020251;
        public final static int nox2_guide_light_pic1 = 0x7f020252;
        public final static int nox2_guide_light_pic10 = 0x7f020253;
        public final static int nox2_guide_light_pic2 = 0x7f020254;
        public final static int nox2_guide_light_pic3 = 0x7f020255;
        public final static int nox2_guide_light_pic4 = 0x7f020256;
        public final static int nox2_guide_light_pic5 = 0x7f020257;
        public final static int nox2_guide_light_pic6 = 0x7f020258;
        public final static int nox2_guide_light_pic7 = 0x7f020259;
        public final static int nox2_guide_light_pic8 = 0x7f02025a;
        public final static int nox2_guide_light_pic9 = 0x7f02025b;
        public final static int nox2_guide_sleep_pic1 = 0x7f02025c;
        public final static int nox2_guide_sleep_pic2 = 0x7f02025d;
        public final static int nox2_guide_sleep_pic3 = 0x7f02025e;
        public final static int nox2_guide_sleep_pic4 = 0x7f02025f;
        public final static int nox2_guide_sleep_pic5 = 0x7f020260;
        public final static int nox2_guide_sleep_pic6 = 0x7f020261;
        public final static int nox2_guide_sleep_pic7 = 0x7f020262;
        public final static int nox2_guide_sleep_pic8 = 0x7f020263;
        public final static int nox2_guide_sleep_pic9 = 0x7f020264;
        public final static int nox2_guide_voice_pic1 = 0x7f020265;
        public final static int nox2_guide_voice_pic2 = 0x7f020266;
        public final static int nox2_guide_voice_pic3 = 0x7f020267;
        public final static int nox2_guide_voice_pic4 = 0x7f020268;
        public final static int nox2_guide_voice_pic5 = 0x7f020269;
        public final static int nox2_guide_voice_pic6 = 0x7f02026a;
        public final static int nox_guide_clock_pic1 = 0x7f02026b;
        public final static int nox_guide_clock_pic10 = 0x7f02026c;
        public final static int nox_guide_clock_pic11 = 0x7f02026d;
        public final static int nox_guide_clock_pic12 = 0x7f02026e;
        public final static int nox_guide_clock_pic13 = 0x7f02026f;
        public final static int nox_guide_clock_pic14 = 0x7f020270;
        public final static int nox_guide_clock_pic15 = 0x7f020271;
        public final static int nox_guide_clock_pic2 = 0x7f020272;
        public final static int nox_guide_clock_pic3 = 0x7f020273;
        public final static int nox_guide_clock_pic4 = 0x7f020274;
        public final static int nox_guide_clock_pic5 = 0x7f020275;
        public final static int nox_guide_clock_pic6 = 0x7f020276;
        public final static int nox_guide_clock_pic7 = 0x7f020277;
        public final static int nox_guide_clock_pic8 = 0x7f020278;
        public final static int nox_guide_clock_pic9 = 0x7f020279;
        public final static int nox_guide_sleep_pic1 = 0x7f02027a;
        public final static int nox_guide_sleep_pic2 = 0x7f02027b;
        public final static int nox_guide_sleep_pic3 = 0x7f02027c;
        public final static int nox_guide_sleep_pic4 = 0x7f02027d;
        public final static int nox_guide_sleep_pic5 = 0x7f02027e;
        public final static int nox_guide_sleep_pic6 = 0x7f02027f;
        public final static int nox_guide_sleep_pic7 = 0x7f020280;
        public final static int nox_guide_sleep_pic8 = 0x7f020281;
        public final static int nox_guide_sleep_pic9 = 0x7f020282;
        public final static int panel_down = 0x7f020283;
        public final static int panel_up = 0x7f020284;
        public final static int ptr_rotate_arrow = 0x7f020285;
        public final static int rb_monitordevice_none = 0x7f020286;
        public final static int rb_monitordevice_phone = 0x7f020287;
        public final static int rb_monitordevice_pillow = 0x7f020288;
        public final static int rb_monitordevice_reston = 0x7f020289;
        public final static int rb_monitordevice_sleepdot = 0x7f02028a;
        public final static int rb_monitordevice_z400 = 0x7f02028b;
        public final static int rb_music_check = 0x7f02028c;
        public final static int rb_sleepactivity_indicator = 0x7f02028d;
        public final static int rb_sleephelperdevice_nox1 = 0x7f02028e;
        public final static int rb_sleephelperdevice_nox2 = 0x7f02028f;
        public final static int rb_sleephelperdevice_nox2w = 0x7f020290;
        public final static int rect_shadow = 0x7f020291;
        public final static int report_abnormal = 0x7f020292;
        public final static int report_breathnotice = 0x7f020293;
        /**
         * 呼吸频率
         */
        public final static int report_breathrate = 0x7f020294;
        public final static int report_btn_leftarrow_dis = 0x7f020295;
        public final static int report_btn_leftarrow_nor = 0x7f020296;
        public final static int report_btn_rightarrow_dis = 0x7f020297;
        public final static int report_btn_rightarrow_nor = 0x7f020298;
        public final static int report_deepsleep = 0x7f020299;
        public final static int report_empty = 0x7f02029a;
        public final static int report_fallasleep = 0x7f02029b;
        /**
         * 好
         */
        public final static int report_good = 0x7f02029c;
        public final static int report_heartnotice = 0x7f02029d;
        /**
         * 心率
         */
        public final static int report_heartrate = 0x7f02029e;
        /**
         * 高
         */
        public final static int report_high = 0x7f02029f;
        public final static int report_icon_chart = 0x7f0202a0;
        public final static int report_icon_chart_score = 0x7f0202a1;
        public final static int report_icon_linktips = 0x7f0202a2;
        public final static int report_littlehigh = 0x7f0202a3;
        /**
         * 低
         */
        public final static int report_low = 0x7f0202a4;
        /**
         * 体动次数
         */
        public final static int report_movement = 0x7f0202a5;
        public final static int report_nav_btn_calendar_nor = 0x7f0202a6;
        public final static int report_nav_btn_dropdown = 0x7f0202a7;
        public final static int report_nav_btn_dropdown_white = 0x7f0202a8;
        public final static int report_nav_btn_dropup = 0x7f0202a9;
        public final static int report_nav_btn_dropup_white = 0x7f0202aa;
        public final static int report_nav_btn_more_nor = 0x7f0202ab;
        public final static int report_nav_btn_synchronize_nor = 0x7f0202ac;
        public final static int report_page_bg = 0x7f0203a0;
        public final static int report_qianshui = 0x7f0202ad;
        public final static int report_qingxing = 0x7f0202ae;
        public final static int report_rate = 0x7f0202af;
        public final static int report_shenshui = 0x7f0202b0;
        public final static int report_zhongshui = 0x7f0202b1;
        public final static int right = 0x7f0202b2;
        public final static int right_icon_l = 0x7f0202b3;
        public final static int right_icon_r = 0x7f0202b4;
        public final static int scene_btn_aidsleep_setting_nor = 0x7f0202b5;
        public final static int scene_btn_alarm_setting_nor = 0x7f0202b6;
        /**
         * 在床
         */
        public final static int scene_btn_bed_nor = 0x7f0202b7;
        /**
         * 呼吸频率
         */
        public final static int scene_btn_breath_nor = 0x7f0202b8;
        public final static int scene_btn_close_nor = 0x7f0202b9;
        public final static int scene_btn_deletetip_nor = 0x7f0202ba;
        /**
         * 下载音频按钮
         */
        public final static int scene_btn_downloadmusic_nor = 0x7f0202bb;
        public final static int scene_btn_explain_nor = 0x7f0202bc;
        /**
         * 心率
         */
        public final static int scene_btn_heart_nor = 0x7f0202bd;
        public final static int scene_btn_lightopen_nor = 0x7f0202be;
        public final static int scene_btn_more_nor = 0x7f0202bf;
        public final static int scene_btn_musicclose_nor = 0x7f0202c0;
        public final static int scene_btn_open_nor = 0x7f0202c1;
        public final static int scene_btn_play_nor = 0x7f0202c2;
        public final static int scene_btn_playscenevideo_nor = 0x7f0202c3;
        public final static int scene_btn_setting_nor = 0x7f0202c4;
        public final static int scene_btn_sleep_setting_nor = 0x7f0202c5;
        public final static int scene_btn_stop_loading = 0x7f0202c6;
        public final static int scene_btn_stop_nor = 0x7f0202c7;
        public final static int scene_btn_stop_pre = 0x7f0202c8;
        public final static int scene_course_btn_stop_loading = 0x7f0202c9;
        public final static int scene_icon_clock_highlight = 0x7f0202ca;
        public final static int scene_icon_clock_no = 0x7f0202cb;
        public final static int scene_icon_clock_yes = 0x7f0202cc;
        public final static int scene_icon_deletemusic = 0x7f0202cd;
        public final static int scene_icon_downmusic = 0x7f0202ce;
        public final static int scene_icon_introalbum = 0x7f0202cf;
        public final static int scene_icon_intromusic = 0x7f0202d0;
        public final static int scene_icon_lovemusic = 0x7f0202d1;
        public final static int scene_icon_monitor_highlight = 0x7f0202d2;
        public final static int scene_icon_monitor_yes = 0x7f0202d3;
        public final static int scene_icon_more = 0x7f0202d4;
        public final static int scene_icon_notice_bluetooth = 0x7f0202d5;
        public final static int scene_icon_notice_disturb = 0x7f0202d6;
        public final static int scene_icon_notice_headset = 0x7f0202d7;
        public final static int scene_icon_notice_nohandopen = 0x7f0202d8;
        public final static int scene_icon_notice_notice = 0x7f0202d9;
        public final static int scene_icon_notice_sd = 0x7f0202da;
        public final static int scene_icon_notice_voice = 0x7f0202db;
        public final static int scene_icon_phone = 0x7f0202dc;
        /**
         * 播放次数
         */
        public final static int scene_icon_playnum = 0x7f0202dd;
        /**
         * 播放时长
         */
        public final static int scene_icon_playtime = 0x7f0202de;
        public final static int scene_icon_realline_breath = 0x7f0202df;
        public final static int scene_icon_realline_heart = 0x7f0202e0;
        public final static int scene_icon_sleepaid_highlight = 0x7f0202e1;
        public final static int scene_icon_sleepaid_yes = 0x7f0202e2;
    }

}
