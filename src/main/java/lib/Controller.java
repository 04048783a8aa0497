package lib;

/**
 * The controller type TodaySomeFragment declares a field of; nothing calls a member of it.
 */
public class Controller {
}
