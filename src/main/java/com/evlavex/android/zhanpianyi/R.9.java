package com.evlavex.android.zhanpianyi;

public final class R {
	
	 public static final class style {
	        public static final int AppBaseTheme = 2131558400;

	        /**
	         * Application theme.
	         */
	        public static final int AppTheme = 2131558401;
	        public static final int AppTheme_Dialog = 2131558447;

	        public static final int Theme_notice_dialog	= 2131558403;
	        public static final int Theme_billing_dialog	= 2131558404;
	        public static final int popupAnimation	= 2131558406;
	        public static final int activityAnimation	= 2131558402;
	        public static final int FunctionDialog	= 2131558405;
	        
	        public static final int title_style = 2131558407;
	        
	        public static final int item_text_style = 2131558408;
	        public static final int item_text_gray_style = 2131558409;
	        
	        public static final int account_popwindow_anim_style = 2131558410;
	        public static final int star_rating_bar_style = 2131558411;
	        public static final int star_rating_bar_style_store = 2131558412;
	        public static final int star_rating_bar_style_assessment = 2131558413;
	        public static final int star_rating_bar_style_shopping = 2131558414;
	        public static final int star_style_assessment = 2131558415;

	        /*自定义dialog*/
	        public static final int my_dialog_style = 2131558416;
	        /**全屏背景透明*/
	        public static final int Translucent_NoTitle = 2131558417;
	        public static final int ActionSheetDialogStyle = 2131558418;
	        public static final int ActionSheetDialogAnimation = 2131558419;
	        
	        public static final int login_activity_animation = 2131558420;
	        public static final int AnimBottom2 = 2131558421;
	        public static final int StarSelectRadioButton = 2131558422;
	        public static final int StarPriceRangeTextView = 2131558423;
	        public static final int popupAnimationold = 2131558424;
	        public static final int CustomDialog = 2131558425;
	        public static final int CustomProgressDialog = 2131558426;
	        public static final int actionbar_title_style = 2131558427;
	        public static final int actionbar_back_style = 2131558428;
	        public static final int CircularProgressBar = 2131558429;
	        public static final int CircularProgressBarLight_old = 2131558430;
	        public static final int pictureRatingBar = 2131558431;
	        public static final int CircularProgressBarLight = 2131558432;
	        public static final int CalendarTitle = 2131558433;
	        public static final int CalendarCell = 2131558434;
	        public static final int CalendarCell_DayHeader = 2131558435;
	        public static final int CalendarCell_CalendarDate = 2131558436;
	        public static final int CustomCheckboxTheme = 2131558437;
	        public static final int Dialog_Fullscreen = 2131558438;
	        public static final int Dialog = 2131558439;

	        public static final int NoTitleBarDialog = 2131558440;
	        public static final int MessageBox = 2131558441;
	        public static final int centerDialogWindowAnim = 2131558442;
	        /**可点击布局背景切换**/
	        public static final int clickable_layout_style = 2131558443;
	        public static final int AnimBottom = 2131558444;
	        public static final int dialog_transparent_windows = 2131558445;
	        public static final int cricleBottomAnimation = 2131558446;
	        
	 }
	
	public static final class xml {
		public static final int background_null = 0x7f050000;
		public static final int blue_point = 0x7f050001;
		public static final int city_btn_bg = 0x7f050002;
		public static final int city_btn_bg_selector = 0x7f050003;
		public static final int city_btn_press_bg = 0x7f050004;
		public static final int city_et_bg = 0x7f050005;
		public static final int colorchanges = 0x7f050006;
		public static final int et_bg = 0x7f050007;
		public static final int gray_border_bg = 0x7f050008;
		public static final int item_background = 0x7f050009;
		public static final int item_bg_selecter = 0x7f05000a;
		public static final int jia_selector = 0x7f05000b;
		public static final int jian_selector = 0x7f05000c;
		public static final int orange_round_bg = 0x7f05000d;
		public static final int page_normal = 0x7f05000e;
		public static final int page_seclected = 0x7f05000f;
		public static final int pay_bg = 0x7f050010;
		public static final int red_border_bg = 0x7f050011;
		public static final int red_border_bg1 = 0x7f050012;
		public static final int red_circle_bg = 0x7f050013;
		public static final int red_circle_bg1 = 0x7f050014;
		public static final int red_item_bg = 0x7f050015;
		public static final int red_round_bg = 0x7f050016;
		public static final int red_round_bg1 = 0x7f050017;
		public static final int selector_order_red_radiobtn_center = 0x7f050018;
		public static final int selector_order_red_radiobtn_left = 0x7f050019;
		public static final int selector_order_red_radiobtn_right = 0x7f05001a;
		public static final int selector_white_text_press = 0x7f05001b;
		public static final int shape_red_bg_red_stroke_center = 0x7f05001c;
		public static final int shape_red_bg_red_stroke_left = 0x7f05001d;
		public static final int shape_red_bg_red_stroke_right = 0x7f05001e;
		public static final int shape_white_bg_red_stroke_center = 0x7f05001f;
		public static final int shape_white_bg_red_stroke_left = 0x7f050020;
		public static final int shape_white_bg_red_stroke_right = 0x7f050021;
		public static final int sort_num_bg = 0x7f050022;
		public static final int tab_ovel_bg1 = 0x7f050023;
		public static final int tab_ovel_bg2 = 0x7f050024;
		public static final int titel_line_bg_selecter = 0x7f050025;
		public static final int white_item_bg = 0x7f050026;
		public static final int write_dialog_bg = 0x7f050027;
		public static final int write_round_bg = 0x7f050028;
	}
	public static final class styleable {
	        
	        public static final int[] RoundProgressBar = {
	     		2130771991, 2130771992,
	     		2130771993, 2130771994, 2130771995,
	     		2130771996, 2130771997, 2130771998,
	     		2130771999, 2130772000
	     	};
	     	public static final int RoundProgressBar_roundColor = 0x00000000;
	     	public static final int RoundProgressBar_roundProgressColor = 0x00000001;
	     	public static final int RoundProgressBar_roundWidth = 0x00000002;
	     	public static final int RoundProgressBar_textColorRoundProgressBar = 0x00000003;
	     	public static final int RoundProgressBar_textSizeRoundProgressBar = 0x00000004;
	     	public static final int RoundProgressBar_textRefreshSize = 0x00000005;
	     	public static final int RoundProgressBar_max = 0x00000006;
	     	public static final int RoundProgressBar_textIsDisplayable = 0x00000007;
	     	public static final int RoundProgressBar_textIsContainRefresh = 0x00000008;
	     	public static final int RoundProgressBar_style = 0x00000009;
	     	
	     	
			public static final int[] StickyScrollView = {
	        		2130772061, 2130772062
	        		};
	     	public static final int StickyScrollView_stuckShadowHeight = 0x00000000;
	     	public static final int StickyScrollView_stuckShadowDrawable = 0x00000001;

	     	public static final int[] RangeBar = {
	     		2130772013, 2130772014, 2130772015, 2130772016,
	     		2130772017, 2130772018,
	     		2130772019, 2130772020, 2130772021,
	     		2130772022, 2130772023
	     	};
	     	
	         public static final int Theme_circularProgressBarStyle = 0;

	         public static final int[] Theme = {

	             2130772012
	         };
	         
	         public static final int RangeBar_tickCount = 0x00000000;
	     	public static final int RangeBar_tickHeight = 0x00000001;
	     	public static final int RangeBar_barWeight = 0x00000002;
	     	public static final int RangeBar_barColorRangeBar = 0x00000003;
	     	public static final int RangeBar_connectingLineWeight = 0x00000004;
	     	public static final int RangeBar_connectingLineColor = 0x00000005;
	     	public static final int RangeBar_thumbRadius = 0x00000006;
	     	public static final int RangeBar_thumbImageNormal = 0x00000007;
	     	public static final int RangeBar_thumbImagePressed = 0x00000008;
	     	public static final int RangeBar_thumbColorNormal = 0x00000009;
	     	public static final int RangeBar_thumbColorPressed = 0x0000000a;
	     	
	 		public static final int[] RoundAngleImageView ={
	     			2130772003, 2130772004
	     	};
	     	public static final int RoundAngleImageView_roundWidth_ = 0;
	     	public static final int RoundAngleImageView_roundHeight = 1;
	     	
	     	public static final int [] LockPatternView = {
	    		2130771987
	    	};
	         
	         public static final int LockPatternView_aspect = 0;

	    	/**
	    	 * PullGridViewAttr
	    	 */
	    	public static final int[] PullGridViewAttr = { 2130772063 };
	        public static final int PullGridViewAttr_pullgridview_numColumns = 0x00000000;
	        
	    	/**
	    	 * PagerSlidingTabStrip
	    	 */
	        public static final int[] PagerSlidingTabStrip={
	        		2130772049, 
	        		2130772050, 
	        		2130772051,
	        		2130772052, 
	        		2130772053, 
	        		2130772054,
	        		2130772055, 
	        		2130772056, 
	        		2130772057,
	        		2130772058,
	        		2130772059,
	        		2130772060,
	        };
	        public static final int PagerSlidingTabStrip_pstsIndicatorColor = 0;
	        public static final int PagerSlidingTabStrip_pstsUnderlineColor = 1;
	        public static final int PagerSlidingTabStrip_pstsDividerColor = 2;
	        public static final int PagerSlidingTabStrip_pstsIndicatorHeight = 3;
	        public static final int PagerSlidingTabStrip_pstsUnderlineHeight = 4;
	        public static final int PagerSlidingTabStrip_pstsDividerPadding = 5;
	        public static final int PagerSlidingTabStrip_pstsTabPaddingLeftRight = 6;
	        public static final int PagerSlidingTabStrip_pstsScrollOffset = 7;
	        public static final int PagerSlidingTabStrip_pstsTabBackground = 8;
	        public static final int PagerSlidingTabStrip_pstsShouldExpand = 9;
	        public static final int PagerSlidingTabStrip_pstsTextAllCaps = 10;
	        public static final int PagerSlidingTabStrip_selectedTabTextColor = 11;
	        
	        /**
	         * ProgressWheel	
	         */
	        public static final int[] ProgressWheel = {
	        	2130772027, 2130772028, 2130772029, 2130772030,
	        	2130772031, 2130772032, 2130772033, 2130772034, 2130772035,
	        	2130772036, 2130772037, 2130772038, 2130772039
	        };
	        public static final int ProgressWheel_text = 0x00000000;
	        public static final int ProgressWheel_textColor = 0x00000001;
	        public static final int ProgressWheel_textSize = 0x00000002;
	        public static final int ProgressWheel_barColor = 0x00000003;
	        public static final int ProgressWheel_rimColor = 0x00000004;
	        public static final int ProgressWheel_rimWidth = 0x00000005;
	        public static final int ProgressWheel_spinSpeed = 0x00000006;
	        public static final int ProgressWheel_delayMillis = 0x00000007;
	        public static final int ProgressWheel_circleColor = 0x00000008;
	        public static final int ProgressWheel_barWidth = 0x00000009;
	        public static final int ProgressWheel_barLength = 0x0000000a;
	        public static final int ProgressWheel_contourColor = 0x0000000b;
	        public static final int ProgressWheel_contourSize = 0x0000000c;
	        
	        
	        /**
	         * PullToRefresh
	         */
	        public static final int[] PullToRefresh = {
	            2130771968,
	            2130771969, 2130771970, 2130771971,
	            2130771972, 2130771973, 2130771974, 2130771975,
	            2130771976, 2130771977, 2130771978,
	            2130771979, 2130771980,
	            2130771981, 2130771982,
	            2130771983, 2130771984,
	            2130771985, 2130771986
	        };
	        public static final int PullToRefresh_ptrRefreshableViewBackground = 0x00000000;
	        public static final int PullToRefresh_ptrHeaderBackground = 0x00000001;
	        public static final int PullToRefresh_ptrHeaderTextColor = 0x00000002;
	        public static final int PullToRefresh_ptrHeaderSubTextColor = 0x00000003;
	        public static final int PullToRefresh_ptrMode = 0x00000004;
	        public static final int PullToRefresh_ptrShowIndicator = 0x00000005;
	        public static final int PullToRefresh_ptrDrawable = 0x00000006;
	        public static final int PullToRefresh_ptrDrawableStart = 0x00000007;
	        public static final int PullToRefresh_ptrDrawableEnd = 0x00000008;
	        public static final int PullToRefresh_ptrOverScroll = 0x00000009;
	        public static final int PullToRefresh_ptrHeaderTextAppearance = 0x0000000a;
	        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 0x0000000b;
	        public static final int PullToRefresh_ptrAnimationStyle = 0x0000000c;
	        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 0x0000000d;
	        public static final int PullToRefresh_ptrListViewExtrasEnabled = 0x0000000e;
	        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 0x0000000f;
	        public static final int PullToRefresh_ptrAdapterViewBackground = 0x00000010;
	        public static final int PullToRefresh_ptrDrawableTop = 0x00000011;
	        public static final int PullToRefresh_ptrDrawableBottom = 0x00000012;
	        
	        /**
	         * HoloCircularProgressBar
	         */
	        public static final int[] HoloCircularProgressBar = {
	            android.R.attr.gravity,
	            2130772005, 
	            2130772006, 2130772007, 
	            2130772008,
	            2130772009,
	            2130772010, 2130772011
	        };
	        public static final int HoloCircularProgressBar_android_gravity = 0x00000000;
	        public static final int HoloCircularProgressBar_stroke_width = 0x00000001;
	        public static final int HoloCircularProgressBar_progress = 0x00000002;
	        public static final int HoloCircularProgressBar_marker_progress = 0x00000003;
	        public static final int HoloCircularProgressBar_progress_color = 0x00000004;
	        public static final int HoloCircularProgressBar_progress_background_color = 0x00000005;
	        public static final int HoloCircularProgressBar_thumb_visible = 0x00000006;
	        public static final int HoloCircularProgressBar_marker_visible = 0x00000007;
	        
	        /**
	    	 * AlphaBetIndexer
	    	 */
	    	public static final int[] AlphaBetIndexerBar = {2130772024};
	        public static final int AlphaBetIndexerBar_index_search = 0x00000000;

	        public static final int[] CircleImageView = {2130772001, 2130772002};
	        public static final int CircleImageView_border_width = 0;
	        public static final int CircleImageView_border_color = 1;

	        public static final int[] TitleViewAttrs = {
	        		2130772040, 2130772041, 
	        		2130772042, 2130772043
	        };
	        public static final int TitleViewAttrs_rightImageSrc = 0x00000000;
	        public static final int TitleViewAttrs_leftImageSrc = 0x00000001;
	        public static final int TitleViewAttrs_centerValue = 0x00000002;
	        public static final int TitleViewAttrs_rightValue = 0x00000003;

	        /**
	         * CircleProgressBar
	         */
	        public static final int[] CircleProgressBar = {
	        		2130772044, 2130772045, 2130772046,
	        		2130772047, 2130772048
	        };
	        public static final int CircleProgressBar_circle_progress_max = 0x00000000;
	        public static final int CircleProgressBar_fill = 0x00000001;
	        public static final int CircleProgressBar_Paint_Width = 0x00000002;
	        public static final int CircleProgressBar_Paint_Color = 0x00000003;
	        public static final int CircleProgressBar_Inside_Interval = 0x00000004;

	        /**
	         * AbstractWheelView wheel={visibleItems;isAllVisible;itemOffsetPercent;itemsPadding;selectionDividerDimmedAlpha;
	         * selectionDividerActiveAlpha;selectionDivider;itemsDimmedAlpha;isCyclic}
	         */
	        public static final int[] AbstractWheelView = {
	            2130772076, 2130772077, 2130772078,
	            2130772079, 2130772080,
	            2130772081, 2130772082,
	            2130772083, 2130772084
	        };

	        public static final int AbstractWheelView_visibleItems = 0x00000000;
	        public static final int AbstractWheelView_isAllVisible = 0x00000001;
	        public static final int AbstractWheelView_itemOffsetPercent = 0x00000002;
	        public static final int AbstractWheelView_itemsPadding = 0x00000003;
	        public static final int AbstractWheelView_selectionDividerDimmedAlpha = 0x00000004;
	        public static final int AbstractWheelView_selectionDividerActiveAlpha = 0x00000005;
	        public static final int AbstractWheelView_selectionDivider = 0x00000006;
	        public static final int AbstractWheelView_itemsDimmedAlpha = 0x00000007;
	        public static final int AbstractWheelView_isCyclic = 0x00000008;

	        public static final int[] WheelHorizontalView = { 2130772086 };
	        public static final int WheelHorizontalView_selectionDividerWidth = 0x00000000;

	        public static final int[] WheelVerticalView = { 2130772085 };
	        public static final int WheelVerticalView_selectionDividerHeight = 0x00000000;

	        public static final int[] BackButton = new int[] {
	            2130772025, 2130772026, };
	        public static final int BackButton_mtext = 0;
	        public static final int BackButton_mtextcolor = 1;

	    	public static final int[] CalendarPickerView = {
	    			android.R.attr.background, 2130772064, 2130772065,
	    			2130772066, 2130772067, 2130772068
	    	};
	    	public static final int CalendarPickerView_android_background = 0x00000000;
	    	public static final int CalendarPickerView_dividerColor = 0x00000001;
	    	public static final int CalendarPickerView_dayBackground = 0x00000002;
	    	public static final int CalendarPickerView_dayTextColor = 0x00000003;
	    	public static final int CalendarPickerView_titleTextColor = 0x00000004;
	    	public static final int CalendarPickerView_headerTextColor = 0x00000005;

	    	/**
	    	 * 日期单元格属性
	    	 */
	    	public static final int[] calendar_cell = {
	    	  2130772069,
	    	  2130772070,
	    	  2130772071,
	    	  2130772072,
	    	  2130772073,
	    	  2130772074,
	    	  2130772075,
	    	};

	    	public static final int calendar_cell_state_selectable = 0x00000000;
	    	public static final int calendar_cell_state_current_month = 0x00000001;
	    	public static final int calendar_cell_state_today = 0x00000002;
	    	public static final int calendar_cell_state_range_first = 0x00000003;
	    	public static final int calendar_cell_state_range_middle = 0x00000004;
	    	public static final int calendar_cell_state_range_last = 0x00000005;
	    	public static final int calendar_cell_state_highlighted = 0x00000006;
	    	
	    	/**
	    	 * Roundedimageview_attrs
	    	 */
	    	public static final int[] roundedimageview = {
	    	    2130771988,
	    	    2130771989,
	    	    2130771990,
	    	};
	    	public static final int roundedimageview_border_thickness = 0x00000000;
	    	public static final int roundedimageview_border_inside_color = 0x00000001;
	    	public static final int roundedimageview_border_outside_color = 0x00000002;
	}
}
