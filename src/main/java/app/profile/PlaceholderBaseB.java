/*
 * Declares an empty abstract class with no fields, methods or constructors.
 */
package app.profile;

public abstract class PlaceholderBaseB {
}
