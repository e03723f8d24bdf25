package io.github.ixsaza.streampack.compose;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static int activityAction = 0x7f040024;
        public static int activityName = 0x7f040026;
        public static int alpha = 0x7f04002e;
        public static int alwaysExpand = 0x7f040030;
        public static int animationBackgroundColor = 0x7f040031;
        public static int clearTop = 0x7f04005a;
        public static int dragRangeMaxRatio = 0x7f040082;
        public static int dragRangeMinRatio = 0x7f040083;
        public static int embeddingDividerColor = 0x7f040094;
        public static int embeddingDividerType = 0x7f040095;
        public static int embeddingDividerWidthDp = 0x7f040096;
        public static int enableTapToFocus = 0x7f040098;
        public static int enableZoomOnPinch = 0x7f040099;
        public static int finishPrimaryWithPlaceholder = 0x7f0400a3;
        public static int finishPrimaryWithSecondary = 0x7f0400a4;
        public static int finishSecondaryWithPrimary = 0x7f0400a5;
        public static int font = 0x7f0400a7;
        public static int fontProviderAuthority = 0x7f0400a9;
        public static int fontProviderCerts = 0x7f0400aa;
        public static int fontProviderFallbackQuery = 0x7f0400ab;
        public static int fontProviderFetchStrategy = 0x7f0400ac;
        public static int fontProviderFetchTimeout = 0x7f0400ad;
        public static int fontProviderPackage = 0x7f0400ae;
        public static int fontProviderQuery = 0x7f0400af;
        public static int fontProviderSystemFontFamily = 0x7f0400b0;
        public static int fontStyle = 0x7f0400b1;
        public static int fontVariationSettings = 0x7f0400b2;
        public static int fontWeight = 0x7f0400b3;
        public static int implementationMode = 0x7f0400c5;
        public static int lStar = 0x7f0400cc;
        public static int nestedScrollViewStyle = 0x7f0400ec;
        public static int placeholderActivityName = 0x7f0400f9;
        public static int position = 0x7f040106;
        public static int primaryActivityName = 0x7f04010a;
        public static int queryPatterns = 0x7f04010f;
        public static int scaleMode = 0x7f04011e;
        public static int scaleType = 0x7f04011f;
        public static int secondaryActivityAction = 0x7f040128;
        public static int secondaryActivityName = 0x7f040129;
        public static int shortcutMatchRequired = 0x7f04012d;
        public static int splitLayoutDirection = 0x7f040146;
        public static int splitMaxAspectRatioInLandscape = 0x7f040147;
        public static int splitMaxAspectRatioInPortrait = 0x7f040148;
        public static int splitMinHeightDp = 0x7f040149;
        public static int splitMinSmallestWidthDp = 0x7f04014a;
        public static int splitMinWidthDp = 0x7f04014b;
        public static int splitRatio = 0x7f04014d;
        public static int stickyPlaceholder = 0x7f040153;
        public static int tag = 0x7f040162;
        public static int ttcIndex = 0x7f04018e;
    }

    public static final class color {
        private color() {}

        public static int androidx_core_ripple_material_light = 0x7f06001b;
        public static int androidx_core_secondary_text_default_material_light = 0x7f06001c;
        public static int call_notification_answer_color = 0x7f060030;
        public static int call_notification_decline_color = 0x7f060031;
        public static int notification_action_color_filter = 0x7f060050;
        public static int notification_icon_bg_color = 0x7f060051;
        public static int vector_tint_color = 0x7f060069;
        public static int vector_tint_theme_color = 0x7f06006a;
    }

    public static final class dimen {
        private dimen() {}

        public static int compat_button_inset_horizontal_material = 0x7f070051;
        public static int compat_button_inset_vertical_material = 0x7f070052;
        public static int compat_button_padding_horizontal_material = 0x7f070053;
        public static int compat_button_padding_vertical_material = 0x7f070054;
        public static int compat_control_corner_material = 0x7f070055;
        public static int compat_notification_large_icon_max_height = 0x7f070056;
        public static int compat_notification_large_icon_max_width = 0x7f070057;
        public static int notification_action_icon_size = 0x7f07008a;
        public static int notification_action_text_size = 0x7f07008b;
        public static int notification_big_circle_margin = 0x7f07008c;
        public static int notification_content_margin_start = 0x7f07008d;
        public static int notification_large_icon_height = 0x7f07008e;
        public static int notification_large_icon_width = 0x7f07008f;
        public static int notification_main_column_padding_top = 0x7f070090;
        public static int notification_media_narrow_margin = 0x7f070091;
        public static int notification_right_icon_size = 0x7f070092;
        public static int notification_right_side_padding_top = 0x7f070093;
        public static int notification_small_icon_background_padding = 0x7f070094;
        public static int notification_small_icon_size_as_large = 0x7f070095;
        public static int notification_subtext_size = 0x7f070096;
        public static int notification_top_pad = 0x7f070097;
        public static int notification_top_pad_large_text = 0x7f070098;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_baseline_linked_camera_24 = 0x7f0800aa;
        public static int ic_call_answer = 0x7f0800ab;
        public static int ic_call_answer_low = 0x7f0800ac;
        public static int ic_call_answer_video = 0x7f0800ad;
        public static int ic_call_answer_video_low = 0x7f0800ae;
        public static int ic_call_decline = 0x7f0800af;
        public static int ic_call_decline_low = 0x7f0800b0;
        public static int notification_action_background = 0x7f0800ff;
        public static int notification_bg = 0x7f080100;
        public static int notification_bg_low = 0x7f080101;
        public static int notification_bg_low_normal = 0x7f080102;
        public static int notification_bg_low_pressed = 0x7f080103;
        public static int notification_bg_normal = 0x7f080104;
        public static int notification_bg_normal_pressed = 0x7f080105;
        public static int notification_icon_background = 0x7f080106;
        public static int notification_oversize_large_icon_bg = 0x7f080107;
        public static int notification_template_icon_bg = 0x7f080108;
        public static int notification_template_icon_low_bg = 0x7f080109;
        public static int notification_tile_bg = 0x7f08010a;
        public static int notify_panel_notification_icon_bg = 0x7f08010b;
    }

    public static final class id {
        private id() {}

        public static int accessibility_action_clickable_span = 0x7f0a0006;
        public static int accessibility_custom_action_0 = 0x7f0a0007;
        public static int accessibility_custom_action_1 = 0x7f0a0008;
        public static int accessibility_custom_action_10 = 0x7f0a0009;
        public static int accessibility_custom_action_11 = 0x7f0a000a;
        public static int accessibility_custom_action_12 = 0x7f0a000b;
        public static int accessibility_custom_action_13 = 0x7f0a000c;
        public static int accessibility_custom_action_14 = 0x7f0a000d;
        public static int accessibility_custom_action_15 = 0x7f0a000e;
        public static int accessibility_custom_action_16 = 0x7f0a000f;
        public static int accessibility_custom_action_17 = 0x7f0a0010;
        public static int accessibility_custom_action_18 = 0x7f0a0011;
        public static int accessibility_custom_action_19 = 0x7f0a0012;
        public static int accessibility_custom_action_2 = 0x7f0a0013;
        public static int accessibility_custom_action_20 = 0x7f0a0014;
        public static int accessibility_custom_action_21 = 0x7f0a0015;
        public static int accessibility_custom_action_22 = 0x7f0a0016;
        public static int accessibility_custom_action_23 = 0x7f0a0017;
        public static int accessibility_custom_action_24 = 0x7f0a0018;
        public static int accessibility_custom_action_25 = 0x7f0a0019;
        public static int accessibility_custom_action_26 = 0x7f0a001a;
        public static int accessibility_custom_action_27 = 0x7f0a001b;
        public static int accessibility_custom_action_28 = 0x7f0a001c;
        public static int accessibility_custom_action_29 = 0x7f0a001d;
        public static int accessibility_custom_action_3 = 0x7f0a001e;
        public static int accessibility_custom_action_30 = 0x7f0a001f;
        public static int accessibility_custom_action_31 = 0x7f0a0020;
        public static int accessibility_custom_action_4 = 0x7f0a0021;
        public static int accessibility_custom_action_5 = 0x7f0a0022;
        public static int accessibility_custom_action_6 = 0x7f0a0023;
        public static int accessibility_custom_action_7 = 0x7f0a0024;
        public static int accessibility_custom_action_8 = 0x7f0a0025;
        public static int accessibility_custom_action_9 = 0x7f0a0026;
        public static int action_container = 0x7f0a002f;
        public static int action_divider = 0x7f0a0031;
        public static int action_image = 0x7f0a0032;
        public static int action_text = 0x7f0a0038;
        public static int actions = 0x7f0a0039;
        public static int adjacent = 0x7f0a003c;
        public static int always = 0x7f0a003f;
        public static int alwaysAllow = 0x7f0a0040;
        public static int alwaysDisallow = 0x7f0a0041;
        public static int androidx_compose_ui_view_composition_context = 0x7f0a0042;
        public static int androidx_window_activity_scope = 0x7f0a0043;
        public static int async = 0x7f0a0044;
        public static int auto_clear_focus_behavior_tag = 0x7f0a0045;
        public static int blocking = 0x7f0a0047;
        public static int bottomToTop = 0x7f0a0049;
        public static int center = 0x7f0a004c;
        public static int chronometer = 0x7f0a0050;
        public static int compatible = 0x7f0a0053;
        public static int compose_prefetch_scheduler = 0x7f0a0054;
        public static int compose_view_saveable_id_tag = 0x7f0a0055;
        public static int consume_window_insets_tag = 0x7f0a0056;
        public static int dialog_button = 0x7f0a005d;
        public static int draggable = 0x7f0a005f;
        public static int edit_text_id = 0x7f0a0061;
        public static int end = 0x7f0a0062;
        public static int fill = 0x7f0a0098;
        public static int fillCenter = 0x7f0a0099;
        public static int fillEnd = 0x7f0a009a;
        public static int fillStart = 0x7f0a009b;
        public static int fit = 0x7f0a009c;
        public static int fitCenter = 0x7f0a009d;
        public static int fitEnd = 0x7f0a009e;
        public static int fitStart = 0x7f0a009f;
        public static int fixed = 0x7f0a00a0;
        public static int forever = 0x7f0a00a3;
        public static int hide_graphics_layer_in_inspector_tag = 0x7f0a00a8;
        public static int hide_ime_id = 0x7f0a00a9;
        public static int hide_in_inspector_tag = 0x7f0a00aa;
        public static int icon = 0x7f0a00ad;
        public static int icon_group = 0x7f0a00ae;
        public static int info = 0x7f0a00b1;
        public static int inspection_slot_table_set = 0x7f0a00b2;
        public static int italic = 0x7f0a00b4;
        public static int line1 = 0x7f0a00b7;
        public static int line3 = 0x7f0a00b8;
        public static int locale = 0x7f0a00bb;
        public static int ltr = 0x7f0a00bc;
        public static int never = 0x7f0a00c3;
        public static int normal = 0x7f0a00c5;
        public static int notification_background = 0x7f0a00c6;
        public static int notification_main_column = 0x7f0a00c7;
        public static int notification_main_column_container = 0x7f0a00c8;
        public static int performance = 0x7f0a00ce;
        public static int report_drawn = 0x7f0a00d3;
        public static int right_icon = 0x7f0a00d4;
        public static int right_side = 0x7f0a00d5;
        public static int rtl = 0x7f0a00d6;
        public static int start = 0x7f0a00f4;
        public static int tag_accessibility_actions = 0x7f0a00fb;
        public static int tag_accessibility_clickable_spans = 0x7f0a00fc;
        public static int tag_accessibility_heading = 0x7f0a00fd;
        public static int tag_accessibility_pane_title = 0x7f0a00fe;
        public static int tag_compat_insets_dispatch = 0x7f0a00ff;
        public static int tag_on_apply_window_listener = 0x7f0a0100;
        public static int tag_on_receive_content_listener = 0x7f0a0101;
        public static int tag_on_receive_content_mime_types = 0x7f0a0102;
        public static int tag_screen_reader_focusable = 0x7f0a0103;
        public static int tag_state_description = 0x7f0a0104;
        public static int tag_system_bar_state_monitor = 0x7f0a0105;
        public static int tag_transition_group = 0x7f0a0106;
        public static int tag_unhandled_key_event_manager = 0x7f0a0107;
        public static int tag_unhandled_key_listeners = 0x7f0a0108;
        public static int tag_window_insets_animation_callback = 0x7f0a0109;
        public static int text = 0x7f0a010a;
        public static int text2 = 0x7f0a010b;
        public static int time = 0x7f0a010f;
        public static int title = 0x7f0a0110;
        public static int topToBottom = 0x7f0a0115;
        public static int view_tree_disjoint_parent = 0x7f0a0123;
        public static int view_tree_lifecycle_owner = 0x7f0a0124;
        public static int view_tree_on_back_pressed_dispatcher_owner = 0x7f0a0125;
        public static int view_tree_saved_state_registry_owner = 0x7f0a0126;
        public static int view_tree_view_model_store_owner = 0x7f0a0127;
        public static int wrapped_composition_tag = 0x7f0a012c;
    }

    public static final class integer {
        private integer() {}

        public static int status_bar_notification_info_maxnum = 0x7f0b0008;
    }

    public static final class layout {
        private layout() {}

        public static int custom_dialog = 0x7f0d001c;
        public static int ime_base_split_test_activity = 0x7f0d0027;
        public static int ime_secondary_split_test_activity = 0x7f0d0028;
        public static int notification_action = 0x7f0d0032;
        public static int notification_action_tombstone = 0x7f0d0033;
        public static int notification_template_custom_big = 0x7f0d003a;
        public static int notification_template_icon_group = 0x7f0d003b;
        public static int notification_template_part_chronometer = 0x7f0d003f;
        public static int notification_template_part_time = 0x7f0d0040;
    }

    public static final class string {
        private string() {}

        public static int androidx_compose_foundation_autofill = 0x7f10001b;
        public static int androidx_compose_ui_autofill = 0x7f10001c;
        public static int call_notification_answer_action = 0x7f100020;
        public static int call_notification_answer_video_action = 0x7f100021;
        public static int call_notification_decline_action = 0x7f100022;
        public static int call_notification_hang_up_action = 0x7f100023;
        public static int call_notification_incoming_text = 0x7f100024;
        public static int call_notification_ongoing_text = 0x7f100025;
        public static int call_notification_screening_text = 0x7f100026;
        public static int close_drawer = 0x7f100027;
        public static int close_sheet = 0x7f100028;
        public static int default_channel_name = 0x7f100029;
        public static int default_error_message = 0x7f10002a;
        public static int default_popup_window_title = 0x7f10002c;
        public static int dropdown_menu = 0x7f10002d;
        public static int in_progress = 0x7f100073;
        public static int indeterminate = 0x7f100074;
        public static int navigation_menu = 0x7f1000bd;
        public static int not_selected = 0x7f1000be;
        public static int range_end = 0x7f1000bf;
        public static int range_start = 0x7f1000c0;
        public static int selected = 0x7f1000c2;
        public static int service_notification_open_failed = 0x7f1000c3;
        public static int service_notification_service_created = 0x7f1000c4;
        public static int service_notification_streamer_closed = 0x7f1000c5;
        public static int service_notification_streamer_error = 0x7f1000c6;
        public static int service_notification_streamer_open = 0x7f1000c7;
        public static int snackbar_pane_title = 0x7f1000c8;
        public static int state_empty = 0x7f1000c9;
        public static int state_off = 0x7f1000ca;
        public static int state_on = 0x7f1000cb;
        public static int status_bar_notification_info_overflow = 0x7f1000cc;
        public static int switch_role = 0x7f1000cd;
        public static int tab = 0x7f1000ce;
        public static int template_percent = 0x7f1000cf;
        public static int tooltip_description = 0x7f1000d0;
        public static int tooltip_label = 0x7f1000d1;
    }

    public static final class style {
        private style() {}

        public static int DialogWindowTheme = 0x7f1100a8;
        public static int FloatingDialogWindowTheme = 0x7f1100cb;
        public static int TextAppearance_Compat_Notification = 0x7f110117;
        public static int TextAppearance_Compat_Notification_Info = 0x7f110118;
        public static int TextAppearance_Compat_Notification_Line2 = 0x7f11011a;
        public static int TextAppearance_Compat_Notification_Time = 0x7f11011d;
        public static int TextAppearance_Compat_Notification_Title = 0x7f11011f;
        public static int Widget_Compat_NotificationActionContainer = 0x7f110191;
        public static int Widget_Compat_NotificationActionText = 0x7f110192;
    }

    public static final class styleable {
        private styleable() {}

        public static int ActivityFilter_activityAction;
        public static int ActivityFilter_activityName = 0x00000001;
        public static int ActivityRule_alwaysExpand;
        public static int ActivityRule_tag = 0x00000001;
        public static int Capability_queryPatterns;
        public static int Capability_shortcutMatchRequired = 0x00000001;
        public static int ColorStateListItem_alpha = 0x00000003;
        public static int ColorStateListItem_android_alpha = 0x00000001;
        public static int ColorStateListItem_android_color;
        public static int ColorStateListItem_android_lStar = 0x00000002;
        public static int ColorStateListItem_lStar = 0x00000004;
        public static int DividerAttributes_dragRangeMaxRatio;
        public static int DividerAttributes_dragRangeMinRatio = 0x00000001;
        public static int DividerAttributes_embeddingDividerColor = 0x00000002;
        public static int DividerAttributes_embeddingDividerType = 0x00000003;
        public static int DividerAttributes_embeddingDividerWidthDp = 0x00000004;
        public static int DividerAttributes_isDraggingToFullscreenAllowed = 0x00000005;
        public static int FontFamilyFont_android_font;
        public static int FontFamilyFont_android_fontStyle = 0x00000002;
        public static int FontFamilyFont_android_fontVariationSettings = 0x00000004;
        public static int FontFamilyFont_android_fontWeight = 0x00000001;
        public static int FontFamilyFont_android_ttcIndex = 0x00000003;
        public static int FontFamilyFont_font = 0x00000005;
        public static int FontFamilyFont_fontStyle = 0x00000006;
        public static int FontFamilyFont_fontVariationSettings = 0x00000007;
        public static int FontFamilyFont_fontWeight = 0x00000008;
        public static int FontFamilyFont_ttcIndex = 0x00000009;
        public static int FontFamilyProviderFallback_fontProviderQuery;
        public static int FontFamilyProviderFallback_fontProviderSystemFontFamily = 0x00000001;
        public static int FontFamilyProviderFallback_fontVariationSettings = 0x00000002;
        public static int FontFamily_fontProviderAuthority;
        public static int FontFamily_fontProviderCerts = 0x00000001;
        public static int FontFamily_fontProviderFallbackQuery = 0x00000002;
        public static int FontFamily_fontProviderFetchStrategy = 0x00000003;
        public static int FontFamily_fontProviderFetchTimeout = 0x00000004;
        public static int FontFamily_fontProviderPackage = 0x00000005;
        public static int FontFamily_fontProviderQuery = 0x00000006;
        public static int FontFamily_fontProviderSystemFontFamily = 0x00000007;
        public static int GradientColorItem_android_color;
        public static int GradientColorItem_android_offset = 0x00000001;
        public static int GradientColor_android_centerColor = 0x00000007;
        public static int GradientColor_android_centerX = 0x00000003;
        public static int GradientColor_android_centerY = 0x00000004;
        public static int GradientColor_android_endColor = 0x00000001;
        public static int GradientColor_android_endX = 0x0000000a;
        public static int GradientColor_android_endY = 0x0000000b;
        public static int GradientColor_android_gradientRadius = 0x00000005;
        public static int GradientColor_android_startColor;
        public static int GradientColor_android_startX = 0x00000008;
        public static int GradientColor_android_startY = 0x00000009;
        public static int GradientColor_android_tileMode = 0x00000006;
        public static int GradientColor_android_type = 0x00000002;
        public static int PreviewView_enableTapToFocus;
        public static int PreviewView_enableZoomOnPinch = 0x00000001;
        public static int PreviewView_position = 0x00000002;
        public static int PreviewView_scaleMode = 0x00000003;
        public static int SplitPairFilter_primaryActivityName;
        public static int SplitPairFilter_secondaryActivityAction = 0x00000001;
        public static int SplitPairFilter_secondaryActivityName = 0x00000002;
        public static int SplitPairRule_animationBackgroundColor;
        public static int SplitPairRule_clearTop = 0x00000001;
        public static int SplitPairRule_finishPrimaryWithSecondary = 0x00000002;
        public static int SplitPairRule_finishSecondaryWithPrimary = 0x00000003;
        public static int SplitPairRule_splitChangeAnimation = 0x00000004;
        public static int SplitPairRule_splitCloseAnimation = 0x00000005;
        public static int SplitPairRule_splitLayoutDirection = 0x00000006;
        public static int SplitPairRule_splitMaxAspectRatioInLandscape = 0x00000007;
        public static int SplitPairRule_splitMaxAspectRatioInPortrait = 0x00000008;
        public static int SplitPairRule_splitMinHeightDp = 0x00000009;
        public static int SplitPairRule_splitMinSmallestWidthDp = 0x0000000a;
        public static int SplitPairRule_splitMinWidthDp = 0x0000000b;
        public static int SplitPairRule_splitOpenAnimation = 0x0000000c;
        public static int SplitPairRule_splitRatio = 0x0000000d;
        public static int SplitPairRule_tag = 0x0000000e;
        public static int SplitPlaceholderRule_animationBackgroundColor;
        public static int SplitPlaceholderRule_finishPrimaryWithPlaceholder = 0x00000001;
        public static int SplitPlaceholderRule_placeholderActivityName = 0x00000002;
        public static int SplitPlaceholderRule_splitChangeAnimation = 0x00000003;
        public static int SplitPlaceholderRule_splitCloseAnimation = 0x00000004;
        public static int SplitPlaceholderRule_splitLayoutDirection = 0x00000005;
        public static int SplitPlaceholderRule_splitMaxAspectRatioInLandscape = 0x00000006;
        public static int SplitPlaceholderRule_splitMaxAspectRatioInPortrait = 0x00000007;
        public static int SplitPlaceholderRule_splitMinHeightDp = 0x00000008;
        public static int SplitPlaceholderRule_splitMinSmallestWidthDp = 0x00000009;
        public static int SplitPlaceholderRule_splitMinWidthDp = 0x0000000a;
        public static int SplitPlaceholderRule_splitOpenAnimation = 0x0000000b;
        public static int SplitPlaceholderRule_splitRatio = 0x0000000c;
        public static int SplitPlaceholderRule_stickyPlaceholder = 0x0000000d;
        public static int SplitPlaceholderRule_tag = 0x0000000e;
        public static int Viewfinder_implementationMode;
        public static int Viewfinder_scaleType = 0x00000001;
        public static int[] ActivityFilter = {0x7f040024, 0x7f040026};
        public static int[] ActivityRule = {0x7f040030, 0x7f040162};
        public static int[] Capability = {0x7f04010f, 0x7f04012d};
        public static int[] ColorStateListItem = {0x010101a5, 0x0101031f, 0x01010647, 0x7f04002e, 0x7f0400cc};
        public static int[] DividerAttributes = {0x7f040082, 0x7f040083, 0x7f040094, 0x7f040095, 0x7f040096,
                0x7f0400c8};
        public static int[] FontFamily = {0x7f0400a9, 0x7f0400aa, 0x7f0400ab, 0x7f0400ac, 0x7f0400ad, 0x7f0400ae,
                0x7f0400af, 0x7f0400b0};
        public static int[] FontFamilyFont = {0x01010532, 0x01010533, 0x0101053f, 0x0101056f, 0x01010570,
                0x7f0400a7, 0x7f0400b1, 0x7f0400b2, 0x7f0400b3, 0x7f04018e};
        public static int[] FontFamilyProviderFallback = {0x7f0400af, 0x7f0400b0, 0x7f0400b2};
        public static int[] GradientColor = {0x0101019d, 0x0101019e, 0x010101a1, 0x010101a2, 0x010101a3,
                0x010101a4, 0x01010201, 0x0101020b, 0x01010510, 0x01010511, 0x01010512, 0x01010513};
        public static int[] GradientColorItem = {0x010101a5, 0x01010514};
        public static int[] PreviewView = {0x7f040098, 0x7f040099, 0x7f040106, 0x7f04011e};
        public static int[] SplitPairFilter = {0x7f04010a, 0x7f040128, 0x7f040129};
        public static int[] SplitPairRule = {0x7f040031, 0x7f04005a, 0x7f0400a4, 0x7f0400a5, 0x7f040144,
                0x7f040145, 0x7f040146, 0x7f040147, 0x7f040148, 0x7f040149, 0x7f04014a, 0x7f04014b, 0x7f04014c,
                0x7f04014d, 0x7f040162};
        public static int[] SplitPlaceholderRule = {0x7f040031, 0x7f0400a3, 0x7f0400f9, 0x7f040144, 0x7f040145,
                0x7f040146, 0x7f040147, 0x7f040148, 0x7f040149, 0x7f04014a, 0x7f04014b, 0x7f04014c, 0x7f04014d,
                0x7f040153, 0x7f040162};
        public static int[] Viewfinder = {0x7f0400c5, 0x7f04011f};
    }
}
