/*
 * Declares an empty abstract class with no fields or methods.
 */
package app.profile;

public abstract class CharmRateBase{

}
