package app.util;

/**
 * The name most callers use for DateUtils' text checks; every member is DateUtils'.
 */
public abstract class TextValidator extends DateUtils {
}
