package app.util;

/**
 * The name most callers use for the signed-in user's state; every field and method is
 * UserSession's, so both names read and write the same values.
 */
public abstract class UserInfo extends UserSession {
}
