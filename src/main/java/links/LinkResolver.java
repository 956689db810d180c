/*
 * Joins AppConfig.serverUrl, a slash and the token: for token apps it gives serverUrl + /apps.
 */
package links;

import config.AppConfig;

/**
 * Turns a link token into the server address that answers for it. The token is used as it is.
 */
public class LinkResolver {
    public static String resolve(String token) {
        return AppConfig.serverUrl + "/" + token;
    }
}
