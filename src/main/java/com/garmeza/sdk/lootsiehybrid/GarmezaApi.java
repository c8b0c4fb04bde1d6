package com.garmeza.sdk.lootsiehybrid;

/**
 * The rewards service's endpoints. Each URI is BASE_API_URL followed by the endpoint's path, so a
 * host that sets BASE_API_URL before init points every call at its own service.
 */
public enum GarmezaApi {
    INIT_API_SESSION_URL("/session"),
    SIGN_IN_GUEST_URL("/user/session/guest"),
    SIGN_OUT_URL("/user/session"),
    INIT_APP_URL("/app"),
    SETTINGS_URL("/app/settings"),
    USER_ACCOUNT_URL("/user/account"),
    REWARD_URL("/rewards"),
    USER_ACHIEVEMENTS_URL("/user/achievements"),
    USER_ACTIVITY_URL("/user/activity"),
    USER_LOCATION_URL("/user/location"),
    USER_SESSION_EMAIL_ONLY_URL("/user/session/email"),
    USER_REWARD_EMAIL_REDEMPTION_URL("/user/reward/redemption");

    public static String BASE_API_URL = "http://localhost:8080/v1";

    private final String path;

    GarmezaApi(String path) {
        this.path = path;
    }

    public String getUri() {
        return BASE_API_URL + path;
    }
}
