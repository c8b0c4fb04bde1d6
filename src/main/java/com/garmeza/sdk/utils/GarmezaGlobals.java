/*
 * Holds SDK-wide constants together with mutable public static debug flags that switch logging on
 * or off for each area. setLogLevel maps one GARMEZA_LOGGING_LEVEL value onto those flags.
 * DISABLED and VERBOSE set all six flags at once, while each ENABLE_ or DISABLE_ value touches
 * only its own flag, so successive calls add up. printSequence sends its messages through Logs at
 * error level.
 */
package com.garmeza.sdk.utils;

import android.annotation.SuppressLint;

public class GarmezaGlobals {

    public static final String INDEX_JSON_VERSION = "3.2";

    public enum GARMEZA_LOGGING_LEVEL {
        DISABLED,
        VERBOSE, // log all messages

        ENABLE_BASIC_LOGGING,
        ENABLE_JAVASCRIPT_LOGGING,
        ENABLE_PARSER_LOGGING,
        ENABLE_RENDER_LOGGING,
        ENABLE_ANIMATION_LOGGING,
        ENABLE_NETWORK_LOGGING,

        DISABLE_BASIC_LOGGING,
        DISABLE_JAVASCRIPT_LOGGING,
        DISABLE_PARSER_LOGGING,
        DISABLE_RENDER_LOGGING,
        DISABLE_ANIMATION_LOGGING,
        DISABLE_NETWORK_LOGGING;

        @Override
        @SuppressLint("DefaultLocale")
        public String toString() {
            String s = super.toString();
            // Keeps the first character and lowercases the rest, so ENABLE_BASIC_LOGGING prints as
            // Enable_basic_logging. The lint suppression is there because toLowerCase uses the
            // default locale.
            return s.substring(0, 1) + s.substring(1).toLowerCase();
        }
    }

    public static final String SDK_VERSION = "4.20150624_1509";

    // keys identifying the app
    private static final String APPKEY_DEV = "YOUR_DEV_APP_KEY";
    private static final String APPKEY_STAGING = "YOUR_APP_KEY";
    private static final String APPKEY_LIVE = "YOUR_APP_KEY";
    public static final String APPKEY = "YOUR_APP_KEY";

    public static final int HTTP_TIMEOUT = 10 * 1000;
    public static final String APP_ID_SEPARATOR = ":";

    public static final String ACCOUNT_TYPE = "com.garmeza.sdk.ACCOUNT_SDK";
    public static final String KEY_AUTHTOKEN = "com.garmeza.sdk.auth.token";
    public static final String ACCOUNT_GUEST_NAME = "Guest";

    public static final String AUTHTOKEN_TYPE = "com.garmeza.sdk";

    public static final String KEY_USER_SESSION_TOKEN = "com.garmeza.sdk.user_session_token";
    public static final String KEY_API_SESSION_TOKEN = "com.garmeza.sdk.api_session_token";

    public static final String KEY_APP = "com.garmeza.sdk.GetApp";
    public static final String KEY_USER_REWARDS = "com.garmeza.sdk.GetUserReward";
    public static final String KEY_SETTINGS = "com.garmeza.sdk.GetSettings";

    public static final String KEY_NETWORK_STATS = "com.garmeza.sdk.networkStats";

    public static final String KEY_GARMEZA_SESSION_BEGIN_TIMESTAMP = "com.garmeza.sdk.GARMEZA_SESSION_BEGIN_TIMESTAMP";

    // Default cache in seconds
    public static final int NETWORK_CACHE_TIME_SECONDS = 300;

    public static final boolean SEQUENCE_LOGGING = true;

    public static final boolean CSS_LAYOUT_DIAGRAM = false;

    // Master Debug...
    public static int debugLevel = 1;
    /**
     * setLogLevel writes only 0 (off) or 1 (on). debugLevel starts at 1 and these area flags start
     * at 0, so only basic logging is on until setLogLevel changes them.
     */
    public static int debugNetworkLevel = 0;
    public static int debugJavascriptLevel = 0;
    public static int debugParserLevel = 0;
    public static int debugRenderLevel = 0;
    public static int debugAnimationLevel = 0;


    /**
     * Calling setLogLevel(VERBOSE) and then setLogLevel(DISABLE_NETWORK_LOGGING) leaves every flag
     * at 1 except debugNetworkLevel. A null argument throws NullPointerException at the switch.
     */
    public static void setLogLevel(GARMEZA_LOGGING_LEVEL loglevel) {
        switch (loglevel) {
            case DISABLED:
                debugLevel = 0;
                debugNetworkLevel = 0;
                debugJavascriptLevel = 0;
                debugParserLevel = 0;
                debugRenderLevel = 0;
                debugAnimationLevel = 0;
                break;
            case VERBOSE:
                debugLevel = 1;
                debugNetworkLevel = 1;
                debugJavascriptLevel = 1;
                debugParserLevel = 1;
                debugRenderLevel = 1;
                debugAnimationLevel = 1;
                break;
            case ENABLE_BASIC_LOGGING:
                debugLevel = 1;
                break;
            case ENABLE_JAVASCRIPT_LOGGING:
                debugJavascriptLevel = 1;
                break;
            case ENABLE_PARSER_LOGGING:
                debugParserLevel = 1;
                break;
            case ENABLE_RENDER_LOGGING:
                debugRenderLevel = 1;
                break;
            case ENABLE_ANIMATION_LOGGING:
                debugAnimationLevel = 1;
                break;
            case ENABLE_NETWORK_LOGGING:
                debugNetworkLevel = 1;
                break;
            case DISABLE_BASIC_LOGGING:
                debugLevel = 0;
                break;
            case DISABLE_JAVASCRIPT_LOGGING:
                debugJavascriptLevel = 0;
                break;
            case DISABLE_PARSER_LOGGING:
                debugParserLevel = 0;
                break;
            case DISABLE_RENDER_LOGGING:
                debugRenderLevel = 0;
                break;
            case DISABLE_ANIMATION_LOGGING:
                debugAnimationLevel = 0;
                break;
            case DISABLE_NETWORK_LOGGING:
                debugNetworkLevel = 0;
                break;
            // All fourteen constants have their own case above, so no current value reaches this
            // branch.
            default:
                break;
        }
    }

    public static boolean getSequenceLogging() {

        // Returns a compile-time constant, so sequence logging cannot be switched at run time.
        return SEQUENCE_LOGGING;
    }

    /**
     * Logs a sequence message at error level through the Logs class.
     */
    public static void printSequence(String TAG, String message) {
        // Logs.e logs whatever LOG_LEVEL is and also stores the message in the circular history
        // buffer in Logs.
        Logs.e(TAG, message);
    }
}
