/*
 * Holds process-wide mutable state: an int counter and an ApiResult that stays null until some
 * caller assigns it.
 */
package app.util;

import app.remote.ApiClient;

public abstract class Globals {
    public static int count = 0;
    public static ApiClient.ApiResult session = null;
}
