package functions;

public interface Function1 extends kotlin.Function {

  /**
   * One-argument form whose argument and result are untyped Objects.
   */
  Object invoke(Object p1);
}
