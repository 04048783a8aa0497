/*
 * Holds one constant attribute resource identifier, set in the static initializer.
 */
package app.resource;

public abstract class AttrIds {
   public static final int ATTR_ID;

   static {
      ATTR_ID = 2130969570;
   }
}
