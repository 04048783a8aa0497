/*
 * Holds three constant dimension resource identifiers, set in the static initializer.
 */
package app.resource;

public abstract class DimenIds {
   public static final int DIMEN_A;
   public static final int DIMEN_B;
   public static final int DIMEN_C;

   static {
      DIMEN_A = 2131165354;
      DIMEN_B = 2131165355;
      DIMEN_C = 2131165356;
   }
}
