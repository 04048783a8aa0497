package functions;

public interface Function4 extends kotlin.Function {

  /**
   * Four-argument form whose arguments and result are untyped Objects.
   */
  Object invoke(Object p1, Object p2, Object p3, Object p4);
}
