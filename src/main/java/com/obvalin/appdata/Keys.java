/*
 * Collects the shared names the app uses: event names, notification payload keys, optional-field
 * and location keys, extra and preference keys, task-detail change tags, and custom-field and
 * table codes. It also holds an enum that pairs each setting key with a default value. Every field
 * declared in an interface here is implicitly public, static and final, and every nested interface
 * is implicitly static, so callers reach them as Keys.Prefs.ACCESS_TOKEN without any instance. The
 * String and int fields are compile-time constants, so their values are copied into each class
 * that reads them, and a changed value only reaches classes recompiled afterwards. Nothing here
 * holds mutable state or needs any call order.
 */
package com.obvalin.appdata;

/**
 * Declares no methods of its own and works as a namespace. Because members live under separate
 * nested types, two groups can reuse one value without a Java name clash, as Extras.FILTERS and
 * Prefs.FILTERS both do with filters.
 */
public interface Keys {

    /**
     * Event names in lower snake case, mostly grouped by a screen prefix such as task_list_,
     * task_detail_, hamburger_ or sched_. Firebase Analytics takes event names of up to 40
     * characters, made of letters, digits and underscores and starting with a letter. The longest
     * value here, hamburger_settings_battery_power_saving, has 39, so any new name sent there
     * needs the same check.
     */
    interface FirebaseEvents {

        String API_SUCCESS = "api_success";
        String API_FAILURE = "api_failure";

        String TASK_CREATED = "create_task_created";

        String PRESS_LOGO_AT_TOP = "logo_button_tap";

        String BACK_FROM_SIGNUP = "signup_back";

        String ADMIN_SIGNUP = "signup_completed";

        String OWNER_REGISTER = "sign_in_view_register";
        String OWNER_LOGIN = "sign_in_view_login";


        String BACK_FROM_TABLE = "custom_field_table_back";

        String NAVIGATION_FROM_TABLE = "custom_field_table_navigation";

        String CHANGE_TABLE_STATUS = "custom_field_table_status";

        String OPEN_CALL_DIALER_FROM_TABLE = "custom_field_table_call";

        String EDIT_TABLE = "custom_field_table_edit";

        String SCAN_BARCODE = "barcode_add_scan";

        String ADD_BARCODE_MANUAL = "barcode_add_manual";

        String EDIT_BARCODE = "barcode_edit";

        String BARCODE_DELETED = "barcode_delete";
        String ADD_BARCODE = "barcode_add";

        String BARCODE_MENU = "barcode_more_options";

        String NOTES_MENU = "note_more_option";


        String EDIT_NOTES = "note_edited";


        String NOTES_DELETED = "note_deleted";

        String ADD_NOTE = "note_added";

        String FILTER = "task_list_filter_icon";
        String SEARCH = "task_list_search_icon";
        String SHOW_NOTIFICATIONS = "task_list_notification_icon";
        String SHOW_CALENDAR = "task_list_calendar_icon";
        /**
         * SEND_EMAIL, LOGOUT_POPUP, LOGOUT_NO and LOGOUT_YES all extend this value,
         * task_list_action_icon, with a suffix. A prefix match on it therefore counts the menu tap
         * together with those follow-up events.
         */
        String APP_MENU = "task_list_action_icon";
        String SEND_EMAIL = "task_list_action_icon_support";
        String LOGOUT_POPUP = "task_list_action_icon_logout";
        String LOGOUT_NO = "task_list_action_icon_logout_no";
        String LOGOUT_YES = "task_list_action_icon_logout_yes";
        String REFRESH_TASK = "task_list_no_tasks_refresh";
        String OPEN_TASK_FROM_LIST = "task_list_task_card";
        String OPEN_TASK_FROM_MAP = "task_map_view_task_detail";
        String SWIPE_TASKS_ON_MAP = "task_map_view_task_swipe";
        String REFRESH_TASK_SWIPE = "task_list_refresh_task_list";
        String TOGGLE_MAP_LIST_VIEW = "task_list_map_view_toggle";

        String CROSS_ICON_FROM_FILTER = "task_list_filter_by_close_button";


        String APPLY_FILTER = "task_list_filter_by_apply_filter";
        String CLEAR_FILTER = "task_list_filter_by_clear_button";

        String OPEN_FILTER_BY_SORTING_FRAGMENT = "filter_click_sorting_tab";
        String OPEN_FILTER_BY_TEMPLATE_FRAGMENT = "filter_click_template_tab";
        String OPEN_FILTER_STATUS_FRAGMENT = "filter_click_status_tab";


        String CHANGE_JOB_STATUS = "task_detail_view_task_status";

        String OPEN_SIGNATURE_FRAGMENT = "task_detail_view_add_signature";

        String ADD_SIGNATURE = "signature_done";

        String CLEAR_SIGNATURE_PAD = "signature_reset";

        String GO_TO_DELIVERY = "task_detail_view_go_to_delivery";

        String VIEW_INVOICE = "task_detail_view_Invoice";

        String ADD_IMAGE = "task_detail_view_add_image";
        String ADD_IMAGE_USING_CAMERA = "task_detail_add_image_camera";
        String ADD_IMAGE_FROM_GALLERY = "task_detail_add_image_gallery";


        String EMAIL_LOGIN = "sign_in_view_sign_in";

        String FORGOT_PASSWORD = "sign_in_view_forgot_password";


        String FORGOT_PASSWORD_SUBMIT_BUTTON = "sign_in_forgot_password_submit";

        /**
         * Every HARDWARE_BACK_ value contains android_back, which keeps these apart from on-screen
         * back events such as task_detail_view_ui_back or signature_back.
         */
        String HARDWARE_BACK_FROM_TASK_DETAILS_FRAGMENT = "task_detail_view_android_back";
        String HARDWARE_BACK_FROM_TASK_MAP = "task_map_view_android_back";
        String HARDWARE_BACK_FROM_SIGNIN = "sign_in_view_android_back";
        String HARDWARE_BACK_FROM_FILTER = "task_list_filter_by_android_back";


        String BACK_PRESS_FROM_TASK_DETAILS = "task_detail_view_ui_back";


        String BACK_PRESS_FROM_TASK_LIST = "task_list_android_back";


        String OPEN_TASK_NAVIGATION_FRAGMENT = "task_detail_view_map_navigation";

        String BACK_PRESS_FROM_TASK_NAVIGATION = "task_detail_map_navigation_back";


        String OPEN_NOTIFICATIONS = "hamburger_notificatons";

        String OPEN_PROFILE = "hamburger_profile";

        /**
         * PROFILE_EDIT_NAME and PROFILE_EDIT_PHONE extend this value with a suffix.
         * PROFILE_EDIT_PASSWORD and PROFILE_EDIT_RETYPE_PASSWORD do not; they start at hamburger_
         * directly, so a prefix match on hamburger_profile_edit misses them.
         */
        String PROFILE_EDIT = "hamburger_profile_edit";
        String PROFILE_EDIT_NAME = "hamburger_profile_edit_name";
        String PROFILE_EDIT_PHONE = "hamburger_profile_edit_phone";
        String PROFILE_EDIT_PASSWORD = "hamburger_password";
        String PROFILE_EDIT_RETYPE_PASSWORD = "hamburger_retype_password";

        String OPEN_SCHEDULE = "hamburger_schedule";

        String AUDIO_SUCCESSFULLY_UPLOADED = "audio_successfully_uploaded";
        String AUDIO_UPLOAD_FAILED = "audio_upload_failed";


        String OPEN_SETTINGS = "hamburger_settings";

        String OPEN_SETTINGS_NAVIGATION = "hamburger_settings_navigaton";
        String SETTINGS_NAVIGATION_SELECTED = "hamburger_settings_navigation_selected";

        String OPEN_SETTINGS_VIBRATION = "hamburger_settings_vibration";
        String SETTINGS_VIBRATION_SELECTED = "hamburger_settings_vibration_selected";

        String CHANGE_MAP_TRAFFIC_MODE = "hamburger_settings_map_show_traffic";
        String CHANGE_POWER_SAVE_MODE = "hamburger_settings_battery_power_saving";

        String OPEN_SETTINGS_LANGUAGE = "hamburger_settings_language";
        String SETTINGS_LANGUAGE_SELECTED = "hamburger_settings_language_selected";


        String OPEN_SETTINGS_MAP_STYLE = "hamburger_settings_map_style";
        String SETTINGS_MAP_STYLE_SELECTED = "hamburger_settings_map_style_selected";

        /**
         * A different value from SETTINGS_LANGUAGE_SELECTED: this one sits under
         * setting_select_language and the other under hamburger_settings_language, so the two are
         * counted as separate events.
         */
        String LANGUAGE_SELECTED = "setting_select_language_selected";

        String BACK_FROM_SETTINGS = "action_settings_back";

        String DEFAULT_BACK_FROM_SETTINGS = "action_settings_android_back";


        String CHANGE_PASSWORD = "change_password_submit";

        String NAVIGATION_APP_SELECTED = "setting_navigation_selected";

        String BACK_FROM_CREATE_TASK = "create_task_back";
        String BACK_FROM_CREATE_TASK_DEFAULT_BTN = "android_back_create_task";

        String CAMERA_IAMGE_CREATE_TASK = "create_task_camera_image";

        String HARDWARE_BACK_FROM_BARCODE_FRAGMENT = "task_barcode_view_android_back";

        String HARDWARE_BACK_FROM_TASK_NAVIGATION_FRAGMENT = "task_navigation_android_back";

        String GALLERY_IAMGE_CREATE_TASK = "create_task_gallery_image";
        String IMAGE_CHOOSER_FROM_CREATE_TASK = "create_task_image_picker";

        String HARDWARE_BACK_FROM_ADD_SIGNATURE_FRAGMENT = "android_back_from_signature";
        String BACK_PRESS_FROM_ADD_SIGNATURE = "signature_back";

        String OPEN_BARCODE_FRAGMENT = "task_detail_view_barcode_view";


        String SELECT_PROFILE_PIC_FROM_GALLERY = "profile_image_gallery";
        String SELECT_PROFILE_PIC_USING_CAMERA = "profile_image_camera";

        String OPEN_IMAGE_CHOOSER_FROM_PROFILE = "open_profile_image_choser_dialog";


        String OPEN_LANGUAGE_SELECTOR = "setting_select_language";
        String OPEN_NAVIAGTION_APP = "task_detail_map_navigation_start";

        String BACK_TO_APP_USING_FAB = "back_using_floating_widget";
        String CALL_MASKING = "task_detail_masking_call";
        String MESSAGE_MASKING = "task_detail_masking_message";
        String OPEN_MESSAGE_APP = "task_detail_view_message";
        String OPEN_NOTIFICATION_SOUNDS_CHOOSER = "setting_notifications_tone";
        String OPEN_TUTORIAL = "hamburger_tutorial";


        /**
         * FILTER_STATUS and FILTER_SORTING are followed by values that append the chosen option,
         * for example filter_sorting plus _distance gives filter_sorting_distance.
         */
        String FILTER_STATUS = "filter_status";
        String FILTER_SORTING = "filter_sorting";

        String FILTER_SORTING_DISTANCE = "filter_sorting_distance";
        String FILTER_SORTING_TIME = "filter_sorting_time";


        String FILTER_TEMPLATE = "filter_template";
        String FILTER_KEYWORD = "filter_keyword";

        /**
         * These cover eight task statuses: assigned, accepted, started, arrived, successful,
         * failed, declined and cancelled.
         */
        String FILTER_STATUS_ASSIGNED = "filter_status_assigned";
        String FILTER_STATUS_ACCEPTED = "filter_status_accepted";
        String FILTER_STATUS_STARTED = "filter_status_started";
        String FILTER_STATUS_ARRIVED = "filter_status_arrived";
        String FILTER_STATUS_SUCCESSFUL = "filter_status_successful";
        String FILTER_STATUS_FAILED = "filter_status_failed";
        String FILTER_STATUS_DECLINED = "filter_status_declined";
        String FILTER_STATUS_CANCELLED = "filter_status_cancelled";

        String ON_DUTY = "hamburger_on_duty";
        String OFF_DUTY = "hamburger_off_duty";

        String BACK_PRESS_FROM_BARCODE = "task_barcode_view_back";


        String CREATE_NEW_TASK = "hamburger_create_new_task";


        String GO_TO_TODAY = "today_task_icon";


        /**
         * All repeat-dialog values share the sched_repeat_on prefix, and OPEN_REPEAT_DIALOG is
         * that prefix by itself, so a prefix match on it also counts the cross, done, forever, day
         * and once events.
         */
        String OPEN_REPEAT_DIALOG = "sched_repeat_on";
        String DISSMISS_REPEAT_DIALOG = "sched_repeat_on_cross";
        String DONE_REPEAT_DIALOG = "sched_repeat_on_done";
        String REPEAT_FOREVER = "sched_repeat_on_forever";
        String REPEAT_DAY = "sched_repeat_on_day_click";
        String REPEAT_ONCE = "sched_repeat_on_once";



        String CHANGE_REPEAT_NOTIFICATIONS_SETTING = "setting_notifications_repeat";


        String OPEN_TASK_DESCRIPTION_FRAGMENT="task_detail_view_task_description";
        String OPEN_ADD_NOTES_FRAGMENT="task_detail_view_add_notes";


        String SELECTED_VIBRATION_LEVEL = "notification_vibration_selected";
        String OPEN_VIBRATION_LEVEL_SELECTOR = "setting_notification_vibrations";

        String OPEN_EARNING_DETAILS = "open_earning_details";


        String SHOW_PATH_SUMMARY = "show_path_summary";
        String HIDE_PATH_SUMMARY = "hide_path_summary";


        String ADD_CUSTOM_FIELD_AUDIO = "add_custom_field_audio";
        String DELETE_CUSTOM_FIELD_AUDIO = "delete_custom_field_audio";
        String OPEN_AUDIO_RECORDER = "open_audio_recorder";


        String CLOSE_FILTER = "close_filter";
        String OPEN_FILTER = "open_filter";

        String OPEN_CHANGE_PASSWORD_SCREEN = "profile_change_password";

        String PRESS_CREATE_TASK_BUTTON = "press_create_task_button";

        String OPEN_MESSAGE_FROM_TASK_DETAIL = "task_defFtail_view_message";
        String OPEN_CALLER_FROM_TASK_DETAIL = "task_detail_view_call";


        String FAB_I_AM_IN = "floating_widget_i_am_in";
        String FAB_NOT_NOW = "floating_widget_not_now";
        String FAB_GOT_IT = "floating_widget_got_it";

        String ADD_FAILURE_CANCEL_REASON = "task_failed_reason_submitted";

        String DISCARD_FAILURE_CANCEL_REASON = "task_failed_reason_cancelled";


        String OPEN_CALENDAR = "open_calendar";

        String CLOSE_CALENDAR = "close_calendar";


        /**
         * CREATE_PICKUP_TASK and CREATE_BOTH_TASK use task_list_add_task_create_, while
         * CREATE_DELIVERY_TASK uses task_list_create_task_. A prefix match on task_list_add_task_
         * therefore finds pickup and both but not delivery.
         */
        String CREATE_PICKUP_TASK = "task_list_add_task_create_pickup";
        String CREATE_DELIVERY_TASK = "task_list_create_task_delivery";


        String CREATE_BOTH_TASK = "task_list_add_task_create_both";


        String CREATE_LATER_TASK_BTN = "create_task_later_btn";

        String CREATE_TASK_NOW_BTN = "create_task_now_btn";

        String CREATE_TASK_IMAGE_ADDED = "create_task_image_added";


        /**
         * The schedule-screen values start with sched_, except CALENDER_VIEW_TASKS and the
         * task_calendar_view_ pair after it.
         */
        String MARK_FULL_DAY_UNAVAILABLE = "sched_unavailable";


        String SCHEDULE_EDIT_RESET = "sched_available_reset";

        String SCHEDULE_EDIT_SAVE = "sched_available_save";

        String SCHEDULE_PLUS = "sched_plus";

        String SCHEDULE_OPEN_EDIT = "sched_date_selected";

        String SCHEDULE_REFRESH = "sched_refresh";

        String SCHEDULE_CROSS = "sched_cross";

        String CALENDER_VIEW_TASKS = "calender_view_tasks";


        String CHANGE_MONTH = "task_calendar_view_change_month";

        String BACK_FROM_CALENDAR = "task_calendar_view_android_back";

    }

    /**
     * Most values start with "obvalin_notification_". PICK_NAME and CUSTOMER_NAME use only
     * "obvalin_", and VERTICAL has no prefix at all, so a search on the full prefix misses those
     * three. Values stored in one map must stay distinct from each other.
     */
    interface AppNotification {

        String IS_NOTIFICATION_AVAILABLE = "obvalin_notification_available";
        String JOB_ID = "obvalin_notification_job_id";
        String VALIDITY_TIMER = "obvalin_notification_validity_timer";
        String END_TIME = "obvalin_notification_end_time";
        String MESSAGE = "obvalin_notification_message";
        String ADDITIONAL_FIELDS = "obvalin_notification_additional_fields";
        /**
         * Stored under obvalin_notification_is_available, which differs from
         * IS_NOTIFICATION_AVAILABLE's obvalin_notification_available only by is_. Reading with the
         * wrong constant gets the other entry.
         */
        String IS_USER_ONLINE = "obvalin_notification_is_available";
        String JOB_TYPE = "obvalin_notification_job_type";
        String PICK_NAME = "obvalin_pick_name";
        String START_ADDRESS = "obvalin_notification_start_address";
        String END_ADDRESS = "obvalin_notification_end_address";
        String START_TIME = "obvalin_notification_start_time";
        String NOTIFICATION_CREATED_TIME_STAMP = "obvalin_notification_created_time_stamp";
        String NOTIFICATION_ARRIVED_TIME_STAMP = "obvalin_notification_arrived_time_stamp";
        String CUSTOMER_NAME = "obvalin_customer_name";
        String FLAG = "obvalin_notification_flag";
        String ACCEPT_BUTTON = "obvalin_notification_accept_button";
        String VERTICAL = "vertical";
    }

    /**
     * Lower-case names for optional task features. The two button entries end in _btn, so lookups
     * must use failed_btn and cancel_btn, not text built from the constant names.
     */
    interface AppOptionalFields {

        String ARRIVE = "arrived";
        String CONFIRM = "confirm";
        String NOTES = "notes";
        String BARCODE = "barcode";
        String MASKING = "masking";
        String IMAGES = "images";
        String IMAGES_CAPTION = "images_caption";
        String SIGNATURE = "signature";
        String SLIDER = "slider";
        String ACCEPT = "accept";
        String FAILED_BUTTON = "failed_btn";
        String CANCEL_BUTTON = "cancel_btn";

    }


    /**
     * Codes for where a picked image may come from. An int field that was never assigned reads as
     * 0 in Java, which equals BOTH.
     */
    interface ImagePickerType {
        int BOTH = 0;
        int CAMERA = 1;
        int GALLERY = 2;
    }

    /**
     * Keys for the values of one location sample. Most carry a location_ prefix, but BATTERY_LEVEL
     * and HIT_IN_PROGRESS do not, and NET is stored as location_internet.
     */
    interface AppLocation {

        String LATITUDE = "location_latitude";
        String LONGITUDE = "location_longitude";
        String ACCURACY = "location_accuracy";
        String BATTERY_LEVEL = "battery_level";
        String MOCK = "location_mock";
        String ALTITUDE = "location_altitude";
        String SPEED = "location_speed";
        String TIMESTAMP = "location_timestamp";
        String GPS = "location_gps";
        String NET = "location_internet";
        String HIT_IN_PROGRESS = "hit_in_progress";
    }

    /**
     * Keys for values handed between screens, in plain snake case with no app prefix. Within one
     * Bundle or map, a second put under an existing key replaces the earlier value.
     */
    interface Extras {

        String EMAIL = "email";
        String CURRENT_DATE = "current_date";
        String SELECTED_ADDRESS = "selected_address";
        String START_NOW = "start_now";
        String IMAGE_URL_ARRAY = "image_url_array";
        String IS_VIEW_SCHEDULE = "is_view_scheduled";
        String TASK_DATE = "task_date";
        String TEMPLATES_ARRAY = "templates_array";
        String EVERY_WEEK_STATUS = "every_week_status";
        String REPEAT_JSON = "repeat_json";
        String REPEAT_AVAILABILITY_TEXT = "repeat_availability_text";
        String SELECTED_TEMPLATE = "selected_template";
        String RELOAD_AVAILABILITY = "reload_availability";
        String REQUIRED = "required";
        String IMAGE = "image";
        String CAPTIONS = "captions";
        String CURRENT_TASK = "current_task";
        String IS_TASK_STATUS_CHANGED = "is_task_status_changed";
        String RELOAD_TASKS_LIST = "reload_tasks_list";
        String UPDATE_ALL_DATA = "update_all_data";
        String RELOAD_RELATED_TASKS = "reload_related_task";

        String MANUAL_LOGOUT = "manual_logout";
        String TASKS_LIST = "tasks_list";
        String PARENT_TASKS_LIST = "parent_tasks_list";
        String QUEUED_TASKS = "queued_tasks";
        String COMPLETED_TASKS = "queued_tasks";
        String SELECTED_LATLNG = "selected_latlng";
        String ADDRESS_TYPE = "address_type";

        /**
         * Plain job_id, unlike AppNotification.JOB_ID's obvalin_notification_job_id; the two name
         * different entries.
         */
        String JOB_ID = "job_id";

        String FILTERS = "filters";

        String CURRENT_FRAGMENT = "current_fragment";

    }

    /**
     * Preference keys. Some carry an obvalin_ prefix and some do not, so the stored text, not the
     * constant name, decides which entry is read. Keys are case-sensitive: IS_INVOICE_ENABLED is
     * stored as is_inVoice_enabled with a capital V, and any other spelling names a different
     * entry.
     */
    interface Prefs {

        String OBVALIN_LOCATION_MODE = "obvalin_location_mode";
        String ACCESS_TOKEN = "obvalin_access_token";
        String DEVICE_TOKEN = "obvalin_device_token";
        /**
         * LATITUDE/LONGITUDE and GOOD_LATITUDE/GOOD_LONGITUDE are separate entries, so writing one
         * pair leaves the other pair unchanged.
         */
        String LATITUDE = "obvalin_latitude";
        String LONGITUDE = "obvalin_longitude";
        String GOOD_LATITUDE = "good_latitude";
        String GOOD_LONGITUDE = "good_longitude";
        String OBVALIN_FLEET_STATUS = "obvalin_fleet_online_status";
        String APP_MANUAL_MODE = "obvalin_app_manual_mode";
        String APP_MODE = "obvalin_app_mode";
        String OBVALIN_USER_EMAIL = "obvalin_user_email";
        String OBVALIN_USER_PASSWORD = "obvalin_user_password";
        String LOGIN_STATUS = "login_status";
        String LOGIN_DATA = "login_data";
        String TRAFFIC_STATUS_ON_MAP = "traffic_status_on_map";
        String LAST_LOCATION_UPDATE_TIMESTAMP = "last_location_update_timestamp";
        String CANCEL_COUNT = "cancel_count";

        String PATH_SUMMARY_COUNTS = "path_summary_counts";

        String FLEET_ID = "fleet_id";

        String IS_UDP_ENABLED = "is_udp_enabled";
        String IS_ROUTING_ENABLED = "is_routing_enabled";
        String IS_CACHING_ENABLED = "is_caching_enabled";
        String IS_INVOICE_ENABLED = "is_inVoice_enabled";

        String FILTERS = "filters";
        String CURRENT_DAY_SLOTS = "current_day_slots";
        String IS_SESSION_EXPIRED = "is_session_expired";
        String IS_FLOATING_TUTORIAL_SHOWED = "is_floating_tutorial_showed";
    }

    /**
     * Change-type tags. Most are past-tense snake case, but the custom-field ones are the bare
     * verbs delete and update. CUSTOM_FIELD_AUDIO_DELETED and CUSTOM_FIELD_IMAGE_DELETED hold the
     * same string, so equals cannot tell them apart, and a switch cannot list both as case labels
     * because duplicate labels do not compile.
     */
    interface TaskDetailType {

        String STATE_CHANGED = "state_changed";
        String IMAGE_ADDED = "image_added";
        String IMAGE_DELETED = "image_deleted";
        String TEXT_ADDED = "text_added";
        String TEXT_UPDATED = "text_updated";
        String TEXT_DELETED = "text_deleted";
        String IMAGE_UPDATED = "image_updated";
        String BARCODE_ADDED = "barcode_added";
        String BARCODE_UPDATED = "barcode_updated";
        String BARCODE_DELETED = "barcode_deleted";
        String SIGNATURE_IMAGE_ADDED = "signature_image_added";
        String SIGNATURE_IMAGE_UPDATED = "signature_image_updated";
        String AUDIO_ADDED = "audio_added";
        String CUSTOM_FIELD_AUDIO_DELETED = "delete";
        String CUSTOM_FIELD_IMAGE_DELETED = "delete";
        String CUSTOM_FIELD_UPDATED = "update";
        String IMAGE_AND_TEXT_ADDED = "image_and_text_added";
        String CUSTOM_FIELD_IMAGE_ADDED = "custom_field_image_added";
    }

    /**
     * Pairs each setting key with a default value. The defaults are boxed to different types:
     * TRAFFIC_ON_MAP gives Boolean false, NAVIGATION_APP gives Integer 0, LANGUAGE gives the
     * String en, and NOTIFICATIONS_TONE gives null.
     */
    enum Setting {

        TRAFFIC_ON_MAP("traffic_on_map", false),
        NAVIGATION_APP("navigation_app", 0),
        NOTIFICATIONS("notifications_enabled", true),
        NOTIFICATIONS_SOUND("notifications_sound_enabled", true),
        NOTIFICATIONS_VIBRATIONS("notifications_vibrations_enabled", true),
        POWER_SAVING("power_saving_enabled", true),
        ON_BOARDING("on_boarding_status", true),
        NOTIFICATIONS_TONE("notifications_tone", null),
        NOTIFICATIONS_TONE_NAME("notification_tone_name", "Default"),
        /**
         * Its key, notifications_vibrations, is a prefix of NOTIFICATIONS_VIBRATIONS' key
         * notifications_vibrations_enabled, yet the two are separate entries.
         */
        NOTIFICATIONS_VIBRATION_LEVEL("notifications_vibrations", 0),
        LANGUAGE("language", "en"),
        /**
         * The only camel-case key among the settings; a stored entry must be named mapStyle
         * exactly.
         */
        MAP_STYLE("mapStyle", 1),
        REPEAT_NOTIFICATIONS("repeat_notifications", true);

        /**
         * Both fields are final and set once per constant in the constructor, so each constant's
         * key and default stay fixed for the life of the class.
         */
        private final String key;
        private final Object defaultValue;

        /**
         * Runs once per constant when the enum initialises. Because the parameter is Object,
         * literals such as false or 0 are autoboxed here into Boolean or Integer.
         */
        Setting(String key, Object defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        /**
         * Returns the stored key, which differs from name(): NOTIFICATIONS.getKey() is
         * notifications_enabled, while name() is NOTIFICATIONS.
         */
        public String getKey() {
            return key;
        }

        /**
         * Returns Object, so the caller casts to the type the constant was built with. For
         * example, (Boolean) POWER_SAVING.getDefaultValue() yields true, while (Boolean)
         * MAP_STYLE.getDefaultValue() throws ClassCastException because 1 was boxed as Integer.
         * NOTIFICATIONS_TONE returns null, and unboxing or dereferencing that throws
         * NullPointerException.
         */
        public Object getDefaultValue() {
            return defaultValue;
        }
    }

    interface CustomField {

        /**
         * Capitalised type names, some with hyphens. Matching by equals is case- and
         * spelling-exact: DATETIME is Date-Time, while the future and past variants spell
         * Datetime-, and URL is all capitals.
         */
        interface DataType {

            String BARCODE = "Barcode";
            String CHECKLIST = "Checklist";
            String CHECKBOX = "Checkbox";
            String DATETIME_FUTURE = "Datetime-Future";
            String DATETIME_PAST = "Datetime-Past";
            String DATE_FUTURE = "Date-Future";
            String DATE_PAST = "Date-Past";
            String DATE_TODAY = "Date-Today";
            String DATETIME = "Date-Time";
            String DATE = "Date";
            String DROP_DOWN = "Dropdown";
            String DOCUMENT = "Document";
            String EMAIL = "Email";
            String IMAGE = "Image";
            String NUMBER = "Number";
            String TABLE = "Table";
            String TELEPHONE = "Telephone";
            String TEXT = "Text";
            String URL = "URL";
            String AUDIO = "Audio";

        }

        /**
         * Mixes word values with digit strings. READABLE is the text 0 and WRITABLE the text 1, so
         * comparisons use equals on Strings rather than ints, and READ_ONLY contains a space.
         */
        interface EditableType {

            String READ_ONLY = "Read Only";
            String READABLE = "0";
            String WRITABLE = "1";
            String ALLOW_FLEET_INPUT = "Allow Fleet Input";
        }

        /**
         * Camel-case field labels for fare settings and destination coordinates, unlike the
         * snake-case keys elsewhere here.
         */
        interface Label {

            String FIXED_FARE = "baseFare";
            String FARE_PER_DISTANCE = "distanceFare";
            String FARE_PER_MIN = "timeFare";
            String FREE_MINUTES = "thresholdTime";
            String DISTANCE_UNIT = "distanceUnit";
            String THRESHOLD_DISTANCE = "thresholdDistance";
            String MIN_PICK_UP_DISTANCE = "minPickupDistance";
            String SURGE_FACTOR = "surgeFactor";
            String CURRENCY_SYMBOL = "currencySymbol";
            String DISTANCE_CONVERSION_FACTOR = "distanceConversionFactor";
            String DESTINATION_ADDRESS = "destinationAddress";
            String DESTINATION_LATITUDE = "destinationLatitude";
            String DESTINATION_LONGITUDE = "destinationLongitude";
        }


    }

    interface TablesTask {

        /**
         * Lower-case type names for table cells. They differ from CustomField.DataType values in
         * case, for example number here against Number there.
         */
        interface TableDataType {

            String TEXT = "text";
            String PHONE = "phone";
            String NUMBER = "number";
            String STATUS = "status";
            String LOCATION = "location";
        }

        /**
         * Button states held as digit strings. Declaration order is not numeric order, since
         * COMPLETED is 1 and CANCELLED is 2. An int from Integer.parseInt on the same text never
         * equals these Strings, so compare text with equals.
         */
        interface ActionButtonUI {

            String INITIAL = "0";
            String CANCELLED = "2";
            String COMPLETED = "1";

        }


    }

}
