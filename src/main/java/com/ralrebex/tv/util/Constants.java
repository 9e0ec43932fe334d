/*
 * Holds the app's shared constants: response keys and server result codes as strings, numeric ids
 * for handler messages and for request and result codes, intent and bundle key strings, storage
 * folder names, timing intervals and size limits. Fields declared in an interface are implicitly
 * public, static and final, so any class implementing it can use them unqualified. Every value
 * here is a compile-time constant, which the Java compiler copies into each class that reads it,
 * so changing one means rebuilding those classes too.
 */
package com.ralrebex.tv.util;

public interface Constants {

	public static final String	CONSUMER_KEY							= "YOUR_CONSUMER_KEY";

	public static final String	REDIRECT_URL							= "http://tvapi.example/tv_api/loginSina";

	public static final String	APP_VERSION								= "3.1.1";

	/**
	 * KEY_RESPONSE, KEY_RTVC_LIST and KEY_RESULTE_CODE are key strings; a lookup matches the
	 * value, not the field name, so only the value's exact spelling matters.
	 */
	public static final String	KEY_RESPONSE							= "Response";

	public static final String	KEY_RTVC_LIST							= "rtvc_list";

	public static final String	KEY_RESULTE_CODE						= "result-code";

	/**
	 * Result codes in this group are Strings, so a code read as text must be compared with equals;
	 * == compares references and can miss an equal string built at runtime.
	 */
	public static final String	VALUE_RESULT_CODE_SUCCESS				= "0";

	public static final String	VALUE_RESULT_CODE_WEIBO_AUTH_FAILURE	= "1";

	/**
	 * RESULT_CODE_OUT_OF_TIME and VALUE_RESULT_CODE_WEIBO_AUTH_TIMEOUT are ints, unlike the string
	 * codes around them, so they cannot be compared directly with a String code without a
	 * conversion.
	 */
	public static final int		RESULT_CODE_OUT_OF_TIME					= 1;

	public static final int		VALUE_RESULT_CODE_WEIBO_AUTH_TIMEOUT	= 9999;

	public static final String	VALUE_RESULT_CODE_SCORE_LACK			= "4113";

	public static final String	VALUE_RESULT_CODE_CHATROOM_CLOSED		= "3150";

	public static final String	VALUE_RESULT_CODE_APP_NO_APP_DATE		= "3127";

	public static final String	VALUE_RESULT_CODE_BIND_FAILED			= "3118";

	public static final String	RESULT_CODE_NOT_INCLUDE					= "3166";

	/**
	 * MSG_HANDLER ids are spread over several bands, 0 to 60, 100 to 106, 200 to 229, 300 to 313,
	 * plus 1000000 for system exit, with values skipped inside the first band, so check every band
	 * before adding a new id.
	 */
	public static final int		MSG_HANDLER_LOADING_BLOCK_START			= 1;

	public static final int		MSG_HANDLER_LOADING_BLOCK_STOP			= 2;

	/**
	 * At 0 this is the lowest id here and sits out of numeric order among ids 1 to 3.
	 */
	public static final int		MSG_HANDLER_SUCCESS_COLUMN_RECOMMEND	= 0;

	public static final int		MSG_HANDLER_FAILED_COLUMN_RECOMMEND		= 3;

	public static final int		MSG_HANDLER_DOWNLOAD_IMAGE_FAILED		= 4;

	public static final int		MSG_HANDLER_CACHE_CLEAR_IMAGE_PROGRESS_DATA	= 5;

	public static final int		MSG_HANDLER_CACHE_CLEAR_IMAGE_MEMOERY_TOTOAL	= 6;

	public static final int		MSG_HANDLER_GET_LARGER_IMAGE_SUEEESS	= 7;

	public static final int		MSG_HANDLER_GIF_LOADING_PROGRESS		= 8;

	public static final int		MSG_HANDLER_FAILED_CREATE_RALREBEX_FOLDER	= 9;

	public static final int		MSG_HANDLER_SUCCESS_COLUMN_LIVE_TAG		= 10;

	public static final int		MSG_HANDLER_SUCCESS_GET_DATA			= 11;

	public static final int		MSG_HANDLER_FAILED_GET_DATA				= 12;

	public static final int		MSG_HANDLER_SUCCESS_COLUMN_SPECIFIC		= 13;

	public static final int		MSG_HANDLER_FAILED_COLUMN_LIVE_TAG		= 14;

	public static final int		MSG_HANDLER_FAILED_MSG					= 15;

	public static final int		MSG_HANDLER_SUCCESS_MSG					= 16;

	/**
	 * Ids 17, 19 and 20 are not assigned; the band resumes at 21.
	 */
	public static final int		MSG_HANDLER_FAILED_MSG_COUNT			= 18;

	public static final int		MSG_HANDLER_SEND_COMMENT_SUCESS			= 21;

	public static final int		MSG_HANDLER_INPUT_IN_SCOPE				= 22;

	public static final int		MSG_HANDLER_INPUT_OUT_SCOPE				= 23;

	public static final int		MSG_HANDLER_SUCCESS_GET_ATTENTION		= 24;

	public static final int		MSG_HANDLER_SUCCESS_GET_ORDER			= 25;

	public static final int		MSG_HANDLER_EXIT_NOT					= 27;

	public static final int		MSG_HANDLER_EPG_SHOW_TIPS				= 28;

	public static final int		MSG_HANDLER_EPG_SHOW_NOW				= 29;

	public static final int		MSG_HANDLER_SUCCESS_EPG					= 30;

	public static final int		MSG_HANDLER_FAILED_EPG					= 31;

	public static final int		MSG_HANDLER_EPG_SHOW_SEPCIAL			= 32;

	public static final int		MSG_HANDLER_EPG_SHOW_PAGE_FIRST			= 33;

	public static final int		MSG_HANDLER_SUCCESS_COLUMN_LIVE_TAG_MORE	= 34;

	public static final int		MSG_HANDLER_FAILED_COLUMN_LIVE_TAG_MORE	= 35;

	public static final int		MSG_HANDLER_DOWNLOAD_UPDATE				= 36;

	public static final int		MSG_HANDLER_DOWNLOAD_FAILED				= 37;

	public static final int		MSG_HANDLER_DOWNLOAD_TOTAL				= 38;

	public static final int		MSG_HANDLER_DOWNLOAD_FINISH				= 39;

	public static final int		MSG_HANDLER_SHOW_ERROR_INFO				= 40;

	public static final int		MSG_HANDLER_HIDE_ERROR_INFO				= 41;

	public static final int		MSG_HANDLER_FAILED_COLUMN_SPECIFY		= 42;

	public static final int		MSG_HANDLER_SUCCESS_GET_DATA_NULL		= 43;

	public static final int		MSG_HANDLER_UI_CHANGE					= 44;

	public static final int		MSG_HANDLER_SEND_COMMENT_FAILED			= 45;

	public static final int		MSG_HANDLER_NO_DATA_RECOMMEND			= 46;

	public static final int		MSG_HANDLER_NO_DATA_MY_FAVOURITE		= 47;

	public static final int		MSG_HANDLER_SUCCESS_FEEDBACK			= 48;

	public static final int		MSG_HANDLER_FAILED_FEEDBACK				= 49;

	public static final int		MSG_HANDLER_EPG_CLEAR_ADAPTER_DATA		= 50;

	public static final int		MSG_HANDLER_SCREEN_DARK					= 51;

	public static final int		MSG_HANDLER_SCREEN_LIGHT				= 52;

	public static final int		MSG_HANDLER_EPG_SHOW_NOW_ANIM_LEFT		= 54;

	public static final int		MSG_HANDLER_EPG_SHOW_NOW_ANIM_RIGHT		= 55;

	public static final int		MSG_HANDLER_WEIBO_AUTH_FAILURE			= 56;

	public static final int		MSG_HANDLER_AUTH_OUT_OF_TIME			= 60;

	/**
	 * At 1000000 this id is far above every other message id, so it cannot collide with any value
	 * in the numbered bands.
	 */
	public static final int		MSG_HANDLER_SYSTEM_EXIT					= 1000000;

	/**
	 * Holds 301, the same value as MSG_HANDLER_REPOST_FAIL below; a Java switch rejects two case
	 * labels with equal constant values, so one switch cannot list both.
	 */
	public static final int		MSG_HANDLER_FAILURE_RECOMMEND_LAYOUT	= 301;

	public static final int		MSG_HANDLER_SUCCESS_RECOMMEND_SPORT_EVENT	= 302;

	public static final int		MSG_HANDLER_FAILURE_RECOMMEND_SPORT_EVENT	= 303;

	public static final int		MSG_HANDLER_GET_SHARE_CONTENT_SUCCESS	= 305;

	public static final int		MSG_HANDLER_GET_SHARE_CONTENT_FAILED	= 306;

	public static final int		MSG_HANDLER_ADVANCETIPS_INVISABLE		= 307;

	/**
	 * MSG_UPDATE_TIME, MSG_SET_AD_BACKGROUND and the two MSG_ACTION ids continue the 300 band
	 * without the MSG_HANDLER prefix, so searching for that prefix alone misses them.
	 */
	public static final int		MSG_UPDATE_TIME							= 308;

	public static final int		MSG_SET_AD_BACKGROUND					= 309;

	public static final int		MSG_ACTION_STOP							= 310;

	public static final int		MSG_ACTION_CHANGE_TV					= 311;

	public static final int		MSG_HANDLER_PAUSE_THREAD				= 312;

	public static final int		MSG_HANDLER_RESUME_THREAD				= 313;

	/**
	 * Holds 300, as does MSG_HANDLER_REPOST_SUCCESS on the next field, so the same switch rule as
	 * for 301 applies.
	 */
	public static final int		MSG_HANDLER_SUCCESS_RECOMMEND_LAYOUT	= 300;

	public static final int		MSG_HANDLER_REPOST_SUCCESS				= 300;

	public static final int		MSG_HANDLER_REPOST_FAIL					= 301;

	/**
	 * RESULT_CODE ids use the 3000 band and REQUEST_CODE ids the 1000 band, so a request code
	 * never equals a result code; the last digits do not always pair up, e.g.
	 * REQUEST_CODE_BIND_WEIBO is 1004 while RESULT_CODE_SYS_BIND_WEIBO is 3006.
	 */
	public static final int		RESULT_CODE_LOGIN_WEIBO					= 3001;

	public static final int		RESULT_CODE_SYS_MSG_COLUMN				= 3002;

	public static final int		RESULT_CODE_SYS_MSG_ACTIVITY			= 3003;

	public static final int		RESULT_CODE_SYS_MSG_FAVOURIT			= 3004;

	public static final int		RESULT_CODE_SYS_ACCOUNT_LOGOUT			= 3005;

	public static final int		RESULT_CODE_SYS_BIND_WEIBO				= 3006;

	public static final int		RESULT_CODE_COLUMN_INFO_PREVIOUS_COLUMN_LIST	= 3007;

	public static final int		RESULT_CODE_PREVIOUS_COLUMN_LIST		= 3000;

	public static final int		RESULT_CODE_EPG							= 3008;

	public static final int		RESULT_CODE_ACCOUNT_INFO				= 3009;

	public static final int		RESULT_CODE_IMAGE_SHOW					= 3010;

	public static final int		RESULT_CODE_SYS_MSG_TO_ACTION			= 3011;

	public static final int		RESULT_CODE_FINISH_ACTION_ACTIVITY		= 3012;

	public static final int		RESULT_CODE_GROUP_GOODS_COVER_FAV_CHANGED	= 3013;

	public static final int		RESULT_CODE_ADV							= 3014;

	/**
	 * These two are ints in the 31xx band, beside string codes such as
	 * VALUE_RESULT_CODE_CHATROOM_CLOSED; matching either against a String field needs a conversion
	 * first.
	 */
	public static final int		RESULT_CODE_CHATROOM_NOT_EXIST			= 3156;

	public static final int		RESULT_CODE_CHATROOM_FULL				= 3157;

	public static final int		REQUEST_CODE_LOGIN_WEIBO				= 1001;

	public static final int		REQUEST_CODE_SYS_MSG					= 1002;

	public static final int		REQUEST_CODE_ACCOUNT_SETTING			= 1003;

	public static final int		REQUEST_CODE_PREVIOUS_COLUMN_LIST		= 1000;

	public static final int		REQUEST_CODE_BIND_WEIBO					= 1004;

	public static final int		REQUEST_CODE_COLUMN_INFO_PREVIOUS_COLUMN_LIST	= 1005;

	public static final int		REQUEST_CODE_EPG						= 1006;

	public static final int		REQUEST_CODE_ACCOUNT_INFO				= 1007;

	public static final int		REQUEST_CODE_IMAGE_SHOW					= 1008;

	public static final int		REQUEST_CODE_PERSONAL_CENTER			= 1009;

	public static final int		REQUEST_CODE_START_ACTION_ACTIVITY		= 1010;

	public static final int		REQUEST_CODE_GROUP_GOODS_ACTIVITY		= 1011;

	/**
	 * Belongs to the 100 to 106 band even though it is declared among the 200-band ids.
	 */
	public static final int		MSG_HANDLER_VIDEO_READY					= 106;

	public static final int		MSG_HANDLER_EPG_IDENTIFY_QUIT			= 200;

	public static final int		MSG_HANDLER_EPG_IDENTIFY_SUCCESS		= 201;

	public static final int		MSG_HANDLER_EPG_IDENTIFY_FAILURE_CONTENT	= 202;

	public static final int		MSG_HANDLER_EPG_IDENTIFY_FAILURE_NETWORK	= 203;

	public static final int		MSG_LOCATION_UPDATE_TIMEOUT				= 204;

	public static final int		MSG_PRELOAD_SUCCESS						= 205;

	public static final int		MSG_HANDLER_JOIN_CHATROOM_SUCCESS		= 206;

	public static final int		MSG_HANDLER_JOIN_CHATROOM_FAILED		= 207;

	public static final int		MSG_HANDLER_GET_USERSCORE_SUCCESS		= 208;

	public static final int		MSG_HANDLER_GET_USERSCORE_FAILED		= 209;

	public static final int		MSG_HANDLER_VOTE_SUCCESS				= 210;
	
	/**
	 * The share and action ids 100 to 105 are declared out of numeric order; with 106 above they
	 * fill the 100 band without gaps.
	 */
	public static final int		MSG_HANDLER_SUCCESS_ACTION_SHARE		= 102;

	public static final int		MSG_HANDLER_FAILED_ACTION_SHARE			= 103;

	public static final int		MSG_HANDLER_FAILED_AUTH_ACTION_SHARE	= 105;

	public static final int		MSG_HANDLER_SUCCESS_GET_ACTION			= 100;

	public static final int		MSG_HANDLER_FAILED_GET_ACTION			= 101;

	public static final int		MSG_HANDLER_FAILED_ACTION_SUBMIT_ANSWER		= 104;

	/**
	 * Ids 211 to 229 continue the band begun at 200, and no value inside that band is used twice.
	 */
	public static final int		MSG_HANDLER_LEAVE_CHATROOM_SUCCESS		= 211;

	public static final int		MSG_HANDLER_LEAVE_CHATROOM_FAILED		= 212;

	public static final int		MSG_HANDLER_SCORE_LACK_FAILED			= 213;

	public static final int		MSG_HANDLER_SLEEP						= 214;

	public static final int		MSG_HANDLER_CHATROOM_CLOSED				= 215;

	public static final int		MSG_HANDLER_WAIT_VOTE_RESULT			= 216;

	public static final int		MSG_HANDLER_VOTE_FAILED					= 217;

	public static final int		MSG_HANDLER_NO_CHATROOM					= 218;

	public static final int		MSG_HANDLER_GET_SCORE_SUCCESS			= 219;

	public static final int		MSG_HANDLER_GET_SCORE_FAILED			= 220;

	public static final int		MSG_HANDLER_KICKOUT_SUCCESS				= 221;

	public static final int		MSG_HANDLER_KICKOUT_FAILED				= 222;

	public static final int		MSG_HANDLER_GET_INDEX_ADVS_SUCCESS		= 223;

	public static final int		MSG_HANDLER_GET_INDEX_ADVS_FAILED		= 224;

	public static final int		MSG_HANDLER_NOT_IN_CHATROOM				= 225;

	public static final int		MSG_HANDLER_AUTO_SCROLL_INDEX_ADVS		= 226;

	public static final int		MSG_HANDLER_SCROLL_LIST_VIEW			= 227;

	public static final int		MSG_HANDLER_CREATE_CHATROOM_SUCCESS		= 228;

	public static final int		MSG_HANDLER_CREATE_CHATROOM_FAILED		= 229;

	/**
	 * Sender and receiver must use the same key string, and two keys with equal values would
	 * overwrite each other in one key-value map; most values follow the field name in lower case,
	 * but some do not, e.g. INTENT_NAME_URL is "intent_url".
	 */
	public static final String	INTENT_FROM_RANK2_URL					= "intent_rank2_url";

	public static final String	INTENT_FROM_RANK2_TITLE					= "intent_rank2_title";

	public static final String	INTENT_FROM_RANK2_TYPE					= "intent_rank2_rank_type";

	public static final String	ACTION_USER_BINDED						= "action.user.binded";

	public static final String	INTENT_NAME_COLUMN						= "intent_name_column";

	public static final String	INTENT_NAME_COLUMN_ID					= "intent_name_column_id";

	public static final String	INTENT_NAME_CHANNEL_ID = "intent_name_channel_id";

	public static final String	INTENT_NAME_COLUMN_NAME					= "intent_name_column_name";

	public static final String	INTENT_NAME_COLUMN_IMAGE_URL			= "intent_name_column_image_url";

	public static final String	INTENT_NAME_COMMENT_COLUMN				= "intent_name_comment_column";

	public static final String	INTENT_NAME_COMMENT_COLUMN_ID			= "intent_name_comment_column_id";

	public static final String	INTENT_NAME_COLUMN_INFO_WEIBO_ID		= "intent_name_column_info_weibo_id";

	public static final String	INTENT_NAME_COLUMN_INFO_WEIBO_TYPE		= "intent_name_column_info_weibo_type";

	public static final String	INTENT_NAME_COLUMN_INFO_COLUMN			= "intent_name_column_info_column";

	public static final String	INTENT_NAME_DATA						= "intent_name_data";

	public static final String	INTENT_NAME_TAG							= "intent_name_tag";

	public static final String	INTENT_NAME_TAG_INFO_ITEM				= "intent_name_tag_info_item";

	public static final String	INTENT_NAME_FROM						= "intent_name_from";

	public static final String	INTENT_NAME_FROM_HOME					= "intent_name_from_home";

	public static final String	INTENT_NAME_SYSTEM_TIME					= "intent_name_system_time";

	public static final String	INTENT_NAME_SYSTEM_MSG_COUNT			= "intent_name_sys_msg_count";

	public static final String	INTENT_NAME_URL							= "intent_url";

	public static final String	INTENT_NAME_URL_WEIBO_BIND				= "intent_url_weibo_bind";

	public static final String	INTENT_URL_FROM_TYPE					= "url_from_type";

	public static final String	INTENT_URL_FROM_ID						= "url_from_type_id";

	public static final String	INTENT_NAME_CURRENT_TIME				= "intent_name_current_time";

	public static final String	INTENT_NAME_USER_VOTE					= "intent_name_user_vote";

	public static final String	INTENT_NAME_USER_VOTE_STR				= "intent_name_user_vote_str";

	public static final String	INTENT_NAME_EPG							= "intent_name_epg";

	public static final String	INTENT_NAME_FEED_ID						= "intent_name_feed_id";

	public static final String	INTENT_NAME_URL_TYPE					= "intent_name_url_type";

	public static final String	INTENT_NAME_URL_VIDEO					= "intent_name_url_video";

	public static final String	INTENT_NAME_GROUP_GOODS					= "intent_name_group_goods";

	public static final String	INTENT_NAME_FAV_WITH_NETWORK			= "intent_name_fav_with_network";

	public static final String	INTENT_NAME_IDENTIFY					= "intent_name_identify";

	public static final String	OPEN_ACTION_ACTIVITY					= "intent.open.action.activity";

	public static final String	INTENT_NAME_DOWNLOAD_FILE				= "intent_name_download_file";

	public static final String	INTENT_NAME_CHATROOM					= "intent_name_chatroom";

	public static final String	INTENT_RANK_ITEM						= "intent_name_rank_item";

	public static final String	INTENT_RANK_ITEM_ID						= "intent_name_rank_item_id";

	/**
	 * Comparisons with these lower-case tags through equals are case-sensitive, so "Sina" would
	 * not match.
	 */
	public static final String	TAG_WEIBO_SINA							= "sina";

	public static final String	TAG_WEIBO_QQ							= "qq";

	/**
	 * These paths are relative. The cache and save folders sit under RALREBEX_TV_SDCARD_PATH, so
	 * renaming the root means changing all three constants.
	 */
	public static final String	RALREBEX_TV_SDCARD_PATH					= "RalreBexTV";

	/**
	 * The leading dot makes .cache a hidden folder on Unix-like file systems, so default listings
	 * skip it.
	 */
	public static final String	RALREBEX_TV_CACHE_PATH						= "RalreBexTV/.cache";

	public static final String	RALREBEX_TV_SAVE_PATH						= "RalreBexTV/save";

	/**
	 * 100 × 1024 × 1024 is 104,857,600, i.e. 100 MiB when counted in bytes; the product is
	 * computed in int, fits, and is then widened to long.
	 */
	public static final long	NUM_UPLINE_CACHE						= 100 * 1024 * 1024;

	/**
	 * Seven days in milliseconds: 1000 × 60 × 60 × 24 × 7 = 604,800,000. Field and product are
	 * int, whose maximum is 2,147,483,647, so 25 days (2,160,000,000) would overflow; a longer
	 * span needs a long field and a 1000L factor.
	 */
	public static final int		NUM_DAY_NOT_DELETE						= 1000 * 60 * 60 * 24 * 7;

	/**
	 * 1000 × 60 × 10 = 600,000, ten minutes in milliseconds; like the timings below, the int
	 * product is widened to long.
	 */
	public final static long	TIME_WAKEUP								= 1000 * 60 * 10;

	/**
	 * 60,000, one minute on the same millisecond scale.
	 */
	public final static long	TIME_SCREEN_DARK						= 1000 * 60;

	/**
	 * TIMEOUT_EXIT is 2,000 and the two defaults below are 5,000 and 10,000, on the same
	 * millisecond scale as the intervals above.
	 */
	public final static long	TIMEOUT_EXIT							= 2 * 1000;

	public final static long	TIME_DEFAULT_MSG						= 5 * 1000;

	public final static long	TIME_DEFAULT_LIVE_STREAM				= 10 * 1000;

	/**
	 * TV_ID and TV_COLUMN_ID are digit strings, not ints, so comparing them with numeric ids needs
	 * a conversion.
	 */
	public final static String	TV_ID									= "50";

	public final static String	TV_COLUMN_ID							= "6594";

	public final static String	ACTION_TIME_HOUR_HALF					= "action_time_hour_half";

	public final static String	DISPATCH_CHANNEL						= "493901";

	/**
	 * Begins with a slash, unlike the relative folder names above.
	 */
	public final static String	SMART_TV_AD_PATH						= "/AD";

	public final static int		PLAY_DATA_TYPE_NORMAL					= 1;

	public final static int		PLAY_DATA_TYPE_PERIOD_VIDEO				= 2;

	public final static int		GROUP_TYPE_PERIOD_VIDEO					= -1;

	public final static String	BUNDLE_LOADING_CONTENT					= "bundle_loading_content";

	/**
	 * The value is "bundle_loading_tile", not the field name; code that writes the key as text
	 * instead of using this field must match that exact spelling.
	 */
	public final static String	BUNDLE_LOADING_TITLE					= "bundle_loading_tile";

	public final static String	ACTION_DELETE_BATCH_FAV					= "action_delete_batch_fav";

	public static final String	INTENT_NAME_ADV							= "intent_name_adv";

	public static final String	INTENT_ACTIVE_ID						= "intent_active_id";

	public static final String	INTENT_FROM_EPG							= "intent_from_epg";

	/**
	 * Column status codes 0, 1 and 2 stand for not played, playing and played; no other status
	 * value is named here.
	 */
	public static final int		STATUS_COLUMN_UNPLAY					= 0;

	public static final int		STATUS_COLUMN_PLAYING					= 1;

	public static final int		STATUS_COLUMN_PLAYED					= 2;

	public final static boolean	IS_MULTIPLE								= true;

	public final static boolean	NOT_UPDATE								= false;

	public static final int		FLAG_ADV_MAIN							= 1;

	public static final int		FLAG_ADV_EPG							= 2;

	public static final String	INTENT_NAME_ADV_FLAG					= "intent_name_adv_flag";

	/**
	 * 20,971,520 is 20 × 1,048,576, i.e. 20 MiB when counted in bytes; the predicted ad size below
	 * is 1 MiB, and the max ad file size is 3 × 1,048,576 = 3,145,728.
	 */
	public static final long	INTERNAL_MEMORY_REMAINNIG_SPACE			= 20971520;

	public static final long	INTERNAL_MEMORY_AD_PREDICT_SIZE			= 1048576;

	public static final long	INTERNAL_MEMORY_AD_MAX_FILE_SIZE		= 1048576 * 3;

	public static final String	INTENT_NAME_COPYTRIGHT_VIDEO			= "intent_name_copyright_video";

}
