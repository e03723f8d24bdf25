package io.github.ixsaza.streampack.ui;

public final class R {

    public static final class attr {
        public static int activityAction = 2130968612;
        public static int activityName = 2130968614;
        public static int alpha = 2130968622;
        public static int alwaysExpand = 2130968624;
        public static int animationBackgroundColor = 2130968625;
        public static int clearTop = 2130968666;
        public static int dragRangeMaxRatio = 2130968706;
        public static int dragRangeMinRatio = 2130968707;
        public static int embeddingDividerColor = 2130968724;
        public static int embeddingDividerType = 2130968725;
        public static int embeddingDividerWidthDp = 2130968726;
        public static int enableTapToFocus = 2130968728;
        public static int enableZoomOnPinch = 2130968729;
        public static int finishPrimaryWithPlaceholder = 2130968739;
        public static int finishPrimaryWithSecondary = 2130968740;
        public static int finishSecondaryWithPrimary = 2130968741;
        public static int font = 2130968743;
        public static int fontProviderAuthority = 2130968745;
        public static int fontProviderCerts = 2130968746;
        public static int fontProviderFallbackQuery = 2130968747;
        public static int fontProviderFetchStrategy = 2130968748;
        public static int fontProviderFetchTimeout = 2130968749;
        public static int fontProviderPackage = 2130968750;
        public static int fontProviderQuery = 2130968751;
        public static int fontProviderSystemFontFamily = 2130968752;
        public static int fontStyle = 2130968753;
        public static int fontVariationSettings = 2130968754;
        public static int fontWeight = 2130968755;
        public static int implementationMode = 2130968773;
        public static int lStar = 2130968780;
        public static int nestedScrollViewStyle = 2130968812;
        public static int placeholderActivityName = 2130968825;
        public static int position = 2130968838;
        public static int primaryActivityName = 2130968842;
        public static int queryPatterns = 2130968847;
        public static int scaleMode = 2130968862;
        public static int scaleType = 2130968863;
        public static int secondaryActivityAction = 2130968872;
        public static int secondaryActivityName = 2130968873;
        public static int shortcutMatchRequired = 2130968877;
        public static int splitLayoutDirection = 2130968902;
        public static int splitMaxAspectRatioInLandscape = 2130968903;
        public static int splitMaxAspectRatioInPortrait = 2130968904;
        public static int splitMinHeightDp = 2130968905;
        public static int splitMinSmallestWidthDp = 2130968906;
        public static int splitMinWidthDp = 2130968907;
        public static int splitRatio = 2130968909;
        public static int stickyPlaceholder = 2130968915;
        public static int tag = 2130968930;
        public static int ttcIndex = 2130968974;

        private attr() {
        }
    }

    public static final class color {
        public static int androidx_core_ripple_material_light = 2131099675;
        public static int androidx_core_secondary_text_default_material_light = 2131099676;
        public static int call_notification_answer_color = 2131099696;
        public static int call_notification_decline_color = 2131099697;
        public static int notification_action_color_filter = 2131099728;
        public static int notification_icon_bg_color = 2131099729;

        private color() {
        }
    }

    public static final class dimen {
        public static int compat_button_inset_horizontal_material = 2131165265;
        public static int compat_button_inset_vertical_material = 2131165266;
        public static int compat_button_padding_horizontal_material = 2131165267;
        public static int compat_button_padding_vertical_material = 2131165268;
        public static int compat_control_corner_material = 2131165269;
        public static int compat_notification_large_icon_max_height = 2131165270;
        public static int compat_notification_large_icon_max_width = 2131165271;
        public static int notification_action_icon_size = 2131165322;
        public static int notification_action_text_size = 2131165323;
        public static int notification_big_circle_margin = 2131165324;
        public static int notification_content_margin_start = 2131165325;
        public static int notification_large_icon_height = 2131165326;
        public static int notification_large_icon_width = 2131165327;
        public static int notification_main_column_padding_top = 2131165328;
        public static int notification_media_narrow_margin = 2131165329;
        public static int notification_right_icon_size = 2131165330;
        public static int notification_right_side_padding_top = 2131165331;
        public static int notification_small_icon_background_padding = 2131165332;
        public static int notification_small_icon_size_as_large = 2131165333;
        public static int notification_subtext_size = 2131165334;
        public static int notification_top_pad = 2131165335;
        public static int notification_top_pad_large_text = 2131165336;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int ic_baseline_linked_camera_24 = 2131230890;
        public static int ic_call_answer = 2131230891;
        public static int ic_call_answer_low = 2131230892;
        public static int ic_call_answer_video = 2131230893;
        public static int ic_call_answer_video_low = 2131230894;
        public static int ic_call_decline = 2131230895;
        public static int ic_call_decline_low = 2131230896;
        public static int notification_action_background = 2131230975;
        public static int notification_bg = 2131230976;
        public static int notification_bg_low = 2131230977;
        public static int notification_bg_low_normal = 2131230978;
        public static int notification_bg_low_pressed = 2131230979;
        public static int notification_bg_normal = 2131230980;
        public static int notification_bg_normal_pressed = 2131230981;
        public static int notification_icon_background = 2131230982;
        public static int notification_oversize_large_icon_bg = 2131230983;
        public static int notification_template_icon_bg = 2131230984;
        public static int notification_template_icon_low_bg = 2131230985;
        public static int notification_tile_bg = 2131230986;
        public static int notify_panel_notification_icon_bg = 2131230987;

        private drawable() {
        }
    }

    public static final class id {
        public static int accessibility_action_clickable_span = 2131361798;
        public static int accessibility_custom_action_0 = 2131361799;
        public static int accessibility_custom_action_1 = 2131361800;
        public static int accessibility_custom_action_10 = 2131361801;
        public static int accessibility_custom_action_11 = 2131361802;
        public static int accessibility_custom_action_12 = 2131361803;
        public static int accessibility_custom_action_13 = 2131361804;
        public static int accessibility_custom_action_14 = 2131361805;
        public static int accessibility_custom_action_15 = 2131361806;
        public static int accessibility_custom_action_16 = 2131361807;
        public static int accessibility_custom_action_17 = 2131361808;
        public static int accessibility_custom_action_18 = 2131361809;
        public static int accessibility_custom_action_19 = 2131361810;
        public static int accessibility_custom_action_2 = 2131361811;
        public static int accessibility_custom_action_20 = 2131361812;
        public static int accessibility_custom_action_21 = 2131361813;
        public static int accessibility_custom_action_22 = 2131361814;
        public static int accessibility_custom_action_23 = 2131361815;
        public static int accessibility_custom_action_24 = 2131361816;
        public static int accessibility_custom_action_25 = 2131361817;
        public static int accessibility_custom_action_26 = 2131361818;
        public static int accessibility_custom_action_27 = 2131361819;
        public static int accessibility_custom_action_28 = 2131361820;
        public static int accessibility_custom_action_29 = 2131361821;
        public static int accessibility_custom_action_3 = 2131361822;
        public static int accessibility_custom_action_30 = 2131361823;
        public static int accessibility_custom_action_31 = 2131361824;
        public static int accessibility_custom_action_4 = 2131361825;
        public static int accessibility_custom_action_5 = 2131361826;
        public static int accessibility_custom_action_6 = 2131361827;
        public static int accessibility_custom_action_7 = 2131361828;
        public static int accessibility_custom_action_8 = 2131361829;
        public static int accessibility_custom_action_9 = 2131361830;
        public static int action_container = 2131361839;
        public static int action_divider = 2131361841;
        public static int action_image = 2131361842;
        public static int action_text = 2131361848;
        public static int actions = 2131361849;
        public static int adjacent = 2131361852;
        public static int always = 2131361855;
        public static int alwaysAllow = 2131361856;
        public static int alwaysDisallow = 2131361857;
        public static int androidx_window_activity_scope = 2131361859;
        public static int async = 2131361860;
        public static int blocking = 2131361863;
        public static int bottomToTop = 2131361865;
        public static int center = 2131361868;
        public static int chronometer = 2131361872;
        public static int compatible = 2131361875;
        public static int dialog_button = 2131361885;
        public static int draggable = 2131361887;
        public static int edit_text_id = 2131361889;
        public static int end = 2131361890;
        public static int fill = 2131361944;
        public static int fillCenter = 2131361945;
        public static int fillEnd = 2131361946;
        public static int fillStart = 2131361947;
        public static int fit = 2131361948;
        public static int fitCenter = 2131361949;
        public static int fitEnd = 2131361950;
        public static int fitStart = 2131361951;
        public static int fixed = 2131361952;
        public static int forever = 2131361955;
        public static int hide_ime_id = 2131361961;
        public static int icon = 2131361965;
        public static int icon_group = 2131361966;
        public static int info = 2131361969;
        public static int italic = 2131361972;
        public static int line1 = 2131361975;
        public static int line3 = 2131361976;
        public static int locale = 2131361979;
        public static int ltr = 2131361980;
        public static int never = 2131361987;
        public static int normal = 2131361989;
        public static int notification_background = 2131361990;
        public static int notification_main_column = 2131361991;
        public static int notification_main_column_container = 2131361992;
        public static int performance = 2131361998;
        public static int report_drawn = 2131362003;
        public static int right_icon = 2131362004;
        public static int right_side = 2131362005;
        public static int rtl = 2131362006;
        public static int start = 2131362036;
        public static int tag_accessibility_actions = 2131362043;
        public static int tag_accessibility_clickable_spans = 2131362044;
        public static int tag_accessibility_heading = 2131362045;
        public static int tag_accessibility_pane_title = 2131362046;
        public static int tag_compat_insets_dispatch = 2131362047;
        public static int tag_on_apply_window_listener = 2131362048;
        public static int tag_on_receive_content_listener = 2131362049;
        public static int tag_on_receive_content_mime_types = 2131362050;
        public static int tag_screen_reader_focusable = 2131362051;
        public static int tag_state_description = 2131362052;
        public static int tag_system_bar_state_monitor = 2131362053;
        public static int tag_transition_group = 2131362054;
        public static int tag_unhandled_key_event_manager = 2131362055;
        public static int tag_unhandled_key_listeners = 2131362056;
        public static int tag_window_insets_animation_callback = 2131362057;
        public static int text = 2131362058;
        public static int text2 = 2131362059;
        public static int time = 2131362063;
        public static int title = 2131362064;
        public static int topToBottom = 2131362069;
        public static int view_tree_disjoint_parent = 2131362083;
        public static int view_tree_lifecycle_owner = 2131362084;
        public static int view_tree_on_back_pressed_dispatcher_owner = 2131362085;
        public static int view_tree_saved_state_registry_owner = 2131362086;
        public static int view_tree_view_model_store_owner = 2131362087;

        private id() {
        }
    }

    public static final class integer {
        public static int status_bar_notification_info_maxnum = 2131427336;

        private integer() {
        }
    }

    public static final class layout {
        public static int custom_dialog = 2131558428;
        public static int ime_base_split_test_activity = 2131558439;
        public static int ime_secondary_split_test_activity = 2131558440;
        public static int notification_action = 2131558450;
        public static int notification_action_tombstone = 2131558451;
        public static int notification_template_custom_big = 2131558458;
        public static int notification_template_icon_group = 2131558459;
        public static int notification_template_part_chronometer = 2131558463;
        public static int notification_template_part_time = 2131558464;

        private layout() {
        }
    }

    public static final class string {
        public static int call_notification_answer_action = 2131755040;
        public static int call_notification_answer_video_action = 2131755041;
        public static int call_notification_decline_action = 2131755042;
        public static int call_notification_hang_up_action = 2131755043;
        public static int call_notification_incoming_text = 2131755044;
        public static int call_notification_ongoing_text = 2131755045;
        public static int call_notification_screening_text = 2131755046;
        public static int default_channel_name = 2131755049;
        public static int service_notification_open_failed = 2131755203;
        public static int service_notification_service_created = 2131755204;
        public static int service_notification_streamer_closed = 2131755205;
        public static int service_notification_streamer_error = 2131755206;
        public static int service_notification_streamer_open = 2131755207;
        public static int status_bar_notification_info_overflow = 2131755212;

        private string() {
        }
    }

    public static final class style {
        public static int TextAppearance_Compat_Notification = 2131820823;
        public static int TextAppearance_Compat_Notification_Info = 2131820824;
        public static int TextAppearance_Compat_Notification_Line2 = 2131820826;
        public static int TextAppearance_Compat_Notification_Time = 2131820829;
        public static int TextAppearance_Compat_Notification_Title = 2131820831;
        public static int Widget_Compat_NotificationActionContainer = 2131820945;
        public static int Widget_Compat_NotificationActionText = 2131820946;

        private style() {
        }
    }

    public static final class styleable {
        public static int ActivityFilter_activityAction = 0;
        public static int ActivityFilter_activityName = 1;
        public static int ActivityRule_alwaysExpand = 0;
        public static int ActivityRule_tag = 1;
        public static int Capability_queryPatterns = 0;
        public static int Capability_shortcutMatchRequired = 1;
        public static int ColorStateListItem_alpha = 3;
        public static int ColorStateListItem_android_alpha = 1;
        public static int ColorStateListItem_android_color = 0;
        public static int ColorStateListItem_android_lStar = 2;
        public static int ColorStateListItem_lStar = 4;
        public static int DividerAttributes_dragRangeMaxRatio = 0;
        public static int DividerAttributes_dragRangeMinRatio = 1;
        public static int DividerAttributes_embeddingDividerColor = 2;
        public static int DividerAttributes_embeddingDividerType = 3;
        public static int DividerAttributes_embeddingDividerWidthDp = 4;
        public static int DividerAttributes_isDraggingToFullscreenAllowed = 5;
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
        public static int FontFamilyProviderFallback_fontProviderQuery = 0;
        public static int FontFamilyProviderFallback_fontProviderSystemFontFamily = 1;
        public static int FontFamilyProviderFallback_fontVariationSettings = 2;
        public static int FontFamily_fontProviderAuthority = 0;
        public static int FontFamily_fontProviderCerts = 1;
        public static int FontFamily_fontProviderFallbackQuery = 2;
        public static int FontFamily_fontProviderFetchStrategy = 3;
        public static int FontFamily_fontProviderFetchTimeout = 4;
        public static int FontFamily_fontProviderPackage = 5;
        public static int FontFamily_fontProviderQuery = 6;
        public static int FontFamily_fontProviderSystemFontFamily = 7;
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
        public static int PreviewView_enableTapToFocus = 0;
        public static int PreviewView_enableZoomOnPinch = 1;
        public static int PreviewView_position = 2;
        public static int PreviewView_scaleMode = 3;
        public static int SplitPairFilter_primaryActivityName = 0;
        public static int SplitPairFilter_secondaryActivityAction = 1;
        public static int SplitPairFilter_secondaryActivityName = 2;
        public static int SplitPairRule_animationBackgroundColor = 0;
        public static int SplitPairRule_clearTop = 1;
        public static int SplitPairRule_finishPrimaryWithSecondary = 2;
        public static int SplitPairRule_finishSecondaryWithPrimary = 3;
        public static int SplitPairRule_splitChangeAnimation = 4;
        public static int SplitPairRule_splitCloseAnimation = 5;
        public static int SplitPairRule_splitLayoutDirection = 6;
        public static int SplitPairRule_splitMaxAspectRatioInLandscape = 7;
        public static int SplitPairRule_splitMaxAspectRatioInPortrait = 8;
        public static int SplitPairRule_splitMinHeightDp = 9;
        public static int SplitPairRule_splitMinSmallestWidthDp = 10;
        public static int SplitPairRule_splitMinWidthDp = 11;
        public static int SplitPairRule_splitOpenAnimation = 12;
        public static int SplitPairRule_splitRatio = 13;
        public static int SplitPairRule_tag = 14;
        public static int SplitPlaceholderRule_animationBackgroundColor = 0;
        public static int SplitPlaceholderRule_finishPrimaryWithPlaceholder = 1;
        public static int SplitPlaceholderRule_placeholderActivityName = 2;
        public static int SplitPlaceholderRule_splitChangeAnimation = 3;
        public static int SplitPlaceholderRule_splitCloseAnimation = 4;
        public static int SplitPlaceholderRule_splitLayoutDirection = 5;
        public static int SplitPlaceholderRule_splitMaxAspectRatioInLandscape = 6;
        public static int SplitPlaceholderRule_splitMaxAspectRatioInPortrait = 7;
        public static int SplitPlaceholderRule_splitMinHeightDp = 8;
        public static int SplitPlaceholderRule_splitMinSmallestWidthDp = 9;
        public static int SplitPlaceholderRule_splitMinWidthDp = 10;
        public static int SplitPlaceholderRule_splitOpenAnimation = 11;
        public static int SplitPlaceholderRule_splitRatio = 12;
        public static int SplitPlaceholderRule_stickyPlaceholder = 13;
        public static int SplitPlaceholderRule_tag = 14;
        public static int Viewfinder_implementationMode = 0;
        public static int Viewfinder_scaleType = 1;
        public static int[] ActivityFilter = {2130968612, 2130968614};
        public static int[] ActivityRule = {2130968624, 2130968930};
        public static int[] Capability = {2130968847, 2130968877};
        public static int[] ColorStateListItem = {16843173, 16843551, 16844359, 2130968622, 2130968780};
        public static int[] DividerAttributes = {2130968706, 2130968707, 2130968724, 2130968725, 2130968726, 2130968776};
        public static int[] FontFamily = {2130968745, 2130968746, 2130968747, 2130968748, 2130968749, 2130968750, 2130968751, 2130968752};
        public static int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130968743, 2130968753, 2130968754, 2130968755, 2130968974};
        public static int[] FontFamilyProviderFallback = {2130968751, 2130968752, 2130968754};
        public static int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static int[] GradientColorItem = {16843173, 16844052};
        public static int[] PreviewView = {2130968728, 2130968729, 2130968838, 2130968862};
        public static int[] SplitPairFilter = {2130968842, 2130968872, 2130968873};
        public static int[] SplitPairRule = {2130968625, 2130968666, 2130968740, 2130968741, 2130968900, 2130968901, 2130968902, 2130968903, 2130968904, 2130968905, 2130968906, 2130968907, 2130968908, 2130968909, 2130968930};
        public static int[] SplitPlaceholderRule = {2130968625, 2130968739, 2130968825, 2130968900, 2130968901, 2130968902, 2130968903, 2130968904, 2130968905, 2130968906, 2130968907, 2130968908, 2130968909, 2130968915, 2130968930};
        public static int[] Viewfinder = {2130968773, 2130968863};

        private styleable() {
        }
    }

    private R() {
    }
}
