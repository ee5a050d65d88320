/*
 * Groups the SDK's shared constants into nested interfaces by topic: broadcast action strings,
 * endpoint URLs, error messages, default setting values, request parameter names, stored setting
 * keys, log file names, and fingerprint algorithm names with their numeric codes. Every field
 * declared in an interface is implicitly public, static and final. Each one here is a primitive or
 * String compile-time constant, so the compiler copies its value into every class that reads it,
 * and those classes must be recompiled after a value changes or they keep the old one. No type
 * here has methods or mutable state.
 */
package com.zalteza.zapr.basedatasdk.constants;

public interface BaseDataSDKConst {

    /**
     * The action strings share the "z.broadcast.action." prefix, while the CONFIG_UPDATE_* values
     * further down are plain keys without it.
     */
    interface BaseActions {
        String ACTION_START = "z.broadcast.action.START";
        String ACTION_STOP = "z.broadcast.action.STOP";
        String ACTION_DESTROY = "z.broadcast.action.DESTROY";
        String ACTION_CONFIG_UPDATE = "z.broadcast.action.CONFIG_UPDATE";

        String ACTION_LOW_PRIORITY_OR_NO_PERM = "z.broadcast.action.ACTION_LOW_PRIORITY_OR_NO_PERM";

        /**
         * Callers receive only the string values, and several values are spelled differently from
         * their constant names. Renaming a constant leaves its value unchanged, while editing a
         * value changes it for every caller.
         */
        String CONFIG_UPDATE_FP_SERVICE_ALARMS = "config_update_service_alive_alarm";
        String CONFIG_UPDATE_RESET_SYNC_ALARMS = "config_upadte_reset_sync_alarms";
        String CONFIG_UPDATE_RESET_FP_ALARMS = "config_upadte_reset_fp_alarms";
        String CONFIG_UPDATE_CLEAR_DB = "config_upadte_clear_db";
    }

    interface Urls {
        String URL_SYNC_SERVER = "https://api.example/sync/v1";
        String URL_PROGRESSIVE_UPLOAD = "https://upload.example/submit_sample";
        String URL_ANALYTICS = "https://api.example/viewers/analytics";
        String URL_SETTING = "https://api.example/settings.json";
        String URL_TIMESYNC = "https://upload.example/timesync";
        String URL_ACTIVE_MATCHER = "https://matcher.example/match_progressive";
    }

    /**
     * Fixed messages with no format placeholders.
     */
    interface Errors {
        String ERROR_FETCHING_ADVT_ID = "Error while fetching Advertising Id";
        String SYNC_SERV_API_CALL_ERROR = "Error while making sync server api call";
        String SYNC_SERV_JSON_ERROR = "Error while generating SyncServer JSON";
        String SYNC_SERV_JSON_NULL = "SyncServer call JSON object is null/empty";
        String SYNC_SERV_CALL_ERROR = "Error while making SyncServer call";
        String ERROR_PROVIDER_URI_NULL = "Provider URI is null";
        String ERROR_COPYING_OPT_OUT_FLAG = "Error copying optout flag from old sdk";
    }

    /**
     * The defaults mix units. Some are milliseconds built from SEC_IN_MILLIS or MINUTE_IN_MS, and
     * others are counts or minutes, so check the unit before reusing a value elsewhere.
     */
    interface DefaultValues {
        /**
         * Of all the boolean defaults in this interface, only this one and
         * ACTIVE_MATCHER_DEFAULT_ENABLED are true.
         */
        boolean PASS_LOCATION_IN_FINGERPRINT = true;
        boolean CAN_OTHER_APP_USE_MIC = false;
        boolean IS_ANALYTICS_ADDED = false;
        boolean STOP_SERVICE = false;
        boolean RESET_DATA = false;
        boolean ACTIVE_MATCHER_DEFAULT_ENABLED = true;
        boolean IS_SAMPLING_BASED_ON_FREQ_ARRAY = false;
        boolean USE_GZIP_FOR_FP_UPLOAD = false;
        boolean USE_PRIORITY_CHECKER_SERVICE = false;
        boolean USE_RTC_WAKEUP = false;
        boolean USE_JOB_SCHEDULER = false;
        /** For Logs **/
        String LOG_LEVEL = "none";

        /**
         * Fingerprints
         **/
        int MAX_ROWS_FINGERPRINT = 20000;
        int FINGERPRINT_GRANULARITY = 1;
        int FINGERPRINT_EXPIRE_TIME = 48;
        int FINGERPRINT_COUNT = 7;

        /** Operation related **/
        int DEFAULT_HANDLER_INTERVAL = 30;
        /**
         * The product is evaluated in int arithmetic before being widened to long: 1 * 60 * 60 *
         * 1000 = 3,600,000 ms, one hour. A product larger than Integer.MAX_VALUE (about 24.8 days
         * in ms) would wrap before the widening, unless one factor is written as a long literal
         * such as 1000L.
         */
        long DEFAULT_CONFIG_ALARM_TIME = 1 * 60 * 60 * 1000;
        long REGISTRATION_DELAY_IN_MILLISEC = 5000;
        long CONFIG_ALARM_INITIAL_DELAY_IN_MILLISEC = 5000;
        /**
         * Service start delays are 7,000 ms, or 15,000 ms for the priority receiver path. Both are
         * longer than the 5,000 ms registration and config alarm delays above.
         */
        long DATA_SDK_SERVICE_START_DELAY_IN_MILLISEC = 7000;
        long DATA_SDK_SERVICE_START_DELAY_FROM_PRIORITY_RECEIVER = 15000;
        long SERVICE_ALIVE_CHECK_PERIOD = 15;
        /** Uploads **/
        long FREQ = 4;
        /**
         * 5 * 60 * 1000 = 300,000 ms, computed in int and then stored as a long.
         */
        long MIN_LATENCY_5_MIN = 5 * 60 * 1000;
        /**
         * The default value 2 is the TIME_TICK code in the FP_APPROACH interface below.
         */
        int FP_APPROACH = 2;
        boolean ACQUIRE_WAKELOCK = false;

        /** Settings **/
        int SETTINGS_SDK_TYPE = 5;
        int SDK_PRIORITY = 90000;
        /**
         * 6 * 60 = 360 minutes, the same span as SYNC_FREQ_IN_MINUTES.
         */
        int DEFAULT_CONFIG_SETTING_JSON_FREQ_IN_MINUTES = 6 * 60;
        /**
         * SEC_IN_MILLIS is an int, so products that use it stay in int arithmetic. MINUTE_IN_MS is
         * a long, so products that use it are computed in long.
         */
        int SEC_IN_MILLIS = 1000;
        long MINUTE_IN_MS = 1000 * 60;
        long FREQ_IN_SEC = 30;
        /**
         * 2 * MINUTE_IN_MS = 120,000 ms, computed in long.
         */
        long CONFIG_REQUEST_BUFFER_TIME = 2 * MINUTE_IN_MS;
        String KEY_DYNAMIC_FREQ = "dynamic_freq_";
        String RESET_ALARM_DUE_TO_DYNAMIC_FREQ_CHANGE = "resetAlarmDueToDynamicFreqChange";
        String LAST_FP_ALARM_TIME = "last_fp_alarm_time";
        /**
         * The bounds run from 1 to 30. MIN_DYNAMIC_FREQ must stay at or below MAX_DYNAMIC_FREQ, or
         * no value can satisfy both.
         */
        int MIN_DYNAMIC_FREQ = 1;
        int MAX_DYNAMIC_FREQ = 30;
        // Default Queries Params
        int MAX_BATCH_SIZE = 10;
        /**
         * MAX_BATCH_SIZE is 10 and MIN_BATCH_SIZE is 2. The minimum must stay at or below the
         * maximum, or no batch size can satisfy both limits.
         */
        int MIN_BATCH_SIZE = 2;
        /**
         * The timeouts are in ms: 10 * 1,000 = 10,000 to connect and 25,000 to read. The
         * fingerprint read timeout is 50,000, twice the general read timeout.
         */
        int CONNECTION_TIMEOUT = 10 * SEC_IN_MILLIS;
        int READ_TIMEOUT = 25 * SEC_IN_MILLIS;
        int READ_TIMEOUT_FINGERPRINT = 50 * SEC_IN_MILLIS;
        // Default Sync Freq
        int SYNC_FREQ_IN_MINUTES = 30 * 12; // 6 hours
        /**
         * 5 * 60 * 1,000 = 300,000 ms. This equals MIN_LATENCY_5_MIN in value, but it is typed int
         * rather than long.
         */
        int SYNC_FIRST_ALARM_DELAY = 5 * 60 * SEC_IN_MILLIS;

        /**
         * The job timings are computed in long. Each flex time is 10 * 60,000 = 600,000 ms, and
         * the interval below it is 30 * 60,000 = 1,800,000 ms.
         */
        long SYNC_JOB_SERVICE_FLEX_TIME = 10 * MINUTE_IN_MS;
        long CONFIG_JOB_SERVICE_FLEX_TIME = 10 * MINUTE_IN_MS;
        long ARIEL_JOB_SERVICE_INTERVAL = 30 * MINUTE_IN_MS;
        long ARIEL_JOB_SERVICE_FLEX_TIME = 10 * MINUTE_IN_MS;

        /** Settings **/
        int ALARM_DURATION_REGISTER_APP = 30 * 60 * SEC_IN_MILLIS;
        /**
         * Both alarm durations are int milliseconds. App registration is 30 * 60 * 1,000 =
         * 1,800,000, and the priority check is 60 * 60 * 1,000 = 3,600,000, which equals
         * DEFAULT_CONFIG_ALARM_TIME.
         */
        int ALARM_DURATION_PRIORITY_CHECK_SERVICE = 60 * 60 * SEC_IN_MILLIS;
        /**
         * TYPE_AUDIO_DEFAULT and TYPE_AUDIO_EXT share the value 0, so a comparison against either
         * one matches the same type. Internal is 1, and external plus internal is 2.
         */
        int TYPE_AUDIO_DEFAULT = 0;
        int TYPE_AUDIO_EXT = 0;
        int TYPE_AUDIO_INT = 1;
        int TYPE_AUDIO_EXT_AND_INT = 2;
        /**
         * The external and internal pairs mirror each other: external has count 1 with granularity
         * 7, and internal has count 7 with granularity 1.
         */
        int EXTERNAL_COUNT = 1;
        int INTERNAL_COUNT = 7;
        int EXTERNAL_GRANULARITY = 7;
        int INTERNAL_GRANULARITY = 1;
        /**
         * Both stop values default to 0.
         */
        int STOP_TIME = 0;
        int STOP_DURATION = 0;

        /** Active Matcher **/
        int ACTIVE_MATCHER_DEFAULT_FP_COUNT = 7;
        /**
         * The active matcher defaults, count 7 and granularity 1, equal FINGERPRINT_COUNT and
         * FINGERPRINT_GRANULARITY.
         */
        int ACTIVE_MATCHER_DEFAULT_FP_GRANULARITY = 1;
        boolean SETTING_WIFI_SCAN_ENABLED = false;
        int WIFI_SCAN_RESULTS_TTL_IN_MIN = 60;

        /** Continuous FP **/
        long CONTINUOUS_FP_BUFFER = 2;
    }

    /**
     * There are three codes. The value 3 names both triggers together and equals ALARM_CLOCK |
     * TIME_TICK.
     */
    interface FP_APPROACH {
        int ALARM_CLOCK = 1;
        int TIME_TICK = 2;
        int BOTH_TIME_TICK_AND_ALARM_CLOCK = 3;
    }

    /**
     * These are key strings for sync server parameters. Some differ from their constant names: for
     * example, ANDROID_API_LEVEL_INT is "android_version" and LOCATION_LONGITUDE is "long".
     */
    interface SyncServerParam {
        String ANDROID_API_LEVEL_INT = "android_version";
        String APP_VERSION_NAME = "version_name";
        String APP_VERSION_NUMBER_INT = "version_number";
        String SDK_VERSION_STRING = "sdk_version_name";
        String SDK_VERSION_INT = "sdk_version";
        String DEVICE_ID = "device_id";
        String DEVICE_MAKE = "device_make";
        String DEVICE_MODEL = "device_model";
        String DEVICE_MAKE_AND_MODEL = "device";
        String DEVICE_BUILD_ID = "device_build_id";
        String DEVICE_BUILD_FINGERPRINT = "device_build_fingerprint";
        String DEVICE_BUILD_INCREMENTAL_VERSION = "device_build_incremental_version";
        String PACKAGE_NAME = "package_name";
        String CUSTOM_PARAMS_JSON_ARRAY = "custom_params";
        String CUSTOM_PARAM_NAME = "name";
        String CUSTOM_PARAM_VALUE = "value";
        String TIMEZONE_ID = "timezone_id";
        String AUDIO_PERMISSION = "audio_permission";
        String LOCATION_PERMISSION = "location_permission";
        String DEVICE_LANG = "device_lang";
        String IS_NETWORK_ROAMING = "is_network_roaming";
        String TIMEZONE = "timezone";
        String SIM_OPERATOR = "sim_operator";
        String MCC = "mcc"; //mobile country code
        String MNC = "mnc"; //mobile network code
        String LMT = "lmt";
        String ADVT_ID = "advertising_id";
        String IMEI = "imei";
        String COUNTRY_CODE = "countrycode";
        String LOCATION_LATITUDE = "lat";
        String LOCATION_LONGITUDE = "long";
        String LOCATION_ACCURACY = "loc_accuracy";
        String LOCATION_TIMESTAMP = "loc_timestamp";
        String NETWORK_TYPE = "network_type";
        String NETWORK_OPERATOR = "network_operator";
        String NETWORK_CID = "network_cid";
        String NETWORK_LAC = "network_lac";
        String NETWORK_PSC = "network_psc";
        String DEVICE_TIMESTAMP = "device_timestamp";
        String SUPPORTED_ABI = "supported_abi";
        //Keys for the custom params map containing imei, etc.
        String X_CUSTOM_PARAMETERS_MAP = "custom_parameters_map";
        String X_CUSTOM_PARAMETERS_MAP_UPDATED = "custom_parameters_map_updated";
    }

    /**
     * Sync params required to be added in the request header
     * <p/>
     * Similar to the ones in @SyncServerParam
     */
    interface ConfigServerHeaderParam {
        /**
         * Each value here is the same literal as the constant with the same name in
         * SyncServerParam, so all 13 keys must be edited together with those to stay identical.
         * SyncServerParam's device id, location, network and advertising keys have no counterpart
         * here.
         */
        String ANDROID_API_LEVEL_INT = "android_version";
        String APP_VERSION_NAME = "version_name";
        String APP_VERSION_NUMBER_INT = "version_number";
        String SDK_VERSION_STRING = "sdk_version_name";
        String SDK_VERSION_INT = "sdk_version";
        String DEVICE_MAKE = "device_make";
        String DEVICE_MODEL = "device_model";
        String DEVICE_MAKE_AND_MODEL = "device";
        String DEVICE_BUILD_ID = "device_build_id";
        String DEVICE_BUILD_FINGERPRINT = "device_build_fingerprint";
        String DEVICE_BUILD_INCREMENTAL_VERSION = "device_build_incremental_version";
        String PACKAGE_NAME = "package_name";
        String SUPPORTED_ABI = "supported_abi";
    }

    /**
     * Keys for stored values and settings. Some pairs share one string, so any map or JSON object
     * keyed by them treats each such pair as a single entry.
     */
    interface ConfigDbKeys {
        /**
         * The start-time key string is "SERVICE_STARTED_DATE", not the constant's name. The start
         * and stop default times are both 0.
         */
        String SERVICE_STARTED_TIME = "SERVICE_STARTED_DATE";
        long SERVICE_STARTED_DEFAULT_TIME = 0;
        String SERVICE_STOPPED_TIME = "SERVICE_STOPPED_TIME";
        long SERVICE_STOPPED_DEFAULT_TIME = 0;
        String IS_SDK_ALIVE = "is_sdk_alive";
        String IS_USER_OPTED_IN = "is_user_opted_in";
        String IS_OLD_SDK_UPDATE_DONE = "old_sdk_update_complete";
        String IS_SAMPLING_BASED_ON_FREQ_ARRAY = "is_sampling_based_on_freq_array";
        String SETTINGS_AUDIO_TYPE_INTERNAL_PARAMS = "audio_type_internal";
        String SETTINGS_AUDIO_TYPE_EXTERNAL_PARAMS = "audio_type_external";
        String IMEI_CAPTURE_ENABLED = "is_imei_capture_enabled";
        /**
         * flag for if device is registered
         */
        String IS_DEVICE_REGISTERED = "registered";
        String UNUPLOADED_SAMPLES_COUNT = "unuploaded_samples_count";
        /**
         * flag to store retry alarm time for device registeration
         */
        String REGISTRATION_RETRY_ALARM_TIME = "registration_retry_alarm_time";
        /**
         * key for last api call time with config server
         */
        String CONFIG_SERVER_ACCESS_TIME = "config_server_access_time";
        String UPLOAD_ID = "upload_id";
        String UPLOAD_ERROR_CODE = "upload_error_code";
        String UPLOAD_ERROR_MESSAGE = "upload_error_message";
        String UPLOAD_TIMESTAMP = "upload_timestamp";

        String SETTING_SETTINGS_JSON = "settings_json";
        String SETTING_JSON_FREQ_IN_MIN = "settings_json_freq";
        String SETTING_CURRENT_FG_APP = "current_fg_app";
        String SETTING_AUDIO_TYPE = "audio_type";
        String SETTING_JNI = "jni";
        String SETTING_AUDIO_TYPE_INTERNAL_JNI = "internal_jni";
        String SETTING_AUDIO_TYPE_INTERNAL_GRANULARITY = "internal_granularity";
        String SETTING_AUDIO_TYPE_INTERNAL_COUNT = "internal_count";
        String SETTING_AUDIO_TYPE_EXTERNAL_JNI = "external_jni";
        String SETTING_AUDIO_TYPE_EXTERNAL_GRANULARITY = "external_granularity";
        String SETTING_AUDIO_TYPE_EXTERNAL_COUNT = "external_count";
        String SETTING_LOG_LEVEL = "log_level";
        String SETTING_SDK_TYPE = "sdktype";
        String SETTING_SDK_VERSION = "sdkVersion";
        String SETTING_ENDPOINTS = "endpoints";
        String SETTING_URL_SETTINGS_JSON = "url_settings_json";
        String SETTING_URL_SYNC = "url_sync";
        String SETTING_URL_TIMESYNC = "url_timesync";
        String SETTING_URL_ANALYTICS = "url_analytics";
        String SETTING_MAX_ROWS_FP_DB = "max_rows_fingerprint";
        String SETTING_FINGERPRINT_COUNT = "fingerprint_count";
        String SETTING_FINGERPRINT_GRANULARITY = "fingerprint_granularity";
        String SETTING_FINGERPRINT_EXPIRE_TIME = "fingerprint_expire_time";
        String SETTING_HANDLER_INVOKE_INTERVAL = "handler_invoke_interval";
        String SETTING_SDK_PRIORITY = "sdk_priority";
        String SETTING_DYNAMIC_FREQUENCY_ARRAY = "dynamic_frequency";
        String SETTING_CURRENT_SAMPLING_FREQUENCY = "current_sampling_frequency";
        String SETTING_CAPTURE_SETTINGS = "capture_settings";
        String SETTING_DF_USE_RTC_WAKEUP = "use_rtc_wakeup";
        String SETTING_DF_FREQUENCY = "frequency";
        String SETTING_DF_HOUR = "hour";
        String SETTING_URL_SUBMIT_PROGRESSIVE_UPLOAD = "url_progressive_upload";
        /**
         * SETTING_FREQUENCY and SETTING_DF_FREQUENCY are both "frequency", and
         * SETTING_USE_RTC_WAKEUP and SETTING_DF_USE_RTC_WAKEUP are both "use_rtc_wakeup". Each
         * pair therefore reads and writes the same key.
         */
        String SETTING_FREQUENCY = "frequency";
        String SETTING_CONNECTION_TIMEOUT = "connection_timeout";
        String SETTING_READ_TIMEOUT = "read_timeout";
        String SETTING_READ_TIMEOUT_FINGERPRINT = "read_timeout_fingerprint";
        String SETTING_FP_APPROACH = "fp_approach";
        String SETTING_ACQUIRE_WAKELOCK = "acquire_wakelock";
        String SETTINGS_FREQUENCY_IN_SEC = "frequency_in_sec";

        String FREQUENCY_IN_MILISECONDS = "FREQUENCY_IN_MILISECONDS";
        String FIRST_ALARM_DELAY = "FIRST_ALARM_DELAY";
        /**
         * "USE_RTC_WAKEUP" differs from "use_rtc_wakeup" only in case. String keys in Java maps
         * and JSON objects are case-sensitive, so this is a separate key from
         * SETTING_USE_RTC_WAKEUP.
         */
        String USE_RTC_WAKEUP = "USE_RTC_WAKEUP";
        String SETTING_SUBMIT_PROGRESSIVE_UPLOAD = "progressive_upload";
        String SETTING_MAX_BATCH_SIZE = "max_batch_size";
        String SETTING_MIN_BATCH_SIZE = "min_batch_size";
        String SETTING_SYNC_FREQ = "sync_freq";
        String SETTING_USE_RTC_WAKEUP = "use_rtc_wakeup";
        String SETTING_USE_JOB_SCHEDULER = "use_job_scheduler";
        String SETTING_SERVICE_ALIVE_FREQ = "service_alive_freq";
        String SETTING_ANALYTICS = "analytics";
        String SETTING_UPLOAD_ANALYTICS = "upload_analytics_settings";
        String SETTING_ENABLE_ANALYTICS = "enable_analytics";
        String SETTING_USE_GZIP_FOR_FP_UPLOAD = "use_gzip_for_fp_upload";
        String SETTING_CURRENT_RTC_WAKEUP = "current_use_rtc_wakeup";
        String SETTING_COUNTRY = "country";
        String SETTING_SYNC = "sync";
        String SETTING_TIMESYNC = "timesync";
        String SETTING_RESET_DATA = "reset_data";
        String SETTING_STOP_SERVICE = "stop_service";
        String SETTING_STOP_TIME = "stop_time";
        String SETTING_STOP_DURATION = "stop_duration";

        /**
         * Active Matcher
         **/
        String ACTIVE_MATCHER_CONFIG = "active_matcher_config";
        /**
         * ACTIVE_UPLOAD_URL_ENDPOINT and ACTIVE_UPLOAD_ENDPOINT are different strings, so they
         * address separate entries.
         */
        String ACTIVE_MATCHER_ENABLED = "active_matcher_enabled";
        String ACTIVE_MATCHER_FP_COUNT = "active_fingerprint_count";
        String ACTIVE_MATCHER_FP_GRANULARITY = "active_fingerprint_granularity";
        String ACTIVE_MATCHER_JNI = "active_jni";
        String ACTIVE_UPLOAD_URL_ENDPOINT = "url_active_upload_endpoint";
        String ACTIVE_UPLOAD_ENDPOINT = "active_upload_endpoint";
        String SETTING_WHITELISTED_APPS_FOR_MIC_ACCESS = "whitelisted_apps_for_mic_access";
        String SETTING_PASS_LOCATION_IN_FINGERPRINT = "pass_location_with_fingerprint";
        String SETTING_CAN_OTHER_APP_USE_MIC = "can_other_app_use_mic";
        String SETTING_WIFI_SCAN_ENABLED = "wifi_scan_enabled";
        String SETTING_WIFI_SCAN_RESULTS_TTL_IN_MIN = "wifi_scan_ttl";

    }

    /**
     * Short base names with no path or extension.
     */
    interface LogFileName {
        String INIT_LOG = "init";
        String SYNC_LOG = "sync";
        String FP_MANAGER_LOGS = "fpManager";
        String CONFIG_LOG = "config";
        String PRIORITY_LOG = "priority";
        String FORE_GROUND_SERVICE_LOG = "ForeGroundService";

        String INVOKE_SAMPLING = "invoke_sampling";
    }

    /**
     * Each algorithm name has its own int code, from -1 for invalid through 4 for WL3. Names and
     * codes are separate literals, so each pair must be edited together.
     */
    interface JniAlgoType {
        String DEFAULT_JNI_ALGO = "WL3";

        String JNITYPE_INVALID = "Invalid";
        int JNITYPE_INVALID_CODE = -1;
        String JNITYPE_SC1 = "SC1";
        int JNITYPE_SC1_CODE = 0;
        String JNITYPE_SC2 = "SC2";
        int JNITYPE_SC2_CODE = 1;

        String JNITYPE_WL1 = "WL1";
        int JNITYPE_WL1_CODE = 2;
        String JNITYPE_WL2 = "WL2";
        int JNITYPE_WL2_CODE = 3;
        String JNITYPE_WL3 = "WL3";
        int JNITYPE_WL3_CODE = 4;

        /**
         * The external default pairs WL2 with 3, matching JNITYPE_WL2 and its code. The internal
         * default pairs WL3 with 4, matching JNITYPE_WL3. DEFAULT_JNI_ALGO and
         * ACTIVE_MATCHER_DEFAULT_JNI are also WL3.
         */
        String DEFAULT_EXTERNAL_JNI_ALGO = "WL2";
        int DEFAULT_EXTERNAL_JNI_ALGO_CODE = 3;

        String DEFAULT_INTERNAL_JNI_ALGO = "WL3";
        int DEFAULT_INTERNAL_JNI_ALGO_CODE = 4;

        String ACTIVE_MATCHER_DEFAULT_JNI = "WL3";
    }

}
