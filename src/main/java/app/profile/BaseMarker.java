/*
 * Abstract type with no members, usable only as a common supertype.
 */
package app.profile;

abstract public class BaseMarker {
}
