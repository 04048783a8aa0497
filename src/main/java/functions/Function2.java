package functions;

public interface Function2 extends kotlin.Function {

  /**
   * Two-argument form whose arguments and result are untyped Objects.
   */
  Object invoke(Object p1, Object p2);
}
