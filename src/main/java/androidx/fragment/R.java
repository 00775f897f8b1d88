package androidx.fragment;

public final class R {

	private R() {}

	public static final class anim {
		public static int fragment_fast_out_extra_slow_in = 0x7f01001c;

		private anim() {}
	}

	public static final class animator {
		public static int fragment_close_enter = 0x7f020000;

		public static int fragment_close_exit = 0x7f020001;

		public static int fragment_fade_enter = 0x7f020002;

		public static int fragment_fade_exit = 0x7f020003;

		public static int fragment_open_enter = 0x7f020004;

		public static int fragment_open_exit = 0x7f020005;

		private animator() {}
	}

	public static final class attr {
		public static int alpha = 0x7f040035;

		public static int font = 0x7f040141;

		public static int fontProviderAuthority = 0x7f040143;

		public static int fontProviderCerts = 0x7f040144;

		public static int fontProviderFetchStrategy = 0x7f040145;

		public static int fontProviderFetchTimeout = 0x7f040146;

		public static int fontProviderPackage = 0x7f040147;

		public static int fontProviderQuery = 0x7f040148;

		public static int fontStyle = 0x7f04014a;

		public static int fontVariationSettings = 0x7f04014b;

		public static int fontWeight = 0x7f04014c;

		public static int ttcIndex = 0x7f04031a;

		private attr() {}
	}

	public static final class color {
		public static int notification_action_color_filter = 0x7f060122;

		public static int notification_icon_bg_color = 0x7f060123;

		public static int ripple_material_light = 0x7f060139;

		public static int secondary_text_default_material_light = 0x7f06013b;

		private color() {}
	}

	public static final class dimen {
		public static int compat_button_inset_horizontal_material = 0x7f070074;

		public static int compat_button_inset_vertical_material = 0x7f070075;

		public static int compat_button_padding_horizontal_material = 0x7f070076;

		public static int compat_button_padding_vertical_material = 0x7f070077;

		public static int compat_control_corner_material = 0x7f070078;

		public static int compat_notification_large_icon_max_height = 0x7f070079;

		public static int compat_notification_large_icon_max_width = 0x7f07007a;

		public static int notification_action_icon_size = 0x7f0701c5;

		public static int notification_action_text_size = 0x7f0701c6;

		public static int notification_big_circle_margin = 0x7f0701c7;

		public static int notification_content_margin_start = 0x7f0701c8;

		public static int notification_large_icon_height = 0x7f0701c9;

		public static int notification_large_icon_width = 0x7f0701ca;

		public static int notification_main_column_padding_top = 0x7f0701cb;

		public static int notification_media_narrow_margin = 0x7f0701cc;

		public static int notification_right_icon_size = 0x7f0701cd;

		public static int notification_right_side_padding_top = 0x7f0701ce;

		public static int notification_small_icon_background_padding = 0x7f0701cf;

		public static int notification_small_icon_size_as_large = 0x7f0701d0;

		public static int notification_subtext_size = 0x7f0701d1;

		public static int notification_top_pad = 0x7f0701d2;

		public static int notification_top_pad_large_text = 0x7f0701d3;

		private dimen() {}
	}

	public static final class drawable {
		public static int notification_action_background = 0x7f0802f6;

		public static int notification_bg = 0x7f0802f7;

		public static int notification_bg_low = 0x7f0802f8;

		public static int notification_bg_low_normal = 0x7f0802f9;

		public static int notification_bg_low_pressed = 0x7f0802fa;

		public static int notification_bg_normal = 0x7f0802fb;

		public static int notification_bg_normal_pressed = 0x7f0802fc;

		public static int notification_icon_background = 0x7f0802fd;

		public static int notification_template_icon_bg = 0x7f0802ff;

		public static int notification_template_icon_low_bg = 0x7f080300;

		public static int notification_tile_bg = 0x7f080301;

		public static int notify_panel_notification_icon_bg = 0x7f080302;

		private drawable() {}
	}

	public static final class id {
		public static int accessibility_action_clickable_span = 0x7f0a000b;

		public static int accessibility_custom_action_0 = 0x7f0a000c;

		public static int accessibility_custom_action_1 = 0x7f0a000d;

		public static int accessibility_custom_action_10 = 0x7f0a000e;

		public static int accessibility_custom_action_11 = 0x7f0a000f;

		public static int accessibility_custom_action_12 = 0x7f0a0010;

		public static int accessibility_custom_action_13 = 0x7f0a0011;

		public static int accessibility_custom_action_14 = 0x7f0a0012;

		public static int accessibility_custom_action_15 = 0x7f0a0013;

		public static int accessibility_custom_action_16 = 0x7f0a0014;

		public static int accessibility_custom_action_17 = 0x7f0a0015;

		public static int accessibility_custom_action_18 = 0x7f0a0016;

		public static int accessibility_custom_action_19 = 0x7f0a0017;

		public static int accessibility_custom_action_2 = 0x7f0a0018;

		public static int accessibility_custom_action_20 = 0x7f0a0019;

		public static int accessibility_custom_action_21 = 0x7f0a001a;

		public static int accessibility_custom_action_22 = 0x7f0a001b;

		public static int accessibility_custom_action_23 = 0x7f0a001c;

		public static int accessibility_custom_action_24 = 0x7f0a001d;

		public static int accessibility_custom_action_25 = 0x7f0a001e;

		public static int accessibility_custom_action_26 = 0x7f0a001f;

		public static int accessibility_custom_action_27 = 0x7f0a0020;

		public static int accessibility_custom_action_28 = 0x7f0a0021;

		public static int accessibility_custom_action_29 = 0x7f0a0022;

		public static int accessibility_custom_action_3 = 0x7f0a0023;

		public static int accessibility_custom_action_30 = 0x7f0a0024;

		public static int accessibility_custom_action_31 = 0x7f0a0025;

		public static int accessibility_custom_action_4 = 0x7f0a0026;

		public static int accessibility_custom_action_5 = 0x7f0a0027;

		public static int accessibility_custom_action_6 = 0x7f0a0028;

		public static int accessibility_custom_action_7 = 0x7f0a0029;

		public static int accessibility_custom_action_8 = 0x7f0a002a;

		public static int accessibility_custom_action_9 = 0x7f0a002b;

		public static int action_container = 0x7f0a0037;

		public static int action_divider = 0x7f0a0039;

		public static int action_image = 0x7f0a003a;

		public static int action_text = 0x7f0a0041;

		public static int actions = 0x7f0a0042;

		public static int async = 0x7f0a0074;

		public static int blocking = 0x7f0a00ca;

		public static int chronometer = 0x7f0a00f0;

		public static int dialog_button = 0x7f0a011f;

		public static int forever = 0x7f0a018f;

		public static int fragment_container_view_tag = 0x7f0a0190;

		public static int icon = 0x7f0a01cd;

		public static int icon_group = 0x7f0a01d0;

		public static int info = 0x7f0a01df;

		public static int italic = 0x7f0a02ba;

		public static int line1 = 0x7f0a02de;

		public static int line3 = 0x7f0a02df;

		public static int normal = 0x7f0a03c5;

		public static int notification_background = 0x7f0a03c7;

		public static int notification_main_column = 0x7f0a03c8;

		public static int notification_main_column_container = 0x7f0a03c9;

		public static int right_icon = 0x7f0a041c;

		public static int right_side = 0x7f0a041e;

		public static int special_effects_controller_view_tag = 0x7f0a0445;

		public static int tag_accessibility_actions = 0x7f0a046b;

		public static int tag_accessibility_clickable_spans = 0x7f0a046c;

		public static int tag_accessibility_heading = 0x7f0a046d;

		public static int tag_accessibility_pane_title = 0x7f0a046e;

		public static int tag_screen_reader_focusable = 0x7f0a0472;

		public static int tag_transition_group = 0x7f0a0474;

		public static int tag_unhandled_key_event_manager = 0x7f0a0475;

		public static int tag_unhandled_key_listeners = 0x7f0a0476;

		public static int text = 0x7f0a047a;

		public static int text2 = 0x7f0a047b;

		public static int time = 0x7f0a0480;

		public static int title = 0x7f0a0483;

		public static int view_tree_lifecycle_owner = 0x7f0a04a6;

		public static int view_tree_saved_state_registry_owner = 0x7f0a04a8;

		public static int view_tree_view_model_store_owner = 0x7f0a04a9;

		public static int visible_removing_fragment_view_tag = 0x7f0a04ab;

		private id() {}
	}

	public static final class integer {
		public static int status_bar_notification_info_maxnum = 0x7f0b0019;

		private integer() {}
	}

	public static final class layout {
		public static int custom_dialog = 0x7f0d00e6;

		public static int notification_action = 0x7f0d016a;

		public static int notification_action_tombstone = 0x7f0d016b;

		public static int notification_template_custom_big = 0x7f0d0172;

		public static int notification_template_icon_group = 0x7f0d0173;

		public static int notification_template_part_chronometer = 0x7f0d0177;

		public static int notification_template_part_time = 0x7f0d0178;

		private layout() {}
	}

	public static final class string {
		public static int status_bar_notification_info_overflow = 0x7f1201ad;

		private string() {}
	}

	public static final class style {
		public static int TextAppearance_Compat_Notification = 0x7f130161;

		public static int TextAppearance_Compat_Notification_Info = 0x7f130162;

		public static int TextAppearance_Compat_Notification_Line2 = 0x7f130164;

		public static int TextAppearance_Compat_Notification_Time = 0x7f130167;

		public static int TextAppearance_Compat_Notification_Title = 0x7f130169;

		public static int Widget_Compat_NotificationActionContainer = 0x7f1301dc;

		public static int Widget_Compat_NotificationActionText = 0x7f1301dd;

		private style() {}
	}

	public static final class styleable {
		public static int ColorStateListItem_alpha = 3;

		public static int ColorStateListItem_android_alpha = 1;

		public static int ColorStateListItem_android_color = 0;

		public static int ColorStateListItem_android_lStar = 2;

		public static int ColorStateListItem_lStar = 4;

		public static int FontFamilyFont_android_font = 0;

		public static int FontFamilyFont_android_fontStyle = 2;

		public static int FontFamilyFont_android_fontVariationSettings = 4;

		public static int FontFamilyFont_android_fontWeight = 1;

		public static int FontFamilyFont_android_ttcIndex = 3;

		public static int FontFamilyFont_font = 5;

		public static int FontFamilyFont_fontStyle = 6;

		public static int FontFamilyFont_fontVariationSettings = 7;

		public static int FontFamilyFont_fontWeight = 8;

		public static int FontFamilyFont_ttcIndex = 9;

		public static int FontFamily_fontProviderAuthority = 0;

		public static int FontFamily_fontProviderCerts = 1;

		public static int FontFamily_fontProviderFetchStrategy = 2;

		public static int FontFamily_fontProviderFetchTimeout = 3;

		public static int FontFamily_fontProviderPackage = 4;

		public static int FontFamily_fontProviderQuery = 5;

		public static int FontFamily_fontProviderSystemFontFamily = 6;

		public static int FragmentContainerView_android_name = 0;

		public static int FragmentContainerView_android_tag = 1;

		public static int Fragment_android_id = 1;

		public static int Fragment_android_name = 0;

		public static int Fragment_android_tag = 2;

		public static int GradientColorItem_android_color = 0;

		public static int GradientColorItem_android_offset = 1;

		public static int GradientColor_android_centerColor = 7;

		public static int GradientColor_android_centerX = 3;

		public static int GradientColor_android_centerY = 4;

		public static int GradientColor_android_endColor = 1;

		public static int GradientColor_android_endX = 10;

		public static int GradientColor_android_endY = 11;

		public static int GradientColor_android_gradientRadius = 5;

		public static int GradientColor_android_startColor = 0;

		public static int GradientColor_android_startX = 8;

		public static int GradientColor_android_startY = 9;

		public static int GradientColor_android_tileMode = 6;

		public static int GradientColor_android_type = 2;

		/**
		  <p>Attributes that can be used with a ColorStateListItem.
		  <p>Includes the following attribute(s):</p>
		  <table>
		  <colgroup align="left" />
		  <colgroup align="left" />
		  <tr><th>Attribute</th><th>Description</th></tr>
		  <tr><td><code>{@link #ColorStateListItem_alpha androidx.fragment:alpha}</code></td><td><p></p></td></tr>
		  <tr><td><code>{@link #ColorStateListItem_android_alpha android:alpha}</code></td><td><p></p></td></tr>
		  <tr><td><code>{@link #ColorStateListItem_android_color android:color}</code></td><td><p></p></td></tr>
		  <tr><td><code>{@link #ColorStateListItem_android_lStar android:lStar}</code></td><td><p></p></td></tr>
		  <tr><td><code>{@link #ColorStateListItem_lStar androidx.fragment:lStar}</code></td><td><p></p></td></tr>
		  </table>
		  @see #ColorStateListItem_alpha
		  @see #ColorStateListItem_android_alpha
		  @see #ColorStateListItem_android_color
		  @see #ColorStateListItem_android_lStar
		  @see #ColorStateListItem_lStar
		*/
		public static int[] ColorStateListItem = {
				0x010101a5, 0x0101031f, 0x01010647, 0x7f040035,
				0x7f040175
		};

		/**
		  <p>Attributes that can be used with a FontFamily.
		  <p>Includes the following attribute(s):</p>
		  <table>
		  <colgroup align="left" />
		  <colgroup align="left" />
		  <tr><th>Attribute</th><th>Description</th></tr>
		  <tr><td><code>{@link #FontFamily_fontProviderAuthority androidx.fragment:fontProviderAuthority}</code></td><td><p></p></td></tr>
		  <tr><td><code>{@link #FontFamily_fontProviderCerts androidx.fragment:fontProviderCerts}</code></td><td><p></p></td></tr>
		  <tr><td><code>{@link #FontFamily_fontProviderFetchStrategy androidx.fragment:fontProviderFetchStrategy}</code></td><td><p></p></td></tr>
		  <tr><td><code>{@link #FontFamily_fontProviderFetchTimeout androidx.fragment:fontProviderFetchTimeout}</code></td><td><p></p></td></tr>
		  <tr><td><code>{@link #FontFamily_fontProviderPackage androidx.fragment:fontProviderPackage}</code></td><td><p></p></td></tr>
		  <tr><td><code>{@link #FontFamily_fontProviderQuery androidx.fragment:fontProviderQuery}</code></td><td><p></p></td></tr>
		  <tr><td><code>{@link #FontFamily_fontProviderSystemFontFamily androidx.fragment:fontProviderSystemFontFamily}</code></td><td><p></p></td></tr>
		  </table>
		  @see #FontFamily_fontProviderAuthority
		  @see #FontFamily_fontProviderCerts
		  @see #FontFamily_fontProviderFetchStrategy
		  @see #FontFamily_fontProviderFetchTimeout
		  @see #FontFamily_fontProviderPackage
		  @see #FontFamily_fontProviderQuery
		  @see #FontFamily_fontProviderSystemFontFamily
		*/
		public static int[] FontFamily = {
				0x7f040143, 0x7f040144, 0x7f040145, 0x7f040146,
				0x7f040147, 0x7f040148, 0x7f040149
		};

		/**
		  <p>Attributes that can be used with a FontFamilyFont.
		  <p>Includes the following attribute(s):</p>
		  <table>
		  <colgroup align="left" />
		  <colgroup align="left" />
		  <tr><th>Attribute</th><th>Description</th></tr>
		  <tr><td><code>{@link #FontFamilyFont_android_font android:font}</code></td><td><p></p></td></tr>
		  <tr><td><code>{@link #FontFamilyFont_android_fontStyle android:fontStyle}</code></td><td><p></p></td></tr>
		  <tr><td><code>{@link #FontFamilyFont_android_fontVariationSettings android:fontVariationSettings}</code></td><td><p></p></td></tr>
		  <tr><td><code>{@link #FontFamilyFont_android_fontWeight android:fontWeight}</code></td><td><p></p></td></tr>
		  <tr><td><code>{@link #FontFamilyFont_android_ttcIndex android:ttcIndex}</code></td><td><p></p></td></tr>
		  <tr><td><code>{@link #FontFamilyFont_font androidx.fragment:font}</code></td><td><p></p></td></tr>
		  <tr><td><code>{@link #FontFamilyFont_fontStyle androidx.fragment:fontStyle}</code></td><td><p></p></td></tr>
		  <tr><td><code>{@link #FontFamilyFont_fontVariationSettings androidx.fragment:fontVariationSettings}</code></td><td><p></p></td></tr>
		  <tr><td><code>{@link #FontFamilyFont_fontWeight androidx.fragment:fontWeight}</code></td><td><p></p></td></tr>
		  <tr><td><code>{@link #FontFamilyFont_ttcIndex androidx.fragment:ttcIndex}</code></td><td><p></p></td></tr>
		  </table>
		  @see #FontFamilyFont_android_font
		  @see #FontFamilyFont_android_fontStyle
		  @see #FontFamilyFont_android_fontVariationSettings
		  @see #FontFamilyFont_android_fontWeight
		  @see #FontFamilyFont_android_ttcIndex
		  @see #FontFamilyFont_font
		  @see #FontFamilyFont_fontStyle
		  @see #FontFamilyFont_fontVariationSettings
		  @see #FontFamilyFont_fontWeight
		  @see #FontFamilyFont_ttcIndex
		*/
		public static int[] FontFamilyFont = {
				0x01010532, 0x01010533, 0x0101053f, 0x0101056f,
				0x01010570, 0x7f040141, 0x7f04014a, 0x7f04014b,
				0x7f04014c, 0x7f04031a
		};

		/**
		  <p>Attributes that can be used with a Fragment.
		  <p>Includes the following attribute(s):</p>
		  <table>
		  <colgroup align="left" />
		  <colgroup align="left" />
		  <tr><th>Attribute</th><th>Description</th></tr>
		  <tr><td><code>{@link #Fragment_android_id android:id}</code></td><td><p></p></td></tr>
		  <tr><td><code>{@link #Fragment_android_name android:name}</code></td><td><p></p></td></tr>
		  <tr><td><code>{@link #Fragment_android_tag android:tag}</code></td><td><p></p></td></tr>
		  </table>
		  @see #Fragment_android_id
		  @see #Fragment_android_name
		  @see #Fragment_android_tag
		*/
		public static int[] Fragment = {
				0x01010003, 0x010100d0, 0x010100d1
		};

		/**
		  <p>Attributes that can be used with a FragmentContainerView.
		  <p>Includes the following attribute(s):</p>
		  <table>
		  <colgroup align="left" />
		  <colgroup align="left" />
		  <tr><th>Attribute</th><th>Description</th></tr>
		  <tr><td><code>{@link #FragmentContainerView_android_name android:name}</code></td><td><p></p></td></tr>
		  <tr><td><code>{@link #FragmentContainerView_android_tag android:tag}</code></td><td><p></p></td></tr>
		  </table>
		  @see #FragmentContainerView_android_name
		  @see #FragmentContainerView_android_tag
		*/
		public static int[] FragmentContainerView = {
				0x01010003, 0x010100d1
		};

		/**
		  <p>Attributes that can be used with a GradientColor.
		  <p>Includes the following attribute(s):</p>
		  <table>
		  <colgroup align="left" />
		  <colgroup align="left" />
		  <tr><th>Attribute</th><th>Description</th></tr>
		  <tr><td><code>{@link #GradientColor_android_centerColor android:centerColor}</code></td><td><p></p></td></tr>
		  <tr><td><code>{@link #GradientColor_android_centerX android:centerX}</code></td><td><p></p></td></tr>
		  <tr><td><code>{@link #GradientColor_android_centerY android:centerY}</code></td><td><p></p></td></tr>
		  <tr><td><code>{@link #GradientColor_android_endColor android:endColor}</code></td><td><p></p></td></tr>
		  <tr><td><code>{@link #GradientColor_android_endX android:endX}</code></td><td><p></p></td></tr>
		  <tr><td><code>{@link #GradientColor_android_endY android:endY}</code></td><td><p></p></td></tr>
		  <tr><td><code>{@link #GradientColor_android_gradientRadius android:gradientRadius}</code></td><td><p></p></td></tr>
		  <tr><td><code>{@link #GradientColor_android_startColor android:startColor}</code></td><td><p></p></td></tr>
		  <tr><td><code>{@link #GradientColor_android_startX android:startX}</code></td><td><p></p></td></tr>
		  <tr><td><code>{@link #GradientColor_android_startY android:startY}</code></td><td><p></p></td></tr>
		  <tr><td><code>{@link #GradientColor_android_tileMode android:tileMode}</code></td><td><p></p></td></tr>
		  <tr><td><code>{@link #GradientColor_android_type android:type}</code></td><td><p></p></td></tr>
		  </table>
		  @see #GradientColor_android_centerColor
		  @see #GradientColor_android_centerX
		  @see #GradientColor_android_centerY
		  @see #GradientColor_android_endColor
		  @see #GradientColor_android_endX
		  @see #GradientColor_android_endY
		  @see #GradientColor_android_gradientRadius
		  @see #GradientColor_android_startColor
		  @see #GradientColor_android_startX
		  @see #GradientColor_android_startY
		  @see #GradientColor_android_tileMode
		  @see #GradientColor_android_type
		*/
		public static int[] GradientColor = {
				0x0101019d, 0x0101019e, 0x010101a1, 0x010101a2,
				0x010101a3, 0x010101a4, 0x01010201, 0x0101020b,
				0x01010510, 0x01010511, 0x01010512, 0x01010513
		};

		/**
		  <p>Attributes that can be used with a GradientColorItem.
		  <p>Includes the following attribute(s):</p>
		  <table>
		  <colgroup align="left" />
		  <colgroup align="left" />
		  <tr><th>Attribute</th><th>Description</th></tr>
		  <tr><td><code>{@link #GradientColorItem_android_color android:color}</code></td><td><p></p></td></tr>
		  <tr><td><code>{@link #GradientColorItem_android_offset android:offset}</code></td><td><p></p></td></tr>
		  </table>
		  @see #GradientColorItem_android_color
		  @see #GradientColorItem_android_offset
		*/
		public static int[] GradientColorItem = {
				0x010101a5, 0x01010514
		};

		private styleable() {}
	}

}
