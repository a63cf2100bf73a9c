package com.tordeza.p2p;

/** Application resource ID constants.
 */
public final class R {
	public static final class anim {
		public static final int fade_in=0x7f040000;
		public static final int fade_out=0x7f040001;
		public static final int round_spinner_fade=0x7f040002;
	}

	public static final class attr {
	}

	public static final class color {
		public static final int ips_red=0x7f050001;
		public static final int ips_warm_bg=0x7f050002;
		public static final int ips_warm_text_color=0x7f050003;
		public static final int recharge_color=0x7f050000;
	}

	public static final class dimen {
		public static final int activity_horizontal_margin=0x7f060000;
		public static final int activity_vertical_margin=0x7f060001;
	}

	public static final class drawable {
		public static final int corner=0x7f020000;
		public static final int dialog_background=0x7f020001;
		public static final int failure=0x7f020002;
		public static final int ic_launcher=0x7f020003;
		public static final int icon_05=0x7f020004;
		public static final int icon_16=0x7f020005;
		public static final int icon_18=0x7f020006;
		public static final int icon_20=0x7f020007;
		public static final int ips_fee=0x7f020008;
		public static final int left_arrow=0x7f020009;
		public static final int loading=0x7f02000a;
		public static final int radidgroup_unselected=0x7f02000b;
		public static final int round_spinner_fade_00=0x7f02000c;
		public static final int round_spinner_fade_01=0x7f02000d;
		public static final int round_spinner_fade_02=0x7f02000e;
		public static final int round_spinner_fade_03=0x7f02000f;
		public static final int round_spinner_fade_04=0x7f020010;
		public static final int round_spinner_fade_05=0x7f020011;
		public static final int round_spinner_fade_06=0x7f020012;
		public static final int round_spinner_fade_07=0x7f020013;
		public static final int success=0x7f020014;
	}

	public static final class id {
		public static final int LinearLayout2=0x7f09000b;
		public static final int btn_account_balance=0x7f090007;
		public static final int btn_manage_bankcard=0x7f090008;
		public static final int btn_manage_password=0x7f090009;
		public static final int btn_upload_idcard=0x7f09000a;
		public static final int btn_upmp_charge_submit=0x7f09002e;
		public static final int button_left=0x7f090016;
		public static final int button_right=0x7f090018;
		public static final int et_upmp_charge_trade_pwd=0x7f090010;
		public static final int imageview_failure=0x7f090002;
		public static final int imageview_progress_spinner=0x7f090001;
		public static final int imageview_success=0x7f090003;
		public static final int img=0x7f090014;
		public static final int include_title=0x7f090012;
		public static final int iv_left_arrow=0x7f09000c;
		public static final int linearLayout_mobile_user_real_name=0x7f09001c;
		public static final int linearLayout_upmp_charge_amt=0x7f090022;
		public static final int linearLayout_upmp_charge_deposit_type=0x7f09001e;
		public static final int linearLayout_upmp_charge_error_msg=0x7f09002b;
		public static final int linearLayout_upmp_charge_ipsFee=0x7f090027;
		public static final int linearLayout_upmp_charge_ips_account=0x7f090020;
		public static final int linearLayout_upmp_charge_merFee=0x7f090025;
		public static final int linearLayout_upmp_charge_next_step=0x7f09002d;
		public static final int linearLayout_upmp_charge_plat_name=0x7f09001a;
		public static final int linearLayout_upmp_charge_realpay=0x7f090029;
		public static final int linearLayout_upmp_charge_trdAmt=0x7f090023;
		public static final int loading_dialog_root=0x7f090000;
		public static final int relative_layout_loading_init=0x7f090005;
		public static final int relative_layout_upmp_account_info=0x7f090019;
		public static final int relative_layout_upmp_title=0x7f090015;
		public static final int root=0x7f09000f;
		public static final int sp_more=0x7f09000e;
		public static final int textView_center=0x7f090017;
		public static final int textView_mobile_user_name=0x7f09001d;
		public static final int textView_upmp_charge_plat_name=0x7f09001b;
		public static final int textview_message=0x7f090004;
		public static final int tv_start_init_version_name=0x7f090006;
		public static final int tv_title=0x7f09000d;
		public static final int tv_upmp_charge_deposit_type=0x7f09001f;
		public static final int tv_upmp_charge_error_msg=0x7f09002c;
		public static final int tv_upmp_charge_hint=0x7f090011;
		public static final int tv_upmp_charge_ipsFee=0x7f090028;
		public static final int tv_upmp_charge_ips_account=0x7f090021;
		public static final int tv_upmp_charge_merFee=0x7f090026;
		public static final int tv_upmp_charge_realpay=0x7f09002a;
		public static final int tv_upmp_charge_tranAmt=0x7f090024;
		public static final int tv_upmp_charge_warm=0x7f09002f;
		public static final int upload=0x7f090013;
		public static final int webView=0x7f090030;
	}

	public static final class layout {
		public static final int loading_dialog=0x7f030000;
		public static final int logo=0x7f030001;
		public static final int spinneritem=0x7f030002;
		public static final int title=0x7f030003;
		public static final int trade_pwd=0x7f030004;
		public static final int uploadidcard=0x7f030005;
		public static final int upmp_charge=0x7f030006;
		public static final int webview=0x7f030007;
	}

	public static final class string {
		public static final int app_name=0x7f070000;
		public static final int enter_trade_pwd=0x7f070006;
		public static final int error_not_found_cache=0x7f07000c;
		public static final int error_not_found_server=0x7f07000a;
		public static final int error_parse_data_error=0x7f07000e;
		public static final int error_please_check_network=0x7f070008;
		public static final int error_system_unsupport_method=0x7f07000d;
		public static final int error_timeout=0x7f070009;
		public static final int error_unknow=0x7f07000f;
		public static final int error_url_error=0x7f07000b;
		public static final int ips_start_init_version=0x7f070002;
		public static final int know=0x7f070005;
		public static final int loading=0x7f070001;
		public static final int request_failed=0x7f070004;
		public static final int request_json_result=0x7f070007;
		public static final int request_succeed=0x7f070003;
		public static final int warm_msg=0x7f070011;
		public static final int warm_title=0x7f070010;
	}

	public static final class style {
		public static final int AppBaseTheme = 0x7f080000;
		public static final int AppTheme = 0x7f080001;
		public static final int DialogTheme = 0x7f080005;
		public static final int tv15 = 0x7f080004;
		public static final int tvL = 0x7f080002;
		public static final int tvM = 0x7f080003;
	}

}
