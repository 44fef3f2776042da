/*
 * Holds the fixed web service URLs and request parameter names as string constants. Each endpoint
 * is built by appending a path to ROOT_URL, so changing the root moves every endpoint together.
 */
package com.android.vk.group.config;

public final class WSConfig {
    
    /**
     * Root URL. The web service URLs below are built using this root.
     */
    public static final String ROOT_URL = "https://api.example/";
    
    /**
     * The URL for the person list request by POST with JSON param
     */
    public static final String WS_PERSON_LIST_URL_JSON = ROOT_URL
            + "personListJson.php";
    
    /**
     * The URL for the login request
     */
    public static final String WS_AUTH_URL = ROOT_URL
            + "login";
    
    /**
     * The URL for the offers feed
     */
    public static final String WS_OTHERS_URL = ROOT_URL
            + "offers/feed";
    
    /**
     * The name of the email parameter passed in the WS
     */
    public static final String WS_AUTH_PARAM_EMAIL = "doc[email]";
    
    /**
     * The name of the password parameter passed in the WS
     */
    public static final String WS_AUTH_PARAM_PASSWORD = "doc[password]";

    /**
     * The private constructor keeps this constants holder from being instantiated.
     */
    private WSConfig() {}
}
