package com.xiaomi.notes;

public final class R {
    public static final class xml {
        public static final int widget_44_info=0x7f040000;
		public static final int widget_info=0x7f040001;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int app_widget2x2=0x7f050001;
		public static final int app_widget4x4=0x7f050002;
		public static final int button_ok=0x7f050003;
		public static final int button_delete=0x7f050004;
		public static final int button_back=0x7f050005;
		public static final int button_set=0x7f050006;
		public static final int button_clear=0x7f050007;
		public static final int app_upgradeTitle=0x7f050008;
		public static final int app_upgradeDetail=0x7f050009;
		public static final int app_upgradeYes=0x7f05000a;
		public static final int app_upgradeNo=0x7f05000b;
		public static final int app_upgradeDownloading=0x7f05000c;
		public static final int app_upgradeFailed=0x7f05000d;
		
		public static final int notelist_bar_title=0x7f05000e;
		public static final int notelist_folder_add=0x7f05000f;
		public static final int notelist_folder_add_succ=0x7f050010;
		public static final int notelist_folder_add_error_repeat=0x7f050011;
		public static final int notelist_folder_add_error_nochild=0x7f050012;
		public static final int widget_havenot_content=0x7f050013;
		public static final int notelist_delete_error_noitem=0x7f050014;
		public static final int notelist_delete_error_nonote=0x7f050015;
		public static final int notelist_string_info=0x7f050016;
		public static final int notelist_string_num_info=0x7f050017;
		
		public static final int noteabout_recommend=0x7f050018;
		
		public static final int notelist_menu_new=0x7f050019;
		public static final int notelist_menu_groud=0x7f05001a;
		public static final int notelist_menu_fix_groud=0x7f05001b;
		public static final int notelist_menu_move_enter=0x7f05001c;
		public static final int notelist_menu_move_leave=0x7f05001d;
		public static final int notelist_menu_commend=0x7f05001e;
		public static final int notelist_menu_restore=0x7f05001f;
		public static final int notelist_menu_about=0x7f050020;
		public static final int notelist_menu_more=0x7f050021;
		public static final int notelist_menu_delete=0x7f050022;
		public static final int notelist_menu_share=0x7f050023;
		public static final int notelist_menu_db2xml=0x7f050024;
		public static final int notelist_menu_xml2db=0x7f050025;
		public static final int notelist_menu_db2txt=0x7f050026;
		public static final int notelist_menu_set_pass=0x7f050027;
		public static final int notelist_menu_restore_start=0x7f050028;
		public static final int notelist_menu_restore_end=0x7f050029;
		public static final int notelist_menu_restore_error=0x7f05002a;
	
		public static final int notelist_sdcard_infomation=0x7f05002b;
		public static final int notelist_sdcard_unuse_error=0x7f05002c;
		public static final int notelist_sdcard_unhave_error=0x7f05002d;
		public static final int notelist_sdcard_restore_error=0x7f05002f;
		public static final int notelist_sdcard_exprot_error=0x7f050030;
		public static final int notelist_sdcard_backup_error=0x7f05002e;
		public static final int notelist_sdcard_backup_succ=0x7f050031;
		public static final int notelist_sdcard_restore_succ=0x7f050032;
		public static final int notelist_sdcard_export_succ=0x7f050033;
		public static final int notelist_sdcard_succ_title_backup=0x7f050034;
		public static final int notelist_sdcard_succ_title_restore=0x7f050035;
		public static final int notelist_sdcard_succ_title_export=0x7f050036;
		public static final int notelist_sdcard_err_title=0x7f050037;
		public static final int notelist_sdcard_tip_title=0x7f050038;
		public static final int notelist_sdcard_ok=0x7f050039;
		
		
		public static final int format_date_ymd=0x7f05005d;
		public static final int format_date_md=0x7f05005e;
		public static final int format_date_ymdw=0x7f05005c;
		public static final int format_datetime_mdhm=0x7f05005f;
		public static final int format_time_hm=0x7f050060;
		public static final int format_week=0x7f050061;
		
		public static final int noteedit_flag_on=0x7f050062;
		public static final int noteedit_flag_off=0x7f050063;
		public static final int noteedit_delete_confirm_hasNoEmptyFolder=0x7f050064;
		public static final int noteedit_delete_confirm=0x7f050065;
		public static final int noteedit_delete_confirm_ok=0x7f050066;
		public static final int noteedit_delete_confirm_back=0x7f050067;

		public static final int noteedit_menu_alert=0x7f05004c;
		public static final int noteedit_menu_desktop=0x7f05004d;
		public static final int noteedit_menu_bgcolor=0x7f05004e;
		public static final int noteedit_menu_change_font=0x7f05004f;
		public static final int noteedit_menu_new=0x7f050050;
		public static final int noteedit_menu_share=0x7f050051;
		public static final int noteedit_menu_del=0x7f050052;
		public static final int noteedit_menu_checklist=0x7f050053;
		public static final int noteedit_menu_normal=0x7f050054;	
		
		
		public static final int noteedit_text_undo=0x7f050055;
		public static final int noteedit_note_save_succ=0x7f050056;
		public static final int noteedit_set_enter_desktop=0x7f050057;
		public static final int noteedit_set_leave_desktop=0x7f050058;
		public static final int noteedit_use_alert_time=0x7f050059;
		public static final int noteedit_use_alert_time_error=0x7f05005a;
		public static final int noteedit_set_alert_time_time=0x7f05005b;
		
		public static final int notealert_ok=0x7f050068;
		public static final int notealert_enter=0x7f050069;
		
		public static final int noteabout_content=0x7f050070;
		
		public static final int notelist_default_note=0x7f05006e;
		
		public static final int note_link_tel=0x7f05006a;
		public static final int note_link_email=0x7f05006b;
		public static final int note_link_web=0x7f05006c;
		public static final int note_link_other=0x7f05006d;
	
		public static final int notelist_commend_content=0x7f05006f;

		public static final int note_backup_email_title=0x7f05003a;
		public static final int note_backup_emali_body=0x7f05003b;
		public static final int note_export_txt_email_title=0x7f05003c;
		public static final int note_export_txt_head_info=0x7f05003d;
		public static final int note_export_txt_folder_name=0x7f05003e;
		public static final int note_export_txt_split_line=0x7f05003f;
		
		public static final int note_password_input_title=0x7f050040;
		public static final int note_password_setting_title=0x7f050041;
		public static final int note_password_changeing_title=0x7f050042;
		public static final int note_password_input_1=0x7f050044;
		public static final int note_password_input_2=0x7f050045;
		public static final int note_password_setting_clear=0x7f050043;
		public static final int note_password_ok=0x7f050046;
		public static final int note_password_back=0x7f050047;
		public static final int note_password_confirm=0x7f050048;
		public static final int note_password_error_1=0x7f050049;
		public static final int note_password_error_2=0x7f05004a;
		public static final int note_password_clear=0x7f05004b;
    }
    public static final class layout {
    	public static final int alerttime_setting=0x7f030000;
        public static final int alerttime_setting_2=0x7f030001;
        public static final int checklist_item=0x7f030002;
        public static final int folderitem=0x7f030003;
        public static final int noteabout=0x7f030004;
        public static final int noteedit=0x7f030005;
        public static final int noteedit_menu=0x7f030006;
        public static final int noteitem=0x7f030007;
        public static final int notelist=0x7f030008;
        public static final int notelist_menu=0x7f030009;
        public static final int notelist_menu_fixgroup=0x7f03000a;
        public static final int notemore=0x7f03000b;
        public static final int password=0x7f03000c;
        public static final int widget=0x7f03000d;
        public static final int widget_44=0x7f03000e;
    }
    public static final class id {
        public static final int alerttime_LayoutManager_Main=0x7f070000;
        public static final int alerttime_date=0x7f070001;
        public static final int alerttime_time=0x7f070002;
        public static final int checklist_img=0x7f070003;
        public static final int checklist_text=0x7f070004;
        public static final int folderitem_LayoutManager_Main=0x7f070005;
        public static final int folderitem_Item_Title=0x7f070006;
        public static final int folderitem_Item_Time=0x7f070007;
        public static final int folderitem_Item_Check=0x7f070008;
        public static final int noteabout_version=0x7f070009;
        public static final int noteabout_commend=0x7f07000a;
        public static final int noteedit_LayoutManager_Main=0x7f07000b;
        public static final int noteedit_note_bg=0x7f07000c;
        public static final int noteedit_LayoutManager_AlertTime=0x7f07000d;
        public static final int noteedit_Alert_null=0x7f07000e;
        public static final int noteedit_Alert_CreateTime=0x7f07000f;
        public static final int noteedit_Alert_AlertIcon=0x7f070010;
        public static final int noteedit_Alert_AlertTime=0x7f070011;
        public static final int noteedit_Alert_SetColor=0x7f070012;
        public static final int noteedit_item_component=0x7f070013;
        public static final int noteedit_NoteEdit=0x7f070014;
        public static final int noteedit_LayoutManager_BgColor=0x7f070015;
        public static final int noteedit_BgColor_btn1=0x7f070016;
        public static final int noteedit_BgColor_btn2=0x7f070017;
        public static final int noteedit_BgColor_btn3=0x7f070018;
        public static final int noteedit_BgColor_btn4=0x7f070019;
        public static final int noteedit_BgColor_btn5=0x7f07001a;
        public static final int noteedit_note_button_color=0x7f07001b;
        public static final int noteedit_font_size=0x7f07001d;
        public static final int noteedit_LayoutManager_FontSize=0x7f07001c;
        public static final int noteedit_menu_new=0x7f07001e;
        public static final int noteedit_menu_alert=0x7f07001f;
        public static final int noteedit_menu_change_font=0x7f070020;
        public static final int noteedit_menu_del=0x7f070021;
        public static final int noteedit_menu_checklist=0x7f070022;
        public static final int noteedit_menu_normal=0x7f070023;
        public static final int noteedit_menu_share_desktop=0x7f070024;
        public static final int noteedit_menu_share_sms=0x7f070025;
        public static final int noteitem_LayoutManager_Main=0x7f070026;
        public static final int noteitem_Item_Alert=0x7f070027;
        public static final int noteitem_Item_Title=0x7f070028;
        public static final int noteitem_Item_Time=0x7f070029;
        public static final int noteitem_Item_Check=0x7f07002a;
        public static final int noteitem_Item_Shadow=0x7f07002b;
        public static final int notelist_MenuBar_Title=0x7f07002c;
        public static final int notelist_MenuBar_Add=0x7f07002d;
        public static final int notelist_Main_NoteList=0x7f07002e;
        public static final int notelist_LayoutManager_Edit=0x7f07002f;
        public static final int notelist_Edit_Ok=0x7f070030;
        public static final int notelist_Edit_Back=0x7f070031;
        public static final int notelist_LayoutManager_Folder=0x7f070032;
        public static final int notelist_Folder_Title=0x7f070033;
        public static final int notelist_Folder_Edit=0x7f070034;
        public static final int notelist_LayoutManager_Edit_1=0x7f070035;
        public static final int notelist_Folder_Ok=0x7f070036;
        public static final int notelist_Folder_Back=0x7f070037;
        public static final int notelist_menu_new=0x7f070038;
        public static final int notelist_menu_groud=0x7f070039;
        public static final int notelist_menu_move=0x7f07003a;
        public static final int notelist_menu_edit=0x7f07003b;
        public static final int notelist_menu_db2txt=0x7f07003c;
        public static final int notelist_menu_db2xml=0x7f07003d;
        public static final int notelist_menu_xml2db=0x7f07003e;
        public static final int notelist_menu_set_pass=0x7f07003f;
        public static final int notelist_menu_more=0x7f070040;
        public static final int notelist_menu_about=0x7f070041;
        public static final int notelist_menu_share_desktop=0x7f070042;
        public static final int notemore_web=0x7f070043;
        public static final int notemore_load=0x7f070044;
        public static final int password_LayoutManager_Main=0x7f070045;
        public static final int password_text_nick=0x7f070046;
        public static final int password_text=0x7f070047;
        public static final int password_repeat_nick=0x7f070048;
        public static final int password_repeat=0x7f070049;
        public static final int widget_layout_main = 0x7f07004a;
        public static final int widget_bg_image = 0x7f07004b;
        public static final int widget_text = 0x7f07004c;
        public static final int widget_44_layout_main = 0x7f07004d;
        public static final int widget_44_bg_image = 0x7f07004e;
        public static final int widget_44_text = 0x7f07004f;
    }
    public static final class attr {
    	
    }
    public static final class drawable {
       
    	
    	public static final int widget_small_red=0x7f02004e;
        public static final int widget_big_red=0x7f020049;
    	public static final int widget_small_green=0x7f02004d;
        public static final int widget_big_green=0x7f020048;
        public static final int widget_small_blue=0x7f02004b;
        public static final int widget_big_blue=0x7f020046;
        public static final int widget_small_yellow=0x7f02004f;
        public static final int widget_big_yellow=0x7f02004a;
        public static final int widget_small_gray=0x7f02004c;
        public static final int widget_big_gray=0x7f020047;
        public static final int quedingdi_2 = 0x7f02003d;
        public static final int quxiaobeijing_2 = 0x7f02003f;
        public static final int shanchubeijing_2 = 0x7f020041;
        public static final int tianjia_2 = 0x7f020043;
        public static final int icon_one = 0x7f020020;
        
        public static final int anniubeijing = 0x7f020000;
        public static final int beijing_toubu = 0x7f020001;
        
        public static final int biaoqian_fen=0x7f020002;
        public static final int biaoqian_huaguo=0x7f020003;
        public static final int biaoqian_huang=0x7f020004;
        public static final int biaoqian_hui=0x7f020005;
        public static final int biaoqian_lan=0x7f020006;
        public static final int biaoqian_lu=0x7f020007;
        public static final int biaoqian_touying=0x7f020008;
        public static final int caidan_beifen_hui=0x7f020009;
        public static final int caidan_bianjifenzu_hui=0x7f02000a;
        public static final int caidan_checklist_hui=0x7f02000b;
        public static final int caidan_fenxing_hui=0x7f02000c;
        public static final int caidan_huanyanse_hui=0x7f02000d;
        public static final int caidan_huanyuan_hui=0x7f02000e;
        public static final int caidan_mima_hui=0x7f02000f;
        public static final int caidan_normal_hui=0x7f020010;
        public static final int caidan_shanchu_hui=0x7f020011;
        public static final int caidan_shuchu_hui=0x7f020012;
        public static final int caidan_tianjia_hui=0x7f020013;
        public static final int caidan_tixing_hui=0x7f020014;
        public static final int caidan_xinjianfenzu_hui=0x7f020015;
        public static final int caidan_yidong_hui=0x7f020016;
        public static final int caidan_zhuomian_hui=0x7f020017;
        public static final int fenxianggeihaoyou_hui=0x7f020018;
        public static final int fenzu=0x7f020019;
        public static final int fenzu_2 = 0x7f02001a;
        public static final int fenzuditu=0x7f02001b;
        public static final int guanyu_hui=0x7f02001d;
        public static final int icon=0x7f02001e;
        public static final int icon_group = 0x7f02001f;
        public static final int menu_back=0x7f020021;
        public static final int menu_delete=0x7f020022;
        public static final int menu_ok=0x7f020023;
        public static final int naozhong=0x7f020024;
        public static final int noteitem_bg_fen=0x7f020025;
        public static final int noteitem_bg_huang=0x7f020026;
        public static final int noteitem_bg_hui=0x7f020027;
        public static final int noteitem_bg_lan=0x7f020028;
        public static final int noteitem_bg_lu=0x7f020029;
        public static final int notelist_menu_bar_add=0x7f02002a;
        public static final int notes_about_bg=0x7f02002b;
        public static final int notes_about_commend=0x7f02002c;
        public static final int notes_about_header=0x7f02002d;
        public static final int notes_about_splash=0x7f02002e;
        public static final int notes_about_text=0x7f02002f;
        public static final int notes_background=0x7f020030;
        public static final int notes_bg_blue=0x7f020031;
        public static final int notes_bg_gray=0x7f020032;
        public static final int notes_bg_green=0x7f020033;
        public static final int notes_bg_pink=0x7f020034;
        public static final int notes_bg_yellow=0x7f020035;
        public static final int notes_btn_changecolors=0x7f020036;
        public static final int notes_header_blue=0x7f020037;
        public static final int notes_header_gray=0x7f020038;
        public static final int notes_header_green=0x7f020039;
        public static final int notes_header_pink=0x7f02003a;
        public static final int notes_header_yellow=0x7f02003b;
        public static final int quedingdi=0x7f02003c;
        public static final int quxiaobeijing=0x7f02003e;
        public static final int shanchubeijing=0x7f020040;
        
        public static final int tianjia=0x7f020042;
        public static final int tixing_2=0x7f020044;
        public static final int vol_bg=0x7f020045;
        public static final int xianmufuhao=0x7f020050;
        public static final int xiaomi=0x7f020051;
        public static final int zhengwen_xuanyanse=0x7f020052;
        public static final int zhengwen_xuanyanse_dangqian=0x7f020053;
        public static final int zhengwen_xuanyanse_dangqian_bai=0x7f020054;
        public static final int folder_bg = 0x7f02001c;
        
        public static final int zitidaxiao_hui=0x7f020055;
    }
    public static final class array {
    	public static final int notelist_db_to_dist=0x7f060000;
    	public static final int noteedit_array_time_tip=0x7f060001;
    	public static final int note_send_app=0x7f060002;
    	public static final int notelist_array_default_folder=0x7f060003;
    }
}
