/*
 * Web page addresses for account management, the user agreement and the privacy policy, built once
 * at class load from the H5 base URL.
 */
package com.calmevex.student4.util;

import com.calmevex.student4.config.ServerEndpoint;

public class UrlConfig {
    public static String accountManageUrl = ServerEndpoint.H5_URL.getUrl() + "/h5/account/manage?appType=pd";
    public static String agreementUrl = ServerEndpoint.H5_URL.getUrl() + "/h5/agreementPd";
    public static String privacyUrl = ServerEndpoint.H5_URL.getUrl() + "/h5/privacyPd";
}
