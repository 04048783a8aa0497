/*
 * Empty abstract base type with no members or behavior of its own.
 */
package app.profile;

public abstract class BasePage {
}
